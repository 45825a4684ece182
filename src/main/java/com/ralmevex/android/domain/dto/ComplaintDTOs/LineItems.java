package com.ralmevex.android.domain.dto.ComplaintDTOs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The line items of a call; each item carries its attributes.
 */
public class LineItems implements Serializable {

	@SerializedName("item")
	private List<Activity> item;

	public List<Activity> getItem() {
		return item;
	}
}
