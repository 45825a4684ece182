package com.ralmevex.android.domain.handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmevex.android.domain.model.HandlerContext;

import org.json.JSONObject;

/**
 * Every callback is empty, so replies and errors sent to this handler cause no local change.
 */
public class ExpenseCreateResponseHandler implements Response.ErrorListener, Response.Listener<JSONObject>, ResponseHandler {

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		
	}

	@Override
	public void onResponse(JSONObject response) {
			
	}

	@Override
	public void processResponse(String response, HandlerContext requestContext) {
		
	}

}
