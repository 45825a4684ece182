/*
 * Replaces the locally cached leave configuration with the one the server returns. onResponse
 * passes the "leave" object to a background thread that is used once. There, hasRequiredArrays
 * checks its shape before anything is changed. If the leave-settings store holds rows, the three
 * stores (settings, leave masters and restricted leaves) are cleared, and setMasterDataToLocal
 * refills them. That method writes one AdvLeave row, then each leave master followed by its
 * restricted leaves, linked through the master's "primaryId". Failures are only printed or logged,
 * and no caller is notified.
 */
package com.ralmevex.android.AdvLeaveAPI.handlers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveMasterRepository;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveRepository;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvRestrictedLeaveRepository;
import com.ralmevex.android.domain.model.AdvLeave;
import com.ralmevex.android.domain.model.AdvLeaveMaster;
import com.ralmevex.android.domain.model.AdvRestrictedLeave;
import com.ralmevex.android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvMasterDataResponseHandler implements Response.ErrorListener, Response.Listener<JSONObject> {

    /**
     * Thread for the parsing and store writes. It is started in onResponse and quit after its
     * single message, so each instance handles one response.
     */
    HandlerThread thread = new HandlerThread("AdvLeaveMaster");
    /**
     * The three repository singletons are fetched when the handler is built and are shared by the
     * clearing and refilling steps below.
     */
    private AdvLeaveRepository advLeaveRepository = AdvLeaveRepository.getInstance();
    private AdvLeaveMasterRepository advLeaveMasterRepository = AdvLeaveMasterRepository.getInstance();
    private AdvRestrictedLeaveRepository advRestrictedLeaveRepository = AdvRestrictedLeaveRepository.getInstance();

    @Override
    public void onResponse(final JSONObject response) {
        if (response != null) {
            Log.i("AdvMasterData-response", "--" + response + "List");
            thread.start();
            // The Handler uses the background thread's looper, so handleMessage and all store work
            // run off the thread that delivered the response. getLooper() waits until that looper
            // is ready.
            Handler handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        try {
                            // A response without a "leave" object throws here, before validation,
                            // and lands in the same catch block.
                            JSONObject jsonObject = response.getJSONObject("leave");
                            // Validation runs before any deletion. A payload missing a required
                            // array throws here and leaves the current local data untouched, and
                            // the exception is only printed below.
                            if (!hasRequiredArrays(jsonObject)) {
                                throw new JSONException("Incomplete leave configuration");
                            }
                            // When the settings store already holds rows, all three stores are
                            // emptied first so that the fresh data replaces the old rows instead
                            // of adding to them.
                            if (advLeaveRepository.getAll().size() != 0) {
                                advLeaveRepository.deleteAll();
                                advLeaveMasterRepository.deleteAll();
                                advRestrictedLeaveRepository.deleteAll();
                                Log.i("AdvMasterData", "--" + jsonObject + "List");
                                setMasterDataToLocal(jsonObject);
                            } else {
                                setMasterDataToLocal(jsonObject);
                            }
                        } catch (final Exception e) {
                            // Nothing is reported to a caller on failure; the stack trace is the
                            // only trace of it.
                            ThrowableExtension.printStackTrace(e);
                        }
                        // Ends the background thread after its one message on every path,
                        // including the validation failure.
                        thread.getLooper().quit();
                    }
                }
            };
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Returns true only if "workingDays", "holidays" and "leaveMasterData" are all JSON arrays and
     * every master element is an object holding a "restrictedLeaves" array. For example, a master
     * list of [{"restrictedLeaves":[]}, {}] fails on its second element. An empty master list
     * passes.
     */
    private boolean hasRequiredArrays(JSONObject leave) {
        // optJSONArray returns null both for an absent key and for a value that is not an array,
        // so one null check covers both cases.
        JSONArray masters = leave.optJSONArray("leaveMasterData");
        if (leave.optJSONArray("workingDays") == null || leave.optJSONArray("holidays") == null || masters == null) {
            return false;
        }
        for (int i = 0; i < masters.length(); i++) {
            JSONObject master = masters.optJSONObject(i);
            if (master == null || master.optJSONArray("restrictedLeaves") == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes one settings row, then for each master its row and its restricted leaves, in array
     * order. The order matters because a failure midway leaves everything written before it in
     * place.
     */
    private void setMasterDataToLocal(final JSONObject response) {
        AdvLeave advLeave = new AdvLeave();
        try {
            advLeave.setLeave_startMonth(response.has("leaveStartMonth") ? response.getString("leaveStartMonth") : "");
            advLeave.setLeave_endMonth(response.has("leaveEndMonth") ? response.getString("leaveEndMonth") : "");
            advLeave.setWeek_start_day(response.has("weekStartDay") ? response.getString("weekStartDay") : "");
            advLeave.setWeek_end_day(response.has("weekEndDay") ? response.getString("weekEndDay") : "");
            // Each array is joined with a comma before every item. For example, [1, 2, 3] becomes
            // ",1,2,3", and an empty array leaves "".
            String workingDays = "";
            JSONArray jsonArray = response.getJSONArray("workingDays");
            for (int i = 0; i < jsonArray.length(); i++) {
                workingDays += "," + jsonArray.get(i);
            }
            String holidays = "";
            JSONArray holidaysArrat = response.getJSONArray("holidays");
            for (int i = 0; i < holidaysArrat.length(); i++) {
                holidays += "," + holidaysArrat.get(i);
            }
            advLeave.setWorkingDays(response.has("workingDays") ? workingDays : "");
            advLeave.setHolidays(response.has("holidays") ? holidays : "");
            // The settings row is persisted before the masters are read. A later exception
            // therefore leaves this row stored with only some of the masters.
            advLeaveRepository.persist(advLeave);

            JSONArray leaveMasterDataJArr = response.getJSONArray("leaveMasterData");

            for (int i = 0; i < leaveMasterDataJArr.length(); i++) {
                AdvLeaveMaster advLeaveMaster = new AdvLeaveMaster();
                // Every master field falls back to "", 0 or false when its key is absent, so only
                // the type of a present value can make this block throw.
                advLeaveMaster.setLeave_type(leaveMasterDataJArr.getJSONObject(i).has("leaveType") ? leaveMasterDataJArr.getJSONObject(i).getString("leaveType") : "");
                advLeaveMaster.setStatus(leaveMasterDataJArr.getJSONObject(i).has("status") ? leaveMasterDataJArr.getJSONObject(i).getString("status") : "");
                advLeaveMaster.setActive(leaveMasterDataJArr.getJSONObject(i).has("active") ? leaveMasterDataJArr.getJSONObject(i).getBoolean("active") : false);
                advLeaveMaster.setLeave_count(leaveMasterDataJArr.getJSONObject(i).has("leaveCount") ? leaveMasterDataJArr.getJSONObject(i).getInt("leaveCount") : 0);
                advLeaveMaster.setLeaves_per_month(leaveMasterDataJArr.getJSONObject(i).has("leavePerMonth") ? leaveMasterDataJArr.getJSONObject(i).getInt("leavePerMonth") : 0);
                advLeaveMaster.setLeave_start_time(leaveMasterDataJArr.getJSONObject(i).has("leaveStartTime") ? leaveMasterDataJArr.getJSONObject(i).getString("leaveStartTime") : "");
                advLeaveMaster.setLeave_end_time(leaveMasterDataJArr.getJSONObject(i).has("leaveEndTime") ? leaveMasterDataJArr.getJSONObject(i).getString("leaveEndTime") : "");
                // The four employment-type flags are true only for the exact string "YES". "yes",
                // "NO" or an absent key all give false.
                advLeaveMaster.setLeave_permanent(leaveMasterDataJArr.getJSONObject(i).has("leavePermanent") ? leaveMasterDataJArr.getJSONObject(i).getString("leavePermanent").equals("YES")?true:false : false);
                advLeaveMaster.setLeave_probation(leaveMasterDataJArr.getJSONObject(i).has("leaveProbation") ? leaveMasterDataJArr.getJSONObject(i).getString("leaveProbation").equals("YES")?true:false : false);
                advLeaveMaster.setLeave_temporary(leaveMasterDataJArr.getJSONObject(i).has("leaveTemporary") ? leaveMasterDataJArr.getJSONObject(i).getString("leaveTemporary").equals("YES")?true:false : false);
                advLeaveMaster.setLeave_contract(leaveMasterDataJArr.getJSONObject(i).has("leaveContract") ? leaveMasterDataJArr.getJSONObject(i).getString("leaveContract").equals("YES")?true: false : false);
                advLeaveMaster.setLeave_orgName(leaveMasterDataJArr.getJSONObject(i).has("leaveOrgName") ? leaveMasterDataJArr.getJSONObject(i).getString("leaveOrgName") : "");
                advLeaveMaster.setLeave_orgId(leaveMasterDataJArr.getJSONObject(i).has("leaveOrgId") ? leaveMasterDataJArr.getJSONObject(i).getInt("leaveOrgId") : 0);
                advLeaveMaster.setYear(leaveMasterDataJArr.getJSONObject(i).has("year") ? leaveMasterDataJArr.getJSONObject(i).getInt("year") : 0);
                advLeaveMaster.setLeave_Id(leaveMasterDataJArr.getJSONObject(i).has("primaryId") ? leaveMasterDataJArr.getJSONObject(i).getInt("primaryId") : 0);
                // The master is persisted before its restricted leaves, and each of those follows
                // it directly.
                advLeaveMasterRepository.persist(advLeaveMaster);

                JSONObject jObjMaster = leaveMasterDataJArr.getJSONObject(i);
                // hasRequiredArrays has already checked that each master has this array, so the
                // call reaches the inner loop with a JSON array.
                JSONArray jArrResLeaves = jObjMaster.getJSONArray("restrictedLeaves");
                for (int j = 0; j < jArrResLeaves.length(); j++) {
                    AdvRestrictedLeave advRestrictedLeave = new AdvRestrictedLeave();
                    advRestrictedLeave.setLeave_name(jArrResLeaves.getJSONObject(j).has("leaveName") ? jArrResLeaves.getJSONObject(j).getString("leaveName") : "");
                    advRestrictedLeave.setLeave_date(jArrResLeaves.getJSONObject(j).has("leaveDate") ? jArrResLeaves.getJSONObject(j).getString("leaveDate") : "");
                    // A restricted leave is tied to its master only through the master's
                    // "primaryId", which is 0 when absent. Masters without that key therefore
                    // share the link value 0.
                    advRestrictedLeave.setLeave_Id(jObjMaster.has("primaryId") ? jObjMaster.getInt("primaryId") : 0);
                    advRestrictedLeaveRepository.persist(advRestrictedLeave);
                }
            }
        } catch (final Exception e) {
            // Any exception stops the rest of the write. Rows persisted so far remain, and the
            // failure is only printed.
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A network error is only logged. This handler holds no callback to notify, and local data
        // is left unchanged.
        Log.e("errorFromMasterData", "--" + error);
    }

}
