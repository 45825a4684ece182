/*
 * Receives replies to a part-details delete sync; only the JSON reply is logged, at info level,
 * while errors and the string path do nothing.
 */
package com.ralmevex.android.domain.handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.util.Log;

import org.json.JSONObject;

public class DeletePartDetailsSyncHandler implements Response.ErrorListener, Response.Listener<JSONObject>, ResponseHandler {

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }

    @Override
    public void processResponse(String response, HandlerContext requestContext) {

    }

    @Override
    public void onResponse(JSONObject deletedResponse) {
        Log.i("deletedResponse",""+"--"+deletedResponse);
    }
}
