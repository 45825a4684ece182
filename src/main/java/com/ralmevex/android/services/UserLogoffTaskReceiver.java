package com.ralmevex.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.ralmevex.android.ui.activities.SessionExpiredActivity;
import com.ralmevex.android.util.Log;

/**
 * Shows the session-expired screen when a broadcast arrives whose action matches the logout
 * message string, compared without regard to case. Any other action is logged and otherwise
 * ignored.
 */
public class UserLogoffTaskReceiver extends BroadcastReceiver
{
	private static final String	TAG	= UserLogoffTaskReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(TAG, "UserLogoffReceiver's OnReceive Called");

		Log.d(TAG, "Calling UserLogOffTracker Service");
		
		// Only this action string triggers the prompt; other broadcasts that reach this receiver
		// fall through without effect.
		if(intent.getAction().equalsIgnoreCase("com.fieldez.mobile.ACTION_LOGOUT_MESSAGE")) {
			Log.d(TAG, "Session Expired, showing dialog prompt for user password.");
			
			Intent sessionExpiredWindowIntent = new Intent(context, SessionExpiredActivity.class);
			
			// NEW_TASK is needed because the context here is not an activity. SINGLE_TOP reuses
			// the screen if it is already on top, so a repeated broadcast does not stack copies.
			sessionExpiredWindowIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				context.startActivity(sessionExpiredWindowIntent);
			}
			else
			{
				context.startActivity(sessionExpiredWindowIntent);
			}
		}
		
	}
}
