/*
 * Turns an event reminder broadcast into an appointment notification. onReceive copies four extras
 * into fields and looks the call up by external id in ComplaintRepository. It sends a notification
 * through NotificationUtil only when that lookup returns a complaint.
 */
package com.ralmevex.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.Notification;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintScheduleRepository;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.NotificationType;
import com.ralmevex.android.util.NotificationUtil;

import java.util.Date;

/***
 * Shows an appointment notification when an event reminder alarm fires.
 *
 */
public class EventReminderReceiver extends BroadcastReceiver{
	private static final String TAG = EventReminderReceiver.class.getSimpleName();
	private static ComplaintScheduleRepository scheduleRepo = ComplaintScheduleRepository.getInstance();
	private static ComplaintRepository complaintRepo = ComplaintRepository.getInstance();
	/**
	 * Overwritten on each onReceive from the intent extras.
	 */
	private String complaintExternalId;
	private int eventId;
	private long scheduleDate;
	private String customerName;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "EventReminderReceiver On Receive");
		
		// The broadcast must carry extras: getExtras returns null otherwise, and the first
		// getString call would then throw NullPointerException.
		Bundle extras = intent.getExtras();

		Log.d(TAG, "After getting intent extras");
		
		complaintExternalId = extras.getString("com.fieldez.android.callExtIdForAlert");
		// Missing int and long extras read as 0, so an absent start time yields a Date at the
		// epoch.
		eventId = extras.getInt("com.fieldez.mobile.eventIdForAlert");
		scheduleDate = extras.getLong("com.fieldez.mobile.callStartTimeForAlert");
		customerName = extras.getString("com.fieldez.mobile.customerNameForAlert");
		
		Date scheduleDt = new Date(scheduleDate);
	
		Complaint complaint = null;
		// A failed lookup is printed and leaves complaint null, so no notification is sent.
		try{
			complaint = complaintRepo.getByExternalId(complaintExternalId);	
		} catch(Exception ex){
			 ThrowableExtension.printStackTrace(ex);
		}
		if(complaint != null){
			// scheduleDt is passed for both date arguments, with the call's row id as its id and eventId as the notification id.
			Notification notif = new Notification(complaint.getId(), complaint.getExternalId(), NotificationType.APPOINTMENT, scheduleDt, scheduleDt, customerName, eventId);
			NotificationUtil.sendNotification(notif);
		}
	}
}
