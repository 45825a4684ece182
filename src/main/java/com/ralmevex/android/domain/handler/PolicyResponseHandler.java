/*
 * Saves policy models from a Volley JSON response on a background HandlerThread. It then makes
 * sure a server customer named Expense_System exists locally. onResponse starts the thread and
 * posts message 1. The handler parses and saves every policy, stores a matching customer when none
 * exists, logs the response and quits the looper.
 */
package com.ralmevex.android.domain.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.PolicyModel;
import com.ralmevex.android.domain.repository.PolicyModelRepository;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.util.JSONUtil;
import com.ralmevex.android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyResponseHandler implements Response.ErrorListener, Response.Listener<JSONObject> {
    private static final String TAG = PolicyResponseHandler.class.getSimpleName();
    private static PolicyModelRepository policyModelRepository = PolicyModelRepository.getInstance();
    private static CustomerService customerService = CustomerServiceImpl.getInstance();
    /**
     * Belongs to one handler instance; it is started on a non-null response and its looper is quit
     * after message 1 is handled.
     */
    HandlerThread handlerThread=new HandlerThread("CustomerVersionResponseHandlerThread");
    @Override
    public void onResponse(final JSONObject response) {

        if(response != null){

            handlerThread.start();
            // Bound to the background thread's looper, so handleMessage runs off the Volley
            // callback thread.
            Handler handler=new Handler(handlerThread.getLooper()){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what==1){
                        try {

                            // A JSONException here skips both the policy saves and the customer
                            // step, but the looper is still quit below.
                            List<PolicyModel> list = JSONUtil.parsePolicy(response);
                            for(PolicyModel policyModel:list){
                                policyModelRepository.saveOrUpdate(policyModel);
                            }
                            List<Customer> customerList =  customerService.findServerCustomers("Expense_System", 0);
                            for (Customer customer1 : customerList) {
                                // Only case-insensitive exact name matches are kept from the
                                // server search, and one is saved only when no local customer has
                                // that name.
                                if (customer1.getCustomerName().equalsIgnoreCase("Expense_System")) {
                                    if (customerService.getCustomerByName("Expense_System") == null) {
                                        customerService.saveOrUpdateCustomerById(customer1);
                                    }
                                }
                            }
                            Log.e(TAG, "Response :" +response.toString());

                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        // Quits the looper after the single message, on the success path and after
                        // a JSONException alike.
                        handlerThread.getLooper().quit();
                        Log.d(TAG, "Saving Policy details");


                    }
                }
            };
            handler.sendEmptyMessage(1);

        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors are only logged; no policy or customer data is touched.
        Log.e("=============================", error.toString());


    }

}
