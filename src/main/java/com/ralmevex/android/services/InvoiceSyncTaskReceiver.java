/*
 * Drives invoice sync from a broadcast aimed at this receiver. When CommonUtil.isAppRunning
 * reports the app is not running, it cancels the alarm whose PendingIntent targets this receiver
 * with request code 225560. Otherwise it waits one minute on a Handler, takes
 * WakefulIntentService's static lock and starts InvoiceSyncTracker, as a foreground service on API
 * 26 and later.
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

public class InvoiceSyncTaskReceiver extends BroadcastReceiver {

    private static final String TAG = InvoiceSyncTaskReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e(TAG, "-----" + CommonUtil.isAppRunning(context));
        // cancel only finds the alarm if this PendingIntent matches the scheduling one: the same
        // component and the same request code, 225560.
        if (!(CommonUtil.isAppRunning(context))) {
            Intent intent1 = new Intent(context, InvoiceSyncTaskReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 225560, intent1, 0);
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        } else {
            // Handler() binds to the looper of the thread running onReceive, so the Runnable runs
            // there after 60000 ms, that is one minute.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "InvoiceSyncTaskReceiver's OnReceive Called");
                    Log.d(TAG, "Calling InvoiceSyncTracker Service");
                    // The lock is acquired before the start call; each receiver here keeps that
                    // order.
                    WakefulIntentService.acquireStaticLock(context);
                    final Intent intent = new Intent(context, InvoiceSyncTracker.class);
                    // From API 26 the service is started as a foreground service, so
                    // InvoiceSyncTracker's onCreate must call startForeground, which it does.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(context, intent);
                    } else {
                        context.startService(intent);
                    }
                }
            }, 60000L);
        }
    }

}
