/*
 * Checks device settings the app relies on and hands a SYS_CONFIG_ERROR notification to
 * NotificationUtil when one is off. Creating an instance runs the checks at once: automatic date
 * and time zone always, and location providers only when the logged-in user's attendance needs
 * location. Context and user service are static fields read at class load, so the application
 * context must already exist by then. Each notification carries the settings action for the
 * matching system screen.
 */
package com.ralmevex.android.util;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.ralmevex.android.domain.model.Notification;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

public class SystemCheck {

	private static final String TAG = SystemCheck.class.getSimpleName();
	private static Context context = ApplicationContext.getContext();
	private static UserService userService = UserServiceImpl.getInstance();

	/**
	 * The constructor does all the work; getLoggedInUser() is dereferenced without a check, so a
	 * logged-in user must exist or a NullPointerException is thrown.
	 */
	public SystemCheck() {
		checkDateTime();
		if (userService.getLoggedInUser().isLocationMandatoryOnAttendance()) {
			checkLocationAccess();
		}
	}
	
	/**
	 * Each setting is read in its own try block so a missing AUTO_TIME_ZONE key does not skip the
	 * AUTO_TIME check; a value of 0 means the automatic setting is off. With both off,
	 * sendNotification is called twice with the same id and message.
	 */
	private void checkDateTime() {
        try {
            int isAutoTimeZoneEnabled = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AUTO_TIME_ZONE);
            Log.d(TAG, "isAutoTimeZoneEnabled : " +isAutoTimeZoneEnabled);

            if (isAutoTimeZoneEnabled == 0) {
            	Notification notification = new Notification(778899,
						NotificationType.SYS_CONFIG_ERROR,
						context.getString(R.string.systemTimeConfigMessage),
						Settings.ACTION_DATE_SETTINGS);
            	NotificationUtil.sendNotification(notification);

            }
        } catch (Settings.SettingNotFoundException ex) {
            Log.e(TAG, "SystemCheck : SettingNotFoundException checkDateTime()", ex);

        }

        try {
            int isAutoTimeEnabled = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AUTO_TIME);
            Log.d(TAG, "isAutoTimeEnabled : " +isAutoTimeEnabled);

            if (isAutoTimeEnabled == 0) {
            	Notification notification = new Notification(778899,
						NotificationType.SYS_CONFIG_ERROR,
						context.getString(R.string.systemTimeConfigMessage),
						Settings.ACTION_DATE_SETTINGS);
            	NotificationUtil.sendNotification(notification);
            }
        } catch (Settings.SettingNotFoundException ex) {
            Log.e(TAG, "SystemCheck : SettingNotFoundException checkDateTime()", ex);
        }
	}
	
	/**
	 * Notifies only when both GPS and network providers are disabled; either one on passes, and a
	 * null LocationManager skips the check.
	 */
	private void checkLocationAccess() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!isGPSEnabled && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Notification notification = new Notification(778800,
						NotificationType.SYS_CONFIG_ERROR,
						context.getString(R.string.systemLocationConfigMessage),
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				NotificationUtil.sendNotification(notification);
			}
		}
	}

}
