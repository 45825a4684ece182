/*
 * Handles the server's reply to a line-item delete. A JSON reply whose fieldez object reports
 * responseCode 200 removes the local line item with the returned server id. Errors and the XML
 * path are only logged.
 */
package com.ralmevex.android.domain.handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteLineItemResponeHandler implements Response.ErrorListener, Response.Listener<JSONObject>, ResponseHandler {

    private static final String TAG = DeleteLineItemResponeHandler.class.getSimpleName();
    ComplaintLineItemRepository complaintLineItemRepository = ComplaintLineItemRepository.getInstance();

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.e(TAG, "lineitem delete error: " + volleyError.toString());
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.e(TAG, "lineitem delete json response: " + response.toString());

        try {
            // A missing fieldez, responseCode or id throws JSONException, which the catch logs, so
            // the local line item stays.
            JSONObject fieldEZresponse = (JSONObject) response.get("fieldez");
            // The code is compared as text, ignoring case, so both a numeric 200 and the string
            // "200" pass.
            if(fieldEZresponse.get("responseCode").toString().equalsIgnoreCase("200")){
                int id = (Integer) fieldEZresponse.get("id");
                complaintLineItemRepository.deleteByServerId(id);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public void processResponse(String response, HandlerContext requestContext) {
        Log.e(TAG, "lineitem delete xml response: " + response.toString());
    }
}
