/*
 * Contract for leave records: local save, update and upsert, server sync, and lookup by server id.
 * It also sends an approval status with a token, and that call may throw JSONException.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.dto.LeaveDTO;
import com.ralmevex.android.domain.model.Leave;

import org.json.JSONException;

public interface LeaveService {

    void save(Leave leave);

    int update(Leave leave);

    void saveToServer(Leave leave);

    void saveOrUpdate(Leave leave);

    void saveApprovalToServer(LeaveDTO leaveDTO, String token, int id, String status) throws JSONException;

    Leave getLeaveByServerId(int leaveId);

    void syncLeaves();

}
