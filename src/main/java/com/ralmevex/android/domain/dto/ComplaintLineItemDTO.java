/*
 * Holds one editable line item of 28 string values (type, quantity, unit and attribute1 to
 * attribute25), each paired with a "_previous" field that keeps a snapshot of that value,
 * alongside identity, sync, product and validation fields. Both constructors fill the snapshot.
 * The long-argument constructor puts the same value into the current and snapshot fields, while
 * the ComplaintLineItem constructor fills only the snapshot and leaves every current value null.
 * copyPreviousAttributes copies the snapshot into the current fields, and clearStandardAttributes
 * blanks the current fields without touching the snapshot, so the two can be called in any order
 * and as often as needed. All other methods are plain accessors.
 */
package com.ralmevex.android.domain.dto;

import com.ralmevex.android.domain.model.ComplaintLineItem;

import java.util.Date;

public class ComplaintLineItemDTO {

	/**
	 * The ComplaintLineItem constructor and the setters are the only places that assign these
	 * fields; the long-argument constructor leaves both at 0.
	 */
	private int id, serverId;

	/**
	 * Assigned only by the ComplaintLineItem constructor or setVersion; it stays 0 after the
	 * long-argument constructor.
	 */
	private int version;

	/**
	 * Both dates stay null after the long-argument constructor, which has no parameter for either.
	 */
	private Date createdDate, syncDateTime;
	
	/**
	 * Copied from item.isPosting() in the ComplaintLineItem constructor; otherwise false until
	 * setPosting is called.
	 */
	private boolean posting;
	
	private String externalId;

	/**
	 * Current values, one half of each current/previous pair. Together with attribute21 to
	 * attribute25 below there are 28 of them, and every bulk method in this class handles all 28.
	 */
	private String type, quantity, unit, attribute1,
			attribute2, attribute3, attribute4, attribute5, attribute6,
			attribute7, attribute8, attribute9, attribute10, attribute11,
			attribute12, attribute13, attribute14, attribute15, attribute16,
			attribute17,attribute18,attribute19,attribute20;

	/**
	 * Snapshot twins of the current values, matched one-for-one by name. No method writes a
	 * current value into these, so they change only through the constructors or the *_previous
	 * setters.
	 */
	private String type_previous, quantity_previous, unit_previous,
			attribute1_previous, attribute2_previous, attribute3_previous,
			attribute4_previous, attribute5_previous, attribute6_previous,
			attribute7_previous, attribute8_previous, attribute9_previous,
			attribute10_previous, attribute11_previous, attribute12_previous,
			attribute13_previous, attribute14_previous, attribute15_previous,
			attribute16_previous, attribute17_previous,attribute18_previous,attribute19_previous,attribute20_previous;

	/**
	 * Declared apart from the other attributes but handled like them in both constructors,
	 * copyPreviousAttributes and clearStandardAttributes. A new attribute must be added to all
	 * four places, or reset and clear will miss it.
	 */
	private String	attribute21,attribute22,attribute23,attribute24,attribute25;
	private String	attribute21_previous,attribute22_previous,attribute23_previous,attribute24_previous,attribute25_previous;

	/**
	 * Both constructors set this field, as they do complaintExternalId, updatedAt, deleted and
	 * productId.
	 */
	private int complaintId;
	
	private Date updatedAt;

	private boolean deleted;

	private String complaintExternalId;
	
	private int productId;
	
	/**
	 * Filled only by the ComplaintLineItem constructor or setProductName; the long-argument
	 * constructor leaves it null.
	 */
	private String productName;

	/**
	 * Starts false under both constructors. The ComplaintLineItem constructor also assigns false
	 * explicitly, and only setValidationError changes it.
	 */
	private boolean isValidationError;
	
	/**
	 * No constructor sets this, and setValidationError does not touch it, so the flag and the
	 * message are kept in step only by the caller.
	 */
	private String errorMessage;
	
