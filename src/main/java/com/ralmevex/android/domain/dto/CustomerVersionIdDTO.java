package com.ralmevex.android.domain.dto;

/**
 * The id and version of one customer on the server.
 */
public class CustomerVersionIdDTO {

	private int id;
	private int version;

	public int getId() {
		return id;
	}

	public int getVersion() {
		return version;
	}
}
