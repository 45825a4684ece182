/*
 * Looks up the app's own PackageInfo through the PackageManager and reads its version name or
 * code, falling back to an empty string or zero when the lookup fails.
 */
package com.ralmevex.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version name and code from its package info; "" and 0 when they are not set.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionNameFromBuildConfig(Context context) {
        PackageInfo info = packageInfo(context);
        // A package with no versionName also yields an empty string, so this method never returns
        // null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionNumberfromBuildConfig(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }
}
