/*
 * Gson fills a call's header, details and labels objects from its JSON; any part the JSON lacks
 * reads back as null.
 */
package com.ralmevex.android.domain.dto.ComplaintDTOs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The header, details and labels of a call.
 */
public class Ticket implements Serializable {

	@SerializedName("header")
	private Header header;
	@SerializedName("details")
	private Details details;
	/**
	 * The JSON key is "labels" while the field and getter use the singular name.
	 */
	@SerializedName("labels")
	private Labels label;

	public Header getHeader() {
		return header;
	}

	public Details getDetails() {
		return details;
	}

	public Labels getLabel() {
		return label;
	}
}
