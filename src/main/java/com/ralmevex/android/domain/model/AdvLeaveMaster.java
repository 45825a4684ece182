/*
 * Describes a leave definition for a year: type, monthly allowance, start and end times, a count,
 * a status, an active flag and four further booleans. Gson maps all of them from JSON keys and
 * ORMLite persists them as columns. Each field is independent, because no setter validates or
 * derives another field. Booleans are read through isX getters; when the JSON omits a key, a
 * boolean stays false and an int stays 0. toKeyValuePair returns null.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

@DatabaseTable
public class AdvLeaveMaster extends BaseModel implements Serializable {

    /**
     * The JSON key primaryId maps to leave_Id, and the column keeps the Java name leave_Id.
     */
    @DatabaseField
    @SerializedName(value = "primaryId")
    private int leave_Id;

    /**
     * leave_orgId and leave_orgName are separate columns, and no link between them is enforced
     * here.
     */
    @DatabaseField
    @SerializedName(value = "leaveOrgId")
    private int leave_orgId;

    @DatabaseField
    @SerializedName(value = "leaveOrgName")
    private String leave_orgName;

    @DatabaseField
    @SerializedName(value = "leaveType")
    private String leave_type;

    @DatabaseField
    @SerializedName(value = "year")
    private int year;

    /**
     * The JSON key is the singular leavePerMonth while the field is the plural leaves_per_month.
     * JSON mapping uses the key; table queries must use the field name.
     */
    @DatabaseField
    @SerializedName(value = "leavePerMonth")
    private int leaves_per_month;

    /**
     * Start and end times are free strings, and nothing here parses or compares them.
     */
    @DatabaseField
    @SerializedName(value = "leaveStartTime")
    private String leave_start_time;

    @DatabaseField
    @SerializedName(value = "leaveEndTime")
    private String leave_end_time;

    /**
     * The four flags are independent, so any mix of them, including all false, can be stored.
     */
    @DatabaseField
    @SerializedName(value = "leavePermanent")
    private boolean leave_permanent;

    @DatabaseField
    @SerializedName(value = "leaveProbation")
    private boolean leave_probation;

    @DatabaseField
    @SerializedName(value = "leaveTemporary")
    private boolean leave_temporary;

    @DatabaseField
    @SerializedName(value = "leaveContract")
    private boolean leave_contract;

    @DatabaseField
    @SerializedName(value = "leaveCount")
    private int leave_count;

    @DatabaseField
    @SerializedName(value = "status")
    private String status;

    /**
     * active and status are separate columns, so setting one leaves the other unchanged.
     */
    @DatabaseField
    @SerializedName(value = "active")
    private boolean active;

    public String getLeave_type() {
        return leave_type;
    }

    public void setLeave_type(String leave_type) {
        this.leave_type = leave_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getLeave_count() {
        return leave_count;
    }

    public void setLeave_count(int leave_count) {
        this.leave_count = leave_count;
    }

    public int getLeaves_per_month() {
        return leaves_per_month;
    }

    public void setLeaves_per_month(int leaves_per_month) {
        this.leaves_per_month = leaves_per_month;
    }

    public String getLeave_start_time() {
        return leave_start_time;
    }

    public void setLeave_start_time(String leave_start_time) {
        this.leave_start_time = leave_start_time;
    }

    public String getLeave_end_time() {
        return leave_end_time;
    }

    public void setLeave_end_time(String leave_end_time) {        this.leave_end_time = leave_end_time;    }

    public boolean isLeave_permanent() {
        return leave_permanent;
    }

    public void setLeave_permanent(boolean leave_permanent) {
        this.leave_permanent = leave_permanent;
    }

    public boolean isLeave_probation() {
        return leave_probation;
    }

    public void setLeave_probation(boolean leave_probation) {
        this.leave_probation = leave_probation;
    }

    public boolean isLeave_temporary() {
        return leave_temporary;
    }

    public void setLeave_temporary(boolean leave_temporary) {
        this.leave_temporary = leave_temporary;
    }

    public boolean isLeave_contract() {
        return leave_contract;
    }

    public void setLeave_contract(boolean leave_contract) {
        this.leave_contract = leave_contract;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getLeave_orgName() {
        return leave_orgName;
    }

    public void setLeave_orgName(String leave_orgName) {
        this.leave_orgName = leave_orgName;
    }

    public int getLeave_orgId() {
        return leave_orgId;
    }

    public void setLeave_orgId(int leave_orgId) {
        this.leave_orgId = leave_orgId;
    }

    public int getLeave_Id() {
        return leave_Id;
    }

    public void setLeave_Id(int leave_Id) {
        this.leave_Id = leave_Id;
    }

    @Override
    public Map<String, String> toKeyValuePair() {
        return null;
    }
}
