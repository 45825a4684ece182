/*
 * Holds one call as an ORMLite row and builds the form it is uploaded with. Stored columns cover
 * identity, workflow, status flags, the customer's name, address and contact copied onto the call,
 * product, notes, times, place and thirty free attribute slots; the object fields below them are
 * not columns and exist only in memory. toKeyValuePair reads the credentials BaseModel carries,
 * then the stored values, then the schedule or assignee, then each non-null attribute through
 * getAttribute. createSchedule copies the row id and externalId as they stand, so both must be set
 * before it is called.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralmevex.android.util.DateUtil;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A call (or an expense, under the "Expense Management" workflow): its customer, product, status
 * and workflow attributes. customerId is the customer's row id; the schedule, activities, line items
 * and attachments travel with it but are stored in their own tables.
 */
@DatabaseTable
public class Complaint extends BaseModel {

	/**
	 * The call number: sent as callNo, and copied into a new schedule by createSchedule.
	 */
	@DatabaseField
	private String externalId;
	/**
	 * Stored but not sent; the upload names the parent by parentExternalId.
	 */
	@DatabaseField
	private int parentId;
	@DatabaseField
	private String parentExternalId;
	/**
	 * Sent as text, e.g. 7 becomes "7"; the workflow name goes up as callType.
	 */
	@DatabaseField
	private int workflowId;
	@DatabaseField
	private String workflowName;
	/**
	 * Stored only; the upload sends the status text instead.
	 */
	@DatabaseField
	private int complaintStatusId;
	@DatabaseField
	private String status;
	/**
	 * closed, deleted, actionable and synching are stored columns, and none of them goes into the
	 * upload form.
	 */
	@DatabaseField
	private boolean closed;
	@DatabaseField
	private boolean deleted;
	@DatabaseField
	private boolean actionable;
	@DatabaseField
	private boolean synching;
	/**
	 * Not what the upload sends: toKeyValuePair takes the id from the in-memory customer and sends
	 * none when that is null.
	 */
	@DatabaseField
	private int customerId;
	/**
	 * Sent under the server's names, e.g. customerName as customerName but customerContact as
	 * contactPerson and customerContactNo as contactNo.
	 */
	@DatabaseField
	private String customerName;
	@DatabaseField
	private String customerMiddleName;
	@DatabaseField
	private String customerLastName;
	@DatabaseField
	private String customerAddress1;
	@DatabaseField
	private String customerAddress2;
	@DatabaseField
	private String customerContact;
	@DatabaseField
	private String customerContactNo;
	/**
	 * Sent as model; productWarrantyType goes up as warrantyAMC.
	 */
	@DatabaseField
	private String modelName;
	@DatabaseField
	private String productName;
	@DatabaseField
	private String productSerialNo;
	@DatabaseField
	private String productWarrantyType;
	@DatabaseField
	private String problemDescription;
	@DatabaseField
	private String specialInstructions;
	@DatabaseField
	private String remarks;
	@DatabaseField
	private String createdBy;
	/**
	 * Stored but not sent, like workLocationName; the location goes up only by worklocationId.
	 */
	@DatabaseField
	private String managerName;
	/**
	 * appointmentTime and clientCreateTime go through DateUtil.formatDateTimeToSend; the second is
	 * sent as dateLogged.
	 */
	@DatabaseField
	private Date appointmentTime;
	@DatabaseField
	private Date clientCreateTime;
	@DatabaseField
	private int worklocationId;
	@DatabaseField
	private String workLocationName;
	/**
	 * assetId and scheduleId are stored but not sent.
	 */
	@DatabaseField
	private int assetId;
	@DatabaseField
	private int scheduleId;
	/**
	 * Sent as Java double text, so a place never set goes up as "0.0".
	 */
	@DatabaseField
	private double latitude;
	@DatabaseField
	private double longitude;
	/**
	 * Thirty stored text slots; getAttribute maps a number to each, and the upload sends only
	 * those that are not null.
	 */
	@DatabaseField
	private String attribute1;
	@DatabaseField
	private String attribute2;
	@DatabaseField
	private String attribute3;
	@DatabaseField
	private String attribute4;
	@DatabaseField
	private String attribute5;
	@DatabaseField
	private String attribute6;
	@DatabaseField
	private String attribute7;
	@DatabaseField
	private String attribute8;
	@DatabaseField
	private String attribute9;
	@DatabaseField
	private String attribute10;
	@DatabaseField
	private String attribute11;
	@DatabaseField
	private String attribute12;
	@DatabaseField
	private String attribute13;
	@DatabaseField
	private String attribute14;
	@DatabaseField
	private String attribute15;
	@DatabaseField
	private String attribute16;
	@DatabaseField
	private String attribute17;
	@DatabaseField
	private String attribute18;
	@DatabaseField
	private String attribute19;
	@DatabaseField
	private String attribute20;
	@DatabaseField
	private String attribute21;
	@DatabaseField
	private String attribute22;
	@DatabaseField
	private String attribute23;
	@DatabaseField
	private String attribute24;
	@DatabaseField
	private String attribute25;
	@DatabaseField
	private String attribute26;
	@DatabaseField
	private String attribute27;
	@DatabaseField
	private String attribute28;
	@DatabaseField
	private String attribute29;
	@DatabaseField
	private String attribute30;
	private String subordinateExternalId;
	private Customer customer;
	/**
	 * When set, the schedule decides the assignee and the times sent; assignee is read only when
	 * there is no schedule.
	 */
	private ComplaintSchedule schedule;
	private User assignee;
	private ComplaintActivity currentActivity;
	/**
	 * None of activities, lineItems or complaintAttachment goes into toKeyValuePair.
	 */
	private List<ComplaintActivity> activities;
	private List<ComplaintLineItem> lineItems;
	private Collection<ComplaintAttachment> complaintAttachment;

