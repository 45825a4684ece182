/*
 * Base IntentService that holds one process-wide partial wake lock while subclasses do their work
 * in doWakefulWork. Callers start work through sendWakefulWork, which acquires the lock before
 * startService. onStartCommand acquires it again only when it is not held or when an intent is
 * redelivered, and onHandleIntent releases one count after each intent. Intents are set for
 * redelivery if the process dies before the work finishes.
 */
package com.ralmevex.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ralmevex.android.util.Log;

public abstract class WakefulIntentService extends IntentService {
    private static final String TAG = WakefulIntentService.class.getSimpleName();

    public WakefulIntentService(String name) {
        super(name);
        // Together with the START_REDELIVER_INTENT returned from onStartCommand, this asks the
        // system to restart the service with any unfinished intents.
        setIntentRedelivery(true);
    }

    public final static String LOCK_NAME_STATIC="com.example.mobile.SyncService.Static";

    private static PowerManager.WakeLock lockStatic=null;

    public static void acquireStaticLock(Context context) {
        getLock(context).acquire();
    }

    /**
     * Synchronized so that concurrent first callers create only one lock. The lock lives in a
     * static field and is shared by every subclass in the process.
     */
    private synchronized static PowerManager.WakeLock getLock(Context context) {
        if (lockStatic==null) {
            Log.d(TAG, "ACQUIRING WAKE LOCK NOW");
            PowerManager mgr=
                    (PowerManager)context.getSystemService(Context.POWER_SERVICE);

            lockStatic=mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    LOCK_NAME_STATIC);
            // Reference counted, so the lock is dropped only once every acquire() has been matched
            // by a release().
            lockStatic.setReferenceCounted(true);
        }

        return(lockStatic);
    }

    public static void sendWakefulWork(Context ctxt, Intent i) {
        // The lock is taken before startService so the CPU stays awake until the service receives
        // the intent.
        getLock(ctxt.getApplicationContext()).acquire();
        ctxt.startService(i);
    }

    public static void sendWakefulWork(Context ctxt, Class<?> clsService) {
        sendWakefulWork(ctxt, new Intent(ctxt, clsService));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PowerManager.WakeLock lock=getLock(this.getApplicationContext());

        // A normal sendWakefulWork start finds the lock already held and adds no second count. A
        // start from elsewhere, or a redelivered intent, acquires here.
        if (!lock.isHeld() || (flags&START_FLAG_REDELIVERY)!=0) {
            lock.acquire();
        }

        super.onStartCommand(intent, flags, startId);
        return(START_REDELIVER_INTENT);
    }

    @Override
    final protected void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        }
        finally {
            // lockStatic is set by this point, because onStartCommand called getLock before the
            // intent was queued for this method.
            Log.d(TAG, ((lockStatic.isHeld()) ? "LOCK HELD, RELEASING NOW" : "LOCK NOT HELD"));
            if (lockStatic.isHeld()) {
                // Releases one count per handled intent, whether doWakefulWork returned normally
                // or threw.
                getLock(this).release();
            }
            Log.d(TAG, ((!lockStatic.isHeld()) ? "LOCK RELEASED" : "LOCK NOT RELEASED"));
        }
    }

    abstract protected void doWakefulWork(Intent intent);
}
