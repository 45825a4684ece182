/*
 * Holds one call-history entry mapped to JSON by Gson, each field bound by its SerializedName
 * annotation to a key spelled the same. Values are kept exactly as received: times stay strings,
 * and the id is a string while complaintScheduleId and the keys ending in Fk are ints. Nothing is
 * validated or derived. One all-fields constructor plus a getter and setter per field make up the
 * whole behaviour.
 */
package com.ralmevex.android.domain.handler;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable so instances can pass through Java serialization. Every field is a
 * primitive or a String, so nothing more is required for that.
 */
public class CallHistoryDTO implements Serializable {

	/**
	 * The annotation fixes the JSON key, so a field can be renamed in Java without changing the
	 * wire format as long as its annotation stays the same.
	 */
	@SerializedName(value = "createTime")
	private String createTime;

	@SerializedName(value = "complaintScheduleId")
	private int complaintScheduleId;

	/**
	 * Each int key ending in Fk sits beside a String field with the same stem. The class stores
	 * both as given and does nothing to keep them consistent.
	 */
	@SerializedName(value = "workLocationFk")
	private int workLocationFk;

	@SerializedName(value = "workLocation")
	private String workLocation;

	/**
	 * With no no-arg constructor, Gson builds instances without running one, so a missing
	 * coordinate key leaves 0.0. That cannot be told apart from a real zero.
	 */
	@SerializedName(value = "longitude")
	private double longitude;

	@SerializedName(value = "latitude")
	private double latitude;

	@SerializedName(value = "lastActivityTime")
	private String lastActivityTime;

	/**
	 * The id is text, unlike complaintScheduleId and the Fk keys, so callers compare and pass it
	 * as a String.
	 */
	@SerializedName(value = "id")
	private String id;

	@SerializedName(value = "callNo")
	private String callNo;

	@SerializedName(value = "orgFk")
	private int orgFk;

	@SerializedName(value = "statusFk")
	private int statusFk;

	@SerializedName(value = "status")
	private String status;

	@SerializedName(value = "statusSchedulerColor")
	private String statusSchedulerColor;

	@SerializedName(value = "workflowFk")
	private int workflowFk;

	@SerializedName(value = "workflow")
	private String workflow;

	@SerializedName(value = "customerFk")
	private int customerFk;

	@SerializedName(value = "customerName")
	private String customerName;

	@SerializedName(value = "customerAddress1")
	private String customerAddress1;

	@SerializedName(value = "problemDescription")
	private String problemDescription;

	@SerializedName(value = "productName")
	private String productName;

	@SerializedName(value = "productSerialNo")
	private String productSerialNo;

	@SerializedName(value = "productWarrantyType")
	private String productWarrantyType;

	@SerializedName(value = "appointmentTime")
	private String appointmentTime;

	/**
	 * engid and engineer are separate values, and nothing here ties the name to the number.
	 */
	@SerializedName(value = "engid")
	private int engid;

	@SerializedName(value = "engineer")
	private String engineer;

	@SerializedName(value = "scheduleEndTime")
	private String scheduleEndTime;

