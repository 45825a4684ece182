/*
 * Sets up the periodic background work for the logged-in user when the service is created, and
 * stops itself when no user is found. It registers repeating AlarmManager broadcasts to the data,
 * message, logoff, sync-calls, activity and customer receivers, and also to the invoice receiver
 * when the user has the "show.invoice" permission. It schedules LocationSyncJob when geofencing is
 * on and starts a Timer that checks the location service every five minutes. The activity,
 * customer and data receivers cancel their own alarm with the request code used here when the app
 * is not running. onDestroy cancels only the Timer.
 */
package com.ralmevex.android.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.ralmevex.android.Jobs.LocationSyncJob;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DataSynchronizer extends Service {	
	private SessionManager session;
	private UserService userService;
	  private static final String TAG = "VIVZ";
	private static ComplaintService complaintService;
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	/**
	 * Its contents are written to the log file on each Timer tick.
	 */
	List<String> str=new ArrayList<String>();
	/**
	 * Only created when a user is logged in, so onDestroy checks it for null.
	 */
	private Timer timer;

	@Override
	public void onCreate() {
		complaintService = ComplaintServiceImpl.getInstance();
		super.onCreate();
		session=new SessionManager(DataSynchronizer.this);
		// Stops the service when stored session details exist but lack an "Id" key; null details
		// skip this check.
		if(session.getUserDetails()!=null && !session.getUserDetails().containsKey("Id")){
			stopSelf();
		}
		userService = UserServiceImpl.getInstance();
		User loggedInUser = userService.getLoggedInUser();
		
		Log.d(TAG, "Data Sync Service being created");
		
	    Log.d(TAG, "Setting up Alarm Manager For Location Sync.");
		Log.e("Service-running","---Data--");
		if(loggedInUser !=null) {
			if (loggedInUser.getEnableGeoFencing() !=null && loggedInUser.getEnableGeoFencing()) {
				Log.d("LocationSyncJob-1", "User is logged in so continuing Location sync job sync ....");
				LocationSyncJob.schedulePeriodic();
			}
			// The switchPushNotifications resource flag decides whether the data sync alarm is
			// registered at all.
			if (ApplicationContext.getContext().getResources().getBoolean(R.bool.switchPushNotifications)) {
				Intent intent = new Intent(getApplicationContext(), DataSyncTaskReceiver.class);
				PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 225577, intent, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// Repeat every callSyncTime minutes, 15 when not set
				int dataSyncInterval = Integer.parseInt(loggedInUser
						.getCallSyncTime());
				// A value of 0 or less falls back to 15 minutes. For example, "10" gives 10 * 60 *
				// 1000 = 600000 ms between alarms, and a non-numeric or null value makes parseInt
				// throw NumberFormatException.
				dataSyncInterval = (dataSyncInterval <= 0 ? 15
						: dataSyncInterval);
				Log.d(TAG, "DATA SYNCHRONIZER  :  BEFORE SET REPEATING");
				// The trigger time 5 * 60 * 1000 is an RTC time 300000 ms after the epoch, which
				// is already past, so the first alarm is delivered at once and then repeats at the
				// interval.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						5*60 * 1000, dataSyncInterval * 60 * 1000L, sender);
				Log.d(TAG, "DATA SYNCHRONIZER  :  AFTER SET REPEATING");
			} else {
				Log.e("API-Call", "---1---");
			}

			// Unlike the data sync alarm, the message alarm is registered whatever the push
			// notification flag says.
			Intent intent = new Intent(getApplicationContext(), MessageSyncTaskReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 225566, intent, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// Repeat every callSyncTime minutes, 15 when not set
			int dataSyncInterval = Integer.parseInt(loggedInUser.getCallSyncTime());
			dataSyncInterval = (dataSyncInterval <= 0 ? 15
					: dataSyncInterval);
			Log.d(TAG, "DATA SYNCHRONIZER  :  BEFORE SET REPEATING");
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					5 * 60 * 1000, dataSyncInterval * 60 * 1000L, sender);
			Log.d(TAG, "DATA SYNCHRONIZER  :  AFTER SET REPEATING");

			// Log off Auto Logoff
			Intent intentLogoff = new Intent(getApplicationContext(), UserLogoffTaskReceiver.class);
			intentLogoff.setAction("com.fieldez.mobile.ACTION_LOGOUT_MESSAGE");
			PendingIntent senderLogOff = PendingIntent.getBroadcast(getApplicationContext(), 225588, intentLogoff, 0);
			AlarmManager alarmManagerLogOff = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// Login timeout is given in hours
			int logoffInterval = Integer.parseInt(loggedInUser
					.getLoginTimeOut());
			// Converts hours to minutes: a timeout of "8" becomes 480, so the first logoff alarm
			// fires 480 * 60 * 1000 = 28800000 ms from now on the elapsed-time clock and then
			// every 28800000 ms.
			logoffInterval = (logoffInterval * 60);
			alarmManagerLogOff.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + logoffInterval * 60 * 1000L,
					logoffInterval * 60 * 1000L, senderLogOff);


			//SYNC CALLS TRACKER

			Intent syncCallsTrackerIntent = new Intent(getApplicationContext(), SyncTaskReceiver.class);
			PendingIntent syncCallsTrackerSender = PendingIntent.getBroadcast(getApplicationContext(), 225599, syncCallsTrackerIntent, 0);
			AlarmManager syncCallsTrackerAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			int syncWorkflowInterval = Integer.parseInt(loggedInUser.getCallSyncTime());
			// The sync-calls, activity, customer and invoice alarms fall back to 5 minutes, not
			// 15, when the value is 0 or less.
			syncWorkflowInterval = (syncWorkflowInterval <= 0 ? 5 : syncWorkflowInterval);

			syncCallsTrackerAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					5*60 * 1000, syncWorkflowInterval * 60 * 1000L, syncCallsTrackerSender);

			//SYNC Activity TASK RECEIVER

			Intent activityTrackerIntent = new Intent(getApplicationContext(), ActivitySyncTaskReceiver.class);
			PendingIntent activityTrackerSender = PendingIntent.getBroadcast(getApplicationContext(), 225555, activityTrackerIntent, 0);
			AlarmManager activityTrackerAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			int syncActivityInterval = Integer.parseInt(loggedInUser.getCallSyncTime());
			syncActivityInterval = (syncActivityInterval <= 0 ? 5 : syncActivityInterval);

			activityTrackerAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					5*60 * 1000, syncActivityInterval * 60 * 1000L, activityTrackerSender);

			//SYNC CUSTOMER TASK RECEIVER

			Intent customerTrackerIntent = new Intent(getApplicationContext(), CustomerSyncTaskReceiver.class);
			// Shares request code 225555 with the activity alarm, but the target classes differ,
			// so the two PendingIntents stay separate and neither replaces the other.
			PendingIntent customerTrackerSender = PendingIntent.getBroadcast(getApplicationContext(), 225555, customerTrackerIntent, 0);
			AlarmManager customerTrackerAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			int syncCustomerInterval = Integer.parseInt(loggedInUser.getCallSyncTime());
			syncCustomerInterval = (syncCustomerInterval <= 0 ? 5 : syncCustomerInterval);

			customerTrackerAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					5*60 * 1000, syncCustomerInterval * 60 * 1000L, customerTrackerSender);


			// Invoice sync is scheduled only for users holding the "show.invoice" permission.
			if (userService.getLoggedInUser() != null) {
				if (userService.getLoggedInUser().hasPermission("show.invoice")) {
					Intent invoiceTrackerIntent = new Intent(getApplicationContext(), InvoiceSyncTaskReceiver.class);
					PendingIntent invoiceTrackerSender = PendingIntent.getBroadcast(getApplicationContext(), 225560, invoiceTrackerIntent, 0);
					AlarmManager invoiceTrackerAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					int syncCallInterval = Integer
							.parseInt(loggedInUser.getCallSyncTime());
					syncCallInterval = (syncCallInterval <= 0 ? 5 : syncCallInterval);
					invoiceTrackerAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
							5*60 * 1000, syncCallInterval * 60 * 1000L, invoiceTrackerSender);
				}
			}

	//Offline Location Tracking -----------------------------------------------------------------|



			final Handler handler = new Handler();
			timer = new Timer();
			TimerTask doAsynchronousTask = new TimerTask() {
				@Override
				public void run() {
					// The TimerTask runs on the Timer's own thread; posting through the Handler
					// created in onCreate moves the work onto the main thread.
					handler.post(new Runnable() {
						public void run() {
							try {
								CommonUtil.startLocationServiceIfNeeded();

								//Log offline locations
								CommonUtil.writeLogToFile("OFFLINE LOC = "+str);
							} catch (Exception e) {
							}
						}
					});
				}
			};
			// A delay of 0 runs the first check at once, then every 300000 ms.
			timer.schedule(doAsynchronousTask, 0, 5 * 60 * 1000); // every 5 minutes
		} else {
			Log.e("Service-running","---Data False--");
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	
}
