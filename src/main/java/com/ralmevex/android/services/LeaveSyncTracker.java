package com.ralmevex.android.services;

import android.app.Notification;
import android.content.Intent;

import com.ralmevex.android.WakefulIntentService;

/**
 * Prints a message and stops; no leave data is read or written.
 */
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
        startForeground(1, new Notification());
    }
}
