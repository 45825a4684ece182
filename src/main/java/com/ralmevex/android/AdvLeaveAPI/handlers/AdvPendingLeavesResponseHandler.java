/*
 * Synchronises the server's pending leave requests into the local AdvLeaveLog store. onResponse
 * moves the work onto a background HandlerThread that handles a single message. There, each entry
 * of the "List" array is matched by its server "id". A matched entry is rewritten only when its
 * version differs, and an unmatched one is inserted through setAdvPendingLeavesToLocal. The
 * LeaveCallBackService gets onSuccess after the whole array, or onError when an exception leaves
 * the loop or Volley reports a failure.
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

public class AdvPendingLeavesResponseHandler implements Response.ErrorListener, Response.Listener<JSONObject> {

    /**
     * Background thread for the parsing and writes. onResponse starts it and a Thread can be
     * started only once, so an instance processes one response.
     */
    HandlerThread thread = new HandlerThread("AdvPendingLeaves");
    /**
     * Repository singleton shared by the lookup, update and insert steps.
     */
    private AdvLeaveLogRepository advLeaveLogRepository = AdvLeaveLogRepository.getInstance();
    private LeaveCallBackService leaveCallBackService;

    public AdvPendingLeavesResponseHandler(LeaveCallBackService leaveCallBackService) {
        this.leaveCallBackService = leaveCallBackService;
    }

    @Override
    public void onResponse(final JSONObject response) {
        if (response != null) {
            Log.i("AdvPendingLeaveLogData-response", "--" + response + "List");
            thread.start();
            // getLooper() blocks until the started thread's looper exists. handleMessage, the
            // repository calls and both callback methods then run on that background thread.
            Handler handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        try {
                            // A missing or non-array "List" throws before anything is written and
                            // results in onError.
                            JSONArray jsonArray = response.getJSONArray("List");
                            // When nothing is stored locally yet, every entry takes the tolerant
                            // insert path without a per-id lookup.
                            if (advLeaveLogRepository.getAll().size() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // An entry without an integer "id" throws here and ends the
                                    // pass. Entries already handled stay written.
                                    AdvLeaveLog advLeaveLog = advLeaveLogRepository.getByServerId(jsonArray.getJSONObject(i).getInt("id"));
                                    if (advLeaveLog != null) {
                                        AdvLeaveLog leaveLog = new AdvLeaveLog();
                                        leaveLog.setVersion(jsonArray.getJSONObject(i).getInt("version"));
                                        // The server's "leaveType" value is stored as the leave
                                        // org name, both here and in the insert path.
                                        leaveLog.setLeave_OrgName(jsonArray.getJSONObject(i).getString("leaveType"));
                                        // "reason" and "rejectedRemarks" are the only optional
                                        // keys on this update path. Every other key is read
                                        // strictly, so a missing one throws and aborts the loop
                                        // with onError.
                                        leaveLog.setReason(jsonArray.getJSONObject(i).has("reason") ? jsonArray.getJSONObject(i).getString("reason") : "");
                                        leaveLog.setStatus(jsonArray.getJSONObject(i).getString("status"));
                                        leaveLog.setActive(jsonArray.getJSONObject(i).getBoolean("active"));
                                        leaveLog.setLeave_count(jsonArray.getJSONObject(i).getInt("leaveCount"));
                                        leaveLog.setStart_date(jsonArray.getJSONObject(i).getString("startDate"));
                                        leaveLog.setEnd_date(jsonArray.getJSONObject(i).getString("endDate"));
                                        leaveLog.setFirstName(jsonArray.getJSONObject(i).getString("firstName"));
                                        leaveLog.setUsrId(jsonArray.getJSONObject(i).getInt("userId"));
                                        leaveLog.setYear(jsonArray.getJSONObject(i).getInt("year"));
                                        leaveLog.setLeave_Id(jsonArray.getJSONObject(i).getInt("primaryId"));
                                        leaveLog.setServerId(jsonArray.getJSONObject(i).getInt("id"));
                                        leaveLog.setLeave_OrgId(jsonArray.getJSONObject(i).getInt("leaveOrgId"));
                                        leaveLog.setRejected_remarks(jsonArray.getJSONObject(i).has("rejectedRemarks") ? jsonArray.getJSONObject(i).getString("rejectedRemarks") : "");

                                        // Only a version mismatch triggers a write. For example, a
                                        // stored version 1 and a received version 2 updates the
                                        // row, while 2 and 2 skip it even if the status changed.
                                        if (advLeaveLog.getVersion() != leaveLog.getVersion()) {
                                            advLeaveLogRepository.updateLocalDB(leaveLog);
                                        }
                                    } else {
                                        // Exceptions inside this insert are printed there and do
                                        // not stop the loop or block onSuccess.
                                        setAdvPendingLeavesToLocal(jsonArray.getJSONObject(i));
                                    }
                                }
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    setAdvPendingLeavesToLocal(jsonArray.getJSONObject(i));
                                }
                            }
                            // This is reached only if every entry was processed. On an exception
                            // onError is called instead.
                            leaveCallBackService.onSuccess(true);
                        } catch (final Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            leaveCallBackService.onError(e.toString());
                        }
                        // Ends the background thread once its single message is handled, after
                        // either callback.
                        thread.getLooper().quit();
                    }
                }
            };
            // Posts the one message that starts processing. A null response posts nothing and no
            // callback is made.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Builds a new AdvLeaveLog from one entry and persists it. Each absent key falls back to 0, ""
     * or false, so {"id":9,"status":"PENDING"} is stored with serverId 9, that status, and
     * defaults for the rest.
     */
    private void setAdvPendingLeavesToLocal(final JSONObject response) {
        AdvLeaveLog advLeaveLog = new AdvLeaveLog();
        try {
            advLeaveLog.setVersion(response.has("version") ? response.getInt("version") : 0);
            advLeaveLog.setLeave_OrgName(response.has("leaveType") ? response.getString("leaveType") : "");
            advLeaveLog.setReason(response.has("reason") ? response.getString("reason") : "");
            advLeaveLog.setStatus(response.has("status") ? response.getString("status") : "");
            advLeaveLog.setActive(response.has("active") ? response.getBoolean("active") : false);
            advLeaveLog.setLeave_count(response.has("leaveCount") ? response.getInt("leaveCount") : 0);
            advLeaveLog.setStart_date(response.has("startDate") ? response.getString("startDate") : "");
            advLeaveLog.setEnd_date(response.has("endDate") ? response.getString("endDate") : "");
            advLeaveLog.setFirstName(response.has("firstName") ? response.getString("firstName") : "");
            advLeaveLog.setUsrId(response.has("userId") ? response.getInt("userId") : 0);
            advLeaveLog.setYear(response.has("year") ? response.getInt("year") : 0);
            advLeaveLog.setLeave_Id(response.has("primaryId") ? response.getInt("primaryId") : 0);
            advLeaveLog.setServerId(response.has("id") ? response.getInt("id") : 0);
            advLeaveLog.setLeave_OrgId(response.has("leaveOrgId") ? response.getInt("leaveOrgId") : 0);
            advLeaveLog.setRejected_remarks(response.has("rejectedRemarks") ? response.getString("rejectedRemarks") : "");
            advLeaveLogRepository.persist(advLeaveLog);
        } catch (final Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley errors go straight to the callback on Volley's delivery thread, and the local
        // store is not touched.
        leaveCallBackService.onError(error.toString());
    }
}
