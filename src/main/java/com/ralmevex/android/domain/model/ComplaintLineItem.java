/*
 * Holds one item of a call as an ORMLite row. It is built empty for the table, from four text
 * values, or by copying a ComplaintLineItemDTO field by field. toKeyValuePair turns it into a flat
 * string map: it takes credentials and the server id from the base model and adds the twenty-five
 * attribute slots by number through getAttribute. An item flagged as deleted still produces a full
 * map, with the flag sent as text.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralmevex.android.domain.dto.ComplaintLineItemDTO;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * An item recorded on a call (a part, a product, an expense line); complaintId is the call's row.
 */
@DatabaseTable
public class ComplaintLineItem extends BaseModel {

	@DatabaseField
	private String externalId;
	/**
	 * Local row id of the call, parsed or copied in by the constructors.
	 */
	@DatabaseField
	private int complaintId;
	@DatabaseField
	private String complaintExternalId;
	@DatabaseField
	private String type;
	/**
	 * Kept as text and sent unchanged, so no numeric check happens here; "2.5" and "two" go out
	 * alike.
	 */
	@DatabaseField
	private String quantity;
	@DatabaseField
	private String unit;
	/**
	 * Slots attribute1 to attribute25. Each non-null slot is sent under its own name, a null slot
	 * adds no key, and an empty string is still sent.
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
	/**
	 * Copied from the DTO and kept in the table but not sent. toKeyValuePair leaves it out, as it
	 * does productName.
	 */
	@DatabaseField
	private Date updatedAt;
	/**
	 * Sent as "true" or "false" under the key deleted.
	 */
	@DatabaseField
	private boolean deleted;
	/**
	 * An int, so an item with no product keeps 0 and is sent as productId "0".
	 */
	@DatabaseField
	private int productId;
	@DatabaseField
	private String productName;

	/**
	 * ORMLite builds objects read from the table through this no-argument constructor.
	 */
	public ComplaintLineItem() {
	}

	/**
	 * Sets only the external id, attribute1, attribute13 and the call row id. Every other field
	 * keeps its default.
	 */
	public ComplaintLineItem(String externalId, String attribute1, String attribute13, String complaintId) {
		this.externalId = externalId;
		this.attribute1 = attribute1;
		this.attribute13 = attribute13;
		// A null or empty complaintId leaves the row id at 0, and "42" becomes 42. Text such as
		// "4a" or " 42" makes Integer.parseInt throw NumberFormatException.
		if (complaintId != null && !complaintId.equals("")) {
			this.complaintId = Integer.parseInt(complaintId);
		}
	}

	/**
	 * The line item as edited in the DTO: its working values and its identity and sync fields.
	 */
	public ComplaintLineItem(ComplaintLineItemDTO dto) {
		// dto must not be null, or this first call on it throws NullPointerException.
		this.type = dto.getType();
		this.quantity = dto.getQuantity();
		this.unit = dto.getUnit();
		this.attribute1 = dto.getAttribute1();
		this.attribute2 = dto.getAttribute2();
		this.attribute3 = dto.getAttribute3();
		this.attribute4 = dto.getAttribute4();
		this.attribute5 = dto.getAttribute5();
		this.attribute6 = dto.getAttribute6();
		this.attribute7 = dto.getAttribute7();
		this.attribute8 = dto.getAttribute8();
		this.attribute9 = dto.getAttribute9();
		this.attribute10 = dto.getAttribute10();
		this.attribute11 = dto.getAttribute11();
		this.attribute12 = dto.getAttribute12();
		this.attribute13 = dto.getAttribute13();
		this.attribute14 = dto.getAttribute14();
		this.attribute15 = dto.getAttribute15();
		this.attribute16 = dto.getAttribute16();
		this.attribute17 = dto.getAttribute17();
		this.attribute18 = dto.getAttribute18();
		this.attribute19 = dto.getAttribute19();
		this.attribute20 = dto.getAttribute20();
		this.attribute21 = dto.getAttribute21();
		this.attribute22 = dto.getAttribute22();
		this.attribute23 = dto.getAttribute23();
		this.attribute24 = dto.getAttribute24();
		this.attribute25 = dto.getAttribute25();
		this.externalId = dto.getExternalId();
		this.complaintId = dto.getComplaintId();
		this.complaintExternalId = dto.getComplaintExternalId();
		this.updatedAt = dto.getUpdatedAt();
		this.deleted = dto.isDeleted();
		this.productId = dto.getProductId();
		this.productName = dto.getProductName();
		// The local id, server id and version are copied too, so the result keeps the DTO's
		// identity rather than taking defaults.
		setId(dto.getId());
		setServerId(dto.getServerId());
		setVersion(dto.getVersion());
		setCreatedDate(dto.getCreatedDate());
		setSyncDateTime(dto.getSyncDateTime());
		setPosting(dto.isPosting());
	}

	/**
	 * The line item upload: the user's credentials, the call it belongs to and its values. id is
	 * the server id, 0 for a new item.
	 */
	@Override
	public Map<String, String> toKeyValuePair() {
		// A HashMap accepts null values, so the fixed keys below appear even when their field is
		// null. Only the attribute loop skips nulls.
		Map<String, String> map = new HashMap<String, String>();
		// Credentials come from the attached user when there is one, otherwise from the user id
		// and password kept on the base model.
		if (getUser() != null) {
			map.put("user.externalId", getUser().getExternalId());
			map.put("user.password", getUser().getPassword());
		} else {
			map.put("user.externalId", getUserId());
			map.put("user.password", getUserPassword());
		}
		map.put("id", String.valueOf(getServerId()));
		map.put("externalId", externalId);
		// The call is identified here by its external id. The local complaintId field is not sent.
		map.put("complaintExternalId", complaintExternalId);
		map.put("type", type);
		map.put("quantity", quantity);
		map.put("unit", unit);
		map.put("productId", String.valueOf(productId));
		map.put("deleted", String.valueOf(deleted));
		// The bound 25 matches the last case of getAttribute. For example, with attribute13 = "5"
		// and the other slots null, only attribute13 -> 5 is added.
		for (int i = 1; i <= 25; i++) {
			String value = getAttribute(i);
			if (value != null) {
				map.put("attribute" + i, value);
			}
		}
		return map;
	}

	/**
	 * Maps a slot number to its field, from 1 for attribute1 up to 25 for attribute25. Any other
	 * number returns null, which the loop treats like an empty slot.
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
		default:
			return null;
		}
	}

	public String getAttribute1() {
		return attribute1;
	}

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

	/**
	 * Setting true does not remove the item from the map. It is still sent in full with deleted =
	 * "true".
	 */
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

	/** The order screen's product id cell (label product_id), as text. */
	public void setProduct_id(String productId) {
		// Integer.parseInt throws NumberFormatException for null, empty or non-digit text, so only
		// whole-number text such as "17" gets through. It sets the same field as setProductId.
		this.productId = Integer.parseInt(productId);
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

	public String getType() {
		return type;
	}

	/**
	 * Sent under type as given. A null type still adds the key, with a null value.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}
}
