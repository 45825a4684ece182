/*
 * Logs the message and text of a failed customer-creation request; it changes no state.
 */
package com.ralmevex.android.domain.handler;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class CreateCustomerResponseHandler implements Response.ErrorListener {
	private static final String TAG = "createCustomer";

	@Override
	public void onErrorResponse(VolleyError error) {

		Log.e("createCustomer", "error-payment" + error.getMessage() + "--error-2--" + error.toString());
	}

}
