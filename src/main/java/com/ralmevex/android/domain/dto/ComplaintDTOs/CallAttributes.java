/*
 * Groups a problem description, a plain list of attributes and an appointment time into one
 * Serializable object. Its only constructor takes all three, and the setters replace them
 * individually.
 */
package com.ralmevex.android.domain.dto.ComplaintDTOs;

import java.io.Serializable;
import java.util.List;

public class CallAttributes implements Serializable {
	private ProblemDescription problemDescription;
	/**
	 * This is a bare List<Attribute>, not the Attributes wrapper, so the named label getters of
	 * Attributes are not available on it.
	 */
	private List<Attribute> attributes;
	private AppointmentTime appointmentTime;
	
	
	public CallAttributes(ProblemDescription problemDescription,
			List<Attribute> attributes, AppointmentTime appointmentTime) {
		this.problemDescription = problemDescription;
		this.attributes = attributes;
		this.appointmentTime = appointmentTime;
	}
	
	public AppointmentTime getAppointmentTime() {
		return appointmentTime;
	}
	public void setAppointmentTime(AppointmentTime appointmentTime) {
		this.appointmentTime = appointmentTime;
	}
	public ProblemDescription getProblemDescription() {
		return problemDescription;
	}
	public void setProblemDescription(ProblemDescription problemDescription) {
		this.problemDescription = problemDescription;
	}
	public List<Attribute> getAttributes() {
		return attributes;
	}
	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}	
}
