package com.ralmevex.android.domain.dto;

/**
 * Filters of the message list; a null value leaves that filter out.
 */
public class MessageSearchDTO {

	private String type;
	private Integer favourite;
	private Integer read;

	public MessageSearchDTO() {
	}

	public Integer getFavourite() {
		return favourite;
	}

	public void setFavourite(Integer favourite) {
		this.favourite = favourite;
	}

	public Integer getRead() {
		return read;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
