/*
 * Keeps AdvLeaveLogRepository in step with the leave entries of a Volley JSON response. The
 * parsing and database work runs on its own HandlerThread. onResponse starts the thread, binds a
 * Handler to its looper and posts message 1. handleMessage walks the "List" array, persisting
 * entries whose "id" is not stored and rewriting stored ones when "version" differs. It then calls
 * onSuccess(true) or onError on the LeaveCallBackService and quits the looper. Request failures
 * reach onErrorResponse and are passed straight on.
 */
package com.ralmevex.android.AdvLeaveAPI.handlers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveLogRepository;
import com.ralmevex.android.domain.model.AdvLeaveLog;
import com.ralmevex.android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered for both outcomes of a request. Success is handled on the worker thread, and failure
 * on the thread Volley uses to deliver it.
 */
public class AdvSubOrdinateLeaveResponseHandler implements Response.ErrorListener, Response.Listener<JSONObject> {
    /**
     * Thread.start() throws IllegalThreadStateException if called twice, so each instance can
     * handle one response.
     */
    HandlerThread thread = new HandlerThread("AdvSubOrdinateLeaves");
    private LeaveCallBackService leaveCallBackService;

    /**
     * AdvUserLeaveLogResponseHandler obtains its repository through the same getInstance() call.
     */
    private AdvLeaveLogRepository advLeaveLogRepository = AdvLeaveLogRepository.getInstance();

    public AdvSubOrdinateLeaveResponseHandler(LeaveCallBackService leaveCallBackService) {
        this.leaveCallBackService = leaveCallBackService;
    }

