/*
 * Summarises one record: numeric and external ids, workflow, status, creation and update times,
 * creator, state flags, permissions, minimal customer details, next actions, problem description
 * and appointment time as text. Gson fills each field from the key in its annotation. Because
 * there is no no-argument constructor, a key missing from the JSON leaves its field at the Java
 * default: 0, false or null. The eighteen-argument constructor builds a complete instance in code,
 * and the getters and setters read or replace single fields without validation.
 */
package com.ralmevex.android.domain.dto.ComplaintDTOs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Header implements Serializable {
	/**
	 * The numeric id and the string externalId are separate fields, and nothing here derives one
	 * from the other.
	 */
	@SerializedName("id")
	private int id;
	@SerializedName("externalId")
	private String externalId;
	@SerializedName("workflowName")
	private String workflowName;
	@SerializedName("workflowId")
	private int workflowId;
	/**
	 * statusId and status are set independently, so changing one through its setter leaves the
	 * other as it was.
	 */
	@SerializedName("statusId")
	private int statusId;
	@SerializedName("status")
	private String status;
	/**
	 * The annotation value must match the JSON key character for character. Changing it leaves
	 * this field null after parsing.
	 */
	@SerializedName("craeteTime")
	private String craeteTime;
	@SerializedName("lastUpdatedTime")
	private String lastUpdatedTime;
	@SerializedName("createdBy")
	private String createdBy;
	/**
	 * These boolean flags read false when the JSON omits their keys.
	 */
	@SerializedName("isClosed")
	private boolean isClosed;
	@SerializedName("permissions")
	private Permissions permissions;
	@SerializedName("customerMinDetails")
	private CustomerMinDetails customerMinDetails;
	@SerializedName("nextActions")
	private NextActions nextActions;
	@SerializedName("problemDescription")
	private ProblemDescription problemDescription;
	@SerializedName("isDeleted")
	private boolean isDeleted;
	@SerializedName("isCrew")
	private boolean isCrew;
	@SerializedName("createLineItem")
	private boolean createLineItem;
	/**
	 * Kept as a plain String, unlike the AppointmentTime object that Details holds under the same
	 * key.
	 */
	@SerializedName("appointmentTime")
	private String appointmentTime;
	
	
	/**
	 * isDeleted, isCrew and createLineItem are adjacent boolean arguments, so passing them in the
	 * wrong order compiles without complaint.
	 */
	public Header(int id, String externalId, String workflowName,
			int workflowId, int statusId, String status, String craeteTime,
			String lastUpdatedTime, String createdBy, boolean isClosed,
			Permissions permissions, CustomerMinDetails customerMinDetails,
			NextActions nextActions, ProblemDescription problemDescription,
			boolean isDeleted, boolean isCrew, boolean createLineItem, String appointmentTime) {
		super();
		this.id = id;
		this.externalId = externalId;
		this.workflowName = workflowName;
		this.workflowId = workflowId;
		this.statusId = statusId;
		this.status = status;
		this.craeteTime = craeteTime;
		this.lastUpdatedTime = lastUpdatedTime;
		this.createdBy = createdBy;
		this.isClosed = isClosed;
		this.permissions = permissions;
		this.customerMinDetails = customerMinDetails;
		this.nextActions = nextActions;
		this.problemDescription = problemDescription;
		this.isDeleted = isDeleted;
		this.isCrew = isCrew;
		this.createLineItem = createLineItem;
		this.appointmentTime = appointmentTime;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getExternalId() {
		return externalId;
	}
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
	public String getWorkflowName() {
		return workflowName;
	}
	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}
	public int getWorkflowId() {
		return workflowId;
	}
	public void setWorkflowId(int workflowId) {
		this.workflowId = workflowId;
	}
	public int getStatusId() {
		return statusId;
	}
	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCraeteTime() {
		return craeteTime;
	}
	public void setCraeteTime(String craeteTime) {
		this.craeteTime = craeteTime;
	}
	public String getLastUpdatedTime() {
		return lastUpdatedTime;
	}
	public void setLastUpdatedTime(String lastUpdatedTime) {
		this.lastUpdatedTime = lastUpdatedTime;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	/**
	 * Boolean accessors drop the "is" prefix in setter names, for example isClosed()/setClosed()
	 * and isCrew()/setCrew().
	 */
	public boolean isClosed() {
		return isClosed;
	}
	public void setClosed(boolean isClosed) {
		this.isClosed = isClosed;
	}
	public Permissions getPermissions() {
		return permissions;
	}
	public void setPermissions(Permissions permissions) {
		this.permissions = permissions;
	}
	public CustomerMinDetails getCustomerMinDetails() {
		return customerMinDetails;
	}
	public void setCustomerMinDetails(CustomerMinDetails customerMinDetails) {
		this.customerMinDetails = customerMinDetails;
	}
	public NextActions getNextActions() {
		return nextActions;
	}
	public void setNextActions(NextActions nextActions) {
		this.nextActions = nextActions;
	}
	public ProblemDescription getProblemDescription() {
		return problemDescription;
	}
	public void setProblemDescription(ProblemDescription problemDescription) {
		this.problemDescription = problemDescription;
	}
	public boolean isDeleted() {
		return isDeleted;
	}
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public boolean isCrew() {
		return isCrew;
	}

	public void setCrew(boolean isCrew) {
		this.isCrew = isCrew;
	}

	public boolean isCreateLineItem() {
		return createLineItem;
	}

	public void setCreateLineItem(boolean createLineItem) {
		this.createLineItem = createLineItem;
	}

	public String getAppointmentTime() {
		return appointmentTime;
	}

	public void setAppointmentTime(String appointmentTime) {
		this.appointmentTime = appointmentTime;
	}
	
	
}
