/*
 * Holds a message's id, active flag and workflow id as listed for the user; workflowId can be set
 * but has no getter here.
 */
package com.ralmevex.android.domain.dto;

/**
 * A message the server lists for the user.
 */
public class OpenMessageDTO {

	private int id;
	private boolean active;
	private String workflowId;

	public OpenMessageDTO() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}
}
