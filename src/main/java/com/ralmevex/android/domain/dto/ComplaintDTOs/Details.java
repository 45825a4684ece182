/*
 * Aggregates the full detail of one record: schedule, invoices, quote, attributes, customer,
 * activities, line items, engineers, work location and appointment time. Gson fills each nested
 * object from the JSON key in its annotation. Java serialization walks every non-null nested
 * object, so each of those types must also implement Serializable, as Invoices and Attributes do.
 */
package com.ralmevex.android.domain.dto.ComplaintDTOs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Details implements Serializable {
	@SerializedName("schedule")
	private Schedule schedule;
	@SerializedName("invoices")
	private Invoices invoices;
	@SerializedName("quote")
	private Quote quote;
	/**
	 * Uses the Attributes wrapper, so callers can reach values through its label getters such as
	 * getWorkLocation.
	 */
	@SerializedName("attributes")
	private Attributes attributes;
	@SerializedName("customer")
	private Customer customer;
	@SerializedName("activities")
	private Activities activities;
	@SerializedName("lineItems")
	private LineItems lineItems;
	/**
	 * The JSON key "engineers" is read into a Users object, and getEngineers/setEngineers keep
	 * that name.
	 */
	@SerializedName("engineers")
	private Users engineers;
	@SerializedName("workLocation")
	private WorkLocation workLocation;
	/**
	 * Here appointmentTime is an AppointmentTime object, whereas Header keeps the same key as a
	 * plain String. The two are not interchangeable.
	 */
	@SerializedName("appointmentTime")
	private AppointmentTime appointmentTime;
	
	
	/**
	 * Stores all ten arguments as given, nulls included, in the same order as the field
	 * declarations.
	 */
	public Details(Schedule schedule, Invoices invoices, Quote quote,
			Attributes attributes, Customer customer, Activities activities,
			LineItems lineItems, Users engineers, WorkLocation workLocation,
			AppointmentTime appointmentTime) {
		super();
		this.schedule = schedule;
		this.invoices = invoices;
		this.quote = quote;
		this.attributes = attributes;
		this.customer = customer;
		this.activities = activities;
		this.lineItems = lineItems;
		this.engineers = engineers;
		this.workLocation = workLocation;
		this.appointmentTime = appointmentTime;
	}
	public Schedule getSchedule() {
		return schedule;
	}
	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}
	public Invoices getInvoices() {
		return invoices;
	}
	public void setInvoices(Invoices invoices) {
		this.invoices = invoices;
	}
	public Quote getQuote() {
		return quote;
	}
	public void setQuote(Quote quote) {
		this.quote = quote;
	}
	public Attributes getAttributes() {
		return attributes;
	}
	public void setAttributes(Attributes attributes) {
		this.attributes = attributes;
	}
	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public Activities getActivities() {
		return activities;
	}
	public void setActivities(Activities activities) {
		this.activities = activities;
	}
	public LineItems getLineItems() {
		return lineItems;
	}
	public void setLineItems(LineItems lineItems) {
		this.lineItems = lineItems;
	}
	public Users getEngineers() {
		return engineers;
	}
	public void setEngineers(Users engineers) {
		this.engineers = engineers;
	}
	
	public WorkLocation getWorkLocation() {
		return workLocation;
	}
	public void setWorkLocation(WorkLocation workLocation) {
		this.workLocation = workLocation;
	}
	public AppointmentTime getAppointmentTime() {
		return appointmentTime;
	}
	public void setAppointmentTime(AppointmentTime appointmentTime) {
		this.appointmentTime = appointmentTime;
	}
	
	
	
}
