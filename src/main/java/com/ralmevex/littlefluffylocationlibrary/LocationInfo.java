package com.ralmevex.littlefluffylocationlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The latest location fix, as LocationUtil.writeToLocationSharedPrefs keeps it in the default
 * shared preferences. All fields are zero (provider null) until a fix has been saved.
 */
public class LocationInfo {

    public long lastLocationUpdateTimestamp;
    public long lastLocationBroadcastTimestamp;
    public float lastLat;
    public float lastLong;
    public String lastProvider;

    public LocationInfo(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        lastLocationUpdateTimestamp = preferences.getLong("LAST_LOCATION_UPDATE_TIME", 0);
        lastLocationBroadcastTimestamp = lastLocationUpdateTimestamp;
        lastLat = preferences.getFloat("LOCATION_UPDATE_LAT", 0);
        lastLong = preferences.getFloat("LOCATION_UPDATE_LNG", 0);
        lastProvider = preferences.getString("LAST_LOCATION_UPDATE_PROVIDER", null);
    }

    /**
     * The time of day of the timestamp, followed by its date when includeDate is set; "none"
     * for a timestamp of 0.
     */
    public static String formatTimeAndDay(long timestamp, boolean includeDate) {
        if (timestamp == 0) {
            return "none";
        }
        return new SimpleDateFormat(includeDate ? "HH:mm:ss dd-MMM-yyyy" : "HH:mm:ss").format(new Date(timestamp));
    }
}
