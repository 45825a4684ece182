/*
 * Implements Volley's string and error listeners and ResponseHandler with bodies that take no
 * action, so a logout request's reply and errors are received and left unprocessed.
 */
package com.ralmevex.android.domain.handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmevex.android.domain.model.HandlerContext;

import org.json.JSONObject;

/**
 * Handler for Logout 
 */
public class LogoutHandler implements Response.Listener<String>, Response.ErrorListener,ResponseHandler {

	@Override
	public void onResponse(String arg0) {
		

	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		
	}

	@Override
	public void processResponse(String response,
			HandlerContext handlerContext) {
		

	}

}