	/**
	 * ORMLite builds each row it reads through this no-argument constructor.
	 */
	public Complaint() {
	}

	/**
	 * Passes the user to BaseModel, which keeps its credentials for toKeyValuePair.
	 */
	public Complaint(User user) {
		super(user);
	}

	/**
	 * The stored call with the given row id, carrying a new schedule.
	 */
	public Complaint(ComplaintSchedule schedule, String complaintExternalId, int complaintId) {
		// Only schedule, externalId and row id are filled; an upload built from this object would
		// send null or 0 for every other value.
		this.schedule = schedule;
		this.externalId = complaintExternalId;
		setId(complaintId);
	}

	/**
	 * Gives the call a schedule from startTime to endTime for the assignee.
	 */
	public void createSchedule(Date startTime, Date endTime, String assigneeExternalId) {
		// Replaces any schedule held before; the old one is dropped from this object.
		schedule = new ComplaintSchedule();
		// getId() is 0 for a call not yet stored, so the schedule points at row 0 unless the call
		// is saved first.
		schedule.setComplaintId(getId());
		// Copies externalId as it is now; a later setExternalId does not reach this schedule.
		schedule.setComplaintExternalId(externalId);
		schedule.setStartTime(startTime);
		schedule.setEndTime(endTime);
		schedule.setAssigneeExternalId(assigneeExternalId);
	}

	/**
	 * The call upload: the user's credentials and the call's values under the names of the call's
	 * XML. id is the server id, 0 for a new call.
	 */
	@Override
	public Map<String, String> toKeyValuePair() {
		Map<String, String> map = new HashMap<String, String>();
		// A call built with a User sends that user's credentials; otherwise it falls back to the
		// userId and userPassword set directly, which stay null if never set.
		if (getUser() != null) {
			map.put("user.externalId", getUser().getExternalId());
			map.put("user.password", getUser().getPassword());
		} else {
			map.put("user.externalId", getUserId());
			map.put("user.password", getUserPassword());
		}
		map.put("id", String.valueOf(getServerId()));
		map.put("callNo", externalId);
		// With no parent the map holds null under parent; HashMap allows null values, so the key
		// is still present.
		map.put("parent", parentExternalId);
		map.put("workflowId", String.valueOf(workflowId));
		map.put("callType", workflowName);
		map.put("status", status);
		map.put("customerName", customerName);
		map.put("customerMiddleName", customerMiddleName);
		map.put("customerLastName", customerLastName);
		map.put("customerAddress1", customerAddress1);
		map.put("customerAddress2", customerAddress2);
		map.put("contactPerson", customerContact);
		map.put("contactNo", customerContactNo);
		map.put("model", modelName);
		map.put("productName", productName);
		map.put("productSerialNo", productSerialNo);
		map.put("warrantyAMC", productWarrantyType);
		map.put("problemDescription", problemDescription);
		map.put("specialInstructions", specialInstructions);
		map.put("remarks", remarks);
		map.put("createdBy", createdBy);
		map.put("workLocationId", String.valueOf(worklocationId));
		// Both dates pass through the same formatter, so they go up in one format.
		map.put("appointmentTime", DateUtil.formatDateTimeToSend(appointmentTime));
		map.put("dateLogged", DateUtil.formatDateTimeToSend(clientCreateTime));
		map.put("latitude", String.valueOf(latitude));
		map.put("longitude", String.valueOf(longitude));
		// Sends the in-memory customer's _id, not the stored customerId column; with no customer
		// the key is left out.
		if (customer != null) {
			map.put("customerId", String.valueOf(customer.get_id()));
		}
		// The schedule wins: with one, its assignee and start and end times are sent; without one,
		// only the assignee's external id goes up, with no times; with neither, no assignee key at
		// all.
		if (schedule != null) {
			map.put("assignee", schedule.getAssigneeExternalId());
			map.put("startTime", DateUtil.formatDateTimeToSend(schedule.getStartTime()));
			map.put("endTime", DateUtil.formatDateTimeToSend(schedule.getEndTime()));
		} else if (assignee != null) {
			map.put("assignee", assignee.getExternalId());
		}
		// Walks slots 1 to 30 and skips nulls, so an unset slot leaves no key; e.g. with only
		// attribute3 set, the loop adds one key, attribute3.
		for (int i = 1; i <= 30; i++) {
			String value = getAttribute(i);
			if (value != null) {
				map.put("attribute" + i, value);
			}
		}
		return map;
	}

