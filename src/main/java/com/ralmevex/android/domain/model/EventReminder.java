/*
 * Persists one schedule reminder as an ORMLite row, keeping the schedule's start, the lead time in
 * minutes, and the call and customer it concerns. The moment the reminder fires is not stored: it
 * follows as scheduleTime minus reminderMinutes, so a 10:30 start with 15 minutes gives 10:15.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Map;

@DatabaseTable
public class EventReminder extends BaseModel {

	@DatabaseField
	private int scheduleId;
	@DatabaseField
	private Date scheduleTime;
	@DatabaseField
	private int reminderMinutes;
	@DatabaseField
	private String complaintExternalId;
	@DatabaseField
	private String customerName;

	public EventReminder() {
	}

	/**
	 * A reminder that fires reminderMinutes before the schedule starting at startTime.
	 */
	public EventReminder(int scheduleId, Date startTime, int reminderMinutes, String complaintExternalId, String customerName) {
		this.scheduleId = scheduleId;
		this.reminderMinutes = reminderMinutes;
		// The start time itself is stored, not the firing moment, so changing reminderMinutes
		// later moves the firing time without touching this field.
		this.scheduleTime = startTime;
		this.complaintExternalId = complaintExternalId;
		this.customerName = customerName;
	}

	/**
	 * Returns null because this model has no key/value form.
	 */
	@Override
	public Map<String, String> toKeyValuePair() {
		return null;
	}

	public String getComplaintExternalId() {
		return complaintExternalId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public int getReminderMinutes() {
		return reminderMinutes;
	}

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	public Date getScheduleTime() {
		return scheduleTime;
	}
}
