/*
 * Handles replies to a customer edit sent to the server. A JSON reply with responseCode 200 clears
 * the dirty flag of the local customer whose id the reply carries. Any other code leaves that
 * customer dirty. The string path parses the reply but stores nothing.
 */
package com.ralmevex.android.domain.handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.util.Log;

import org.json.JSONObject;

public class EditCustomerSyncHandler implements Response.ErrorListener, Response.Listener<JSONObject>, ResponseHandler {

	private static CustomerService customerService = CustomerServiceImpl.getInstance();
	private CustomerRepository customerRepository = CustomerRepository.getInstance();

	@Override
	public void onErrorResponse(VolleyError volleyError) {
        System.out.print("hggh");
	}

	@Override
	public void onResponse(JSONObject response) {
        if(response != null){
            JSONObject data;
            try {
                // A missing FieldEZResponse, responseCode or id throws here and is caught below,
                // leaving the customer dirty.
                data = new JSONObject(response.toString());
                int responseCode = data.getJSONObject("FieldEZResponse").getInt("responseCode");
                int customerId = data.getJSONObject("FieldEZResponse").getInt("id");
                if(responseCode == 200) {

                    // The reply's id is the key for the local lookup; a null customer makes
                    // setDirty throw, and the catch below logs it.
                    Customer customer = customerService.getById(customerId);
                    customer.setDirty(false);
                    customerRepository.update(customer);

                }
                Log.e("Volley-error","api-response"+data.toString());
                System.out.print(data.toString());

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
	}

	@Override
	public void processResponse(String response, HandlerContext requestContext) {
		JSONObject data;
		try {
			data = new JSONObject(response);
			boolean dataUpdated =
					data.getJSONObject("FieldEZResponse").getString("responseCode").equals("200");

		} catch (Exception e){

		}

	}
}