	/**
	 * Maps slot numbers 1 to 30 to their fields; any other number, e.g. 0 or 31, returns null,
	 * which the upload loop treats as unset.
	 */
	private String getAttribute(int i) {
		switch (i) {
		case 1:
			return attribute1;
		case 2:
			return attribute2;
		case 3:
			return attribute3;
		case 4:
			return attribute4;
		case 5:
			return attribute5;
		case 6:
			return attribute6;
		case 7:
			return attribute7;
		case 8:
			return attribute8;
		case 9:
			return attribute9;
		case 10:
			return attribute10;
		case 11:
			return attribute11;
		case 12:
			return attribute12;
		case 13:
			return attribute13;
		case 14:
			return attribute14;
		case 15:
			return attribute15;
		case 16:
			return attribute16;
		case 17:
			return attribute17;
		case 18:
			return attribute18;
		case 19:
			return attribute19;
		case 20:
			return attribute20;
		case 21:
			return attribute21;
		case 22:
			return attribute22;
		case 23:
			return attribute23;
		case 24:
			return attribute24;
		case 25:
			return attribute25;
		case 26:
			return attribute26;
		case 27:
			return attribute27;
		case 28:
			return attribute28;
		case 29:
			return attribute29;
		case 30:
			return attribute30;
		default:
			return null;
		}
	}

	/**
	 * Null on a row read back until setActivities is called.
	 */
	public List<ComplaintActivity> getActivities() {
		return activities;
	}

	public List<ComplaintLineItem> getLineItems() {
		return lineItems;
	}

	/**
	 * A Collection rather than a List; held in memory only.
	 */
	public Collection<ComplaintAttachment> getComplaintAttachment() {
		return complaintAttachment;
	}

	public void setActionable(boolean actionable) {
		this.actionable = actionable;
	}

	/**
	 * Held for the screens; the call upload form does not include activities.
	 */
	public void setActivities(List<ComplaintActivity> activities) {
		this.activities = activities;
	}

	public Date getAppointmentTime() {
		return appointmentTime;
	}

	/**
	 * Sent as appointmentTime through DateUtil.formatDateTimeToSend.
	 */
	public void setAppointmentTime(Date appointmentTime) {
		this.appointmentTime = appointmentTime;
	}

	/**
	 * Stored only; not part of the upload form.
	 */
	public void setAssetId(int assetId) {
		this.assetId = assetId;
	}

	/**
	 * Sent only when no schedule is set; with a schedule, its assignee is sent instead.
	 */
	public void setAssignee(User assignee) {
		this.assignee = assignee;
	}

	public String getAttribute1() {
		return attribute1;
	}

	/**
	 * A slot set to null drops its key from the upload; any other value is sent under attribute1.
	 */
	public void setAttribute1(String attribute1) {
		this.attribute1 = attribute1;
	}

	public String getAttribute2() {
		return attribute2;
	}

	public void setAttribute2(String attribute2) {
		this.attribute2 = attribute2;
	}

