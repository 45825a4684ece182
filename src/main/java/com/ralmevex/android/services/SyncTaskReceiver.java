/*
 * Drives the general data sync from a broadcast aimed at this receiver. If CommonUtil.isAppRunning
 * is false, it cancels the alarm whose PendingIntent targets this receiver with request code
 * 225599. Otherwise it posts a 30 s delayed start of SyncDataTracker, which takes
 * WakefulIntentService's static lock first. It also calls CommonUtil.startLocationServiceIfNeeded
 * at once.
 */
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
import com.ralmevex.mobile.ApplicationContext;

public class SyncTaskReceiver extends BroadcastReceiver {

    private static final String TAG = SyncTaskReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e(TAG, "-----" + CommonUtil.isAppRunning(context));
        if (!(CommonUtil.isAppRunning(context))) {
            Intent intent1 = new Intent(context, SyncTaskReceiver.class);
            // Request code 225599 and an intent for this same receiver must match the scheduling
            // PendingIntent, or cancel finds nothing.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 225599, intent1, 0);
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        } else {
            // The Runnable runs on the looper of the thread that called onReceive, 30000 ms (30 s)
            // later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "SyncReceiver's OnReceive Called");
                    Log.d(TAG, "Calling SyncDataTracker Service");
                    WakefulIntentService.acquireStaticLock(context);
                    final Intent intent = new Intent(context, SyncDataTracker.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(context, intent);
                    } else {
                        // Below API 26 the service is started from the context returned by
                        // ApplicationContext.getContext rather than the receiver's context; the
                        // intent still names SyncDataTracker.
                        ApplicationContext.getContext().startService(intent);
                    }
                }
            }, 30000L);
            // This runs immediately, not after the delay, so the location service check happens on
            // every broadcast received while the app runs.
            CommonUtil.startLocationServiceIfNeeded();
        }
    }

}
