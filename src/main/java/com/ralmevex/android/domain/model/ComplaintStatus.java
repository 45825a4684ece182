/*
 * Holds one workflow status as an ORMLite row: each field marked @DatabaseField becomes a column,
 * filled through the setters and read back through the getters. The flags and counts say what an
 * activity moving into this status has to collect, such as remarks, a customer signature,
 * attachments, a camera photo, a location or line items. attributeLabel has no @DatabaseField, so
 * it lives only in memory and is empty (null) on a row freshly loaded from the table. toString
 * gives the status name, so any view that renders the object by its string shows that name.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A status of a workflow: its order, the action that leads to it, the actions that may follow
 * (nextActions, comma separated) and what an activity into it must capture.
 */
@DatabaseTable
public class ComplaintStatus extends BaseModel {

	/**
	 * Ties the status to its workflow, the same kind of int workflow id that DependentList and
	 * Message keep; it has a setter but no getter in this class.
	 */
	@DatabaseField
	private int workflowId;
	@DatabaseField
	private String status;
	/**
	 * Position of the status within its workflow; an int, so a status built without an order holds
	 * 0.
	 */
	@DatabaseField
	private int statusOrder;
	@DatabaseField
	private String action;
	@DatabaseField
	private String nextActions;
	@DatabaseField
	private String activityActionType;
	@DatabaseField
	private String description;
	@DatabaseField
	private String remarksLabel;
	@DatabaseField
	private String remarksTemplate;
	@DatabaseField
	private String agreementUrl;
	@DatabaseField
	private int roleType;
	@DatabaseField
	private boolean endStatus;
	@DatabaseField
	private boolean editable;
	@DatabaseField
	private boolean mandatoryRemarks;
	@DatabaseField
	private boolean captureCustomerSign;
	/**
	 * Kept as an int even though the signature flag above it is a boolean; the getter returns the
	 * raw number, so callers compare its value rather than test it as true or false.
	 */
	@DatabaseField
	private int customerSignatureMandatory;
	/**
	 * How many attachments the activity asks for; an int, so 0 when never set.
	 */
	@DatabaseField
	private int numberAttachment;
	@DatabaseField
	private boolean cameraAttachment;
	@DatabaseField
	private boolean locationMandatory;
	@DatabaseField
	private boolean showLineItem;
	private List<EntityLabel> attributeLabel;

	public ComplaintStatus() {
	}

	/**
	 * Returns null because this model has no key/value form.
	 */
	@Override
	public Map<String, String> toKeyValuePair() {
		// Callers must check for null before copying entries from this result into a request.
		return null;
	}

	public boolean isCaptureCustomerSign() {
		return captureCustomerSign;
	}

	public int getCustomerSignatureMandatory() {
		return customerSignatureMandatory;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActivityActionType() {
		return activityActionType;
	}

	public void setActivityActionType(String activityActionType) {
		this.activityActionType = activityActionType;
	}

	public void setAgreementUrl(String agreementUrl) {
		this.agreementUrl = agreementUrl;
	}

	/**
	 * Hands back the same list object that setAttributeLabel stored, typed only as a Collection,
	 * so callers cannot index into it without a cast; it is null until the setter has run on this
	 * instance.
	 */
	public Collection<EntityLabel> getAttributeLabel() {
		return attributeLabel;
	}

	public void setAttributeLabel(List<EntityLabel> attributeLabel) {
		this.attributeLabel = attributeLabel;
	}

	public boolean isCameraAttachment() {
		return cameraAttachment;
	}

	public void setCameraAttachment(boolean cameraAttachment) {
		this.cameraAttachment = cameraAttachment;
	}

	public void setCaptureCustomerSign(boolean captureCustomerSign) {
		this.captureCustomerSign = captureCustomerSign;
	}

	public void setCustomerSignatureMandatory(int customerSignatureMandatory) {
		this.customerSignatureMandatory = customerSignatureMandatory;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isEndStatus() {
		return endStatus;
	}

	public void setEndStatus(boolean endStatus) {
		this.endStatus = endStatus;
	}

	public boolean isLocationMandatory() {
		return locationMandatory;
	}

	public void setLocationMandatory(boolean locationMandatory) {
		this.locationMandatory = locationMandatory;
	}

	public boolean isMandatoryRemarks() {
		return mandatoryRemarks;
	}

	public void setMandatoryRemarks(boolean mandatoryRemarks) {
		this.mandatoryRemarks = mandatoryRemarks;
	}

	public String getNextActions() {
		return nextActions;
	}

	public void setNextActions(String nextActions) {
		this.nextActions = nextActions;
	}

	public int getNumberAttachment() {
		return numberAttachment;
	}

	public void setNumberAttachment(int numberAttachment) {
		this.numberAttachment = numberAttachment;
	}

	public String getRemarksLabel() {
		return remarksLabel;
	}

	public void setRemarksLabel(String remarksLabel) {
		this.remarksLabel = remarksLabel;
	}

	public String getRemarksTemplate() {
		return remarksTemplate;
	}

	public void setRemarksTemplate(String remarksTemplate) {
		this.remarksTemplate = remarksTemplate;
	}

	public int getRoleType() {
		return roleType;
	}

	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getStatusOrder() {
		return statusOrder;
	}

	public void setStatusOrder(int statusOrder) {
		this.statusOrder = statusOrder;
	}

	public void setWorkflowId(int workflowId) {
		this.workflowId = workflowId;
	}

	@Override
	public String toString() {
		// Returns null when status was never set, so a list that shows this object by its string
		// shows no name for it.
		return status;
	}
}
