/*
 * Runs as a wakeful intent service whose work prints one line to standard output and then stops
 * the service. onCreate puts it in the foreground with id 1. From API 26 this uses a
 * minimum-priority notification on the shared "my_service" channel; below that it uses an empty
 * Notification.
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
import com.ralmevex.mobile.R;

public class LeaveSyncTracker extends WakefulIntentService {

    public LeaveSyncTracker() {
        super("LeaveSyncTracker");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        System.out.println("Leave Sync invoked!!!!!!!!!!!!");
        stopSelf();
    }

    public void onCreate() {
        super.onCreate();
        // From API 26 the foreground notification needs a channel, as in SyncLocationTracker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("my_service", "Activity Background Service", NotificationManager.IMPORTANCE_NONE));
            // Id 1 is used on both branches, whereas the invoice, calls, data and message trackers
            // use 101 on API 26 and later.
            startForeground(1, new NotificationCompat.Builder(this, "my_service").setCategory("service")
                    .setSmallIcon(R.drawable.logo).setPriority(Notification.PRIORITY_MIN).build());
        } else
            startForeground(1, new Notification());
    }
}