	/**
	 * Arguments are assigned purely by position. Neighbours often share a type, such as longitude
	 * and latitude or the long runs of Strings, so swapping two still compiles and stores values
	 * in the wrong fields.
	 */
	public CallHistoryDTO(String createTime, int complaintScheduleId, int workLocationFk, String workLocation,
						  double longitude, double latitude, String lastActivityTime, String id, String callNo,
						  int orgFk, int statusFk, String status, String statusSchedulerColor, int workflowFk,
						  String workflow, int customerFk, String customerName, String customerAddress1,
						  String problemDescription, String productName, String productSerialNo,
						  String productWarrantyType, String appointmentTime, int engid, String engineer, String scheduleEndTime) {
		this.createTime = createTime;
		this.complaintScheduleId = complaintScheduleId;
		this.workLocationFk = workLocationFk;
		this.workLocation = workLocation;
		this.longitude = longitude;
		this.latitude = latitude;
		this.lastActivityTime = lastActivityTime;
		this.id = id;
		this.callNo = callNo;
		this.orgFk = orgFk;
		this.statusFk = statusFk;
		this.status = status;
		this.statusSchedulerColor = statusSchedulerColor;
		this.workflowFk = workflowFk;
		this.workflow = workflow;
		this.customerFk = customerFk;
		this.customerName = customerName;
		this.customerAddress1 = customerAddress1;
		this.problemDescription = problemDescription;
		this.productName = productName;
		this.productSerialNo = productSerialNo;
		this.productWarrantyType = productWarrantyType;
		this.appointmentTime = appointmentTime;
		this.engid = engid;
		this.engineer = engineer;
		this.scheduleEndTime = scheduleEndTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getComplaintScheduleId() {
		return complaintScheduleId;
	}

	public void setComplaintScheduleId(int complaintScheduleId) {
		this.complaintScheduleId = complaintScheduleId;
	}

	public int getWorkLocationFk() {
		return workLocationFk;
	}

	public void setWorkLocationFk(int workLocationFk) {
		this.workLocationFk = workLocationFk;
	}

	public String getWorkLocation() {
		return workLocation;
	}

	public void setWorkLocation(String workLocation) {
		this.workLocation = workLocation;
	}

	/**
	 * Returns the stored value unchanged, with no range limits applied, so it may be 0.0 when the
	 * key was absent.
	 */
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getLastActivityTime() {
		return lastActivityTime;
	}

	public void setLastActivityTime(String lastActivityTime) {
		this.lastActivityTime = lastActivityTime;
	}

	/**
	 * Returns the id exactly as stored, which is null when Gson read an object without the id key.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCallNo() {
		return callNo;
	}

	public void setCallNo(String callNo) {
		this.callNo = callNo;
	}

	public int getOrgFk() {
		return orgFk;
	}

	public void setOrgFk(int orgFk) {
		this.orgFk = orgFk;
	}

	public int getStatusFk() {
		return statusFk;
	}

	public void setStatusFk(int statusFk) {
		this.statusFk = statusFk;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusSchedulerColor() {
		return statusSchedulerColor;
	}

	public void setStatusSchedulerColor(String statusSchedulerColor) {
		this.statusSchedulerColor = statusSchedulerColor;
	}

	public int getWorkflowFk() {
		return workflowFk;
	}

	public void setWorkflowFk(int workflowFk) {
		this.workflowFk = workflowFk;
	}

	public String getWorkflow() {
		return workflow;
	}

	public void setWorkflow(String workflow) {
		this.workflow = workflow;
	}

	public int getCustomerFk() {
		return customerFk;
	}

	public void setCustomerFk(int customerFk) {
		this.customerFk = customerFk;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerAddress1() {
		return customerAddress1;
	}

	public void setCustomerAddress1(String customerAddress1) {
		this.customerAddress1 = customerAddress1;
	}

	public String getProblemDescription() {
		return problemDescription;
	}

	public void setProblemDescription(String problemDescription) {
		this.problemDescription = problemDescription;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductSerialNo() {
		return productSerialNo;
	}

	public void setProductSerialNo(String productSerialNo) {
		this.productSerialNo = productSerialNo;
	}

	public String getProductWarrantyType() {
		return productWarrantyType;
	}

	public void setProductWarrantyType(String productWarrantyType) {
		this.productWarrantyType = productWarrantyType;
	}

	/**
	 * Times such as this one are raw strings; any parsing into dates has to be done by whoever
	 * reads them.
	 */
	public String getAppointmentTime() {
		return appointmentTime;
	}

	public void setAppointmentTime(String appointmentTime) {
		this.appointmentTime = appointmentTime;
	}

	public int getEngid() {
		return engid;
	}

	public void setEngid(int engid) {
		this.engid = engid;
	}

	public String getEngineer() {
		return engineer;
	}

	public void setEngineer(String engineer) {
		this.engineer = engineer;
	}

	public String getScheduleEndTime() {
		return scheduleEndTime;
	}

	/**
	 * Setters overwrite without checks, so a null or oddly formatted time string is stored as is.
	 */
	public void setScheduleEndTime(String scheduleEndTime) {
		this.scheduleEndTime = scheduleEndTime;
	}
}
