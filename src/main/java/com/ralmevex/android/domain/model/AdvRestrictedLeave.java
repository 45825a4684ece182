/*
 * Holds one named leave date with its id. Gson fills it from JSON and ORMLite stores it, with the
 * date kept as an unparsed string. toKeyValuePair returns null.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

@DatabaseTable
public class AdvRestrictedLeave extends BaseModel implements Serializable {

    /**
     * The JSON key primaryId is read into leave_Id, and the column keeps the field name leave_Id
     * rather than the JSON key.
     */
    @DatabaseField
    @SerializedName(value = "primaryId")
    private int leave_Id;

    @DatabaseField
    @SerializedName(value = "leaveName")
    private String leave_name;

    @DatabaseField
    @SerializedName(value = "leaveDate")
    private String leave_date;

    public String getLeave_name() {
        return leave_name;
    }

    public void setLeave_name(String leave_name) {
        this.leave_name = leave_name;
    }

    public String getLeave_date() {
        return leave_date;
    }

    public void setLeave_date(String leave_date) {
        this.leave_date = leave_date;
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
