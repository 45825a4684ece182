/*
 * Handles the alarm that DataSynchronizer registers with request code 225577 when push
 * notifications are switched on. If the app is not running, it rebuilds a matching PendingIntent
 * and cancels that alarm. Otherwise it takes the static wake lock and starts SyncCallsTracker:
 * through startForegroundService on Android O and later, and through the application context below
 * O.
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
import com.ralmevex.mobile.ApplicationContext;

/**
 * Starts the SyncCallsTracker on each alarm while the app is running,
 * otherwise cancels its alarm.
 */
public class DataSyncTaskReceiver extends BroadcastReceiver {
	private static final String TAG = DataSyncTaskReceiver.class.getSimpleName();
	/**
	 * Only assigned in the cancel branch and used right away.
	 */
	PendingIntent dpi;
	@Override
	public void onReceive(Context context, Intent intent) {		
		Log.d(TAG, "DataSyncTaskReceiver's OnReceive Called");
		Log.d(TAG, "Calling DataTracker Service");
		Log.e(TAG,"-----"+CommonUtil.isAppRunning(context));
		if(CommonUtil.isAppRunning(context) == false){
			dpi = PendingIntent.getBroadcast(context, 225577, new Intent(context,DataSyncTaskReceiver.class), 0);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(dpi);
		}else {
			WakefulIntentService.acquireStaticLock(context);
			Intent incomingIntent = new Intent(context, SyncCallsTracker.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				ContextCompat.startForegroundService(context, incomingIntent);
			} else {
				ApplicationContext.getContext().startService(incomingIntent);
			}
		}
	}
}
