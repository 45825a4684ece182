/*
 * Handles the server's reply after a comp-off application is saved. onResponse hands the work to a
 * background HandlerThread. With code 200 and responseContent, the start and end dates are
 * converted from month-first to day-first text. A Pending, inactive AdvCompOffLog with the
 * logged-in user's id and name is then built and persisted through AdvCompOffLogRepository. The
 * callback gets onSuccess with the server message, or onError if the envelope cannot be read, on
 * the background thread.
 */
package com.ralmevex.android.AdvLeaveAPI.handlers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvCompOffLogRepository;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveMasterRepository;
import com.ralmevex.android.domain.model.AdvCompOffLog;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveAppliedCompOffResponseHandler implements Response.Listener<JSONObject>, Response.ErrorListener{

    /**
     * Started on the first onResponse and ended by quitting its looper after the single message is
     * handled.
     */
    HandlerThread thread = new HandlerThread("SaveAppliedCompOff");
    private static final String TAG = "SaveAppliedCompOff";
    private AdvCompOffLogRepository advCompOffLogRepository;
    private AdvLeaveMasterRepository advLeaveMasterRepository;
    private SaveLeaveAppliedCallBackService saveLeaveAppliedCallBackService;

    public SaveAppliedCompOffResponseHandler(SaveLeaveAppliedCallBackService saveLeaveAppliedCallBackService) {
        this.advCompOffLogRepository = AdvCompOffLogRepository.getInstance();
        this.advLeaveMasterRepository = AdvLeaveMasterRepository.getInstance();
        this.saveLeaveAppliedCallBackService = saveLeaveAppliedCallBackService;
    }

    @Override
    public void onResponse(final JSONObject response) {
        if(response != null) {
            Log.i(TAG+"-response", "--" + response + "List");
            thread.start();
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
                            if (responseCode.equalsIgnoreCase("200")) {
                                if (fieldEZResponse.has("responseContent")) {
                                    JSONObject responseContent = fieldEZResponse.getJSONObject("responseContent");
                                    try {
                                        // The formatter first parses MM/dd/yyyy text and is then
                                        // switched to dd/MM/yyyy for output. So month 03, day 15,
                                        // read as 03/15, is written back as 15/03 with the same
                                        // year.
                                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                                        // A missing date key becomes an empty string, which parse
                                        // rejects with a ParseException. The catch below then
                                        // skips persisting.
                                        Date startDate = sdf.parse(responseContent.has("startDate") ? responseContent.getString("startDate") : "");
                                        Date endDate = sdf.parse(responseContent.has("endDate") ? responseContent.getString("endDate") : "");
                                        sdf.applyPattern("dd/MM/yyyy");
                                        advLeaveMasterRepository.getLeaveOrgName(responseContent.getInt("leaveId"));
                                        AdvCompOffLog advCompOffLog = new AdvCompOffLog();
                                        // leaveId is stored as the org id, while the entry's own
                                        // server id comes from the separate id key.
                                        advCompOffLog.setLeave_OrgId(responseContent.getInt("leaveId"));
                                        advCompOffLog.setStartDate(sdf.format(startDate));
                                        advCompOffLog.setEndDate(sdf.format(endDate));
                                        // The year of the response's start date is stored.
                                        Calendar startCal = Calendar.getInstance();
                                        startCal.setTime(startDate);
                                        advCompOffLog.setYear(startCal.get(Calendar.YEAR));
                                        advCompOffLog.setLeave_count(responseContent.getInt("leaveCount"));
                                        // New entries always start Pending and inactive, whatever
                                        // status the server holds.
                                        advCompOffLog.setStatus("Pending");
                                        advCompOffLog.setReason(responseContent.getString("reason"));
                                        // The user id and name come from the locally logged-in
                                        // user, not from the response.
                                        advCompOffLog.setUsrId(UserServiceImpl.getInstance().getLoggedInUser().getId());
                                        advCompOffLog.setFirstName(UserServiceImpl.getInstance().getLoggedInUser().getUserName());
                                        advCompOffLog.setActive(false);
                                        advCompOffLog.setVersion(responseContent.getInt("version"));
                                        advCompOffLog.setServerId(responseContent.getInt("id"));
                                        advCompOffLogRepository.persist(advCompOffLog);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            // Also reached for any code other than 200, with the server message or
                            // an empty string.
                            saveLeaveAppliedCallBackService.onSuccess(responseMesssage);
                        } catch (JSONException ex) {
                            // If FieldEZResponse or responseCode is missing, onError is called.
                            ex.printStackTrace();
                            saveLeaveAppliedCallBackService.onError(ex.toString());
                        }
                        thread.getLooper().quit();
                    }
                }
            };
            // Queues the one message, with what equal to 1, that triggers the work above on the
            // background thread.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley errors go straight to onError as text, without the background thread.
        saveLeaveAppliedCallBackService.onError(error.toString());
    }
}
