/*
 * Holds leave-period and week settings as strings. Gson fills them from the JSON keys named in
 * @SerializedName, and ORMLite stores them as a table row. ORMLite names columns after the Java
 * fields, not the JSON keys, so renaming a field changes the stored schema while the JSON mapping
 * stays the same. The class has only getters and setters, plus a toKeyValuePair override that
 * returns null.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * No tableName is given, so ORMLite names the table after the class.
 */
@DatabaseTable
public class AdvLeave extends BaseModel implements Serializable {

    @DatabaseField
    @SerializedName(value = "leaveStartMonth")
    private String leave_startMonth;

    @DatabaseField
    @SerializedName(value = "leaveEndMonth")
    private String leave_endMonth;

    @DatabaseField
    @SerializedName(value = "weekStartDay")
    private String week_start_day;

    @DatabaseField
    @SerializedName(value = "weekEndDay")
    private String week_end_day;

    /**
     * workingDays and holidays are each kept as one string, and nothing here splits or parses
     * them.
     */
    @DatabaseField
    @SerializedName(value = "workingDays")
    private String workingDays;

    @DatabaseField
    @SerializedName(value = "holidays")
    private String holidays;

    public String getLeave_startMonth() {
        return leave_startMonth;
    }

    public void setLeave_startMonth(String leave_startMonth) {
        this.leave_startMonth = leave_startMonth;
    }

    public String getLeave_endMonth() {
        return leave_endMonth;
    }

    public void setLeave_endMonth(String leave_endMonth) {
        this.leave_endMonth = leave_endMonth;
    }

    public String getWeek_start_day() {
        return week_start_day;
    }

    public void setWeek_start_day(String week_start_day) {
        this.week_start_day = week_start_day;
    }

    public String getWeek_end_day() {
        return week_end_day;
    }

    public void setWeek_end_day(String week_end_day) {
        this.week_end_day = week_end_day;
    }

    public String getWorkingDays() {
        return workingDays;
    }

    public void setWorkingDays(String workingDays) {
        this.workingDays = workingDays;
    }

    public String getHolidays() {
        return holidays;
    }

    public void setHolidays(String holidays) {
        this.holidays = holidays;
    }

    /**
     * Returns null, so this model yields no key-value map.
     */
    @Override
    public Map<String, String> toKeyValuePair() {
        return null;
    }
}
