/*
 * Synchronizes AdvLeaveLogRepository with the leave entries carried in a Volley JSON response. All
 * parsing and storage happen on a HandlerThread started by onResponse, driven by a single message
 * 1 sent to a Handler on its looper. For each entry in "List", an unknown "id" is persisted
 * through setLeaveLogToLocal, and a known one is rebuilt and rewritten when its "version" differs.
 * The LeaveCallBackService then gets onSuccess(true) or onError, and the looper is quit so the
 * thread ends. Request errors go to onErrorResponse.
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
 * Listens for both the response and the error of one Volley request.
 */
public class AdvUserLeaveLogResponseHandler implements Response.ErrorListener, Response.Listener<JSONObject> {
    /**
     * The thread is started in onResponse and stopped after processing. Since a thread can be
     * started only once, each instance supports a single response.
     */
    HandlerThread thread = new HandlerThread("AdvUserLeaves");
    private LeaveCallBackService leaveCallBackService;

    /**
     * AdvSubOrdinateLeaveResponseHandler also obtains its repository through getInstance().
     */
    private AdvLeaveLogRepository advLeaveLogRepository = AdvLeaveLogRepository.getInstance();

    public AdvUserLeaveLogResponseHandler(LeaveCallBackService leaveCallBackService) {
        this.leaveCallBackService = leaveCallBackService;
    }

    @Override
    public void onResponse(final JSONObject jsonObject) {
        // When the object is null, the method returns without starting the thread or notifying the
        // service.
        if (jsonObject != null) {
            Log.i("AdvUserLeaveLogData-response", "--" + jsonObject + "List");
            // getLooper() blocks until the started thread has created its looper, so this call has
            // to come first.
            thread.start();
            // The Handler is tied to the worker's looper, so handleMessage runs on that thread and
            // not on the caller's.
            Handler leaveLogHandler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // The only message ever posted is 1.
                    if (msg.what == 1) {
                        try {
                            // A response without "List" throws and reaches onError. An empty array
                            // writes nothing but still reports success.
                            JSONArray userLeaveLog = jsonObject.getJSONArray("List");
                            // The branch is decided by whether the store holds any row at all. If
                            // it is empty, each entry is inserted without a lookup.
                            if (advLeaveLogRepository.getAll().size() > 0) {
                                for (int i = 0; i < userLeaveLog.length(); i++) {
                                    // Finds the stored row by the server "id". A null result sends
                                    // the entry to setLeaveLogToLocal.
                                    AdvLeaveLog existingLeaveLog = advLeaveLogRepository.getByServerId(userLeaveLog.getJSONObject(i).getInt("id"));
                                    if (existingLeaveLog != null) {
                                        // The rebuilt row uses strict getters except for "reason"
                                        // and "rejectedRemarks", which default to "". A missing
                                        // strict key, such as "leaveType", throws, ends the loop
                                        // and reports onError, with earlier writes kept.
                                        AdvLeaveLog leaveLog = new AdvLeaveLog();
                                        leaveLog.setVersion(userLeaveLog.getJSONObject(i).getInt("version"));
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
                                        // The server's "primaryId" is stored through setLeave_Id,
                                        // while "id" becomes the server id used for lookups.
                                        leaveLog.setLeave_Id(userLeaveLog.getJSONObject(i).getInt("primaryId"));
                                        leaveLog.setServerId(userLeaveLog.getJSONObject(i).getInt("id"));
                                        leaveLog.setLeave_OrgId(userLeaveLog.getJSONObject(i).getInt("leaveOrgId"));
                                        leaveLog.setRejected_remarks((userLeaveLog.getJSONObject(i).has("rejectedRemarks")) ? userLeaveLog.getJSONObject(i).getString("rejectedRemarks") : "");
                                        // Rewrites on any mismatch. Stored 1 with server 2 is
                                        // rewritten, and stored 2 with server 2 is skipped.
                                        if (existingLeaveLog.getVersion() != leaveLog.getVersion())
                                            advLeaveLogRepository.updateLocalDB(leaveLog);
                                    } else
                                        setLeaveLogToLocal(userLeaveLog.getJSONObject(i));
                                }
                            } else {
                                for (int i = 0; i < userLeaveLog.length(); i++) {
                                    setLeaveLogToLocal(userLeaveLog.getJSONObject(i));
                                }
                            }

                            // Reached only when no entry threw in this loop. Entries dropped
                            // inside setLeaveLogToLocal still let this run.
                            leaveCallBackService.onSuccess(true);

                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            leaveCallBackService.onError(e.toString());
                        }
                        // Executed on both outcomes so the worker's looper stops.
                        thread.getLooper().quit();
                    }

                }


            };

            leaveLogHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Fills a new AdvLeaveLog from one entry, using 0, "" or false for each absent key, and
     * persists it. Note that an absent "id" yields server id 0. Exceptions from a wrongly typed
     * value or from persist are only printed, so the entry is lost without reaching the callback.
     */
    private void setLeaveLogToLocal(JSONObject userLeaveLog) {
        AdvLeaveLog leaveLog = new AdvLeaveLog();
        try {
            leaveLog.setVersion(userLeaveLog.has("version") ? userLeaveLog.getInt("version") : 0);
            leaveLog.setLeave_OrgName(userLeaveLog.has("leaveType") ? userLeaveLog.getString("leaveType") : "");
            leaveLog.setReason(userLeaveLog.has("reason") ? userLeaveLog.getString("reason") : "");
            leaveLog.setStatus(userLeaveLog.has("status") ? userLeaveLog.getString("status") : "");
            leaveLog.setActive(userLeaveLog.has("active") ? userLeaveLog.getBoolean("active") : false);
            leaveLog.setLeave_count(userLeaveLog.has("leaveCount") ? userLeaveLog.getInt("leaveCount") : 0);
            leaveLog.setStart_date(userLeaveLog.has("startDate") ? userLeaveLog.getString("startDate") : "");
            leaveLog.setEnd_date(userLeaveLog.has("endDate") ? userLeaveLog.getString("endDate") : "");
            leaveLog.setFirstName(userLeaveLog.has("firstName") ? userLeaveLog.getString("firstName") : "");
            leaveLog.setUsrId(userLeaveLog.has("userId") ? userLeaveLog.getInt("userId") : 0);
            leaveLog.setYear(userLeaveLog.has("year") ? userLeaveLog.getInt("year") : 0);
            leaveLog.setLeave_Id(userLeaveLog.has("primaryId") ? userLeaveLog.getInt("primaryId") : 0);
            leaveLog.setServerId(userLeaveLog.has("id") ? userLeaveLog.getInt("id") : 0);
            leaveLog.setLeave_OrgId(userLeaveLog.has("leaveOrgId") ? userLeaveLog.getInt("leaveOrgId") : 0);
            leaveLog.setRejected_remarks((userLeaveLog.has("rejectedRemarks")) ? userLeaveLog.getString("rejectedRemarks") : "");

            advLeaveLogRepository.persist(leaveLog);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Forwards the VolleyError's text directly, without touching the worker thread.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        leaveCallBackService.onError(error.toString());
    }
}