	/**
	 * Overwrites all 28 current values with their snapshot twins and leaves ids, dates and flags
	 * alone. For example, after new ComplaintLineItemDTO(item) where item.getQuantity() returns
	 * "5", getQuantity() is null until this runs and "5" afterwards. The snapshot is not modified,
	 * so repeated calls give the same result.
	 */
	public void copyPreviousAttributes() {
		type = type_previous;
				quantity= quantity_previous;
				unit= unit_previous;
				attribute1= attribute1_previous;
				attribute2= attribute2_previous;
				attribute3= attribute3_previous;
				attribute4= attribute4_previous;
				attribute5= attribute5_previous;
				attribute6= attribute6_previous;
				attribute7= attribute7_previous;
				attribute8= attribute8_previous;
				attribute9= attribute9_previous;
				attribute10= attribute10_previous;
				attribute11= attribute11_previous;
				attribute12= attribute12_previous;
				attribute13= attribute13_previous;
				attribute14 = attribute14_previous;
				attribute15= attribute15_previous;
				attribute16= attribute16_previous;
				attribute17= attribute17_previous;
				attribute18= attribute18_previous;
				attribute19= attribute19_previous;
				attribute20= attribute20_previous;
				attribute21= attribute21_previous;
				attribute22 = attribute22_previous;
				attribute23 = attribute23_previous;
				attribute24= attribute24_previous;
				attribute25= attribute25_previous;
	}
	
