/*
 * Gson fills these fields from one attachment entry of a call's JSON, and the getters return them
 * unchanged.
 */
package com.ralmevex.android.domain.dto.ComplaintDTOs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An attachment of a call, with the activity it was added with.
 */
public class AttachmentDTO implements Serializable {

	@SerializedName("id")
	private int id;
	/**
	 * Integer rather than int, so an entry with no activityId reads back as null instead of 0.
	 */
	@SerializedName("activityId")
	private Integer activityId;
	@SerializedName("caption")
	private String caption;
	/**
	 * Kept as the text received; nothing here parses it.
	 */
	@SerializedName("createTime")
	private String createTime;

	public Integer getActivityId() {
		return activityId;
	}

	public String getCaption() {
		return caption;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getId() {
		return id;
	}
}
