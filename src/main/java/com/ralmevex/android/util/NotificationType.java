/*
 * Lists the kinds of notification the app tells apart.
 */
package com.ralmevex.android.util;

public enum NotificationType {

	APPOINTMENT, CREATE, UPDATE, MESSAGE, 
	SYS_CONFIG_ERROR,
	INTERNAL_CUSTOMER_UPDATED,
	REMINDER,
    ATTENDANCE_UPDATE, DIRTY_NOTIF, PUNCH_OUT_REMINDER;
	
}
