/*
 * Runs the customer sync in a background service that puts itself in the foreground as soon as it
 * is created. onCreate must call startForeground because the receiver launches it with
 * startForegroundService on Android O and later. It reuses the "my_service" channel and
 * notification id 101 that ActivitySyncDataTracker uses, and posts an empty notification with id 1
 * on older versions. doWakefulWork syncs customers through DataSyncServiceImpl only if
 * UserServiceImpl has a logged-in user, then stops the service.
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

public class CustomerSyncDataTracker extends WakefulIntentService {
    private static final String TAG = CustomerSyncDataTracker.class.getSimpleName();
    private DataSyncService syncService;
	private UserService userService;
	public CustomerSyncDataTracker() {
		super("CustomerSyncDataTracker");
	}

	
	@Override
	public void doWakefulWork(Intent intent) {
		    userService = UserServiceImpl.getInstance();
			Log.d(TAG, "Data Tracker : doWakefulWork called");
		// With no logged-in user the sync is skipped and the service just stops.
		if(userService.getLoggedInUser() != null){		
			Log.d(TAG, "User is logged in so continuing sync ....");			
			syncService = DataSyncServiceImpl.getInstance();
			syncService.syncCustomers();						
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
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startMyOwnForeground();
		}
		else {
			startForeground(1,new Notification());
		}
	}

	private void startMyOwnForeground(){
		// Creating a channel whose id already exists does not add a second one, so running this
		// alongside ActivitySyncDataTracker keeps a single "my_service" channel.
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
