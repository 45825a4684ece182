/*
 * Drives message sync from a broadcast aimed at this receiver. If CommonUtil.isAppRunning is
 * false, it cancels the alarm whose PendingIntent targets this receiver with request code 225566.
 * Otherwise, after 50 seconds on a Handler, it takes WakefulIntentService's static lock and starts
 * SyncMessagesTracker, as a foreground service from API 26.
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

public class MessageSyncTaskReceiver extends BroadcastReceiver {

    private static final String TAG = MessageSyncTaskReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e(TAG, "-----" + CommonUtil.isAppRunning(context));
        if (!(CommonUtil.isAppRunning(context))) {
            Intent intent1 = new Intent(context, MessageSyncTaskReceiver.class);
            // The request code must match the one used when scheduling. Each sync receiver has its
            // own code (225560 invoices, 225566 messages, 225599 data), so cancelling one leaves
            // the others scheduled.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 225566, intent1, 0);
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        } else {
            // The Runnable runs on the looper of the thread that called onReceive once the delay
            // passes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "DataSyncTaskReceiver's OnReceive Called");
                    Log.d(TAG, "Calling DataTracker Service");
                    WakefulIntentService.acquireStaticLock(context);
                    final Intent intent = new Intent(context, SyncMessagesTracker.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(context, intent);
                    } else {
                        context.startService(intent);
                    }
                }
            }, 50000);
        }
    }

}
