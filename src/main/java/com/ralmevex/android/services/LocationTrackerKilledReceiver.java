/*
 * Reacts to a broadcast by asking CommonUtil to start the location service if needed. It then sets
 * the shared static Constants.LOC_FLAG to 1 and writes the new value to the log file through
 * CommonUtil.writeLogToFile.
 */
package com.ralmevex.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.Log;

public class LocationTrackerKilledReceiver extends BroadcastReceiver {

    private static final String TAG = UserLogoffTaskReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "LocationTrackerKilledReceiver OnReceive Called");
        Log.d(TAG, "Calling LocationTracker Service");
        CommonUtil.startLocationServiceIfNeeded();
        Constants.LOC_FLAG = 1;
        CommonUtil.writeLogToFile("LOC_FLAG_KILL = "+Constants.LOC_FLAG);
    }

}
