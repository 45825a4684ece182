/*
 * Carries one leave request: who asked, its type, start and end times, creation time, reason,
 * status, rejection reason and a server id. The constructors take the date fields as strings and
 * turn each non-empty one into a Date through DateUtil.getDbDateTime, leaving null or empty ones
 * as null Dates. Plain getters and setters then expose the fields, with the user id and created
 * date overriding BaseModel's accessors.
 */
package com.ralmevex.android.domain.dto;

import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.util.DateUtil;

import java.util.Date;
import java.util.Map;

public class LeaveDTO extends BaseModel {
    private String userId;
    private String leaveType;
    private Date startTime;
    private Date endTime;
    private Date createdDate;
    private String reason;
    private String leaveStatus;
    private String rejectedReason;
    private String firstName;
    private int leaveServerId;

    /**
     * Short form for when only the requester and creation time are known; start, end, reason,
     * status, type and rejected reason stay null and the server id stays 0.
     */
    public LeaveDTO(String userId, String firstName, String createdDate) {
        this.userId = userId;
        // The null and empty checks keep blank strings away from DateUtil, so a missing date
        // becomes a null field.
        if (createdDate != null && !createdDate.equals("")) {
            this.createdDate = DateUtil.getDbDateTime(createdDate);
        }
        this.firstName = firstName;
    }

    /**
     * Full form whose parameter order differs from the field order, with leaveServerId second to
     * last; every argument is a String, so callers must match this order exactly.
     */
    public LeaveDTO(String userId, String startTime, String endTime,
            String createdDate, String reason, String leaveStatus, String leaveType,
            String rejectedReason, String leaveServerId, String firstName) {
        this.userId = userId;
        // A null id maps to 0, while a non-numeric string such as "12a" makes Integer.parseInt
        // throw NumberFormatException.
        this.leaveServerId = leaveServerId != null ? Integer
                .parseInt(leaveServerId) : 0;
        if (startTime != null && !startTime.equals("")) {
            this.startTime = DateUtil.getDbDateTime(startTime);
        }

        if (endTime != null && !endTime.equals("")) {
            this.endTime = DateUtil.getDbDateTime(endTime);
        }

        if (createdDate != null && !createdDate.equals("")) {
            this.createdDate = DateUtil.getDbDateTime(createdDate);
        }
        this.reason = reason;
        this.leaveStatus = leaveStatus;
        this.leaveType = leaveType;
        this.rejectedReason = rejectedReason;
        this.firstName = firstName;
    }

    /**
     * Same as the full form without a server id, which therefore stays 0.
     */
    public LeaveDTO(String userId, String startDate, String endDate,
            String creatAt, String reason, String leaveStatus, String leaveType,
            String rejectedReason,  String firstName) {
        super();
        this.userId = userId;
        if (startDate != null && !startDate.equals("")) {
            this.startTime = DateUtil.getDbDateTime(startDate);
        }
        if (endDate != null && !endDate.equals("")) {
            this.endTime = DateUtil.getDbDateTime(endDate);
        }
        if (creatAt != null && !creatAt.equals("")) {
            this.createdDate = DateUtil.getDbDateTime(creatAt);
        }
        this.reason = reason;
        this.leaveStatus = leaveStatus;
        this.leaveType = leaveType;
        this.rejectedReason = rejectedReason;
        this.firstName = firstName;
    }

    /**
     * Overrides BaseModel's accessor but reads this class's own userId field.
     */
    @Override
    public String getUserId() {
        return userId;
    }

    public int getLeaveServerId() {
        return leaveServerId;
    }

    public void setLeaveServerId(int leaveServerId) {
        this.leaveServerId = leaveServerId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns null rather than a map, so any caller must handle a null result.
     */
    @Override
    public Map<String, String> toKeyValuePair() {
        return null;
    }

    @Override
    public Date getCreatedDate() {
        return this.createdDate;
    }

    @Override
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;

    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRejectedReason() {
        return rejectedReason;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setRejectedReason(String rejectedReason) {
        this.rejectedReason = rejectedReason;
    }

    public String getLeaveStatus() {
        return leaveStatus;
    }

    public void setLeaveStatus(String leaveStatus) {
        this.leaveStatus = leaveStatus;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

}
