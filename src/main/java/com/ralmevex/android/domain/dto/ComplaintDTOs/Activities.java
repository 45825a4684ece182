/*
 * Gson fills the activity list from a call's JSON; getActivity returns it as read, or null when
 * that key is absent.
 */
package com.ralmevex.android.domain.dto.ComplaintDTOs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The activities of a call.
 */
public class Activities implements Serializable {

	@SerializedName("activity")
	private List<Activity> activity;

	public List<Activity> getActivity() {
		return activity;
	}
}
