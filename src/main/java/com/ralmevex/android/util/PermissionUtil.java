/*
 * Groups the runtime permissions the app asks for into arrays with matching request codes, and
 * checks grants. verifyPermissions reads the results array of a finished request, while
 * arePermissionsGranted asks the system about current grants for an activity.
 */
package com.ralmevex.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public abstract class PermissionUtil {

    /**
     * One request code per permission group lets a result callback tell which group it answers, so
     * the values must stay distinct.
     */
    public static final int REQUEST_CONTACTS = 1;
    public static final int REQUEST_LOCATION = 2;
    public static final int REQUEST_PHONE = 3;
    public static final int REQUEST_STORAGE = 4;
    public static final int REQUEST_MICROPHONE = 5;

    public static String[] PERMISSIONS_CONTACT = {
            Manifest.permission.GET_ACCOUNTS,

    };

    public static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static String[] PERMISSIONS_PHONE = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE
    };

    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static String[] PERMISSIONS_MICROPHONE = {
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * True only if the array is non-empty and each entry is PERMISSION_GRANTED; e.g. {GRANTED,
     * DENIED} gives false, and so does {}.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks seven permissions from the contact, location, phone and storage groups; RECORD_AUDIO
     * from the microphone group is not among them. Evaluation stops at the first permission not
     * granted.
     */
    public static boolean arePermissionsGranted(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
