/*
 * Handles the server's reply after a leave application is saved. onResponse hands the work to a
 * background HandlerThread. With code 200 and responseContent, it parses the month-first dates,
 * looks up the AdvLeaveMaster for the response's leaveId, and builds a Pending, inactive
 * AdvLeaveLog. That log carries the master's leave id and org name, day-first dates and the
 * logged-in user, and is persisted through AdvLeaveLogRepository. The callback then gets onSuccess
 * with the server message, or onError if the envelope cannot be read.
 */
package com.ralmevex.android.AdvLeaveAPI.handlers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveLogRepository;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveMasterRepository;
import com.ralmevex.android.domain.model.AdvLeaveLog;
import com.ralmevex.android.domain.model.AdvLeaveMaster;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveAppliedLeaveResponseHandler implements Response.Listener<JSONObject>, Response.ErrorListener{

    /**
     * Started on the first onResponse and ended by quitting its looper after the single message is
     * handled.
     */
    HandlerThread thread = new HandlerThread("SaveAppliedLeave");
    private static final String TAG = "SaveAppliedLeave";
    private AdvLeaveLogRepository advLeaveLogRepository;
    private AdvLeaveMasterRepository advLeaveMasterRepository;

    private SaveLeaveAppliedCallBackService saveLeaveAppliedCallBackService;

    public SaveAppliedLeaveResponseHandler(SaveLeaveAppliedCallBackService saveLeaveAppliedCallBackService) {
        this.advLeaveLogRepository = AdvLeaveLogRepository.getInstance();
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
                                        // The formatter parses MM/dd/yyyy text and is then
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
                                        // The leave master is looked up by the response's leaveId,
                                        // and its leave id and org name fill the log. leaveId
                                        // itself is also kept as the org id below.
                                        AdvLeaveMaster leaveOrg = advLeaveMasterRepository.getLeaveOrgName(responseContent.getInt("leaveId"));
                                        AdvLeaveLog advLeaveLog = new AdvLeaveLog();
                                        advLeaveLog.setLeave_Id(leaveOrg.getLeave_Id());
                                        advLeaveLog.setLeave_OrgName(leaveOrg.getLeave_orgName());
                                        advLeaveLog.setStart_date(sdf.format(startDate));
                                        advLeaveLog.setEnd_date(sdf.format(endDate));
                                        // The year of the leave's start date is stored.
                                        Calendar startCal = Calendar.getInstance();
                                        startCal.setTime(startDate);
                                        advLeaveLog.setYear(startCal.get(Calendar.YEAR));
                                        advLeaveLog.setLeave_count(responseContent.getInt("leaveCount"));
                                        // New entries always start Pending and inactive, whatever
                                        // status the server holds.
                                        advLeaveLog.setStatus("Pending");
                                        advLeaveLog.setReason(responseContent.getString("reason"));
                                        // The user id and name come from the locally logged-in
                                        // user, not from the response.
                                        advLeaveLog.setUsrId(UserServiceImpl.getInstance().getLoggedInUser().getId());
                                        advLeaveLog.setActive(false);
                                        advLeaveLog.setFirstName(UserServiceImpl.getInstance().getLoggedInUser().getUserName());
                                        advLeaveLog.setLeave_OrgId(responseContent.getInt("leaveId"));
                                        advLeaveLog.setVersion(responseContent.getInt("version"));
                                        advLeaveLog.setServerId(responseContent.getInt("id"));
                                        advLeaveLogRepository.persist(advLeaveLog);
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