    @Override
    public void onResponse(final JSONObject response) {
        // No callback fires for a null response.
        if (response != null) {
            Log.i("AdvUserLeaveLogData-response", "--" + response + "List");
            // getLooper() below blocks until this thread has prepared its looper, so the thread
            // must be started first.
            thread.start();
            // The anonymous Handler captures response and this instance's fields, and its
            // handleMessage runs on the worker thread.
            Handler leaveLogHandler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        try {
                            // An absent "List" throws and is reported through onError. An empty
                            // one skips both loops and still reports success.
                            JSONArray userLeaveLog = response.getJSONArray("List");
                            // Checks the whole store through getAll(). If the store is empty,
                            // every entry goes straight to setSubOrdinateLeaveToLocal without a
                            // lookup.
                            if (advLeaveLogRepository.getAll().size() > 0) {
                                for (int i = 0; i < userLeaveLog.length(); i++) {
                                    // Looks up by the server "id". A null result means the entry
                                    // is new.
                                    AdvLeaveLog existingLeaveLog = advLeaveLogRepository.getByServerId(userLeaveLog.getJSONObject(i).getInt("id"));
                                    if (existingLeaveLog != null) {
                                        // In this rebuild, "reason" and "rejectedRemarks" may be
                                        // absent and default to "". Every other key is read
                                        // strictly, so an absent key throws and aborts the loop,
                                        // keeping earlier writes.
                                        AdvLeaveLog leaveLog = new AdvLeaveLog();
                                        leaveLog.setVersion(userLeaveLog.getJSONObject(i).getInt("version"));
                                        // The server's "leaveType" goes into setLeave_OrgName, and
                                        // further down "primaryId" goes into setLeave_Id.
                                        leaveLog.setLeave_OrgName(userLeaveLog.getJSONObject(i).getString("leaveType"));
                                        leaveLog.setReason((userLeaveLog.getJSONObject(i).has("reason")) ? userLeaveLog.getJSONObject(i).getString("reason") : "");
                                        leaveLog.setStatus(userLeaveLog.getJSONObject(i).getString("status"));
                                        leaveLog.setActive(userLeaveLog.getJSONObject(i).getBoolean("active"));
                                        leaveLog.setLeave_count(userLeaveLog.getJSONObject(i).getInt("leaveCount"));
                                        leaveLog.setStart_date(userLeaveLog.getJSONObject(i).getString("startDate"));
                                        leaveLog.setEnd_date(userLeaveLog.getJSONObject(i).getString("endDate"));
                                        leaveLog.setFirstName(userLeaveLog.getJSONObject(i).getString("firstName"));
                                        leaveLog.setUsrId(userLeaveLog.getJSONObject(i).getInt("userId"));
                                        leaveLog.setYear(userLeaveLog.getJSONObject(i).getInt("year"));
                                        leaveLog.setLeave_Id(userLeaveLog.getJSONObject(i).getInt("primaryId"));
                                        leaveLog.setServerId(userLeaveLog.getJSONObject(i).getInt("id"));
                                        leaveLog.setLeave_OrgId(userLeaveLog.getJSONObject(i).getInt("leaveOrgId"));
                                        leaveLog.setRejected_remarks((userLeaveLog.getJSONObject(i).has("rejectedRemarks")) ? userLeaveLog.getJSONObject(i).getString("rejectedRemarks") : "");
                                        // Any difference counts. Stored 2 with server 5, or with
                                        // server 1, is rewritten. Equal versions skip the write,
                                        // so an unchanged entry costs only the lookup.
                                        if (existingLeaveLog.getVersion() != leaveLog.getVersion())
                                            advLeaveLogRepository.updateLocalDB(leaveLog);
                                    } else
                                        setSubOrdinateLeaveToLocal(userLeaveLog.getJSONObject(i));
                                }
                            } else {
                                for (int i = 0; i < userLeaveLog.length(); i++) {
                                    setSubOrdinateLeaveToLocal(userLeaveLog.getJSONObject(i));
                                }
                            }

                            // Entries dropped inside setSubOrdinateLeaveToLocal do not prevent
                            // this call.
                            leaveCallBackService.onSuccess(true);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            leaveCallBackService.onError(e.toString());
                        }
                        // Runs after both success and error, so the worker thread exits.
                        thread.getLooper().quit();
                    }

                }


            };

            leaveLogHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Does not go through the worker thread. The message passed on is the VolleyError's
     * toString().
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        leaveCallBackService.onError(error.toString());
    }

    /**
     * Builds an AdvLeaveLog from one entry, using 0, "" or false for each missing key, and
     * persists it. A missing "id" gives server id 0. Any exception, including one from persist, is
     * only printed, so the caller never learns the entry was dropped.
     */
    private void setSubOrdinateLeaveToLocal(JSONObject subOrdinateLeaveLog) {
        AdvLeaveLog leaveLog = new AdvLeaveLog();
        try {
            leaveLog.setVersion(subOrdinateLeaveLog.has("version") ? subOrdinateLeaveLog.getInt("version") : 0);
            leaveLog.setLeave_OrgName(subOrdinateLeaveLog.has("leaveType") ? subOrdinateLeaveLog.getString("leaveType") : "");
            leaveLog.setReason(subOrdinateLeaveLog.has("reason") ? subOrdinateLeaveLog.getString("reason") : "");
            leaveLog.setStatus(subOrdinateLeaveLog.has("status") ? subOrdinateLeaveLog.getString("status") : "");
            leaveLog.setActive(subOrdinateLeaveLog.has("active") ? subOrdinateLeaveLog.getBoolean("active") : false);
            leaveLog.setLeave_count(subOrdinateLeaveLog.has("leaveCount") ? subOrdinateLeaveLog.getInt("leaveCount") : 0);
            leaveLog.setStart_date(subOrdinateLeaveLog.has("startDate") ? subOrdinateLeaveLog.getString("startDate") : "");
            leaveLog.setEnd_date(subOrdinateLeaveLog.has("endDate") ? subOrdinateLeaveLog.getString("endDate") : "");
            leaveLog.setFirstName(subOrdinateLeaveLog.has("firstName") ? subOrdinateLeaveLog.getString("firstName") : "");
            leaveLog.setUsrId(subOrdinateLeaveLog.has("userId") ? subOrdinateLeaveLog.getInt("userId") : 0);
            leaveLog.setYear(subOrdinateLeaveLog.has("year") ? subOrdinateLeaveLog.getInt("year") : 0);
            leaveLog.setLeave_Id(subOrdinateLeaveLog.has("primaryId") ? subOrdinateLeaveLog.getInt("primaryId") : 0);
            leaveLog.setServerId(subOrdinateLeaveLog.has("id") ? subOrdinateLeaveLog.getInt("id") : 0);
            leaveLog.setLeave_OrgId(subOrdinateLeaveLog.has("leaveOrgId") ? subOrdinateLeaveLog.getInt("leaveOrgId") : 0);
            leaveLog.setRejected_remarks((subOrdinateLeaveLog.has("rejectedRemarks")) ? subOrdinateLeaveLog.getString("rejectedRemarks") : "");

            advLeaveLogRepository.persist(leaveLog);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
