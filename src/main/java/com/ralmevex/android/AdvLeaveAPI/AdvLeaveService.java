/*
 * Declares the asynchronous leave and comp-off operations. Every method returns void, so results
 * come back through a callback: fetches and cancellation use a LeaveCallBackService, while saves
 * and approve or reject calls use a SaveLeaveAppliedCallBackService.
 */
package com.ralmevex.android.AdvLeaveAPI;

import com.ralmevex.android.AdvLeaveAPI.handlers.LeaveCallBackService;
import com.ralmevex.android.AdvLeaveAPI.handlers.SaveLeaveAppliedCallBackService;
import com.ralmevex.android.domain.model.AdvCompOffLog;
import com.ralmevex.android.domain.model.AdvLeaveLog;

public interface AdvLeaveService {

    /**
     * This is the only operation here that takes no callback, so callers get no result from it
     * through this interface.
     */
    void getAdvLeaveMasterData();

    void getAdvLeaveHistoryData(int year, int userId, LeaveCallBackService callBackService);

    void getAdvUserLeaveLog(int year, int userId, LeaveCallBackService callBackService);

    void getAdvUserCompOffLog(int year, int userId, LeaveCallBackService callBackService);

    void cancelPendingLeaves(int leaveId, String leaveType, LeaveCallBackService callBackService);

    void saveAppliedLeave(AdvLeaveLog leaveLog, SaveLeaveAppliedCallBackService callBackService);

    void saveAppliedCompOffLeave(AdvCompOffLog compOffLeaveLog, SaveLeaveAppliedCallBackService callBackService);

    void getSubOrdinatesLeaveLog(LeaveCallBackService callBackService);

    void getSubOrdinatesCompOffLog(LeaveCallBackService callBackService);

    void approveOrRejectCompOff(AdvCompOffLog advCompOffLog,
                                SaveLeaveAppliedCallBackService callBackService);

    void approveOrRejectLeave(AdvLeaveLog advLeaveLog,
                              SaveLeaveAppliedCallBackService callBackService);
}
