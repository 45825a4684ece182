/*
 * Plain in-memory holder for the data needed to raise a notification; no annotations store or
 * serialise it. Each constructor fills a different subset of fields. The message forms take an
 * optional user id or a class name to open. The scheduled forms carry an external id, schedule and
 * appointment dates, a customer name, and optionally an event type and a reminder message. Fields
 * a constructor does not take stay at 0 or null, so code reading the object has to know which form
 * built it.
 */
package com.ralmevex.android.domain.model;

import com.ralmevex.android.util.EventType;
import com.ralmevex.android.util.NotificationType;

import java.util.Date;

public class Notification {

	/**
	 * Distinct from id: every non-default constructor takes notificationId along with the type,
	 * while only the scheduled forms set id.
	 */
	private int notificationId;
	private NotificationType notificationType;
	private String msg;
	private int userId;
	private String classToOpen;
	private int id;
	private String externalId;
	private Date scheduleDate,appointmentTime;
	private String customerName,remainderMsg;
	private EventType eventType;
	public Notification() {
		super();
	}
	/**
	 * Leaves classToOpen and all scheduled fields null.
	 */
	public Notification(int notificationId,
			NotificationType notificationType, String msg, int userId) {
		super();
		this.notificationId = notificationId;
		this.notificationType = notificationType;
		this.msg = msg;
		this.userId = userId;
	}
	public Notification(int notificationId,
			NotificationType notificationType, String msg) {
		super();
		this.notificationId = notificationId;
		this.notificationType = notificationType;
		this.msg = msg;
	}
	/**
	 * eventType and remainderMsg stay null with this form; no scheduled form sets msg or userId.
	 */
	public Notification(int id,String externalId,
			NotificationType notificationType,Date scheduleDate,Date appointmentTime,
			String customerName,int notificationId) {
		super();
		this.id=id;
		this.externalId=externalId;
		this.notificationType = notificationType;
		this.scheduleDate=scheduleDate;
		this.appointmentTime=appointmentTime;
		this.customerName=customerName;
		this.notificationId = notificationId;
	}

	public Notification(int id,String externalId,
						NotificationType notificationType,Date scheduleDate,Date appointmentTime,
						String customerName,int notificationId,EventType eventType) {
		super();
		this.id=id;
		this.externalId=externalId;
		this.notificationType = notificationType;
		this.scheduleDate=scheduleDate;
		this.appointmentTime=appointmentTime;
		this.customerName=customerName;
		this.notificationId = notificationId;
		this.eventType = eventType;
	}

	public Notification(int id,String externalId,
						NotificationType notificationType,Date scheduleDate,Date appointmentTime,
						String customerName,String remainderMsg,int notificationId,EventType eventType) {
		super();
		this.id=id;
		this.externalId=externalId;
		this.notificationType = notificationType;
		this.scheduleDate=scheduleDate;
		this.appointmentTime=appointmentTime;
		this.customerName=customerName;
		this.remainderMsg = remainderMsg;
		this.notificationId = notificationId;
		this.eventType = eventType;
	}

	/**
	 * The only constructor that sets classToOpen; userId stays 0.
	 */
	public Notification(int notificationId,
						NotificationType notificationType, String msg,String classToOpen) {
		this.notificationId = notificationId;
		this.notificationType = notificationType;
		this.msg = msg;
		this.classToOpen = classToOpen;
	}

	public String getExternalId() {
		return externalId;
	}
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getRemainderMsg() {
		return remainderMsg;
	}
	public void setRemainderMsg(String remainderMsg) {
		this.remainderMsg = remainderMsg;
	}
	public Date getAppointmentTime() {
		return appointmentTime;
	}
	public void setAppointmentTime(Date appointmentTime) {
		this.appointmentTime = appointmentTime;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public NotificationType getNotificationType() {
		return notificationType;
	}
	public void setNotificationType(NotificationType notificationType) {
		this.notificationType = notificationType;
	}
	public Date getScheduleDate() {
		return scheduleDate;
	}
	public void setScheduleDate(Date scheduleDate) {
		this.scheduleDate = scheduleDate;
	}
	public int getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getClassToOpen() {
		return classToOpen;
	}

	public void setClassToOpen(String classToOpen) {
		this.classToOpen = classToOpen;
	}

	public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
