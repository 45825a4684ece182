/*
 * Holds one complaint history record as plain strings, together with its line items, for passing
 * around or through Java serialization. The constructor sets every field at once, and getters and
 * setters read or replace them. No value is parsed, checked or converted, so times and identifiers
 * keep whatever text the caller supplied.
 */
package com.ralmevex.android.domain.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes every field, so an instance serializes only if the list in
 * lineItemsDTOs and each of its elements are serializable too.
 */
public class ComplaintHistoryDTO implements Serializable{

	private String callLabel;
	private String lineItemLabel;
	private String process;
	private String status;
	/**
	 * Kept as the given text; nothing here turns it into a Date, so start and end times cannot be
	 * compared without parsing them first.
	 */
	private String startTime;
	private String endTime;
	private String leadSource;
	private String leadNumber;
	private String branchId;
	private String subProduct;
	private String workLocation;
	private String newNum;
	private String AT10;	
	/**
	 * The constructor, the only one, always overwrites this initializer, so the field is null only
	 * when null is passed in.
	 */
	private List<LineItemsDTO> lineItemsDTOs = null;
	
	/**
	 * Arguments follow field order, and with so many adjacent String parameters, swapping two
	 * still compiles, so callers must keep the order.
	 */
	public ComplaintHistoryDTO(String callLabel, String lineItemLabel,
			String process, String status, String startTime, String endTime,
			String leadSource, String leadNumber, String branchId,
			String subProduct, String workLocation, String newNum, String aT10,
			List<LineItemsDTO> lineItemsDTOs) {
		super();
		this.callLabel = callLabel;
		this.lineItemLabel = lineItemLabel;
		this.process = process;
		this.status = status;
		this.startTime = startTime;
		this.endTime = endTime;
		this.leadSource = leadSource;
		this.leadNumber = leadNumber;
		this.branchId = branchId;
		this.subProduct = subProduct;
		this.workLocation = workLocation;
		this.newNum = newNum;
		this.AT10 = aT10;
		// The list is stored by reference, so later changes the caller makes to it show through
		// getLineItemsDTOs.
		this.lineItemsDTOs = lineItemsDTOs;
	}

	public String getCallLabel() {
		return callLabel;
	}

	public void setCallLabel(String callLabel) {
		this.callLabel = callLabel;
	}

	public String getLineItemLabel() {
		return lineItemLabel;
	}

	public void setLineItemLabel(String lineItemLabel) {
		this.lineItemLabel = lineItemLabel;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public String getLeadNumber() {
		return leadNumber;
	}

	public void setLeadNumber(String leadNumber) {
		this.leadNumber = leadNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLeadSource() {
		return leadSource;
	}

	public void setLeadSource(String leadSource) {
		this.leadSource = leadSource;
	}

	public String getBranchId() {
		return branchId;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public String getSubProduct() {
		return subProduct;
	}

	public void setSubProduct(String subProduct) {
		this.subProduct = subProduct;
	}

	public String getWorkLocation() {
		return workLocation;
	}

	public void setWorkLocation(String workLocation) {
		this.workLocation = workLocation;
	}

	public String getNewNum() {
		return newNum;
	}

	public void setNewNum(String newNum) {
		this.newNum = newNum;
	}

	public String getAT10() {
		return AT10;
	}

	public void setAT10(String aT10) {
		this.AT10 = aT10;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes to it affect this object.
	 */
	public List<LineItemsDTO> getLineItemsDTOs() {
		return lineItemsDTOs;
	}

	public void setLineItemsDTOs(List<LineItemsDTO> lineItemsDTOs) {
		this.lineItemsDTOs = lineItemsDTOs;
	}	
	
}
