/*
 * Holds, only in memory, how many calls a customer has under one named workflow, together with
 * that customer's local row id and server id. It has no database or JSON annotations.
 */
package com.ralmevex.android.domain.model;

public class CustomerWorkflow {
	private int callCount;
	private String workflowName;
	private int customerRowId;
	private int customerServerId;
	public CustomerWorkflow() {
	}
	/**
	 * The argument order is row id, workflow name, call count, server id, which differs from the
	 * field order, so callers must pass values in exactly this sequence.
	 */
	public CustomerWorkflow(int customerRowId, String workflowName, int callCount, int customerServerId) {
		this.callCount = callCount;
		this.workflowName = workflowName;
		this.customerRowId = customerRowId;
		this.customerServerId = customerServerId;
	}
	public int getCallCount() {
		return callCount;
	}
	public void setCallCount(int callCount) {
		this.callCount = callCount;
	}
	public String getWorkflowName() {
		return workflowName;
	}
	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}
	public int getCustomerRowId() {
		return customerRowId;
	}
	public void setCustomerRowId(int customerRowId) {
		this.customerRowId = customerRowId;
	}
	public int getCustomerServerId() {
		return customerServerId;
	}
	public void setCustomerServerId(int customerServerId) {
		this.customerServerId = customerServerId;
	}

}
