package com.ralmevex.android.domain.dto;

/**
 * A call the server lists as open for the user, with its version.
 */
public class OpenComplaintDTO {

	private int id;
	private String externalId;
	private int version;
	private boolean deleted;

	public OpenComplaintDTO() {
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
