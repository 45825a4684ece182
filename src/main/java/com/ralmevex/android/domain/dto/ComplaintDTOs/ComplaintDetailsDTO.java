package com.ralmevex.android.domain.dto.ComplaintDTOs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A call's details as the server shows them.
 */
public class ComplaintDetailsDTO implements Serializable {

	@SerializedName("ticket")
	private Ticket ticket;

	public Ticket getTicket() {
		return ticket;
	}
}
