/*
 * Starts SyncLocationTracker as soon as the broadcast arrives, taking WakefulIntentService's
 * static lock first. Unlike the invoice, message and data receivers, it neither checks whether the
 * app is running nor delays the start.
 */
package com.ralmevex.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralmevex.android.WakefulIntentService;
import com.ralmevex.android.util.Log;

public class LocationSyncTaskReceiver extends BroadcastReceiver {

    private static final String TAG = LocationSyncTaskReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "LocationSyncTaskReceiver's OnReceive Called");
        Log.d(TAG, "Calling LocationTracker Service");
        WakefulIntentService.acquireStaticLock(context);
        final Intent intentLocationTracker = new Intent(context, SyncLocationTracker.class);
        // On API 26+ startForegroundService is used, so SyncLocationTracker's onCreate must call
        // startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intentLocationTracker);
        } else {
            context.startService(intentLocationTracker);
        }
    }
}