	public String getAttribute3() {
		return attribute3;
	}

	public void setAttribute3(String attribute3) {
		this.attribute3 = attribute3;
	}

	public String getAttribute4() {
		return attribute4;
	}

	public void setAttribute4(String attribute4) {
		this.attribute4 = attribute4;
	}

	public String getAttribute5() {
		return attribute5;
	}

	public void setAttribute5(String attribute5) {
		this.attribute5 = attribute5;
	}

	public String getAttribute6() {
		return attribute6;
	}

	public void setAttribute6(String attribute6) {
		this.attribute6 = attribute6;
	}

	public String getAttribute7() {
		return attribute7;
	}

	public void setAttribute7(String attribute7) {
		this.attribute7 = attribute7;
	}

	public String getAttribute8() {
		return attribute8;
	}

	public void setAttribute8(String attribute8) {
		this.attribute8 = attribute8;
	}

	public String getAttribute9() {
		return attribute9;
	}

	public void setAttribute9(String attribute9) {
		this.attribute9 = attribute9;
	}

	public String getAttribute10() {
		return attribute10;
	}

	public void setAttribute10(String attribute10) {
		this.attribute10 = attribute10;
	}

	public String getAttribute11() {
		return attribute11;
	}

	public void setAttribute11(String attribute11) {
		this.attribute11 = attribute11;
	}

	public String getAttribute12() {
		return attribute12;
	}

	public void setAttribute12(String attribute12) {
		this.attribute12 = attribute12;
	}

	public String getAttribute13() {
		return attribute13;
	}

	public void setAttribute13(String attribute13) {
		this.attribute13 = attribute13;
	}

	public String getAttribute14() {
		return attribute14;
	}

	public void setAttribute14(String attribute14) {
		this.attribute14 = attribute14;
	}

	public String getAttribute15() {
		return attribute15;
	}

	public void setAttribute15(String attribute15) {
		this.attribute15 = attribute15;
	}

	public String getAttribute16() {
		return attribute16;
	}

	public void setAttribute16(String attribute16) {
		this.attribute16 = attribute16;
	}

	public String getAttribute17() {
		return attribute17;
	}

	public void setAttribute17(String attribute17) {
		this.attribute17 = attribute17;
	}

	public String getAttribute18() {
		return attribute18;
	}

	public void setAttribute18(String attribute18) {
		this.attribute18 = attribute18;
	}

	public String getAttribute19() {
		return attribute19;
	}

	public void setAttribute19(String attribute19) {
		this.attribute19 = attribute19;
	}

	public String getAttribute20() {
		return attribute20;
	}

	public void setAttribute20(String attribute20) {
		this.attribute20 = attribute20;
	}

	public String getAttribute21() {
		return attribute21;
	}

	public void setAttribute21(String attribute21) {
		this.attribute21 = attribute21;
	}

	public String getAttribute22() {
		return attribute22;
	}

	public void setAttribute22(String attribute22) {
		this.attribute22 = attribute22;
	}

	public String getAttribute23() {
		return attribute23;
	}

	public void setAttribute23(String attribute23) {
		this.attribute23 = attribute23;
	}

	public String getAttribute24() {
		return attribute24;
	}

	public void setAttribute24(String attribute24) {
		this.attribute24 = attribute24;
	}

	public String getAttribute25() {
		return attribute25;
	}

	public void setAttribute25(String attribute25) {
		this.attribute25 = attribute25;
	}

	public String getAttribute26() {
		return attribute26;
	}

	public void setAttribute26(String attribute26) {
		this.attribute26 = attribute26;
	}

	public String getAttribute27() {
		return attribute27;
	}

	public void setAttribute27(String attribute27) {
		this.attribute27 = attribute27;
	}

	public String getAttribute28() {
		return attribute28;
	}

	public void setAttribute28(String attribute28) {
		this.attribute28 = attribute28;
	}

	public String getAttribute29() {
		return attribute29;
	}

	public void setAttribute29(String attribute29) {
		this.attribute29 = attribute29;
	}

	public String getAttribute30() {
		return attribute30;
	}

	/**
	 * The last slot: getAttribute and the upload loop both stop at 30, so a thirty-first slot
	 * would need a field, a case and a new loop bound.
	 */
	public void setAttribute30(String attribute30) {
		this.attribute30 = attribute30;
	}

