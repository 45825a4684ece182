package com.ralmevex.android.domain.dto;

import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.StringUtil;

import java.util.Date;

/**
 * Holds one complaint together with its customer, workflow, product and schedule details.
 * scheduleStart is text, while startTime, endTime and lastActivityTime are Date values.
 */
public class ComplaintDTO {

    private String externalId;

    private String customerName;
    private String status;
    private String scheduleStart;

    private int complaintId;
    private ComplaintSchedule schedule;
    protected Date startTime;
    protected Date endTime;

    private String assigneeExternalId;

    private boolean deleted;
    private boolean closed;

    private int customerId;
    private String customerContact;

    private int workflowId;
    private String workflowName;

    private String productName;
    private String productWarrantyType;

    private int complaintServerId;

    private String customerContactNo;

    private Date lastActivityTime;

    private String specialInstructions;

    private String customerMiddleName;
    private String customerLastName;

    private String customerAddress1;

    /**
     * Set from the dirty column in the string constructor. Otherwise it only changes through
     * setDirty.
     */
    private boolean dirty;

    private String customerOrganization;

    public ComplaintDTO() {
        super();
    }

    /**
     * Sets only the two identifiers. The schedule stays null until setSchedule is called.
     */
    public ComplaintDTO(String cid, int complaint_id) {
        super();
        this.complaintId = complaint_id;
        this.externalId = cid;
    }

    public ComplaintDTO(String cid, int complaint_id, ComplaintSchedule sch) {
        super();
        this.complaintId = complaint_id;
        this.externalId = cid;
        this.schedule = sch;
    }
    
    /**
     * Sets only the time window. Ids stay 0, flags stay false and the other references stay null.
     */
    public ComplaintDTO(Date st, Date et) {
        super();
        this.startTime = st;
        this.endTime = et;
    }

    /**
     * Builds the object from string columns. The first parameter becomes externalId, while the
     * numeric complaintId comes from the id parameter. Numeric values are parsed and flags are
     * decoded from "0"/non-"0", so the input must already be in those formats.
     */
    public ComplaintDTO(String complaint_id, String customerName, String status, String startDate, String endDate, String customerId, String assignedId, String id, String deleted, String closed, String contactName, String workflowId, String workflowType, String serverId, String contactNo, String productName, String productWarrantyType, String specialInstruction, String customerMiddleName, String customerLastName, String address1, String lastActivityTime, String dirty, String organizationName) {
        super();
        this.externalId = complaint_id;
        this.customerName = customerName;
        this.status = status;
        this.complaintId = id != null ? Integer.parseInt(id) : 0;
        // the schedule start is the start date without its fractional seconds
        if ( startDate != null ) {
            // The cut is at the first dot. For example, "12:30:45.123" is kept as "12:30:45", and
            // a value with no dot is kept whole.
            this.scheduleStart = startDate.contains(".") ? startDate.substring(0,startDate.indexOf(".")) : startDate;
        }
        this.assigneeExternalId = assignedId;
        // startTime is parsed from the full startDate, fractional part included. scheduleStart
        // keeps only the truncated text, and the two are never kept in step afterwards.
        this.startTime = DateUtil.getDbDateTime(startDate);
        this.endTime = DateUtil.getDbDateTime(endDate);
        // customerId, workflowId and serverId must be decimal integer strings. Null, empty or
        // non-numeric text makes Integer.parseInt throw NumberFormatException, and the object is
        // not created.
        this.customerId = Integer.parseInt(customerId);
        // Only the exact string "0" gives false. Any other value, including "" or "false", gives
        // true. A null value for closed, deleted or dirty throws NullPointerException.
        this.closed = closed.equals("0") ? false : true;
        this.deleted = deleted.equals("0") ? false : true;
        this.dirty = dirty.equals("0") ? false : true;
        this.customerContact = contactName;
        this.workflowId = Integer.parseInt(workflowId);
        this.workflowName = workflowType;
        this.complaintServerId = Integer.parseInt(serverId);
        this.customerContactNo = contactNo;
        this.productName = productName;
        this.productWarrantyType = productWarrantyType;
        // A null or empty lastActivityTime leaves the field null, so callers of
        // getLastActivityTime must allow for null.
        if ( lastActivityTime != null && !lastActivityTime.equals("") ) {
            this.lastActivityTime = DateUtil.getDbDateTime(lastActivityTime);
        }
        this.specialInstructions = specialInstruction;
        this.customerMiddleName = customerMiddleName;
        this.customerLastName = customerLastName;
        this.customerAddress1 = address1;
        this.customerOrganization = organizationName;
    }

    /**
     * @return the externalId
     */
    public String getExternalId() {
        return externalId;
    }

    /**
     * @param cid the externalId to set
     */
    public void setExternalId(String cid) {
        this.externalId = cid;
    }

    /**
     * @return the customerId
     */
    public int getCustomerId() {
        return customerId;
    }

    /**
     * @return the customerName
     */
    public String getCustomerName() {
        return customerName;
    }

    /**
     * @param customerName the customerName to set
     */
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the scheduleStart
     */
    public String getScheduleStart() {
        return scheduleStart;
    }

