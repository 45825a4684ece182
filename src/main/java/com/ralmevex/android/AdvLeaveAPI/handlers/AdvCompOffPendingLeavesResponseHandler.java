/*
 * Copies the server's list of pending comp-off leaves into the local comp-off log store.
 * onResponse hands the work to a background HandlerThread that is used once and then ended. There,
 * each entry of the "List" array is looked up by its server "id". A stored entry is rebuilt and
 * written back only when its version differs, and an unknown one is inserted through
 * setPendingCompOffLeavesToLocal. The LeaveCallBackService gets onSuccess after a full pass, or
 * onError when an exception escapes the loop or Volley reports a failure.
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

public class AdvCompOffPendingLeavesResponseHandler implements Response.ErrorListener,Response.Listener<JSONObject> {
    /**
     * Thread that runs the parsing and database work. It is started in onResponse and quit after
     * one message. A Thread can be started only once, so an instance serves a single response.
     */
    HandlerThread thread=new HandlerThread("AdvPendingCompOffLeaves");
    /**
     * Repository singleton fetched when the handler is built. Every lookup, update and insert
     * below goes through it.
     */
    private AdvCompOffLogRepository advCompOffLogRepository=AdvCompOffLogRepository.getInstance();
    private LeaveCallBackService leaveCallBackService;

    public AdvCompOffPendingLeavesResponseHandler(LeaveCallBackService leaveCallBackService){
        this.leaveCallBackService=leaveCallBackService;
    }

    @Override
    public void onResponse(final JSONObject response) {
        if(response!=null) {
            Log.i("AdvPendingCompOffLeaves-response", "--" + response + "List");
            thread.start();
            // getLooper() waits until the started thread has prepared its looper. handleMessage
            // therefore runs on that background thread, and the callback methods are invoked there
            // too, not on the thread that delivered the response.
            Handler handler=new Handler(thread.getLooper()){
                @Override
                public void handleMessage(Message msg) {
                    // 1 is the only message ever posted to this handler.
                    if(msg.what==1){
                        try{
                            // A missing "List" key, or one that is not an array, throws here, so
                            // nothing is written and onError is called.
                            JSONArray jsonArray=response.getJSONArray("List");
                            // When the local table is empty, every entry is inserted directly and
                            // no per-id lookup is done.
                            if(advCompOffLogRepository.getAll().size()>0){
                                for(int i=0;i<jsonArray.length();i++){
                                    // An entry without an integer "id" throws here and ends the
                                    // loop. Entries already written stay written, and onError is
                                    // reported.
                                    AdvCompOffLog advCompOffLog=advCompOffLogRepository.getByServerId(jsonArray.getJSONObject(i).getInt("id"));
                                    if(advCompOffLog!=null){
                                        // Unlike the insert path, this rebuild uses the strict
                                        // getters. Any missing key, "reason" included, throws and
                                        // goes to the catch block instead of taking a default.
                                        AdvCompOffLog compOffLog=new AdvCompOffLog();
                                        compOffLog.setVersion(jsonArray.getJSONObject(i).getInt("version"));
                                        compOffLog.setReason(jsonArray.getJSONObject(i).getString("reason"));
                                        compOffLog.setStatus(jsonArray.getJSONObject(i).getString("status"));
                                        compOffLog.setActive(jsonArray.getJSONObject(i).getBoolean("active"));
                                        compOffLog.setLeave_count(jsonArray.getJSONObject(i).getInt("leaveCount"));
                                        compOffLog.setStartDate(jsonArray.getJSONObject(i).getString("startDate"));
                                        compOffLog.setEndDate(jsonArray.getJSONObject(i).getString("endDate"));
                                        compOffLog.setFirstName(jsonArray.getJSONObject(i).getString("firstName"));
                                        compOffLog.setUsrId(jsonArray.getJSONObject(i).getInt("userId"));
                                        compOffLog.setYear(jsonArray.getJSONObject(i).getInt("year"));
                                        compOffLog.setLeave_OrgId(jsonArray.getJSONObject(i).getInt("leaveOrgId"));
                                        compOffLog.setServerId(jsonArray.getJSONObject(i).getInt("id"));

                                        // Only a version change causes a write. For example, a
                                        // local version 3 and a server version 4 updates the row,
                                        // while 4 and 4 leave it as is even if other fields
                                        // differ.
                                        if(advCompOffLog.getVersion()!=compOffLog.getVersion()){
                                            advCompOffLogRepository.updateLocalDB(compOffLog);
                                        }
                                    }else{
                                        // Failures inside this insert are caught and printed
                                        // there, so they neither stop the loop nor prevent
                                        // onSuccess.
                                        setPendingCompOffLeavesToLocal(jsonArray.getJSONObject(i));
                                    }
                                }
                            }else{
                                for(int i=0;i<jsonArray.length();i++){
                                    setPendingCompOffLeavesToLocal(jsonArray.getJSONObject(i));
                                }
                            }
                            // This is reached only when every entry was handled without an
                            // exception. On failure the callback gets onError instead.
                            leaveCallBackService.onSuccess(true);
                        }catch (final Exception e){
                            ThrowableExtension.printStackTrace(e);
                            leaveCallBackService.onError(e.toString());
                        }
                        // Quitting the looper ends the background thread once its single message
                        // is handled, on both the success and the error path.
                        thread.getLooper().quit();
                    }
                }
            };
            // Posts the one message that starts processing, and onResponse returns at once. A null
            // response posts nothing and triggers no callback at all.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Network and HTTP errors go straight to the callback on Volley's delivery thread, and no
        // local data is touched.
        leaveCallBackService.onError(error.toString());
    }

    /**
     * Maps one JSON entry to a new AdvCompOffLog and persists it. Each absent key falls back to 0,
     * "" or false, so an entry of just {"id":7} is stored with serverId 7 and every other field at
     * its default.
     */
    private void setPendingCompOffLeavesToLocal(final JSONObject response){
        AdvCompOffLog compOffLog=new AdvCompOffLog();
        try {
            compOffLog.setVersion(response.has("version")?response.getInt("version"):0);
            compOffLog.setReason(response.has("reason")?response.getString("reason"):"");
            compOffLog.setStatus(response.has("status")?response.getString("status"):"");
            compOffLog.setActive(response.has("active")?response.getBoolean("active"):false);
            compOffLog.setLeave_count(response.has("leaveCount")?response.getInt("leaveCount"):0);
            compOffLog.setStartDate(response.has("startDate")?response.getString("startDate"):"");
            compOffLog.setEndDate(response.has("endDate")?response.getString("endDate"):"");
            compOffLog.setFirstName(response.has("firstName")?response.getString("firstName"):"");
            compOffLog.setUsrId(response.has("userId")?response.getInt("userId"):0);
            compOffLog.setYear(response.has("year")?response.getInt("year"):0);
            compOffLog.setLeave_OrgId(response.has("leaveOrgId")?response.getInt("leaveOrgId"):0);
            compOffLog.setServerId(response.has("id")?response.getInt("id"):0);
            advCompOffLogRepository.persist(compOffLog);
        }catch (final Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }
}
