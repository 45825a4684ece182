/*
 * Keeps a customer's asset as an ORMLite row whose fields Gson can also read and write, since each
 * field carries @Expose for a Gson built to honour that annotation. Apart from the two name
 * setters, the fields can only be filled by reflection, as ORMLite and Gson do it, and are read
 * back through the getters.
 */
package com.ralmevex.android.domain.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Map;

/**
 * An asset a customer owns, as the customer download lists it; customer_fk is the customer's row.
 */
@DatabaseTable
public class ComplaintAsset extends BaseModel {

	@DatabaseField
	@Expose
	private String externalId;
	@DatabaseField
	@Expose
	private String attribute1;
	@DatabaseField
	@Expose
	private String attribute2;
	@DatabaseField
	@Expose
	private String attribute3;
	@DatabaseField
	@Expose
	private String attribute4;
	@DatabaseField
	@Expose
	private String attribute5;
	@DatabaseField
	@Expose
	private String attribute6;
	@DatabaseField
	@Expose
	private String attribute7;
	@DatabaseField
	@Expose
	private String attribute8;
	@DatabaseField
	@Expose
	private String attribute9;
	@DatabaseField
	@Expose
	private String attribute10;
	@DatabaseField
	@Expose
	private String attribute11;
	@DatabaseField
	@Expose
	private String attribute12;
	/**
	 * Unlike attribute1 to attribute12, these three slots are dates, so Gson reads them with
	 * whatever date format its builder is set to use.
	 */
	@DatabaseField
	@Expose
	private Date attribute13;
	@DatabaseField
	@Expose
	private Date attribute14;
	@DatabaseField
	@Expose
	private Date attribute15;
	/**
	 * Boxed types, so a value missing from the download or the row stays null rather than 0.
	 * Unboxing such a value into an int or double throws NullPointerException.
	 */
	@DatabaseField
	@Expose
	private Integer quantity;
	@DatabaseField
	@Expose
	private Double price;
	@DatabaseField
	@Expose
	private Double totalprice;
	@DatabaseField
	@Expose
	private Integer minStock;
	@DatabaseField
	@Expose
	private Integer stockPosition;
	@DatabaseField
	@Expose
	private Integer returnStockQuantity;
	@DatabaseField
	@Expose
	private Integer rejectedStockQuantity;
	/**
	 * Primitive ints, so a missing value reads as 0 and cannot be told apart from a stored 0.
	 */
	@DatabaseField
	@Expose
	private int customer_fk;
	@DatabaseField
	@Expose
	private int product_fk;
	@DatabaseField
	@Expose
	private String productName;
	@DatabaseField
	@Expose
	private String customerName;
	@DatabaseField
	@Expose
	private String categoryName;

	/**
	 * Returns null because this model has no key/value form.
	 */
	@Override
	public Map<String, String> toKeyValuePair() {
		return null;
	}

	public String getAttribute1() {
		return attribute1;
	}

	public String getAttribute2() {
		return attribute2;
	}

	public String getAttribute3() {
		return attribute3;
	}

	public String getAttribute4() {
		return attribute4;
	}

	public String getAttribute5() {
		return attribute5;
	}

	public String getAttribute6() {
		return attribute6;
	}

	public String getAttribute7() {
		return attribute7;
	}

	public String getAttribute8() {
		return attribute8;
	}

	public String getAttribute9() {
		return attribute9;
	}

	public String getAttribute10() {
		return attribute10;
	}

	public String getAttribute11() {
		return attribute11;
	}

	public String getAttribute12() {
		return attribute12;
	}

	public Date getAttribute13() {
		return attribute13;
	}

	public Date getAttribute14() {
		return attribute14;
	}

	public Date getAttribute15() {
		return attribute15;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getCustomer_fk() {
		return customer_fk;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getExternalId() {
		return externalId;
	}

	public String getProductName() {
		return productName;
	}
}
