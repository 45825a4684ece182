/*
 * Syncs invoices for the logged-in user as a wakeful intent service started by
 * InvoiceSyncTaskReceiver. onCreate first puts the service in the foreground. On API 26 and later
 * it uses a minimum-priority notification with id 101 on the "my_service" channel; below that it
 * uses an empty Notification with id 1. doWakefulWork fetches the user and sync singletons and
 * calls syncInvoice only when a user is logged in and holds the "show.invoice" permission. Then it
 * stops the service.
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

public class InvoiceSyncTracker extends WakefulIntentService {

    private static final String TAG = InvoiceSyncTracker.class.getSimpleName();

    private UserService userService;

    private DataSyncService syncService;

    public InvoiceSyncTracker() {
        super("InvoiceSyncTracker");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        // Both singletons are fetched on each run; the fields only keep them for the current call.
        userService = UserServiceImpl.getInstance();
        Log.d(TAG, "InvoiceSyncTracker : doWakefulWork called");
        if (userService.getLoggedInUser() != null) {
            Log.d(TAG, "User is logged in so continuing sync ....");
            syncService = DataSyncServiceImpl.getInstance();
            // A logged-in user without "show.invoice" gets no invoice sync, but the service still
            // reaches stopSelf.
            if (userService.getLoggedInUser().hasPermission("show.invoice")) {
                syncService.syncInvoice();
            }
        } else {
            Log.d(TAG, "User is not logged in so discarding sync ....");
            stopSelf();
        }
        stopSelf();
    }

    public void onCreate() {
        super.onCreate();
        // The API 26+ start path in the receiver uses startForegroundService, so the foreground
        // call has to happen here in onCreate, before any work runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        }else
            startForeground(1, new Notification());
    }

    private void startMyOwnForeground(){
        // Channels exist only from API 26. createNotificationChannel with an id that already
        // exists keeps the channel and updates its name. Several trackers share "my_service" under
        // different names, so the visible name is whichever tracker created it last.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_service";
            String channelName = "Call Background Service";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
        }

        // The builder must name the same channel id created above; otherwise API 26+ has no
        // channel to post the notification on.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_service");
        Notification notification = notificationBuilder.setCategory("service").setSmallIcon(R.drawable.logo)
                .setPriority(Notification.PRIORITY_MIN).build();
        startForeground(101, notification);
    }
}
