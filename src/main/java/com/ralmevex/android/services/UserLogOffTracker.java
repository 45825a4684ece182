/*
 * Ends the user's session as a wakeful intent service: each run builds a SessionManager on this
 * service and calls invalidateSession. The intent's contents are not read.
 */
package com.ralmevex.android.services;

import android.content.Intent;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.WakefulIntentService;
import com.ralmevex.android.util.Log;

public class UserLogOffTracker extends WakefulIntentService {

	private static final String TAG = UserLogOffTracker.class.getSimpleName();

	public UserLogOffTracker() {
		super("UserLogOffTracker");
	}

    @Override
    public void doWakefulWork(Intent intent) {
        Log.d(TAG, "UserLogOffTracker Called");
        SessionManager sessionManager = new SessionManager(UserLogOffTracker.this);
        sessionManager.invalidateSession();
    }
}
