/*
 * Reconciles the local customer table with a server list of customer ids and versions received
 * through Volley. onResponse moves the work onto a dedicated HandlerThread by posting message 1 to
 * a Handler on its looper. That handler parses the list into the shared static map and schedules
 * delayed server fetches for customers that are missing locally or hold an older version. It then
 * deletes local customers absent from the list unless they have calls, and finally quits the
 * looper. Errors are only logged.
 */
package com.ralmevex.android.domain.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.dto.CustomerVersionIdDTO;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.JSONUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerVersionResponseHandler implements Response.ErrorListener, Response.Listener<JSONObject>{


	private static final String TAG = "CustomerVersionResponseHandler";
	private static CustomerService customerService = CustomerServiceImpl.getInstance();
	private static CustomerRepository customerRepository = CustomerRepository
			.getInstance();
	private static ComplaintRepository complaintRepository = ComplaintRepository.getInstance();

	/**
	 * Shared by all instances and written on the background thread; maps server customer id to
	 * server version from the latest parsed response, and entries from earlier responses stay
	 * unless the same id overwrites them.
	 */
	public static HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

	/**
	 * A HandlerThread can be started only once, so each instance of this handler serves a single
	 * response.
	 */
	final HandlerThread handlerThread = new HandlerThread(
			"CustomerVersionResponseHandlerThread");

	@Override
	public void onResponse(final JSONObject response) {
		if (response != null) {
			// The looper exists only once the thread runs, so start must come before getLooper.
			handlerThread.start();
			new Handler(handlerThread.getLooper()) {
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {
						Collection<CustomerVersionIdDTO> dtos = new ArrayList<CustomerVersionIdDTO>();
						Collection<Integer> updateCustomerIds = new ArrayList<Integer>();
						Log.d("VIVZCUST", "Response from api1: \n"+response);
						try {
							// If parsing throws, dtos keeps the empty list, so the size check
							// below skips both the fetch step and the delete step.
							dtos = JSONUtil.parseCustomerVersionId(response);
							for (CustomerVersionIdDTO dto : dtos) {
								map.put(dto.getId(), dto.getVersion());
							}
						} catch (JSONException e) {
							ThrowableExtension.printStackTrace(e);
						}

						// An empty or unparsable reply never removes local customers, because
						// deletion sits inside this check.
						if (dtos.size() > 0) {
							int customerCount = 0;
							com.ralmevex.android.util.Log.e("VIVZCUST","Total number of Customers:"+dtos.size());
							for (final CustomerVersionIdDTO cust : dtos) {
								// Once CUSTOMER_COUNT fetches are scheduled, remaining ids are
								// only recorded as listed, so they are neither fetched nor
								// deleted; e.g. with a limit of 20 and 50 outdated customers, 20
								// are fetched and 30 stay as they are.
								if(customerCount == Constants.CUSTOMER_COUNT) {
									updateCustomerIds.add(cust.getId());
									continue;
								}
								com.ralmevex.android.util.Log.e("Customer-ID","---"+cust.getId());
								Customer customer = customerService.getById(cust
										.getId());
								// Fetch new or outdated customers from the server, at most CUSTOMER_COUNT per response
								if (customer == null
										|| cust.getVersion() > customer
										.getVersion()) {
									// Each fetch gets its own Timer and runs about 500 ms later on
									// that timer's thread; cancelling in finally ends the thread
									// even when the fetch throws.
									final java.util.Timer timer = new java.util.Timer();
									timer.schedule(new TimerTask() {
										@Override
										public void run() {
											try {
												com.ralmevex.android.util.Log.e("Customer-Timer", "---" + cust.getId());
												customerService.getServerCustomerById(cust.getId());
											} finally {
												timer.cancel();
											}
										}
									}, 500);
									// Only scheduled fetches count toward the limit; customers
									// that are already current do not.
									customerCount++;
								}
								// Every id handled below the limit is recorded, whether fetched or
								// current, so the deletion pass keeps that customer.
								updateCustomerIds.add(cust.getId());
							}

							// Delete local customers the server no longer lists, unless they still have calls
							List<Customer> listCust = customerRepository
									.getAllCustomersNoFilter();
							if (listCust != null && !listCust.isEmpty()) {
								for (Customer eachCust : listCust) {
									if (!updateCustomerIds.contains(eachCust
											.getId())) {
										// Calls are looked up by the local row id, not the server
										// id; a customer with at least one call is kept even when
										// the server no longer lists it.
										if(complaintRepository.getCallsForCustomer(eachCust.getRowId()).size() == 0){
											customerRepository.deleteById(eachCust.getId());
										}
										
									}
								}
							}
						}
						// Quitting the looper ends the thread after this single message.
						handlerThread.getLooper().quit();
					}
				};
			}.sendEmptyMessage(1);
		}
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		com.ralmevex.android.util.Log.e(TAG,volleyError.toString());
	}


}
