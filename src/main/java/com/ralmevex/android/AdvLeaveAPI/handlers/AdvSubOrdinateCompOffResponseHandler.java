/*
 * Copies the comp-off entries in a Volley JSON response into AdvCompOffLogRepository. onResponse
 * moves the work off the delivering thread. It starts a private HandlerThread, binds a Handler to
 * that thread's looper and posts message 1. handleMessage then reads the "List" array, inserts
 * entries it has not seen and rewrites stored ones whose version changed. It reports
 * onSuccess(true) or onError to the LeaveCallBackService and quits the looper. On the success
 * path, the service callbacks run on the worker thread rather than on the thread Volley delivered
 * on.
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
 * Acts as both the success and the error listener of one request, so the same LeaveCallBackService
 * hears either outcome.
 */
public class AdvSubOrdinateCompOffResponseHandler implements Response.ErrorListener, Response.Listener<JSONObject> {
    /**
     * Started in onResponse and quit after its single message. A Java thread can be started only
     * once, so each instance can process one response.
     */
    HandlerThread thread = new HandlerThread("AdvSubOrdinateCompOff");
    private LeaveCallBackService leaveCallBackService;

    /**
     * Obtained once, when the instance is built. AdvUserCompOffLogResponseHandler calls the same
     * getInstance() method.
     */
    private AdvCompOffLogRepository advCompOffLogRepository = AdvCompOffLogRepository.getInstance();

    public AdvSubOrdinateCompOffResponseHandler(LeaveCallBackService leaveCallBackService) {
        this.leaveCallBackService = leaveCallBackService;
    }

