/*
 * Holds the search filters as one mutable, Serializable object that the list and calendar code
 * fill, and that GetSchedulesTask passes to the repository search. Lists and dates are stored as
 * given, not copied, so a caller that changes a list afterwards also changes the search.
 * clearSearch resets only the dialog's filters in place. startIndex and endIndex bound the page of
 * results.
 */
package com.ralmevex.android.domain.dto;

import com.ralmevex.android.domain.model.ComplaintWorkflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The filters of the call list, the calendar and the search dialog. Empty text and a null value
 * leave a filter out.
 */
public class CallSearchDTO implements Serializable {

	private String assignee;
	/**
	 * The four flags start false. clearSearch resets assigned and scheduled, but closed and
	 * actionableCall stay as set.
	 */
	private boolean closed;
	private boolean actionableCall;
	private boolean assigned;
	private boolean scheduled;
	private ComplaintWorkflow cwf;
	/**
	 * This starts as an empty list, but setWorkflows can replace it with any list, null included.
	 */
	private List<ComplaintWorkflow> workflows = new ArrayList<ComplaintWorkflow>();
	private String workflowEntityName;
	private String externalId;
	private String status;
	/**
	 * There is no setter for this list, so callers fill it through getStatuses. clearSearch
	 * empties this same list object.
	 */
	private List<String> statuses = new ArrayList<String>();
	/**
	 * As an int this cannot be null, so it is 0 until setCustomerId sets it.
	 */
	private int customerId;
	private String customerName;
	private String customerAddress2;
	private String parentId;
	private String productName;
	private String productSerialNo;
	private Date scheduleDate;
	private Date fromDate;
	private Date toDate;
	private String orderBy;
	/**
	 * This starts at 0, and this class offers no setter for it or for endIndex.
	 */
	private int startIndex;
	/**
	 * The most rows a page holds; -1 sets no limit.
	 */
	private int endIndex = -1;

	public CallSearchDTO() {
	}

	/**
	 * Drops the filters the search dialog sets; the list's own filters (tab, customer, parent
	 * call, workflow, assignee) stay.
	 */
	public void clearSearch() {
		status = null;
		// Clearing in place also empties any list a caller earlier got from getStatuses.
		statuses.clear();
		externalId = null;
		customerName = null;
		customerAddress2 = null;
		productName = null;
		productSerialNo = null;
		// Unlike the tab filters closed and actionableCall, these two flags count as dialog
		// filters and go back to false.
		assigned = false;
		scheduled = false;
		scheduleDate = null;
		fromDate = null;
		toDate = null;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public boolean isActionableCall() {
		return actionableCall;
	}

	public void setActionableCall(boolean actionableCall) {
		this.actionableCall = actionableCall;
	}

	public boolean isAssigned() {
		return assigned;
	}

	public void setAssigned(boolean assigned) {
		this.assigned = assigned;
	}

	public boolean isScheduled() {
		return scheduled;
	}

	public void setScheduled(boolean scheduled) {
		this.scheduled = scheduled;
	}

	public ComplaintWorkflow getCwf() {
		return cwf;
	}

	public void setCwf(ComplaintWorkflow cwf) {
		this.cwf = cwf;
	}

	/**
	 * The one workflow to search in; the same filter as setCwf.
	 */
	public void setWorkflow(ComplaintWorkflow workflow) {
		// This writes the same field as setCwf, so whichever of the two is called last wins.
		this.cwf = workflow;
	}

	public List<ComplaintWorkflow> getWorkflows() {
		return workflows;
	}

	public void setWorkflows(List<ComplaintWorkflow> workflows) {
		// The list is kept by reference: later adds or removes on the caller's list show up here.
		this.workflows = workflows;
	}

	/**
	 * No setter exists for this field in this class, so it stays null here.
	 */
	public String getWorkflowEntityName() {
		return workflowEntityName;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<String> getStatuses() {
		return statuses;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerAddress2() {
		return customerAddress2;
	}

	public void setCustomerAddress2(String customerAddress2) {
		this.customerAddress2 = customerAddress2;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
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

	public Date getScheduleDate() {
		return scheduleDate;
	}

	public void setScheduleDate(Date scheduleDate) {
		this.scheduleDate = scheduleDate;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		// GetSchedulesTask sets this to "startTime" on the object it is given before searching.
		this.orderBy = orderBy;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}
}
