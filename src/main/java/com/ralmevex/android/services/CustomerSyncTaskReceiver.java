package com.ralmevex.android.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import com.ralmevex.android.WakefulIntentService;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Log;

/**
 * Starts the CustomerSyncDataTracker 40 seconds after each alarm while the app is running,
 * otherwise cancels its alarm.
 */
public class CustomerSyncTaskReceiver extends BroadcastReceiver {
	private static final String TAG  = SyncTaskReceiver.class.getSimpleName();
	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.e(TAG,"-----"+CommonUtil.isAppRunning(context));
		// Request code 225555 is also used by ActivitySyncTaskReceiver. The intents name different
		// receiver classes, so they are distinct PendingIntents and this cancels only the customer
		// alarm.
		if(CommonUtil.isAppRunning(context) == false){
			Intent intents = new Intent(context, CustomerSyncTaskReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(context, 225555, intents,0);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(sender);
		}else {
			// The Handler binds to the main looper, which onReceive runs on. The lock is taken
			// now, so the device stays awake until the service starts 40000 ms (40 s) after the
			// alarm; the service releases it when its work is done.
			WakefulIntentService.acquireStaticLock(context);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					Log.d(TAG, "CustomerSyncTaskReceiver's OnReceive Called");
					Log.d(TAG, "Calling CustomerSyncDataTracker Service");
					Intent incomingIntent = new Intent(context, CustomerSyncDataTracker.class);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						ContextCompat.startForegroundService(context, incomingIntent);
					} else {
						context.startService(incomingIntent);
					}
				}
			}, 40000);
		}
	}
}