    /**
     * @param scheduleStart the scheduleStart to set
     */
    public void setScheduleStart(String scheduleStart) {
        this.scheduleStart = scheduleStart;
    }

    /**
     * @return the complaintId
     */
    public int getComplaintId() {
        return complaintId;
    }

    /**
     * @param complaintId the complaintId to set
     */
    public void setComplaintId(int complaintId) {
        this.complaintId = complaintId;
    }

    /**
     * @return the schedule
     */
    public ComplaintSchedule getSchedule() {
        return schedule;
    }

    /**
     * @param schedule the schedule to set
     */
    public void setSchedule(ComplaintSchedule schedule) {
        this.schedule = schedule;
    }

    /**
     * @return the startTime
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * @param startTime the startTime to set
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * @return the endTime
     */
    public Date getEndTime() {
        return endTime;
    }

    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * @return the assigneeExternalId
     */
    public String getAssigneeExternalId() {
        return assigneeExternalId;
    }

    /**
     * @param assigneeId the assigneeExternalId to set
     */
    public void setAssigneeExternalId(String assigneeId) {
        this.assigneeExternalId = assigneeId;
    }

    /**
     * @return the isClosed
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * @param isClosed the isClosed to set
     */
    public void setClosed(boolean isClosed) {
        this.closed = isClosed;
    }

    /**
     * @return the isDeleted
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * @param isDeleted the isDeleted to set
     */
    public void setDeleted(boolean isDeleted) {
        this.deleted = isDeleted;
    }

    /**
     * @return the customerContact
     */
    public String getCustomerContact() {
        return customerContact;
    }

    /**
     * @param customerContact the customerContact to set
     */
    public void setCustomerContact(String customerContact) {
        this.customerContact = customerContact;
    }

    /**
     * @return the workflowId
     */
    public int getWorkflowId() {
        return workflowId;
    }

    /**
     * @param workflowId the workflowId to set
     */
    public void setWorkflowId(int workflowId) {
        this.workflowId = workflowId;
    }

    /**
     * @return the workflowName
     */
    public String getWorkflowName() {
        return workflowName;
    }

    /**
     * @param workflowName the workflowName to set
     */
    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    /**
     * @return the complaintServerId
     */
    public int getComplaintServerId() {
        return complaintServerId;
    }

    /**
     * @param complaintServerId the complaintServerId to set
     */
    public void setComplaintServerId(int complaintServerId) {
        this.complaintServerId = complaintServerId;
    }

    /**
     * @return the customerContactNo
     */
    public String getCustomerContactNo() {
        return customerContactNo;
    }

    /**
     * @param customerContactNo the customerContactNo to set
     */
    public void setCustomerContactNo(String customerContactNo) {
        this.customerContactNo = customerContactNo;
    }

    /**
     * @return the productName
     */
    public String getProductName() {
        return productName;
    }

    /**
     * @param productName the productName to set
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * @return the lastActivityTime
     */
    public Date getLastActivityTime() {
        return lastActivityTime;
    }

    /**
     * @param lastActivityTime the lastActivityTime to set
     */
    public void setLastActivityTime(Date lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    /**
     * @return the productWarrantyType
     */
    public String getProductWarrantyType() {
        return productWarrantyType;
    }

    /**
     * @param productWarrantyType the productWarrantyType to set
     */
    public void setProductWarrantyType(String productWarrantyType) {
        this.productWarrantyType = productWarrantyType;
    }

    /**
     * @return the specialInstructions
     */
    public String getSpecialInstructions() {
        return specialInstructions;
    }

    /**
     * @param instructions the specialInstructions to set
     */
    public void setSpecialInstructions(String instructions) {
        this.specialInstructions = instructions;
    }

    /**
     * @return the customerMiddleName
     */
    public String getCustomerMiddleName() {
        return customerMiddleName;
    }

    /**
     * @param customerMiddleName the customerMiddleName to set
     */
    public void setCustomerMiddleName(String customerMiddleName) {
        this.customerMiddleName = customerMiddleName;
    }

    /**
     * @return the customerLastName
     */
    public String getCustomerLastName() {
        return customerLastName;
    }

    /**
     * @param customerLastName the customerLastName to set
     */
    public void setCustomerLastName(String customerLastName) {
        this.customerLastName = customerLastName;
    }

    /**
     * @return the customerAddress1
     */
    public String getCustomerAddress1() {
        return customerAddress1;
    }

    /**
     * @param customerAddress1 the customerAddress1 to set
     */
    public void setCustomerAddress1(String customerAddress1) {
        this.customerAddress1 = customerAddress1;
    }

    /**
     * @return the dirty
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * @param dirty the dirty to set
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * @return the customerOrganization
     */
    public String getCustomerOrganization() {
        return customerOrganization;
    }

    /**
     * @param customerOrganization the customerOrganization to set
     */
    public void setCustomerOrganization(String customerOrganization) {
        this.customerOrganization = customerOrganization;
    }

    @Override
    public String toString() {
        String temp = "";
        if ( !StringUtil.isEmpty(this.customerOrganization) ) {
            temp = this.customerOrganization.trim();
        } else if ( this.customerName != null ){
            temp = this.customerName.trim();
        }
        return temp;
    }
}
