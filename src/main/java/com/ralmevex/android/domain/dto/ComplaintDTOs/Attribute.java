/*
 * Gson fills a label, a value and a display order from one attribute entry; nothing here sorts or
 * formats them.
 */
package com.ralmevex.android.domain.dto.ComplaintDTOs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A labelled value shown on a call.
 */
public class Attribute implements Serializable {

	@SerializedName("label")
	private String label;
	@SerializedName("value")
	private String value;
	/**
	 * Boxed, so an entry with no displayOrder reads back as null, not 0.
	 */
	@SerializedName("displayOrder")
	private Integer displayOrder;

	public Integer getDisplayOrder() {
		return displayOrder;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}
