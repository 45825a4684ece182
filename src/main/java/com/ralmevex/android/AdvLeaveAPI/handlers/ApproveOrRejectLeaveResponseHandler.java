/*
 * Handles the server's reply to an approve or reject request for a leave entry. onResponse moves
 * the parsing onto a background HandlerThread through one message. With a 200 code and
 * responseContent, the status, counts, remarks and dates are copied into an AdvLeaveLog and
 * written with updateLocalDB. The SaveLeaveAppliedCallBackService then gets onSuccess with the
 * server message, or onError when building or writing the entry fails. Callbacks from onResponse
 * run on that background thread.
 */
package com.ralmevex.android.AdvLeaveAPI.handlers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveLogRepository;
import com.ralmevex.android.domain.model.AdvLeaveLog;
import com.ralmevex.android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproveOrRejectLeaveResponseHandler implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Started on the first onResponse and ended when its looper is quit after the single message
     * is processed.
     */
    HandlerThread thread = new HandlerThread("ApproveOrRejectLeave");
    private static final String TAG = "ApproveOrRejectLeave";
    private AdvLeaveLogRepository advLeaveLogRepository;

    private SaveLeaveAppliedCallBackService saveLeaveAppliedCallBackService;

    public ApproveOrRejectLeaveResponseHandler(SaveLeaveAppliedCallBackService saveLeaveAppliedCallBackService) {
        this.advLeaveLogRepository = AdvLeaveLogRepository.getInstance();
        this.saveLeaveAppliedCallBackService = saveLeaveAppliedCallBackService;
    }

    @Override
    public void onResponse(final JSONObject response) {
        if(response != null) {
            Log.i(TAG+"-response", "--" + response + "List");
            thread.start();
            // Binding to this thread's looper runs handleMessage off the delivering thread.
            // getLooper only returns a looper after start, so the order of these two steps
            // matters.
            Handler handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        try {
                            JSONObject fieldEZResponse = response.getJSONObject("FieldEZResponse");
                            String responseMesssage = "";
                            if (fieldEZResponse.has("responseMesssage")) {
                                responseMesssage = fieldEZResponse.getString("responseMesssage");
                                Log.i("responseMessage", responseMesssage);
                            }
                            String responseCode = fieldEZResponse.getString("responseCode");
                            Log.i("responseCode", responseCode);
                            // getString also turns a numeric code into text, so 200 sent as a
                            // number matches. Any other code skips the local update and falls
                            // through to onSuccess.
                            if (responseCode.equalsIgnoreCase("200")) {
                                if (fieldEZResponse.has("responseContent")) {
                                    JSONObject responseContent = fieldEZResponse.getJSONObject("responseContent");
                                    // Every key read below is required except rejectedRemarks,
                                    // including startDate and endDate. One missing key or a failed
                                    // update drops the whole update and reports onError.
                                    try {
                                        AdvLeaveLog advLeaveLog = new AdvLeaveLog();
                                        advLeaveLog.setServerId(responseContent.getInt("leaveId"));
                                        advLeaveLog.setVersion(responseContent.getInt("version"));
                                        advLeaveLog.setStatus(responseContent.getString("status"));
                                        advLeaveLog.setLeave_count(responseContent.getInt("leaveCount"));
                                        advLeaveLog.setActive(responseContent.getBoolean("active"));
                                        advLeaveLog.setFirstName(responseContent.getString("firstName"));
                                        advLeaveLog.setUsrId(responseContent.getInt("userId"));
                                        advLeaveLog.setReason(responseContent.getString("reason"));
                                        // optString with a null fallback stores null when
                                        // rejectedRemarks is absent instead of throwing.
                                        advLeaveLog.setRejected_remarks(responseContent.optString("rejectedRemarks", null));
                                        advLeaveLog.setStart_date(responseContent.getString("startDate"));
                                        advLeaveLog.setEnd_date(responseContent.getString("endDate"));
                                        advLeaveLogRepository.updateLocalDB(advLeaveLog);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        saveLeaveAppliedCallBackService.onError(ex.toString());
                                        // The early return skips the quit at the end of the block,
                                        // so the looper must be quit here or the background thread
                                        // would stay alive.
                                        thread.getLooper().quit();
                                        return;
                                    }
                                }
                            }
                            // Reached after a successful update, for any code other than 200, or
                            // when responseContent is absent. It passes the message, or an empty
                            // string.
                            saveLeaveAppliedCallBackService.onSuccess(responseMesssage);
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
        saveLeaveAppliedCallBackService.onError(error.toString());
    }
}
