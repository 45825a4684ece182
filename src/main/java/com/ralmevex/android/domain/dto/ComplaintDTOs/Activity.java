/*
 * Carries one activity record parsed from JSON: status, raw time strings, device, updater,
 * coordinates, remarks, a nested Attributes list and an edit flag. Gson uses the empty constructor
 * when one exists, so the coordinate initializers apply to parsed objects. The full constructor
 * lets code build a complete record in one call. Serializable lets the object go through Java
 * serialization, and its nested Attributes also implements Serializable.
 */
package com.ralmevex.android.domain.dto.ComplaintDTOs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Activity implements Serializable {
	@SerializedName("longitude")
	private double longitude = 00.00;
	@SerializedName("latitude")
	private double latitude = 00.00;
	@SerializedName("id")
	private int id;
	@SerializedName("statusId")
	private int statusId;
	@SerializedName("status")
	private String status;
	/**
	 * This value, actualCreateTime and actionOn are kept as raw strings with no parsing here, so
	 * their format is whatever the JSON carries.
	 */
	@SerializedName("when")
	private String when;
	@SerializedName("colour")
	private String colour;
	@SerializedName("deviceNo")
	private String deviceNo;
	@SerializedName("updatedBy")
	private String updatedBy;
	@SerializedName("location")
	private String location;
	@SerializedName("remarks")
	private String remarks;
	/**
	 * Nested label/value list. Named lookups such as getQuantity go through this object, which
	 * stays null when the JSON has no attributes key.
	 */
	@SerializedName("attributes")
	private Attributes attributes;
	/**
	 * Gson matches the key "isEditable" to this field by its annotation. The accessor pair is
	 * isEditable()/setEditable(), with no "is" in the setter name.
	 */
	@SerializedName("isEditable")
	private boolean isEditable;
	@SerializedName("actualCreateTime")
	private String actualCreateTime;
	@SerializedName("actionOn")
	private String actionOn;
	@SerializedName("imgUrl")
	private String imgUrl;
	/**
	 * Distance arrives as text, so a caller must parse it before doing any arithmetic or
	 * comparison.
	 */
	@SerializedName("distanceFromCustomerLocation")
	private String distanceFromCustomerLocation;
	
	
	/**
	 * Leaves every reference field null and both coordinates at 0.0 until setters or Gson fill
	 * them.
	 */
	public Activity()
	{
		
	}
	
	/**
	 * Stores each argument as given, nulls included. Longitude comes before latitude in the
	 * argument list, and both are doubles, so swapping them compiles without complaint.
	 */
	public Activity(int id, int statusId, String status, String when,
			double longitude, double latitude, String colour, String deviceNo,
			String updatedBy, String location, String remarks,
			Attributes attributes, boolean isEditable,
			String actualCreateTime, String actionOn, String imgUrl,
			String distanceFromCustomerLocation) {
		this.id = id;
		this.statusId = statusId;
		this.status = status;
		this.when = when;
		this.longitude = longitude;
		this.latitude = latitude;
		this.colour = colour;
		this.deviceNo = deviceNo;
		this.updatedBy = updatedBy;
		this.location = location;
		this.remarks = remarks;
		this.attributes = attributes;
		this.isEditable = isEditable;
		this.actualCreateTime = actualCreateTime;
		this.actionOn = actionOn;
		this.imgUrl = imgUrl;
		this.distanceFromCustomerLocation = distanceFromCustomerLocation;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public String getWhen() {
		return when;
	}
	public void setWhen(String when) {
		this.when = when;
	}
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
	public String getColour() {
		return colour;
	}
	public void setColour(String colour) {
		this.colour = colour;
	}
	public String getDeviceNo() {
		return deviceNo;
	}
	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}
	public String getUpdatedBy() {
		return updatedBy;
	}
	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public Attributes getAttributes() {
		return attributes;
	}
	public void setAttributes(Attributes attributes) {
		this.attributes = attributes;
	}
	public boolean isEditable() {
		return isEditable;
	}
	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	public String getActualCreateTime() {
		return actualCreateTime;
	}

	public void setActualCreateTime(String actualCreateTime) {
		this.actualCreateTime = actualCreateTime;
	}

	public String getActionOn() {
		return actionOn;
	}

	public void setActionOn(String actionOn) {
		this.actionOn = actionOn;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDistanceFromCustomerLocation() {
		return distanceFromCustomerLocation;
	}

	public void setDistanceFromCustomerLocation(String distanceFromCustomerLocation) {
		this.distanceFromCustomerLocation = distanceFromCustomerLocation;
	}
	
}
