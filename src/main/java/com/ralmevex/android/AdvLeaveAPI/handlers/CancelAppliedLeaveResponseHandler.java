/*
 * Handles the server's reply to cancelling an applied leave or comp-off. onResponse moves the work
 * onto a background HandlerThread. On code 200, the leaveType in responseContent picks which
 * repository marks the entry Cancelled by leaveId and version. The LeaveCallBackService then gets
 * onSuccess(true), or onError with the code. Callbacks from onResponse run on that background
 * thread.
 */
package com.ralmevex.android.AdvLeaveAPI.handlers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvCompOffLogRepository;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveLogRepository;
import com.ralmevex.android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelAppliedLeaveResponseHandler implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Started on the first onResponse and ended by quitting its looper once the message is
     * processed.
     */
    HandlerThread thread = new HandlerThread("CancelLeaveApplied");
    private static final String TAG = "CancelLeave";
    private AdvCompOffLogRepository advCompOffLogRepository;
    private AdvLeaveLogRepository advLeaveLogRepository;
    private LeaveCallBackService leaveCallBackService;

    public CancelAppliedLeaveResponseHandler(LeaveCallBackService leaveCallBackService) {
        this.advCompOffLogRepository = AdvCompOffLogRepository.getInstance();
        this.advLeaveLogRepository = AdvLeaveLogRepository.getInstance();
        this.leaveCallBackService = leaveCallBackService;
    }

    @Override
    public void onResponse(final JSONObject response) {
        if(response != null) {
            Log.i("CancelAppliedLeave-response", "--" + response + "List");
            thread.start();
            Handler handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        try {
                            JSONObject fieldEZResponse = response.getJSONObject("FieldEZResponse");
                            // Required field: throws if the message is missing
                            fieldEZResponse.getString("responseMesssage");
                            String responseCode = fieldEZResponse.getString("responseCode");
                            if (responseCode.equalsIgnoreCase("200")) {
                                // responseContent is required once the code is 200. Its absence,
                                // or a missing leaveType, leaveId or version, throws into the
                                // catch below before any callback.
                                JSONObject responseContent = fieldEZResponse.getJSONObject("responseContent");
                                // Only the text Comp Off, in any letter case, routes to the
                                // comp-off repository. Every other leaveType goes to the leave
                                // repository.
                                if (responseContent.getString("leaveType").equalsIgnoreCase("Comp Off")) {
                                    // The repository's return value is only logged.
                                    Log.i("updatedCancelledLeave", "---" + advCompOffLogRepository.updateCancelledLeave(responseContent.getInt("leaveId"), responseContent.getInt("version"), "Cancelled"));
                                } else {
                                    Log.i("updatedCancelledLeave", "---" + advLeaveLogRepository.updateCancelledLeave(responseContent.getInt("leaveId"), responseContent.getInt("version"), "Cancelled"));
                                }
                            }
                            // Only code 200 reaches onSuccess, always with true. Callers ignore
                            // the flag, so any other code goes to onError.
                            if (responseCode.equalsIgnoreCase("200")) {
                                leaveCallBackService.onSuccess(true);
                            } else {
                                leaveCallBackService.onError(responseCode);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        thread.getLooper().quit();
                    }
                }
            };
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley errors go straight to onError as text, without the background thread.
        leaveCallBackService.onError(error.toString());
    }
}
