/*
 * Gson fills the start and end times from a call's schedule entry; both stay as the text the JSON
 * gave, unparsed and unchecked against each other.
 */
package com.ralmevex.android.domain.dto.ComplaintDTOs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The scheduled start and end of a call.
 */
public class Schedule implements Serializable {

	@SerializedName("startTime")
	private String startTime;
	@SerializedName("endTime")
	private String endTime;

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
