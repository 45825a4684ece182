/*
 * Handles the server's reply to an approve or reject request for a comp-off entry. Volley calls
 * onResponse or onErrorResponse. onResponse hands the parsing to a background HandlerThread as a
 * single message. There the FieldEZResponse envelope is read, and a 200 code with responseContent
 * is copied into an AdvCompOffLog and written through updateLocalDB. The
 * SaveLeaveAppliedCallBackService is then told the outcome, on that background thread.
 */
package com.ralmevex.android.AdvLeaveAPI.handlers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvCompOffLogRepository;
import com.ralmevex.android.domain.model.AdvCompOffLog;
import com.ralmevex.android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproveOrRejectCompOffResponseHandler implements Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Started on the first onResponse and ended when its looper is quit after the one message is
     * handled.
     */
    HandlerThread thread = new HandlerThread("ApproveOrRejectCompOff");
    private static final String TAG = "ApproveOrRejectCompOff";
    private AdvCompOffLogRepository advCompOffLogRepository;

    private SaveLeaveAppliedCallBackService saveLeaveAppliedCallBackService;

    public ApproveOrRejectCompOffResponseHandler(SaveLeaveAppliedCallBackService saveLeaveAppliedCallBackService) {
        this.advCompOffLogRepository = AdvCompOffLogRepository.getInstance();
        this.saveLeaveAppliedCallBackService = saveLeaveAppliedCallBackService;
    }

    @Override
    public void onResponse(final JSONObject response) {
        if(response != null) {
            Log.i(TAG+"-response", "--" + response + "List");
            thread.start();
            // Binding to this thread's looper makes handleMessage run on the background thread.
            // getLooper only returns a looper once the thread has been started, so start must come
            // first.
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
                            // number matches too. Any other code skips the local update but still
                            // reaches onSuccess.
                            if (responseCode.equalsIgnoreCase("200")) {
                                if (fieldEZResponse.has("responseContent")) {
                                    JSONObject responseContent = fieldEZResponse.getJSONObject("responseContent");
                                    try {
                                        // All ten keys below are read with throwing getters. A
                                        // missing or mistyped key is only printed, the log update
                                        // is skipped, and onSuccess still runs.
                                        AdvCompOffLog advCompOffLog = new AdvCompOffLog();
                                        advCompOffLog.setServerId(responseContent.getInt("leaveId"));
                                        advCompOffLog.setVersion(responseContent.getInt("version"));
                                        advCompOffLog.setStatus(responseContent.getString("status"));
                                        advCompOffLog.setLeave_count(responseContent.getInt("leaveCount"));
                                        advCompOffLog.setActive(responseContent.getBoolean("active"));
                                        advCompOffLog.setFirstName(responseContent.getString("firstName"));
                                        advCompOffLog.setUsrId(responseContent.getInt("userId"));
                                        advCompOffLog.setYear(responseContent.getInt("year"));
                                        advCompOffLog.setLeave_OrgId(responseContent.getInt("leaveOrgId"));
                                        advCompOffLog.setReason(responseContent.getString("reason"));
                                        advCompOffLogRepository.updateLocalDB(advCompOffLog);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            // Passes the server message, or an empty string when responseMesssage
                            // is absent.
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
