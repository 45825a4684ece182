/*
 * Reacts to the repeating alarm that DataSynchronizer registers under request code 225555. The
 * static wake lock is taken before the service is started, so the device can stay awake while the
 * service starts up. On Android O and later the service is launched with startForegroundService,
 * and ActivitySyncDataTracker meets that call's rule by calling startForeground in onCreate.
 */
package com.ralmevex.android.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.ralmevex.android.WakefulIntentService;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Log;

/**
 * Starts the ActivitySyncDataTracker on each alarm while the app is running,
 * otherwise cancels its alarm.
 */
public class ActivitySyncTaskReceiver extends BroadcastReceiver {
	private static final String TAG  = ActivitySyncTaskReceiver.class.getSimpleName();
	/**
	 * Set once, when the class is loaded, to the wall-clock time in milliseconds.
	 */
	public static long startTime = System.currentTimeMillis();
	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.e(TAG,"-----"+CommonUtil.isAppRunning(context));
		Log.d(TAG, "ActivitySyncTaskReceiver's OnReceive Called");
		Log.d(TAG, "Calling ActivitySyncDataTracker Service");

		if(CommonUtil.isAppRunning(context) == false){
			// Same target class and request code as the scheduled alarm, so the PendingIntent
			// matches it and cancel removes that alarm.
			Intent intents = new Intent(context, ActivitySyncTaskReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(context, 225555, intents,0);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(sender);
		}else {
				WakefulIntentService.acquireStaticLock(context);

				Intent incomingIntent = new Intent(context, ActivitySyncDataTracker.class);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					ContextCompat.startForegroundService(context, incomingIntent);
				} else {
					context.startService(incomingIntent);
				}

		}
		}


}
