/*
 * Represents one leave application as Gson reads it from JSON and ORMLite stores it: dates, day
 * count, status, reason, applicant, flags and rejection remarks. Dates and status are plain
 * strings with no parsing or checks, so their format is whatever the source sends. Each getter
 * returns the field as set, and toKeyValuePair returns null, so this type yields no key-value map.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

@DatabaseTable
public class AdvLeaveLog extends BaseModel implements Serializable {

    @DatabaseField
    @SerializedName(value = "primaryId")
    private int leave_Id;

    /**
     * The JSON key leaveType fills the field named leave_OrgName, and that field name is the
     * column name, so queries by column must use leave_OrgName.
     */
    @DatabaseField
    @SerializedName(value = "leaveType")
    private String leave_OrgName;

    /**
     * start_date and end_date are strings, so sorting them as text matches date order only if the
     * source sends a sortable format such as year-month-day.
     */
    @DatabaseField
    @SerializedName(value = "startDate")
    private String start_date;

    @DatabaseField
    @SerializedName(value = "endDate")
    private String end_date;

    @DatabaseField
    @SerializedName(value = "year")
    private int year;

    /**
     * leave_count is stored apart from start_date and end_date, and nothing here recomputes it
     * from the dates.
     */
    @DatabaseField
    @SerializedName(value = "leaveCount")
    private int leave_count;

    @DatabaseField
    @SerializedName(value = "status")
    private String status;

    @DatabaseField
    @SerializedName(value = "reason")
    private String reason;

    @DatabaseField
    @SerializedName(value = "userId")
    private int usrId;

    /**
     * active stays false when the JSON omits the key, because Gson leaves the field at its Java
     * default.
     */
    @DatabaseField
    @SerializedName(value = "active")
    private boolean active;

    @DatabaseField
    @SerializedName(value = "leaveOrgId")
    private int leave_OrgId;

    /**
     * rejected_remarks stays null for records whose JSON has no rejectedRemarks key.
     */
    @DatabaseField
    @SerializedName(value = "rejectedRemarks")
    private String rejected_remarks;

    @DatabaseField
    @SerializedName(value = "firstName")
    private String firstName;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public int getLeave_Id() {
        return leave_Id;
    }

    public void setLeave_Id(int leave_Id) {
        this.leave_Id = leave_Id;
    }

    public String getLeave_OrgName() {
        return leave_OrgName;
    }

    public void setLeave_OrgName(String leave_OrgName) {
        this.leave_OrgName = leave_OrgName;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getLeave_count() {
        return leave_count;
    }

    public void setLeave_count(int leave_count) {
        this.leave_count = leave_count;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getUsrId() {
        return usrId;
    }

    public void setUsrId(int usrId) {
        this.usrId = usrId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getLeave_OrgId() {
        return leave_OrgId;
    }

    public void setLeave_OrgId(int leave_OrgId) {
        this.leave_OrgId = leave_OrgId;
    }

    public String getRejected_remarks() {
        return rejected_remarks;
    }

    public void setRejected_remarks(String rejected_remarks) {
        this.rejected_remarks = rejected_remarks;
    }

    @Override
    public Map<String, String> toKeyValuePair() {
        return null;
    }
}
