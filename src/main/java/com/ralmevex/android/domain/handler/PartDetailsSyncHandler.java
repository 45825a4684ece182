/*
 * Receives part-detail sync replies, as a string through processResponse or as a Volley JSON
 * object, and reads responseCode and id from the FieldEZResponse object. Nothing it reads is
 * stored or passed on.
 */
package com.ralmevex.android.domain.handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.util.Log;

import org.json.JSONObject;

public class PartDetailsSyncHandler implements Response.ErrorListener,Response.Listener<JSONObject>,ResponseHandler {

	@Override
	public void processResponse(String response, HandlerContext handlerContext) {
		try {
			// A parse error or a missing FieldEZResponse or responseCode key is caught and handed
			// to ThrowableExtension.printStackTrace.
			JSONObject xmlToJson = new JSONObject(response);
			String code = xmlToJson.getJSONObject("FieldEZResponse").getString("responseCode");
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		
	}

	@Override
	public void onResponse(JSONObject response) {
		Log.i("hii", response.toString());
		if(response != null){		
			try {
				JSONObject xmlToJson = new JSONObject(response.toString());
				// getInt throws JSONException when the key is missing or not numeric; the catch
				// prints it and the method returns.
				int code = xmlToJson.getJSONObject("FieldEZResponse").getInt("responseCode");
				int partId = xmlToJson.getJSONObject("FieldEZResponse").getInt("id");
				System.out.print(xmlToJson.toString());

			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

		}
	}

	/**
	 * Volley errors are dropped without logging.
	 */
	@Override
	public void onErrorResponse(VolleyError errorresponse) {
		
		
	}

}
