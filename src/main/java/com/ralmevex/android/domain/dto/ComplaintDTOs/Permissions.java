/*
 * Holds three permission values, for edit, status update and scheduling, as strings rather than
 * booleans, so callers have to compare text. The only constructor takes all three.
 */
package com.ralmevex.android.domain.dto.ComplaintDTOs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Permissions implements Serializable {
	@SerializedName("edit")
	private String edit;
	@SerializedName("statusUpdate")
	private String statusUpdate;
	@SerializedName("schedule")
	private String schedule;
	
	public Permissions(String edit, String statusUpdate, String schedule) {
		super();
		this.edit = edit;
		this.statusUpdate = statusUpdate;
		this.schedule = schedule;
	}
	public String getEdit() {
		return edit;
	}
	public void setEdit(String edit) {
		this.edit = edit;
	}
	public String getStatusUpdate() {
		return statusUpdate;
	}
	public void setStatusUpdate(String statusUpdate) {
		this.statusUpdate = statusUpdate;
	}
	public String getSchedule() {
		return schedule;
	}
	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}
}
