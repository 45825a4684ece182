/*
 * Caches a customer query result: the JSON response is parsed into customers and written to
 * internal storage under the key CUSTOMERS, while errors are only logged. The XML callback does
 * nothing.
 */
package com.ralmevex.android.domain.handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.util.InternalStorage;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.XmlUtil;
import com.ralmevex.mobile.ApplicationContext;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerQueryResponseHandler implements Response.ErrorListener,
		Response.Listener<JSONObject>, ResponseHandler {

	private static final String TAG = CustomerQueryResponseHandler.class
			.getSimpleName();

	@Override
	public void processResponse(String xml, HandlerContext handlerContext) {

	}

	@Override
	public void onResponse(JSONObject jsonObject) {

		if (jsonObject == null) {
			return;
		}

		try {
			List<Customer> customers = XmlUtil.parseCustomers(jsonObject);
			// A null or empty list writes nothing, so the cache is not touched.
			if (customers != null && customers.size() > 0) {
				try {
					InternalStorage.writeObject(ApplicationContext.getContext(),
							"CUSTOMERS", customers);
				} catch (IOException e) {
					// A write failure is logged and the parsed list is dropped.
					Log.e(TAG, e.getMessage());
				}
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		} 
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("=============================", error.toString());
	}

}
