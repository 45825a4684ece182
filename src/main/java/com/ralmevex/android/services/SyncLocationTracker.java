/*
 * Syncs location data for the logged-in user as a wakeful intent service, through
 * DataSyncService.syncLocation, and then stops. LocationSyncTaskReceiver starts it right away on
 * each broadcast, without checking whether the app is running. onCreate promotes the service to
 * the foreground with notification id 1 on every API level. From API 26 that notification sits on
 * the shared "my_service" channel under the name "Activity Background Service".
 */
package com.ralmevex.android.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ralmevex.android.WakefulIntentService;
import com.ralmevex.android.domain.service.DataSyncService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.DataSyncServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

public class SyncLocationTracker extends WakefulIntentService {

    private static final String TAG = SyncLocationTracker.class.getSimpleName();

    private UserService userService;

    private DataSyncService syncService;

    public SyncLocationTracker() {
        super("SyncLocationTracker");
    }

    @Override
    public void doWakefulWork(Intent intent) {
        // The user service is looked up fresh on each run; the sync service is fetched only when a
        // user is logged in.
        userService = UserServiceImpl.getInstance();
        Log.d(TAG, "Data Tracker : doWakefulWork called");
        // With no logged-in user, syncLocation is skipped and the service just stops.
        if (userService.getLoggedInUser() != null) {
            Log.d(TAG, "User is logged in so continuing sync ....");
            syncService = DataSyncServiceImpl.getInstance();
            syncService.syncLocation();
        } else {
            Log.d(TAG, "User is not logged in so discarding sync ....");
            stopSelf();
        }
        stopSelf();
    }

    public void onCreate() {
        super.onCreate();
        // LocationSyncTaskReceiver uses startForegroundService on API 26+, so startForeground must
        // be called here; from API 26 its notification needs a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("my_service", "Activity Background Service", NotificationManager.IMPORTANCE_NONE));
            // Unlike the invoice, calls, data and message trackers, this uses id 1 on API 26+ as
            // well.
            startForeground(1, new NotificationCompat.Builder(this, "my_service").setCategory("service")
                    .setSmallIcon(R.drawable.logo).setPriority(Notification.PRIORITY_MIN).build());
        } else
            startForeground(1, new Notification());
    }
}
