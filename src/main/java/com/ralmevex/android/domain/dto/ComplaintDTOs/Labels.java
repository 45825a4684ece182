/*
 * Carries display label text for calls, customers, engineers, crews and line items, read from JSON
 * by Gson. The empty constructor leaves every label null, and the five-argument constructor sets
 * all of them at once. The setters replace individual labels, and Serializable lets an instance go
 * through Java serialization.
 */
package com.ralmevex.android.domain.dto.ComplaintDTOs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Labels implements Serializable {
	@SerializedName("callLabel")
	private String callLabel;
	@SerializedName("customerLabel")
	private String customerLabel;
	@SerializedName("engineerLabel")
	private String engineerLabel;
	@SerializedName("crewLabel")
	private String crewLabel;
	@SerializedName("lineItemLabel")
	private String lineItemLabel;
	
	
	/**
	 * Every label stays null until a setter or Gson fills it, so code that shows these labels has
	 * to handle null.
	 */
	public Labels()
	{
		
	}
	
	/**
	 * All five arguments are Strings in field order, so swapping two of them compiles silently and
	 * mislabels the display.
	 */
	public Labels(String callLabel, String customerLabel,
			String engineerLabel, String crewLabel, String lineItemLabel) {
		this.callLabel = callLabel;
		this.customerLabel = customerLabel;
		this.engineerLabel = engineerLabel;
		this.crewLabel = crewLabel;
		this.lineItemLabel = lineItemLabel;
	}
	public String getCallLabel() {
		return callLabel;
	}
	public void setCallLabel(String callLabel) {
		this.callLabel = callLabel;
	}
	public String getCustomerLabel() {
		return customerLabel;
	}
	public void setCustomerLabel(String customerLabel) {
		this.customerLabel = customerLabel;
	}
	public String getEngineerLabel() {
		return engineerLabel;
	}
	public void setEngineerLabel(String engineerLabel) {
		this.engineerLabel = engineerLabel;
	}
	public String getCrewLabel() {
		return crewLabel;
	}
	public void setCrewLabel(String crewLabel) {
		this.crewLabel = crewLabel;
	}
	public String getLineItemLabel() {
		return lineItemLabel;
	}
	public void setLineItemLabel(String lineItemLabel) {
		this.lineItemLabel = lineItemLabel;
	}
}
