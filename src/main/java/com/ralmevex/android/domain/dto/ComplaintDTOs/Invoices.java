/*
 * Holds a total amount, a currency code and a list of Invoice entries under the JSON keys named in
 * the annotations. The constructor stores its three arguments as given, in a different order from
 * the field declarations.
 */
package com.ralmevex.android.domain.dto.ComplaintDTOs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Invoices implements Serializable{
	@SerializedName("totlaAmmount")
	private Double totlaAmmount = 0.0;
	@SerializedName("invoice")
	private List<Invoice> invoice = new ArrayList<Invoice>();
	@SerializedName("currency")
	private String currency;
	/**
	 * The argument order is total, then currency, then the list, and each value is stored as
	 * passed, null included.
	 */
	public Invoices(Double totlaAmmount, String currency, List<Invoice> invoice) {
		super();
		this.totlaAmmount = totlaAmmount;
		this.currency = currency;
		this.invoice = invoice;
	}
	
	public Double getTotlaAmmount() {
		return totlaAmmount;
	}
	public void setTotlaAmmount(Double totlaAmmount) {
		this.totlaAmmount = totlaAmmount;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public List<Invoice> getInvoice() {
		return invoice;
	}
	public void setInvoice(List<Invoice> invoice) {
		this.invoice = invoice;
	}
}
