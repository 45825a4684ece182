/*
 * Stores one comp-off request as an ORMLite row and reads it from JSON through Gson, where each
 * serialized name maps a JSON key onto a field whose name may differ, such as leaveOrgId onto
 * leave_OrgId and userId onto usrId. Its columns come in addition to those BaseModel declares, and
 * it builds no upload form of its own.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * One comp-off request with its dates, count, status and reason, as the leave screens list it.
 */
@DatabaseTable
public class AdvCompOffLog extends BaseModel implements Serializable {

	/**
	 * JSON key leaveOrgId lands here; the getter and setter keep the underscore name.
	 */
	@DatabaseField
	@SerializedName(value = "leaveOrgId")
	private int leave_OrgId;
	/**
	 * Both dates are kept as the text received; nothing here parses them or checks that start
	 * comes before end.
	 */
	@DatabaseField
	@SerializedName(value = "startDate")
	private String startDate;
	@DatabaseField
	@SerializedName(value = "endDate")
	private String endDate;
	@DatabaseField
	@SerializedName(value = "year")
	private int year;
	/**
	 * The number of comp-off days; a missing key leaves 0.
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
	/**
	 * Filled from JSON key userId; this is a separate field from BaseModel's transient userId,
	 * which holds an external id for requests.
	 */
	@DatabaseField
	@SerializedName(value = "userId")
	private int usrId;
	@DatabaseField
	@SerializedName(value = "active")
	private boolean active;
	@DatabaseField
	@SerializedName(value = "firstName")
	private String firstName;

	/**
	 * Returns null because this model has no key/value form.
	 */
	@Override
	public Map<String, String> toKeyValuePair() {
		// getJsonString, which passes this result to Gson, yields the text "null" for this model.
		return null;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public int getLeave_count() {
		return leave_count;
	}

	public void setLeave_count(int leave_count) {
		this.leave_count = leave_count;
	}

	public int getLeave_OrgId() {
		return leave_OrgId;
	}

	public void setLeave_OrgId(int leave_OrgId) {
		this.leave_OrgId = leave_OrgId;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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
}
