/*
 * Saves one customer from a Volley JSON response. onResponse starts a HandlerThread and posts a
 * single message, and the handler parses the customer, sets its version from
 * CustomerVersionResponseHandler.map, saves it and quits the looper. Errors are only logged.
 */
package com.ralmevex.android.domain.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerResponseHandler implements Response.ErrorListener,
Response.Listener<JSONObject> {

	private final static String TAG = CustomerResponseHandler.class.getSimpleName();
	private static CustomerService customerService = CustomerServiceImpl.getInstance();
	CustomerRepository cr = CustomerRepository.getInstance();


	/**
	 * Started in onResponse and quit after one message, so an instance handles one non-null
	 * response.
	 */
	HandlerThread handlerThread = new HandlerThread("CustomerVersionResponseHandlerThread");
	@Override
	public void onResponse(final JSONObject response) {
		
		// A null response does nothing and leaves the thread unstarted.
		if(response!=null){
			
			handlerThread.start();

			Handler handler = new Handler(handlerThread.getLooper()) {

				@Override
				public void handleMessage(Message msg) {
					// process incoming messages here

					switch (msg.what) {
					case 1:
						Customer customer = null;
						
						try {
							// If parsing throws, customer stays null and the save is skipped, but
							// the looper still quits.
							customer = JSONUtil.parseCustomer(response);
							customer.convertArraytoList();
						} catch (JSONException e) {
							ThrowableExtension.printStackTrace(e);
						}
						if(customer != null){
							Log.d("JDOE", "onResponse: Going to save customer: " + customer.getId() + " " + customer.getCustomerName() + " from Customerhandler");
							Log.e("JDOE", "onResponse: Going to save customer: " + customer.getId() + " " + customer.getCustomerName() + " from Customerhandler");
							// The version is looked up by customer id in the static map of
							// CustomerVersionResponseHandler, not read from this response.
							customer.setVersion(CustomerVersionResponseHandler.map.get(customer.getId()));
						customerService.saveCustomerDetails(customer);
						}
						
						handlerThread.getLooper().quit();
						com.ralmevex.android.util.Log.d(TAG, "Saving customer details"+customer);
						break;

					default: 
						break;
					}
				}
			};

			// Queues the work; onResponse returns without waiting.
			handler.sendEmptyMessage(1);
			
			
		}
		
		
		
		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		com.ralmevex.android.util.Log.e("=============================", error.toString());
	}

}
