/*
 * Handles two kinds of leave replies. processResponse parses a JSON string and, on responseCode
 * 200 inside the wrapper object, stores the returned id as the leave model's server id through the
 * leave service. onResponse takes a Volley JSON reply that contains an XML-style responseCode 200
 * once slashes are unescaped, and caches the parsed leave list in internal storage under the key
 * LEAVES.
 */
package com.ralmevex.android.domain.handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.Leave;
import com.ralmevex.android.domain.service.LeaveService;
import com.ralmevex.android.domain.service.impl.LeaveServiceImpl;
import com.ralmevex.android.util.InternalStorage;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.XmlUtil;
import com.ralmevex.mobile.ApplicationContext;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveLeaveHandler implements Response.ErrorListener, Response.Listener<JSONObject>, ResponseHandler {

    private LeaveService leaveService;

    @Override
    public void processResponse(String xml, HandlerContext context) {
        try {
        JSONObject response = new JSONObject(xml);
            // Invalid JSON, a missing key or a non-numeric id is caught and ignored, and the model
            // keeps its old server id.
            if ((response.getJSONObject("FieldEZResponse").getString("responseCode")).equals("200")) {
                String attachmentID = response.getJSONObject("FieldEZResponse").getString("id");
                Leave att = (Leave)context.getModel();
                att.setServerId(Integer.parseInt(attachmentID));
                leaveService = LeaveServiceImpl.getInstance();
	            leaveService.update(att);
            }
        } catch(Exception e) {
        }
        System.out.println(xml);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("=============================",error.toString());
    }

    @Override
    public void onResponse(JSONObject response) {
        // Replacing \/ with / undoes JSON slash escaping, so the closing tag in an embedded XML
        // string can match.
        if(response != null && response.toString().replace("\\/", "/").contains("<responseCode>200</responseCode>")) {
            try {
                List<Leave> leaves = XmlUtil.parseLeaves(response);
                if(leaves != null && leaves.size() > 0) {
                    try {
                        InternalStorage.writeObject(ApplicationContext.getContext(), "LEAVES", leaves);
                    } catch (IOException e) {
                    }
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
