/*
 * Stores one per-user leave count record for a year. Gson maps it from JSON and ORMLite persists
 * it, with every value as its own column. An int field whose JSON key is absent stays at its Java
 * default of 0, so a stored 0 cannot be told apart from a missing value. toKeyValuePair returns
 * null, so the record offers no key-value map.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

@DatabaseTable
public class AdvLeaveHistory extends BaseModel implements Serializable {

    /**
     * The JSON key primaryId lands in leave_Id, and ORMLite also uses leave_Id as the column name.
     */
    @DatabaseField
    @SerializedName(value = "primaryId")
    private int leave_Id;

    @DatabaseField
    @SerializedName(value = "userId")
    private int usrId;

    @DatabaseField
    @SerializedName(value = "leaveName")
    private String leaveName;

    @DatabaseField
    @SerializedName(value = "year")
    private int year;

    @DatabaseField
    @SerializedName(value = "leaveCount")
    private int leave_count;

    @DatabaseField
    @SerializedName(value = "leaveOrgId")
    private int leaveOrgId;

    /**
     * approved is stored and returned as a plain int with no range check.
     */
    @DatabaseField
    @SerializedName(value = "leaveApproved")
    private int approved;

    public String getLeaveName() {
        return leaveName;
    }

    public void setLeaveName(String leaveName) {
        this.leaveName = leaveName;
    }

    public int getLeave_Id() {
        return leave_Id;
    }

    public void setLeave_Id(int leave_Id) {
        this.leave_Id = leave_Id;
    }

    public int getLeave_count() {
        return leave_count;
    }

    public void setLeave_count(int leave_count) {
        this.leave_count = leave_count;
    }

    public int getApproved() {
        return approved;
    }

    public void setApproved(int approved) {
        this.approved = approved;
    }

    public int getUsrId() {
        return usrId;
    }

    public void setUsrId(int usrId) {
        this.usrId = usrId;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getLeaveOrgId() {
        return leaveOrgId;
    }

    public void setLeaveOrgId(int leaveOrgId) {
        this.leaveOrgId = leaveOrgId;
    }

    @Override
    public Map<String, String> toKeyValuePair() {
        return null;
    }
}
