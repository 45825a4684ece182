/*
 * Schedules and cancels one AlarmManager alarm per event reminder, each delivering a broadcast to
 * EventReminderReceiver. resetAlarms and deleteAllAlarms go through the reminders returned by the
 * repository's getRemindersFromDate and apply setEventAlert or removeEventAlert to each one. Both
 * single-reminder methods build their PendingIntent with the reminder id as the request code,
 * which lets a later cancel find the alarm that was set.
 */
package com.ralmevex.android.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralmevex.android.domain.model.EventReminder;
import com.ralmevex.android.domain.repository.EventReminderRepository;
import com.ralmevex.android.services.EventReminderReceiver;
import com.ralmevex.mobile.ApplicationContext;

import java.util.Date;
import java.util.List;

public class EventReminderUtil {
	
	private static final String TAG = EventReminderUtil.class.getSimpleName();
	private static EventReminderRepository reminderRepository = EventReminderRepository.getInstance();
	private static long callAlertTime;
	private static Context _context = ApplicationContext.getContext();
	
	public static void resetAlarms(){
		List<EventReminder> reminders = reminderRepository.getRemindersFromDate();
		if(reminders != null && reminders.size()>0){
			for(EventReminder reminder:reminders){
				setEventAlert(reminder);
			}
		}
	}
	
	public static void deleteAllAlarms(){
		List<EventReminder> reminders = reminderRepository.getRemindersFromDate();
		if(reminders != null && reminders.size()>0){
			for(EventReminder reminder:reminders){
				removeEventAlert(reminder);
			}
		}
	}
	
	public static void setEventAlert(EventReminder eventReminder){
		Intent intent = new Intent(_context, EventReminderReceiver.class);
		intent.putExtra("com.fieldez.android.callExtIdForAlert", eventReminder.getComplaintExternalId());
		intent.putExtra("com.fieldez.mobile.eventIdForAlert", eventReminder.getId());
		intent.putExtra("com.fieldez.mobile.callStartTimeForAlert", eventReminder.getScheduleTime().getTime());
		intent.putExtra("com.fieldez.mobile.customerNameForAlert", eventReminder.getCustomerName());
		
		// Alert time is the scheduled start minus the reminder lead time in milliseconds: a 10:00
		// start with 15 reminder minutes fires at 9:45. The L suffix makes the final product a
		// long.
		callAlertTime = eventReminder.getScheduleTime().getTime() - eventReminder.getReminderMinutes()*60*1000L;
		// An alert whose time has already passed, or that comes out at zero or below, is skipped
		// without logging.
		if(callAlertTime > 0 && callAlertTime >= System.currentTimeMillis()){
			// With FLAG_UPDATE_CURRENT, setting the same reminder again replaces the extras of the
			// existing PendingIntent instead of adding a second alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, eventReminder.getId(),
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) _context
						.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, callAlertTime, pendingIntent);
			Log.d(TAG, "Appointment Reminder Set AT "+new Date(callAlertTime)+" Event Id :"+eventReminder.getId());
		}
	}
	
	public static void removeEventAlert(EventReminder eventReminder){
		Intent intent = new Intent(_context, EventReminderReceiver.class);
		// No extras are needed here because PendingIntent matching ignores them; the same receiver
		// class and request code identify the alarm to cancel.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, eventReminder.getId(),
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) _context
					.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		Log.d(TAG, "Removing Alarm for eventId "+eventReminder.getId());
	}

}
