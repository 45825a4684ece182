/*
 * Syncs calls for the logged-in user as a wakeful intent service, through
 * DataSyncService.syncCalls, and then stops the service. onCreate places the service in the
 * foreground first. On API 26 and later it uses a minimum-priority notification, id 101, on the
 * "my_service" channel, which it creates under the name "Call Background Service". Below API 26 it
 * uses an empty Notification with id 1. Without a logged-in user nothing is synced.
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

public class SyncCallsTracker extends WakefulIntentService {

	private static final String TAG = SyncCallsTracker.class.getSimpleName();

	private UserService userService;

	private DataSyncService syncService;

	public SyncCallsTracker() {
		super("SyncCallsTracker");
	}

    @Override
    public void doWakefulWork(Intent intent) {
		// Singletons are fetched on each run; the fields only hold them for this call.
		userService = UserServiceImpl.getInstance();
        Log.d(TAG, "Data Tracker : doWakefulWork called");
		// A null logged-in user skips syncCalls entirely; both branches end at stopSelf.
		if (userService.getLoggedInUser() != null) {
			Log.d(TAG, "User is logged in so continuing sync ....");
			syncService = DataSyncServiceImpl.getInstance();
			syncService.syncCalls();
		} else {
			Log.d(TAG, "User is not logged in so discarding sync ....");
			stopSelf();
		}
        stopSelf();
    }

	public void onCreate() {
		super.onCreate();
		// This must happen in onCreate when the service is started through startForegroundService
		// on API 26+.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startMyOwnForeground();
		}else
			startForeground(1, new Notification());
	}

	private void startMyOwnForeground(){
		// createNotificationChannel needs API 26. Repeating it with the existing "my_service" id
		// only updates the channel's name, so this call renames a channel that other trackers may
		// already have created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String NOTIFICATION_CHANNEL_ID = "my_service";
			String channelName = "Call Background Service";
			NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(chan);
		}

		// The channel id here must equal the one created above for API 26+ to show the
		// notification.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_service");
		Notification notification = notificationBuilder.setCategory("service").setSmallIcon(R.drawable.logo)
				.setPriority(Notification.PRIORITY_MIN).build();
		startForeground(101, notification);
	}
}
