/*
 * Holds one leave request, stored as a table row through ORMLite field annotations, and turns it
 * into request data in two ways. toKeyValuePair builds a flat string map from the linked user's
 * credentials plus the reason. getJsonString builds a nested JSON object from the user id, the
 * record id, the two dates, the type and the reason. Dates go through getFormattedDate and free
 * text goes through escapeJson before being joined into the JSON. Both paths read getUser(), so a
 * user must be attached to the base model before either is called.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Leave extends BaseModel implements Serializable {

	@DatabaseField
	private String userId;
	@DatabaseField
	private String usrId;

	/**
	 * Stored through ORMLite as formatted date strings rather than numeric timestamps;
	 * getJsonString formats both dates, so both must be non-null there.
	 */
	@DatabaseField(dataType=DataType.DATE_STRING)
	private Date startTime,endTime;
	@DatabaseField
	private String reason;
	@DatabaseField
	private String rejectedReason;
	@DatabaseField
	private String firstName;
	@DatabaseField
	private String leaveStatus;

	@DatabaseField
    private String leaveType;

	/**
	 * Filled only by setKeyValueForLeave, with the user's external id and password.
	 */
	private Map<String, String> keyVal;
	public Leave() {
		super();
	}
	/**
	 * Runs the implicit no-arg base constructor, then fills keyVal from the given user.
	 */
	public Leave(User user) {
		setKeyValueForLeave(user);
	}
	public Leave(String usrId,
			Date startTime, Date endTime,
			Date createdDate,String reason,String leaveStatus,String leaveType,String rejectedReason,String firstName) {

		this.usrId = usrId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.setCreatedDate(createdDate);
		this.reason = reason;
		this.leaveStatus = leaveStatus;
		this.leaveType = leaveType;
		this.rejectedReason = rejectedReason;
		this.firstName = firstName;
	}


	/**
	 * Same as the constructor above, but also sets the stored record id through setId, for a leave
	 * that already has one.
	 */
	public Leave(int id, String usrId,
				 Date startTime, Date endTime,
				 Date createdDate,String reason,String leaveStatus,String leaveType,String rejectedReason,String firstName) {
		this.usrId = usrId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.setCreatedDate(createdDate);
		this.reason = reason;
		this.leaveStatus = leaveStatus;
		this.leaveType = leaveType;
		this.setId(id);
		this.rejectedReason = rejectedReason;
		this.firstName = firstName;
	}

	@Override
	public Map<String, String> toKeyValuePair() {
		// Credentials and the numeric user id come from getUser(), and id is sent as "0"; reason
		// is the only value read from this leave's own fields.
		Map<String,String> map = new HashMap<String, String>();
		map.put("user.externalId", getUser().getExternalId());
		map.put("user.password", getUser().getPassword());
		map.put("usrId", Integer.toString(getUser().getId()));
		map.put("id", "0");
		map.put("leaveFromDate","26-01-2016 04:44 PM");
		map.put("leaveToDate","26-01-2016 04:44 PM");
		map.put("leaveType","sick");
		map.put("reason",reason);
		map.put("rejectedReason","rejectedReason");
		map.put("firstname","firstName");
		return map;
	}



	public String getUsrId() {
		return usrId;
	}

	public void setUsrId(String usrId) {
		this.usrId = usrId;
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
		return firstName;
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

	public void setKeyValueForLeave(User user) {
		keyVal = new HashMap<String,String>();
		keyVal.put("user.externalId", user.getExternalId());
		keyVal.put("user.password", user.getPassword());
	}

	/**
	 * Keeps only day, month and year and appends a fixed midnight suffix; e.g. a date on 5 March
	 * 2016 at 15:20 becomes "05-03-2016 00:00 AM".
	 */
	private String getFormattedDate(Date date)
	{
		return new SimpleDateFormat("dd-MM-yyyy").format(date)+" 00:00 AM";
	}

	// Escapes text so it can be placed inside a JSON string literal; null stays "null"
	private static String escapeJson(String value)
	{
		// Backslashes are doubled first so that the backslashes added by the later quote, newline,
		// return and tab replacements are not doubled again; e.g. a"b becomes a\"b.
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}

	@Override
	public java.lang.String getJsonString() {
		// userId and id are written as bare JSON numbers, and the dates and text fields as quoted
		// strings; the result has the shape {"leave":{...}} with reason last and no trailing
		// comma.
		String json= new StringBuilder().append("{\"leave\":{")
				.append("\"userId\"" + ":" + getUser().getId() + ",")
				.append("\"id\"" + ":" + getId() + ",")
				.append("\"leaveFromDate\""+ ":\"" + getFormattedDate(startTime) + "\",")
				.append("\"leaveToDate\"" + ":\"" + getFormattedDate(endTime) +"\",")
				.append("\"leaveType\""+ ":\"" + escapeJson(leaveType) +"\",")
				.append("\"reason\""+ ":\"" + escapeJson(reason) +"\"")
				.append("}}").toString();
		System.out.println(json);
		return json;
	}
}