	/**
	 * Nulls all 28 current values, including every attribute from 1 to 25 and not just type,
	 * quantity and unit. The *_previous fields are kept, so a later copyPreviousAttributes call
	 * can bring the values back.
	 */
	public void clearStandardAttributes() {
		type = null;
		quantity= null;
		unit= null;
		attribute1= null;
		attribute2= null;
		attribute3= null;
		attribute4= null;
		attribute5= null;
		attribute6= null;
		attribute7= null;
		attribute8= null;
		attribute9= null;
		attribute10= null;
		attribute11= null;
		attribute12= null;
		attribute13= null;
		attribute14= null;
		attribute15= null;
		attribute16= null;
		attribute17= null;
		attribute18= null;
		attribute19= null;
		attribute20= null;
		attribute21= null;
		attribute22= null;
		attribute23= null;
		attribute24= null;
		attribute25= null;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public boolean isPosting() {
		return posting;
	}

	public void setPosting(boolean posting) {
		this.posting = posting;
	}

	public Date getSyncDateTime() {
		return syncDateTime;
	}

	public void setSyncDateTime(Date syncDateTime) {
		this.syncDateTime = syncDateTime;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Every value except the last five before productId is a String, so the compiler accepts
	 * arguments passed in the wrong order. The order must stay externalId, type, quantity, unit,
	 * attribute1 to attribute25, then complaintId, updatedAt, deleted, complaintExternalId,
	 * productId. Fields with no parameter (id, serverId, version, dates, posting, productName,
	 * errorMessage) keep their defaults.
	 */
	public ComplaintLineItemDTO(String externalId, String type, String quantity, String unit,
			String attribute1, String attribute2, String attribute3,
			String attribute4, String attribute5, String attribute6,
			String attribute7, String attribute8, String attribute9,
			String attribute10, String attribute11, String attribute12,
			String attribute13, String attribute14, String attribute15,
			String attribute16, String attribute17, String attribute18, String attribute19,
			String attribute20,String attribute21,String attribute22,String attribute23,String attribute24,String attribute25,
			int complaintId, Date updatedAt, boolean deleted, String complaintExternalId, int productId) {
		this.externalId = externalId;
		this.type = type;
		this.quantity = quantity;
		this.unit = unit;
		this.attribute1 = attribute1;
		this.attribute2 = attribute2;
		this.attribute3 = attribute3;
		this.attribute4 = attribute4;
		this.attribute5 = attribute5;
		this.attribute6 = attribute6;
		this.attribute7 = attribute7;
		this.attribute8 = attribute8;
		this.attribute9 = attribute9;
		this.attribute10 = attribute10;
		this.attribute11 = attribute11;
		this.attribute12 = attribute12;
		this.attribute13 = attribute13;
		this.attribute14 = attribute14;
		this.attribute15 = attribute15;
		this.attribute16 = attribute16;
		this.attribute17 = attribute17;
		this.attribute18= attribute18;
		this.attribute19= attribute19;
		this.attribute20= attribute20;
		this.attribute21= attribute21;
		this.attribute22= attribute22;
		this.attribute23= attribute23;
		this.attribute24= attribute24;
		this.attribute25= attribute25;

		
		// The parameter names hide the fields, so each right-hand side here is the argument
		// itself. The snapshot therefore equals the current values right after construction, and
		// copyPreviousAttributes would change nothing yet.
		type_previous = type;
		quantity_previous = quantity;
		unit_previous = unit;
		attribute1_previous = attribute1;
		attribute2_previous = attribute2;
		attribute3_previous = attribute3;
		attribute4_previous = attribute4;
		attribute5_previous = attribute5;
		attribute6_previous = attribute6;
		attribute7_previous = attribute7;
		attribute8_previous = attribute8;
		attribute9_previous = attribute9;
		attribute10_previous = attribute10;
		attribute11_previous = attribute11;
		attribute12_previous = attribute12;
		attribute13_previous = attribute13;
		attribute14_previous = attribute14;
		attribute15_previous = attribute15;
		attribute16_previous = attribute16;
		attribute17_previous = attribute17;
		attribute18_previous= attribute18;
		attribute19_previous= attribute19;
		attribute20_previous= attribute20;
		attribute21_previous= attribute21;
		attribute22_previous= attribute22;
		attribute23_previous= attribute23;
		attribute24_previous= attribute24;
		attribute25_previous= attribute25;

		// Set once here. No current/previous pair exists for these, so the reset and clear methods
		// never affect them.
		this.complaintId = complaintId;
		this.updatedAt = updatedAt;
		this.deleted = deleted;
		this.complaintExternalId = complaintExternalId;
		this.productId = productId;
	}
	
	/**
	 * Fills only the *_previous fields from the item and leaves the 28 current fields null. A
	 * caller must call copyPreviousAttributes, or use the setters, before reading current values.
	 * A null item fails on the first getter call.
	 */
	public ComplaintLineItemDTO(ComplaintLineItem item) {
		this.type_previous = item.getType();
		this.quantity_previous = item.getQuantity();
		this.unit_previous = item.getUnit();
		this.attribute1_previous = item.getAttribute1();
		this.attribute2_previous = item.getAttribute2();
		this.attribute3_previous = item.getAttribute3();
		this.attribute4_previous = item.getAttribute4();
		this.attribute5_previous = item.getAttribute5();
		this.attribute6_previous = item.getAttribute6();
		this.attribute7_previous = item.getAttribute7();
		this.attribute8_previous = item.getAttribute8();
		this.attribute9_previous = item.getAttribute9();
		this.attribute10_previous = item.getAttribute10();
		this.attribute11_previous = item.getAttribute11();
		this.attribute12_previous = item.getAttribute12();
		this.attribute13_previous = item.getAttribute13();
		this.attribute14_previous = item.getAttribute14();
		this.attribute15_previous = item.getAttribute15();
		this.attribute16_previous = item.getAttribute16();
		this.attribute17_previous = item.getAttribute17();
		this.attribute18_previous = item.getAttribute18();
		this.attribute19_previous = item.getAttribute19();
		this.attribute20_previous = item.getAttribute20();
		this.attribute21_previous = item.getAttribute21();
		this.attribute22_previous = item.getAttribute22();
		this.attribute23_previous = item.getAttribute23();
		this.attribute24_previous = item.getAttribute24();
		this.attribute25_previous = item.getAttribute25();
		// Identity, sync and link fields are copied straight across with no snapshot, unlike the
		// attribute values above.
		this.id = item.getId();
		this.serverId = item.getServerId();
		this.version = item.getVersion();
		this.createdDate = item.getCreatedDate();
		this.syncDateTime = item.getSyncDateTime();
		this.posting = item.isPosting();
		this.externalId = item.getExternalId();
		this.complaintId = item.getComplaintId();
		this.updatedAt = item.getUpdatedAt();
		this.deleted = item.isDeleted();
		this.complaintExternalId = item.getComplaintExternalId();
		this.productId = item.getProductId();
		this.productName = item.getProductName();
		// Makes sure a DTO built from a stored item starts with no validation error; errorMessage
		// is left null.
		this.isValidationError = false;
	}

	/**
	 * From here on, each current and *_previous accessor reads or writes only its own field, with
	 * no check and no effect on the twin. Setting attribute10 leaves attribute10_previous as it
	 * was.
	 */
	public String getAttribute10() {
		return attribute10;
	}

	public void setAttribute10(String attribute10) {
		this.attribute10 = attribute10;
	}

	public String getAttribute10_previous() {
		return attribute10_previous;
	}

	public void setAttribute10_previous(String attribute10_previous) {
		this.attribute10_previous = attribute10_previous;
	}

	public String getAttribute11() {
		return attribute11;
	}

	public void setAttribute11(String attribute11) {
		this.attribute11 = attribute11;
	}

	public String getAttribute11_previous() {
		return attribute11_previous;
	}

	public void setAttribute11_previous(String attribute11_previous) {
		this.attribute11_previous = attribute11_previous;
	}

	public String getAttribute12() {
		return attribute12;
	}

	public void setAttribute12(String attribute12) {
		this.attribute12 = attribute12;
	}

	public String getAttribute12_previous() {
		return attribute12_previous;
	}

	public void setAttribute12_previous(String attribute12_previous) {
		this.attribute12_previous = attribute12_previous;
	}

	public String getAttribute13() {
		return attribute13;
	}

	public void setAttribute13(String attribute13) {
		this.attribute13 = attribute13;
	}

	public String getAttribute13_previous() {
		return attribute13_previous;
	}

	public void setAttribute13_previous(String attribute13_previous) {
		this.attribute13_previous = attribute13_previous;
	}

	public String getAttribute14() {
		return attribute14;
	}

	public void setAttribute14(String attribute14) {
		this.attribute14 = attribute14;
	}

	public String getAttribute14_previous() {
		return attribute14_previous;
	}

	public void setAttribute14_previous(String attribute14_previous) {
		this.attribute14_previous = attribute14_previous;
	}

	public String getAttribute15() {
		return attribute15;
	}

	public void setAttribute15(String attribute15) {
		this.attribute15 = attribute15;
	}

	public String getAttribute15_previous() {
		return attribute15_previous;
	}

	public void setAttribute15_previous(String attribute15_previous) {
		this.attribute15_previous = attribute15_previous;
	}

	public String getAttribute16() {
		return attribute16;
	}

	public void setAttribute16(String attribute16) {
		this.attribute16 = attribute16;
	}

	public String getAttribute16_previous() {
		return attribute16_previous;
	}

	public void setAttribute16_previous(String attribute16_previous) {
		this.attribute16_previous = attribute16_previous;
	}

	public String getAttribute17() {
		return attribute17;
	}

	public void setAttribute17(String attribute17) {
		this.attribute17 = attribute17;
	}

	public String getAttribute17_previous() {
		return attribute17_previous;
	}

	public void setAttribute17_previous(String attribute17_previous) {
		this.attribute17_previous = attribute17_previous;
	}

	/**
	 * Accessors for attribute18 to attribute25 and attribute1 appear in this stretch, out of
	 * numeric order. They follow the same one-field rule as the rest.
	 */
	public String getAttribute18() {
		return attribute18;
	}
	public void setAttribute18(String attribute18) {
		this.attribute18 = attribute18;
	}
	public String getAttribute18_previous() {
		return attribute18_previous;
	}
	public void setAttribute18_previous(String attribute18_previous) {
		this.attribute18_previous = attribute18_previous;
	}
	public String getAttribute19() {
		return attribute19;
	}
	public void setAttribute19(String attribute19) {
		this.attribute19 = attribute19;
	}
	public String getAttribute19_previous() {
		return attribute19_previous;
	}
	public void setAttribute19_previous(String attribute19_previous) {
		this.attribute19_previous = attribute19_previous;
	}
	public String getAttribute1() {
		return attribute1;
	}
	public void setAttribute1(String attribute1) {
		this.attribute1 = attribute1;
	}
	public String getAttribute1_previous() {
		return attribute1_previous;
	}
	public void setAttribute1_previous(String attribute1_previous) {
		this.attribute1_previous = attribute1_previous;
	}
	public String getAttribute20() {
		return attribute20;
	}
	public void setAttribute20(String attribute20) {
		this.attribute20 = attribute20;
	}
	public String getAttribute20_previous() {
		return attribute20_previous;
	}
	public void setAttribute20_previous(String attribute20_previous) {
		this.attribute20_previous = attribute20_previous;
	}
	public String getAttribute21() {
		return attribute21;
	}
	public void setAttribute21(String attribute21) {
		this.attribute21 = attribute21;
	}
	public String getAttribute21_previous() {
		return attribute21_previous;
	}
	public void setAttribute21_previous(String attribute21_previous) {
		this.attribute21_previous = attribute21_previous;
	}
	public String getAttribute22() {
		return attribute22;
	}
	public void setAttribute22(String attribute22) {
		this.attribute22 = attribute22;
	}
	public String getAttribute22_previous() {
		return attribute22_previous;
	}
	public void setAttribute22_previous(String attribute22_previous) {
		this.attribute22_previous = attribute22_previous;
	}
	public String getAttribute23() {
		return attribute23;
	}
	public void setAttribute23(String attribute23) {
		this.attribute23 = attribute23;
	}
	public String getAttribute23_previous() {
		return attribute23_previous;
	}
	public void setAttribute23_previous(String attribute23_previous) {
		this.attribute23_previous = attribute23_previous;
	}
	public String getAttribute24() {
		return attribute24;
	}
	public void setAttribute24(String attribute24) {
		this.attribute24 = attribute24;
	}
	public String getAttribute24_previous() {
		return attribute24_previous;
	}
	public void setAttribute24_previous(String attribute24_previous) {
		this.attribute24_previous = attribute24_previous;
	}
	public String getAttribute25() {
		return attribute25;
	}
	public void setAttribute25(String attribute25) {
		this.attribute25 = attribute25;
	}
	public String getAttribute25_previous() {
		return attribute25_previous;
	}
	public void setAttribute25_previous(String attribute25_previous) {
		this.attribute25_previous = attribute25_previous;
	}
	public String getAttribute2() {
		return attribute2;
	}

	public void setAttribute2(String attribute2) {
		this.attribute2 = attribute2;
	}

	public String getAttribute2_previous() {
		return attribute2_previous;
	}

	public void setAttribute2_previous(String attribute2_previous) {
		this.attribute2_previous = attribute2_previous;
	}

	public String getAttribute3() {
		return attribute3;
	}

	public void setAttribute3(String attribute3) {
		this.attribute3 = attribute3;
	}

	public String getAttribute3_previous() {
		return attribute3_previous;
	}

	public void setAttribute3_previous(String attribute3_previous) {
		this.attribute3_previous = attribute3_previous;
	}

	public String getAttribute4() {
		return attribute4;
	}

	public void setAttribute4(String attribute4) {
		this.attribute4 = attribute4;
	}

	public String getAttribute4_previous() {
		return attribute4_previous;
	}

	public void setAttribute4_previous(String attribute4_previous) {
		this.attribute4_previous = attribute4_previous;
	}

	public String getAttribute5() {
		return attribute5;
	}

	public void setAttribute5(String attribute5) {
		this.attribute5 = attribute5;
	}

	public String getAttribute5_previous() {
		return attribute5_previous;
	}

	public void setAttribute5_previous(String attribute5_previous) {
		this.attribute5_previous = attribute5_previous;
	}

	public String getAttribute6() {
		return attribute6;
	}

	public void setAttribute6(String attribute6) {
		this.attribute6 = attribute6;
	}

	public String getAttribute6_previous() {
		return attribute6_previous;
	}

	public void setAttribute6_previous(String attribute6_previous) {
		this.attribute6_previous = attribute6_previous;
	}

	public String getAttribute7() {
		return attribute7;
	}

	public void setAttribute7(String attribute7) {
		this.attribute7 = attribute7;
	}

	public String getAttribute7_previous() {
		return attribute7_previous;
	}

	public void setAttribute7_previous(String attribute7_previous) {
		this.attribute7_previous = attribute7_previous;
	}

	public String getAttribute8() {
		return attribute8;
	}

	public void setAttribute8(String attribute8) {
		this.attribute8 = attribute8;
	}

	public String getAttribute8_previous() {
		return attribute8_previous;
	}

	public void setAttribute8_previous(String attribute8_previous) {
		this.attribute8_previous = attribute8_previous;
	}

	public String getAttribute9() {
		return attribute9;
	}

	public void setAttribute9(String attribute9) {
		this.attribute9 = attribute9;
	}

	public String getAttribute9_previous() {
		return attribute9_previous;
	}

	public void setAttribute9_previous(String attribute9_previous) {
		this.attribute9_previous = attribute9_previous;
	}

	/**
	 * Non-attribute accessors follow. None of them have a snapshot twin, so copyPreviousAttributes
	 * and clearStandardAttributes never change what they return.
	 */
	public String getComplaintExternalId() {
		return complaintExternalId;
	}

	public void setComplaintExternalId(String complaintExternalId) {
		this.complaintExternalId = complaintExternalId;
	}

	public int getComplaintId() {
		return complaintId;
	}

	public void setComplaintId(int complaintId) {
		this.complaintId = complaintId;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getQuantity_previous() {
		return quantity_previous;
	}

	public void setQuantity_previous(String quantity_previous) {
		this.quantity_previous = quantity_previous;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType_previous() {
		return type_previous;
	}

	public void setType_previous(String type_previous) {
		this.type_previous = type_previous;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnit_previous() {
		return unit_previous;
	}

	public void setUnit_previous(String unit_previous) {
		this.unit_previous = unit_previous;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public boolean isValidationError() {
		return isValidationError;
	}

	/**
	 * The parameter and field share the name isValidationError, while the accessors are named
	 * isValidationError/setValidationError.
	 */
	public void setValidationError(boolean isValidationError) {
		this.isValidationError = isValidationError;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Zero unless set here or copied by the ComplaintLineItem constructor.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
}
