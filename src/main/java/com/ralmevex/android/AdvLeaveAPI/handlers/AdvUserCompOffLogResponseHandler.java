/*
 * Writes the comp-off entries of a Volley JSON response into AdvCompOffLogRepository, doing the
 * parsing and database work on a dedicated HandlerThread. onResponse starts that thread, binds a
 * Handler to its looper and posts message 1. handleMessage inserts entries whose "id" is unknown
 * and rewrites known ones whose "version" changed. It then reports the outcome to the
 * LeaveCallBackService and stops the looper. Network errors bypass the thread entirely.
 */
package com.ralmevex.android.AdvLeaveAPI.handlers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvCompOffLogRepository;
import com.ralmevex.android.domain.model.AdvCompOffLog;
import com.ralmevex.android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the success and failure callbacks of one request through the same LeaveCallBackService.
 */
public class AdvUserCompOffLogResponseHandler implements Response.ErrorListener, Response.Listener<JSONObject> {
    /**
     * Good for one response only: it is started on the first onResponse, and a thread cannot be
     * restarted after its looper quits.
     */
    HandlerThread thread = new HandlerThread("AdvUserCompOff");
    private LeaveCallBackService leaveCallBackService;

    /**
     * AdvSubOrdinateCompOffResponseHandler obtains its repository through the same getInstance()
     * call.
     */
    private AdvCompOffLogRepository advCompOffLogRepository = AdvCompOffLogRepository.getInstance();

    public AdvUserCompOffLogResponseHandler(LeaveCallBackService leaveCallBackService) {
        this.leaveCallBackService = leaveCallBackService;
    }

    @Override
    public void onResponse(final JSONObject jsonObject) {
        // A null object is dropped silently: no thread and no callback.
        if (jsonObject != null) {
            Log.i("AdvUserCompOffLogData-response", "--" + jsonObject + "List");
            // The thread must be running before getLooper(), which waits for the looper to exist.
            thread.start();
            Handler compOffLogHandler = new Handler(thread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // Message 1 is the only one posted, by sendEmptyMessage at the end of
                    // onResponse.
                    if (msg.what == 1) {
                        try {
                            // Throws if "List" is missing, which ends in onError. An empty list
                            // writes nothing and still reports success.
                            JSONArray userCompOffLog = jsonObject.getJSONArray("List");

                            // A store with no rows at all means every entry is inserted, so the
                            // lookups by id are skipped.
                            if (advCompOffLogRepository.getAll().size() > 0) {
                                for (int i = 0; i < userCompOffLog.length(); i++) {
                                    // A missing or non-numeric "id" throws here and stops the
                                    // whole loop. Entries processed before it remain written.
                                    AdvCompOffLog existingCompOffLog = advCompOffLogRepository.getByServerId(userCompOffLog.getJSONObject(i).getInt("id"));
                                    if (existingCompOffLog != null) {
                                        // Here every key is read with the throwing getters, so an
                                        // existing entry missing, say, "reason" aborts the batch.
                                        // New entries go through setCompOffLogToLocal, which
                                        // tolerates missing keys.
                                        AdvCompOffLog compOffLog = new AdvCompOffLog();
                                        compOffLog.setVersion(userCompOffLog.getJSONObject(i).getInt("version"));
                                        compOffLog.setReason(userCompOffLog.getJSONObject(i).getString("reason"));
                                        compOffLog.setStatus(userCompOffLog.getJSONObject(i).getString("status"));
                                        compOffLog.setActive(userCompOffLog.getJSONObject(i).getBoolean("active"));
                                        compOffLog.setLeave_count(userCompOffLog.getJSONObject(i).getInt("leaveCount"));
                                        compOffLog.setStartDate(userCompOffLog.getJSONObject(i).getString("startDate"));
                                        compOffLog.setEndDate(userCompOffLog.getJSONObject(i).getString("endDate"));
                                        compOffLog.setFirstName(userCompOffLog.getJSONObject(i).getString("firstName"));
                                        compOffLog.setUsrId(userCompOffLog.getJSONObject(i).getInt("userId"));
                                        compOffLog.setYear(userCompOffLog.getJSONObject(i).getInt("year"));
                                        compOffLog.setLeave_OrgId(userCompOffLog.getJSONObject(i).getInt("leaveOrgId"));
                                        compOffLog.setServerId(userCompOffLog.getJSONObject(i).getInt("id"));
                                        // Compares with !=, so both newer and older server
                                        // versions overwrite. For example, stored 7 with server 6
                                        // is rewritten, and stored 7 with server 7 is not.
                                        if (existingCompOffLog.getVersion() != compOffLog.getVersion())
                                            advCompOffLogRepository.updateLocalDB(compOffLog);
                                    } else
                                        setCompOffLogToLocal(userCompOffLog.getJSONObject(i));
                                }
                            } else {
                                for (int i = 0; i < userCompOffLog.length(); i++) {
                                    setCompOffLogToLocal(userCompOffLog.getJSONObject(i));
                                }
                            }

                            // Called only when nothing in the loop threw. Entries swallowed by
                            // setCompOffLogToLocal are not counted as failures.
                            leaveCallBackService.onSuccess(true);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            leaveCallBackService.onError(e.toString());
                        }
                        // Quitting after success or error lets the worker thread finish.
                        thread.getLooper().quit();
                    }

                }


            };

            compOffLogHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Converts one entry into a new AdvCompOffLog, falling back to 0, "" or false for absent keys,
     * and persists it. A wrongly typed value or a persist failure is printed and the entry is
     * skipped. Nothing reaches the callback.
     */
    private void setCompOffLogToLocal(JSONObject userCompOffLog) {
        AdvCompOffLog compOffLog = new AdvCompOffLog();
        try {
            compOffLog.setVersion(userCompOffLog.has("version") ? userCompOffLog.getInt("version") : 0);
            compOffLog.setReason(userCompOffLog.has("reason") ? userCompOffLog.getString("reason") : "");
            compOffLog.setStatus(userCompOffLog.has("status") ? userCompOffLog.getString("status") : "");
            compOffLog.setActive(userCompOffLog.has("active") ? userCompOffLog.getBoolean("active") : false);
            compOffLog.setLeave_count(userCompOffLog.has("leaveCount") ? userCompOffLog.getInt("leaveCount") : 0);
            compOffLog.setStartDate(userCompOffLog.has("startDate") ? userCompOffLog.getString("startDate") : "");
            compOffLog.setEndDate(userCompOffLog.has("endDate") ? userCompOffLog.getString("endDate") : "");
            compOffLog.setFirstName(userCompOffLog.has("firstName") ? userCompOffLog.getString("firstName") : "");
            compOffLog.setUsrId(userCompOffLog.has("userId") ? userCompOffLog.getInt("userId") : 0);
            compOffLog.setYear(userCompOffLog.has("year") ? userCompOffLog.getInt("year") : 0);
            compOffLog.setLeave_OrgId(userCompOffLog.has("leaveOrgId") ? userCompOffLog.getInt("leaveOrgId") : 0);
            compOffLog.setServerId(userCompOffLog.has("id") ? userCompOffLog.getInt("id") : 0);

            advCompOffLogRepository.persist(compOffLog);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Volley errors are passed straight on, as the error's toString().
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        leaveCallBackService.onError(error.toString());
    }
}
