/*
 * Mirrors the server's leave-history list into the local AdvLeaveHistory store. onResponse moves
 * the work onto a background HandlerThread that handles one message and then quits. There, each
 * entry of the "List" array is matched by its server "id". A matched entry is rewritten when its
 * "leaveHistoryVersion" differs from the stored version, and an unmatched one is inserted through
 * setLeaveHistoryToLocal. The LeaveCallBackService hears onSuccess after a full pass, or onError
 * when an exception escapes the loop or Volley reports a failure.
 */
package com.ralmevex.android.AdvLeaveAPI.handlers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveHistoryRepository;
import com.ralmevex.android.domain.model.AdvLeaveHistory;
import com.ralmevex.android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvLeaveHistoryResponseHandler implements Response.ErrorListener,Response.Listener<JSONObject> {
    /**
     * Background thread for parsing and database writes. Because onResponse starts it and a Thread
     * can be started only once, each handler instance processes one response.
     */
    HandlerThread thread = new HandlerThread("AdvLeaveHistory");
    private AdvLeaveHistoryRepository advLeaveHistoryRepository = AdvLeaveHistoryRepository.getInstance();
    private LeaveCallBackService leaveCallBackService;

    public AdvLeaveHistoryResponseHandler(LeaveCallBackService leaveCallBackService){
        this.leaveCallBackService=leaveCallBackService;
    }

    @Override
    public void onResponse(final JSONObject response) {
        if (response != null) {
            Log.i("AdvLeaveHistoryData-response", "--" + response + "List");
            thread.start();
            // Binding the Handler to the background looper makes handleMessage, the repository
            // calls and both callbacks run off the thread that delivered the response. getLooper()
            // blocks until that looper exists.
            Handler handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        try {
                            // A response without a "List" array throws here before any write,
                            // which ends in onError.
                            JSONArray jsonArray = response.getJSONArray("List");
                            // With an empty local table the per-id lookup is skipped and every
                            // entry goes through the tolerant insert.
                            if (advLeaveHistoryRepository.getAll().size() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // The lookup key is the entry's "id", which must be present
                                    // and an integer. Otherwise the exception ends the whole pass
                                    // and entries already processed stay written.
                                    AdvLeaveHistory advLeaveHistory = advLeaveHistoryRepository.getByServerId(jsonArray.getJSONObject(i).getInt("id"));

                                    if (advLeaveHistory != null) {
                                        // Every key except "year" is read strictly on this path. A
                                        // missing "leaveName" or "leaveApproved", for example,
                                        // throws and reports onError.
                                        AdvLeaveHistory leaveHistory = new AdvLeaveHistory();
                                        leaveHistory.setLeave_Id(jsonArray.getJSONObject(i).getInt("primaryId"));
                                        leaveHistory.setLeave_count(jsonArray.getJSONObject(i).getInt("leaveCount"));
                                        leaveHistory.setLeaveName(jsonArray.getJSONObject(i).getString("leaveName"));
                                        leaveHistory.setUsrId(jsonArray.getJSONObject(i).getInt("userId"));
                                        // The year comes from the entry's own "year" value, or
                                        // from the device clock if that key is absent.
                                        leaveHistory.setYear(jsonArray.getJSONObject(i).optInt("year", Calendar.getInstance().get(Calendar.YEAR)));
                                        leaveHistory.setLeaveOrgId(jsonArray.getJSONObject(i).getInt("leaveOrgId"));
                                        leaveHistory.setApproved(jsonArray.getJSONObject(i).getInt("leaveApproved"));
                                        leaveHistory.setServerId(jsonArray.getJSONObject(i).getInt("id"));
                                        leaveHistory.setVersion(jsonArray.getJSONObject(i).getInt("leaveHistoryVersion"));

                                        // The row is written only when the two versions differ.
                                        // For example, stored 2 and received 5 updates it, while
                                        // stored 5 and received 5 skips it even if the counts
                                        // changed.
                                        if (advLeaveHistory.getVersion() != leaveHistory.getVersion()) {
                                            advLeaveHistoryRepository.updateLocalDb(leaveHistory);
                                        }
                                    } else {
                                        // Errors inside this insert are printed there and
                                        // swallowed, so the loop continues and onSuccess is still
                                        // reached.
                                        setLeaveHistoryToLocal(jsonArray.getJSONObject(i));
                                    }
                                }
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    setLeaveHistoryToLocal(jsonArray.getJSONObject(i));
                                }
                            }
                            // This is called only if no entry threw. A parse failure reports
                            // through onError instead.
                            leaveCallBackService.onSuccess(true);
                        } catch (final Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            leaveCallBackService.onError(e.toString());
                        }
                        // Ends the background thread after its one message, whether processing
                        // succeeded or failed.
                        thread.getLooper().quit();
                    }
                }
            };
            // The single message that starts processing. A null response posts nothing, so the
            // callback is never invoked for it.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Builds a new AdvLeaveHistory from one entry, giving each absent key a default (0 or ""),
     * then persists it. Unlike the update path, an entry without "year" does not fall back to the
     * device clock here.
     */
    private void setLeaveHistoryToLocal(final JSONObject response){
        AdvLeaveHistory leaveHistory = new AdvLeaveHistory();
        try {
            leaveHistory.setLeave_Id(response.has("primaryId")?response.getInt("primaryId"):0);
            leaveHistory.setLeave_count(response.has("leaveCount")?response.getInt("leaveCount"):0);
            leaveHistory.setLeaveName(response.has("leaveName")?response.getString("leaveName"):"");
            leaveHistory.setUsrId(response.has("userId")?response.getInt("userId"):0);
            // If "year" is present, its value is stored; if absent, it is 0.
            leaveHistory.setYear(response.has("year")?response.getInt("year"):0);
            leaveHistory.setLeaveOrgId(response.has("leaveOrgId")?response.getInt("leaveOrgId"):0);
            leaveHistory.setApproved(response.has("leaveApproved")?response.getInt("leaveApproved"):0);
            leaveHistory.setServerId(response.has("id")?response.getInt("id"):0);
            leaveHistory.setVersion(response.has("leaveHistoryVersion")?response.getInt("leaveHistoryVersion"):0);
            advLeaveHistoryRepository.persist(leaveHistory);
        }catch (final Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley failures go straight to the callback, on Volley's delivery thread rather than the
        // background thread.
        leaveCallBackService.onError(error.toString());
    }


}
