/*
 * Copies one ComplaintLineItem into a flat object, field for field and with no conversion, so the
 * values go up exactly as the local item holds them. The constructor does all the copying; getId
 * and getExternalId read back the server id and the external id that pair an entry with its local
 * item.
 */
package com.ralmevex.android.domain.dto;

import com.ralmevex.android.domain.model.ComplaintLineItem;

/**
 * A line item in the bulk upload, and the server's answer for it.
 */
public class ComplaintLineItemRequestDTO {

	/**
	 * Filled from getServerId, not from the local row id.
	 */
	private int id;
	private String externalId;
	private String type;
	/**
	 * Quantity stays text, as the item holds it, so no number parsing can fail here.
	 */
	private String quantity;
	private String unit;
	private int productId;
	/**
	 * The item's deleted flag rides along, so a removal goes up in the same upload as changes.
	 */
	private boolean deleted;
	/**
	 * Twenty-five attribute slots, copied by number: attributeN takes getAttributeN.
	 */
	private String attribute1;
	private String attribute2;
	private String attribute3;
	private String attribute4;
	private String attribute5;
	private String attribute6;
	private String attribute7;
	private String attribute8;
	private String attribute9;
	private String attribute10;
	private String attribute11;
	private String attribute12;
	private String attribute13;
	private String attribute14;
	private String attribute15;
	private String attribute16;
	private String attribute17;
	private String attribute18;
	private String attribute19;
	private String attribute20;
	private String attribute21;
	private String attribute22;
	private String attribute23;
	private String attribute24;
	private String attribute25;

	/**
	 * The values of a line item the way the bulk upload sends them; id is the server id.
	 */
	public ComplaintLineItemRequestDTO(ComplaintLineItem item) {
		// A null item throws NullPointerException right here, before any field is set.
		id = item.getServerId();
		externalId = item.getExternalId();
		type = item.getType();
		quantity = item.getQuantity();
		unit = item.getUnit();
		// Unlike quantity, the product id is an int, copied as is.
		productId = item.getProductId();
		deleted = item.isDeleted();
		attribute1 = item.getAttribute1();
		attribute2 = item.getAttribute2();
		attribute3 = item.getAttribute3();
		attribute4 = item.getAttribute4();
		attribute5 = item.getAttribute5();
		attribute6 = item.getAttribute6();
		attribute7 = item.getAttribute7();
		attribute8 = item.getAttribute8();
		attribute9 = item.getAttribute9();
		attribute10 = item.getAttribute10();
		attribute11 = item.getAttribute11();
		attribute12 = item.getAttribute12();
		attribute13 = item.getAttribute13();
		attribute14 = item.getAttribute14();
		attribute15 = item.getAttribute15();
		attribute16 = item.getAttribute16();
		attribute17 = item.getAttribute17();
		attribute18 = item.getAttribute18();
		attribute19 = item.getAttribute19();
		attribute20 = item.getAttribute20();
		attribute21 = item.getAttribute21();
		attribute22 = item.getAttribute22();
		attribute23 = item.getAttribute23();
		attribute24 = item.getAttribute24();
		attribute25 = item.getAttribute25();
	}

	public String getExternalId() {
		return externalId;
	}

	public int getId() {
		return id;
	}
}