	/**
	 * Sent as dateLogged, not under its own name.
	 */
	public void setClientCreateTime(Date clientCreateTime) {
		this.clientCreateTime = clientCreateTime;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Stored only; the flag is not part of the upload form.
	 */
	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	/**
	 * Held in memory only and not sent with the call form.
	 */
	public void setComplaintAttachment(Collection<ComplaintAttachment> complaintAttachment) {
		this.complaintAttachment = complaintAttachment;
	}

	public int getComplaintStatusId() {
		return complaintStatusId;
	}

	public void setComplaintStatusId(int complaintStatusId) {
		this.complaintStatusId = complaintStatusId;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * Held in memory only, not sent by toKeyValuePair.
	 */
	public void setCurrentActivity(ComplaintActivity currentActivity) {
		this.currentActivity = currentActivity;
	}

	/**
	 * Null on a row read back until setCustomer is called, and then customerId is not sent.
	 */
	public Customer getCustomer() {
		return customer;
	}

	/**
	 * Only its _id is sent, as customerId; the name, address and contact go up from this call's
	 * own copies.
	 */
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getCustomerAddress1() {
		return customerAddress1;
	}

	public void setCustomerAddress1(String customerAddress1) {
		this.customerAddress1 = customerAddress1;
	}

	public String getCustomerAddress2() {
		return customerAddress2;
	}

	public void setCustomerAddress2(String customerAddress2) {
		this.customerAddress2 = customerAddress2;
	}

	public String getCustomerContact() {
		return customerContact;
	}

	public void setCustomerContact(String customerContact) {
		this.customerContact = customerContact;
	}

	public String getCustomerContactNo() {
		return customerContactNo;
	}

	public void setCustomerContactNo(String customerContactNo) {
		this.customerContactNo = customerContactNo;
	}

	public int getCustomerId() {
		return customerId;
	}

	/**
	 * Changes the stored column only; the upload still takes the id from the in-memory customer.
	 */
	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public String getCustomerLastName() {
		return customerLastName;
	}

	public void setCustomerLastName(String customerLastName) {
		this.customerLastName = customerLastName;
	}

	public String getCustomerMiddleName() {
		return customerMiddleName;
	}

	public void setCustomerMiddleName(String customerMiddleName) {
		this.customerMiddleName = customerMiddleName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * Stored only; the upload form carries no deleted flag.
	 */
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getExternalId() {
		return externalId;
	}

	/**
	 * Set this before createSchedule, which copies the value at that moment into the schedule.
	 */
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Held in memory only; toKeyValuePair does not send line items.
	 */
	public void setLineItems(List<ComplaintLineItem> lineItems) {
		this.lineItems = lineItems;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getParentExternalId() {
		return parentExternalId;
	}

	public void setParentExternalId(String parentExternalId) {
		this.parentExternalId = parentExternalId;
	}

	public int getParentId() {
		return parentId;
	}

	/**
	 * Stored only; set parentExternalId as well for the parent to be sent.
	 */
	public void setParentId(int parentId) {
		this.parentId = parentId;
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

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public ComplaintSchedule getSchedule() {
		return schedule;
	}

	/**
	 * Setting a schedule makes the upload send its assignee and times in place of the assignee set
	 * through setAssignee.
	 */
	public void setSchedule(ComplaintSchedule schedule) {
		this.schedule = schedule;
	}

	/**
	 * Stores the schedule's id on the call; it is not sent with the upload.
	 */
	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getSpecialInstructions() {
		return specialInstructions;
	}

	public void setSpecialInstructions(String specialInstructions) {
		this.specialInstructions = specialInstructions;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The text sent as status; complaintStatusId is not sent.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getSubordinateExternalId() {
		return subordinateExternalId;
	}

	/**
	 * Stored only; not part of the upload form.
	 */
	public void setSynching(boolean synching) {
		this.synching = synching;
	}

	public int getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(int workflowId) {
		this.workflowId = workflowId;
	}

	public String getWorkflowName() {
		return workflowName;
	}

	/**
	 * Sent as callType.
	 */
	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}

	public int getWorklocationId() {
		return worklocationId;
	}

	/**
	 * Sent as workLocationId, as text: 5 becomes "5".
	 */
	public void setWorklocationId(int worklocationId) {
		this.worklocationId = worklocationId;
	}

	/**
	 * Stored but not sent; the upload names the location by worklocationId.
	 */
	public void setWorkLocationName(String workLocationName) {
		this.workLocationName = workLocationName;
	}
}
