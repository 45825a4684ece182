/*
 * Runs the activity sync in a background service that puts itself in the foreground first.
 * onCreate calls startForeground, which a service launched through startForegroundService on
 * Android O and later must do soon after it starts. On O and later it posts a minimum-priority
 * notification with id 101 on the "my_service" channel; on older versions it posts an empty
 * notification with id 1. doWakefulWork then calls syncActivities only when UserServiceImpl
 * reports a logged-in user, and stops the service in both cases.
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

public class ActivitySyncDataTracker extends WakefulIntentService {
    private static final String TAG = ActivitySyncDataTracker.class.getSimpleName();
    /**
     * Fetched from the singletons on each doWakefulWork call, not in the constructor.
     */
    private DataSyncService syncService;
	private UserService userService;
	public ActivitySyncDataTracker() {
		super("ActivitySyncDataTracker");
	}

	
	@Override
	public void doWakefulWork(Intent intent) {
		    userService = UserServiceImpl.getInstance();
			Log.d(TAG, "Data Tracker : doWakefulWork called");
		// A null user means nobody is logged in, so no sync runs.
		if(userService.getLoggedInUser() != null){		
			Log.d(TAG, "User is logged in so continuing sync ....");			
			syncService = DataSyncServiceImpl.getInstance();
			syncService.syncActivities();						
		} else {
			Log.d(TAG, "User is not logged in so discarding sync ....");
			stopSelf();
		}
		stopSelf();
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
		// From Android O a notification needs a channel before it can be shown, so only this
		// branch builds one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startMyOwnForeground();
		}
		else {
			startForeground(1,new Notification());
		}
	}

	private void startMyOwnForeground(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          /*Create an instance of NotificationChannel class, constructor takes:
          1> channel id
          2> channel name, shown in the app's settings
          3> importance of channel
          */
			NotificationChannel chan = new NotificationChannel("my_service", "Activity Background Service", NotificationManager.IMPORTANCE_NONE);
			//get the system notification service.
			NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			//create channel
			manager.createNotificationChannel(chan);
		}

		//create notification builder
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_service");

		// minimal notification with the app logo at minimum priority
		Notification notification = notificationBuilder.setCategory("service")
				.setSmallIcon(R.drawable.logo)
				.setPriority(Notification.PRIORITY_MIN)
				.build();
		startForeground(101, notification);
	}
}
