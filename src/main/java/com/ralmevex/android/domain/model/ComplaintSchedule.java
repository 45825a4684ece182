/*
 * Holds the scheduled start and end of a complaint for an assignee and prepares a request map for
 * sending the schedule; ORMLite stores the dates as strings. setKeyValueToSave must run before
 * toKeyValuePair, because it fills keyVal from the current fields and toKeyValuePair only returns
 * that map. The map is null if it was never built, and it holds stale values if fields change
 * after it was built. keyVal, reminders and complaintExternalId are not columns, so they are lost
 * when the row is reloaded.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.table.DatabaseTable;
import com.ralmevex.android.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class ComplaintSchedule extends BaseModel {

	@DatabaseField
	private int complaintId;
	private String complaintExternalId;
	@DatabaseField
	private int assigneeId;
	@DatabaseField
	private String assigneeExternalId;
	@DatabaseField(dataType = DataType.DATE_STRING)
	private Date startTime;
	@DatabaseField(dataType = DataType.DATE_STRING)
	private Date endTime;
	@DatabaseField
	private String startTimeStr;
	private HashMap<String, String> keyVal;
	/**
	 * reminders starts as an empty list, so getReminders returns null only if setReminders was
	 * given null.
	 */
	private List<EventReminder> reminders = new ArrayList<EventReminder>();

	public ComplaintSchedule() {

    }
    /**
     * A null or empty argument leaves its field at the default. The times go through
     * DateUtil.getDbDateTime, and a non-numeric complaintId makes Integer.parseInt throw
     * NumberFormatException.
     */
    public ComplaintSchedule(String complaintId, String complaintStartTime, String complaintEndTime) {
		if (complaintId != null && !complaintId.equals(""))
			this.complaintId = Integer.parseInt(complaintId);
		if (complaintStartTime != null && !complaintStartTime.equals(""))
			startTime = DateUtil.getDbDateTime(complaintStartTime);
		if (complaintEndTime != null && !complaintEndTime.equals(""))
			endTime = DateUtil.getDbDateTime(complaintEndTime);

	}

	public String getComplaintExternalId() {
		return complaintExternalId;
	}

	public void setComplaintExternalId(String complaintExternalId) {
		this.complaintExternalId = complaintExternalId;
	}

	public int getComplaintId() {
		return this.complaintId;
	}

	public void setComplaintId(int taskId) {
		this.complaintId = taskId;
	}

	public int getAssigneeId() {
		return this.assigneeId;
	}

	public void setAssigneeId(int engagementElementId) {
		this.assigneeId = engagementElementId;
	}

	public String getAssigneeExternalId() {
		return this.assigneeExternalId;
	}

	public void setAssigneeExternalId(String assigneeExternalId) {
		this.assigneeExternalId = assigneeExternalId;
	}

	/**
	 * @return the startTime
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the endTime
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime
	 *            the endTime to set
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the startTimeStr
	 */
	public String getStartTimeStr() {
		return startTimeStr;
	}

	/**
	 * @param startTimeStr
	 *            the startTimeStr to set
	 */
	public void setStartTimeStr(String startTimeStr) {
		this.startTimeStr = startTimeStr;
	}

	public List<EventReminder> getReminders() {
		return reminders;
	}

	public void setReminders(List<EventReminder> reminders) {
		this.reminders = reminders;
	}

	public void setKeyValueToSave() {

		keyVal = new HashMap<>();
		// Login and password come from inherited getters, and the assignee is sent by its external
		// id, not by the numeric assigneeId.
		keyVal.put("appLoginId", getUserId());
		keyVal.put("appPassword", getUserPassword());
		keyVal.put("assigneeExternalId", assigneeExternalId);
		// The start and end keys are left out when their time is null, so the map may hold only
		// the credentials, the assignee and externalId.
		if (startTime != null)
			keyVal.put("scheduleStartTime",
					DateUtil.scheduleSendFormat(startTime));
		if (endTime != null)
			keyVal.put("scheduleEndTime", DateUtil.scheduleSendFormat(endTime));
		keyVal.put("externalId", complaintExternalId);
	}

	@Override
	public Map<String, String> toKeyValuePair() {
		return keyVal;
	}

}
