package com.ralmevex.android.domain.dto;

/**
 * The versions of one workflow and of its labels on the server.
 */
public class WorkflowVersionDTO {

	private int id;
	private int version;
	private int entityLabelVersion;

	public WorkflowVersionDTO() {
	}

	public int getEntityLabelVersion() {
		return entityLabelVersion;
	}

	public void setEntityLabelVersion(int entityLabelVersion) {
		this.entityLabelVersion = entityLabelVersion;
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