    @Override
    public void onResponse(final JSONObject response) {
        // A null response is ignored: no thread starts, and neither onSuccess nor onError is
        // called.
        if (response != null) {
            Log.i("AdvSubOrdinateCompOffData-response", "--" + response + "List");
            // Must come before getLooper(), which waits until the started thread has prepared its
            // looper.
            thread.start();
            Handler subOrdinateCompOffHandler = new Handler(thread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // Only message 1 is acted on, and it is the only message sent, at the end of
                    // onResponse.
                    if (msg.what == 1) {
                        try {
                            // An absent "List" throws JSONException, which the catch turns into
                            // onError. An empty array skips the loops and still reports success.
                            JSONArray subOrdinateLog = response.getJSONArray("List");

                            // The test is on the whole store through getAll(). When the store is
                            // empty, every entry is treated as new and no per-id lookup is done.
                            if (advCompOffLogRepository.getAll().size() > 0) {
                                for (int i = 0; i < subOrdinateLog.length(); i++) {
                                    // Matches on the server "id". If "id" is missing, this throws
                                    // and ends the loop, and entries already written stay written.
                                    AdvCompOffLog existingCompOffLog = advCompOffLogRepository.getByServerId(subOrdinateLog.getJSONObject(i).getInt("id"));
                                    if (existingCompOffLog != null) {
                                        // The row is rebuilt from the server entry alone, with
                                        // strict getters. Any absent key throws JSONException,
                                        // stops the loop and reports onError, unlike the
                                        // defaulting mapper used for new entries.
                                        AdvCompOffLog compOffLog = new AdvCompOffLog();
                                        compOffLog.setVersion(subOrdinateLog.getJSONObject(i).getInt("version"));
                                        compOffLog.setReason(subOrdinateLog.getJSONObject(i).getString("reason"));
                                        compOffLog.setStatus(subOrdinateLog.getJSONObject(i).getString("status"));
                                        compOffLog.setActive(subOrdinateLog.getJSONObject(i).getBoolean("active"));
                                        compOffLog.setLeave_count(subOrdinateLog.getJSONObject(i).getInt("leaveCount"));
                                        compOffLog.setStartDate(subOrdinateLog.getJSONObject(i).getString("startDate"));
                                        compOffLog.setEndDate(subOrdinateLog.getJSONObject(i).getString("endDate"));
                                        compOffLog.setFirstName(subOrdinateLog.getJSONObject(i).getString("firstName"));
                                        compOffLog.setUsrId(subOrdinateLog.getJSONObject(i).getInt("userId"));
                                        compOffLog.setYear(subOrdinateLog.getJSONObject(i).getInt("year"));
                                        compOffLog.setLeave_OrgId(subOrdinateLog.getJSONObject(i).getInt("leaveOrgId"));
                                        compOffLog.setServerId(subOrdinateLog.getJSONObject(i).getInt("id"));
                                        // Writes only when the versions differ. For example,
                                        // stored 3 with server 4 is rewritten, and stored 4 with
                                        // server 4 is left alone. A lower server version also
                                        // causes a write.
                                        if (existingCompOffLog.getVersion() != compOffLog.getVersion())
                                            advCompOffLogRepository.updateLocalDB(compOffLog);
                                    } else
                                        setSubOrdiateCompOffToLocal(subOrdinateLog.getJSONObject(i));
                                }
                            } else {
                                for (int i = 0; i < subOrdinateLog.length(); i++) {
                                    setSubOrdiateCompOffToLocal(subOrdinateLog.getJSONObject(i));
                                }
                            }

                            // Reached only if no entry threw here. Entries that
                            // setSubOrdiateCompOffToLocal drops on its own exceptions still count
                            // as success.
                            leaveCallBackService.onSuccess(true);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            leaveCallBackService.onError(e.toString());
                        }
                        // Runs after either outcome, so the worker thread ends once its one
                        // message is done.
                        thread.getLooper().quit();
                    }

                }


            };

            subOrdinateCompOffHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Maps one entry into a new AdvCompOffLog, using 0, "" or false for each absent key, and
     * persists it. Exceptions, such as a key holding the wrong type or a failing persist, are
     * printed and swallowed, so the entry is skipped without reaching the callback.
     */
    private void setSubOrdiateCompOffToLocal(JSONObject subOrdinateCompOffLog) {
        AdvCompOffLog compOffLog = new AdvCompOffLog();
        try {
            compOffLog.setVersion(subOrdinateCompOffLog.has("version") ? subOrdinateCompOffLog.getInt("version") : 0);
            compOffLog.setReason(subOrdinateCompOffLog.has("reason") ? subOrdinateCompOffLog.getString("reason") : "");
            compOffLog.setStatus(subOrdinateCompOffLog.has("status") ? subOrdinateCompOffLog.getString("status") : "");
            compOffLog.setActive(subOrdinateCompOffLog.has("active") ? subOrdinateCompOffLog.getBoolean("active") : false);
            compOffLog.setLeave_count(subOrdinateCompOffLog.has("leaveCount") ? subOrdinateCompOffLog.getInt("leaveCount") : 0);
            compOffLog.setStartDate(subOrdinateCompOffLog.has("startDate") ? subOrdinateCompOffLog.getString("startDate") : "");
            compOffLog.setEndDate(subOrdinateCompOffLog.has("endDate") ? subOrdinateCompOffLog.getString("endDate") : "");
            compOffLog.setFirstName(subOrdinateCompOffLog.has("firstName") ? subOrdinateCompOffLog.getString("firstName") : "");
            compOffLog.setUsrId(subOrdinateCompOffLog.has("userId") ? subOrdinateCompOffLog.getInt("userId") : 0);
            compOffLog.setYear(subOrdinateCompOffLog.has("year") ? subOrdinateCompOffLog.getInt("year") : 0);
            compOffLog.setLeave_OrgId(subOrdinateCompOffLog.has("leaveOrgId") ? subOrdinateCompOffLog.getInt("leaveOrgId") : 0);
            compOffLog.setServerId(subOrdinateCompOffLog.has("id") ? subOrdinateCompOffLog.getInt("id") : 0);

            advCompOffLogRepository.persist(compOffLog);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Failures are forwarded at once on the delivering thread. The worker thread is never started
     * on this path.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        leaveCallBackService.onError(error.toString());
    }
}
