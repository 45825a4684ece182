package com.ralmevex.android.InvoiceAPI;

/**
 * The id, version and customer of one invoice on the server.
 */
public class InvoiceDTO {

	private int id;
	private int version;
	private int customerId;

	public int getCustomerId() {
		return customerId;
	}

	public int getId() {
		return id;
	}

	public int getVersion() {
		return version;
	}
}
