package com.ralmevex.android.domain.dto;

/**
 * The id and version of one attendance record on the server.
 */
public class AttendanceVersionDTO {

	private int id;
	private int version;

	public int getId() {
		return id;
	}

	public int getVersion() {
		return version;
	}
}
