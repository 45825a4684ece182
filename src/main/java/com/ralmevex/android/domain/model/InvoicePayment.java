/*
 * Stores one payment against an invoice as an ORMLite row. Because it is Serializable, a whole
 * payment can be handed on wherever a Serializable object is required. It keeps the payment's
 * server id, a parent id, the invoice id and number, the amount, the receipt and reference
 * numbers, the mode, the remarks, and the payment date in two text forms.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Map;

/**
 * A payment made against an invoice.
 */
@DatabaseTable
public class InvoicePayment extends BaseModel implements Serializable {

	@DatabaseField
	private int paymentId;
	@DatabaseField
	private int parentId;
	@DatabaseField
	private int invoiceId;
	@DatabaseField
	private String invoiceNumber;
	/**
	 * A double, so amounts carry binary rounding: 0.1 + 0.2 gives 0.30000000000000004, and totals
	 * shown to the user need rounding.
	 */
	@DatabaseField
	private double amount;
	@DatabaseField
	private String receiptNumber;
	/**
	 * paymentDate and paymentDateFormatted are set separately and neither is derived from the
	 * other here, so setting one leaves the other as it was.
	 */
	@DatabaseField
	private String paymentDate;
	@DatabaseField
	private String paymentDateFormatted;
	@DatabaseField
	private String paymentMode;
	@DatabaseField
	private String refNo;
	@DatabaseField
	private String paymentRemarks;

	public InvoicePayment() {
	}

	/**
	 * Returns null because this model has no key/value form.
	 */
	@Override
	public Map<String, String> toKeyValuePair() {
		return null;
	}

	/**
	 * Boxes the primitive into a Double, so the result is never null; an amount that was never set
	 * reads as 0.0.
	 */
	public Double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setInvoiceId(int invoiceId) {
		this.invoiceId = invoiceId;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(String paymentDate) {
		this.paymentDate = paymentDate;
	}

	public String getPaymentDateFormatted() {
		return paymentDateFormatted;
	}

	public void setPaymentDateFormatted(String paymentDateFormatted) {
		this.paymentDateFormatted = paymentDateFormatted;
	}

	public void setPaymentId(int paymentId) {
		this.paymentId = paymentId;
	}

	public String getPaymentMode() {
		return paymentMode;
	}

	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
	}

	public String getPaymentRemarks() {
		return paymentRemarks;
	}

	public void setPaymentRemarks(String paymentRemarks) {
		this.paymentRemarks = paymentRemarks;
	}

	public void setReceiptNumber(String receiptNumber) {
		this.receiptNumber = receiptNumber;
	}

	public String getRefNo() {
		return refNo;
	}

	public void setRefNo(String refNo) {
		this.refNo = refNo;
	}
}
