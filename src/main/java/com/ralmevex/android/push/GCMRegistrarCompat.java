package com.ralmevex.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.VersionUtils;

import java.io.IOException;

/**
 * Utilities for device registration.
 * <p>
 * Will keep track of the registration token in a private preference.
 */
public class GCMRegistrarCompat {

    private static final String TAG = GCMRegistrarCompat.class.getSimpleName();

    /**
     * Lifespan (7 days, in ms) of a stored registration before it expires.
     */
    private static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7L;


    /**
     * Shared preferences name to which the registration data is stored.
     */
    private static final String PREFERENCES = "com.google.android.gcm";

    /**
     * Shared preferences property which is the app version which the last registration token
     * was saved.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Shared preference property which is the registration Token,
     * or the empty string if no registration Token is stored.
     */
    private static final String PROPERTY_REG_ID = "regId";

    /**
     * Shared preference property, which is the time until which the stored registration Token
     * is valid.
     */
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTime";

    public GCMRegistrarCompat() {
    }

    /**
     * Gets the current registration Token for application on GCM service.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration id, or empty string if the registration is not
     *         possible.
     */
    public static String getRegistrationId(Context context) {
        // An empty string is returned when no token is stored.
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // Check if app was updated; if so, clear the registration id
        int registeredVersion =
                prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = VersionUtils.getVersionNumberfromBuildConfig(context);
        // Integer.MIN_VALUE means no version was ever saved, so the first run is never treated as
        // an app update. The version check runs before the expiry check.
        if (registeredVersion != Integer.MIN_VALUE && registeredVersion != currentVersion) {
            Log.v(TAG, "App version changed from " + registeredVersion
                    + " to " + currentVersion + "; resetting registration id");
            // Clearing rewrites the preferences, giving the empty token a fresh 7-day expiry. It
            // also resets the geo flags.
            clearRegistrationId(context); 
            registrationId = "";
        } 
        else if (isRegistrationExpired(context)) {
            // Check if the registration has expired
            Log.v(TAG, "Registration expired; resetting registration id");
            clearRegistrationId(context);
            registrationId = "";
        }
        return registrationId;
    }

    /**
     * Clears the existing registration id from the application's
     * {@link android.content.SharedPreferences}.
     * @param context
     */
    public static void clearRegistrationId(Context context) {
        // An empty token is stored, not removed, so the version and expiry are rewritten as well.
        setRegistrationId(context, "");
    }

    /**
     * Stores the registration ID and app versionCode in the application's
     * {@code SharedPreferences} and resets the geo flags.
     *  @param context application's context.
     * @param registrationId registration ID
     */
    private static void setRegistrationId(Context context, String registrationId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = VersionUtils.getVersionNumberfromBuildConfig(context);
        // For example, a save at time T expires at T + 604,800,000 ms.
        long onServerExpirationTimeMs =
                System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, registrationId);
        // These geo flags live in the same preferences file, so every save or clear of the token
        // resets them to false.
        editor.putBoolean("geopunchindone",false);
        editor.putBoolean("geoExit",false);
        editor.putBoolean("geoInside",false);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, onServerExpirationTimeMs);
        // commit writes synchronously, so the values are on disk before this method returns.
        editor.commit();
    }

    /**
     * Checks whether the stored registration has passed its expiration time.
     *
     * @return true if the expiration time has passed or was never set
     *
     * @param context Activity or Service context
     */
    private static boolean isRegistrationExpired(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        // checks if the information is not stale
        long expirationTime =
                prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);

        return System.currentTimeMillis() > expirationTime;
    }

    /**
     * Gets the application's shared preferences for GCM.
     */
    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
    
    /**
     * Convenience method to get a Google device Id for the given sender id
     * and store it locally.
     * 
     * User needs to do this inside an AsyncTask
     * 
     * @param context
     * @param gcmSenderId
     * @return the registration id, or null on failure
     */
    public static String getGcmId(Context context, String... gcmSenderId) {
        // This blocks on a network call, so it must run off the main thread. At least one sender
        // id is required, and only the first is used.
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String registrationId = null;
        try {
            // get the registration id from GCM
            registrationId = gcm.register(gcmSenderId[0]);
            
            // Store the registration id locally
            setRegistrationId(context, registrationId);
            
        } catch (IOException ex) {
            // On IOException nothing is stored and null is returned, so any earlier token stays in
            // place.
            Log.e(TAG,  "Exception", ex);
        }
        
        return registrationId;
    }

    /**
     * The same steps as getGcmId, run on a background thread. It returns null on failure.
     */
    public static class BaseRegisterTask extends AsyncTask<String, Void, String> {

        protected Context context = null;

        public BaseRegisterTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... gcmSenderId) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            String registrationId = null;
            try {
                // get the registration id from GCM
                registrationId = gcm.register(gcmSenderId[0]);

                // Store the registration id locally
                setRegistrationId(context, registrationId);

            } catch (IOException ex) {
                Log.e(TAG, "Exception", ex);
            }

            return registrationId;
        }
    }


}
