/*
 * Static unit helpers that convert dp to pixels through ConvertMetrics and round a distance in
 * meters to the nearest 50 or 100.
 */
package com.ralmevex.android.util;

import android.content.Context;

public final class MathUtils {

    private MathUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return ConvertMetrics.dpToPx(context, dp);
    }

    public static int roundToNearest50(float meters) {
        // For 124 m, 124/50 = 2.48 rounds to 2, giving 100; for 125 m, 2.5 rounds up to 3, giving
        // 150.
        return Math.round(meters / 50f) * 50;
    }

    public static int roundToNearest100(float meters) {
        return Math.round(meters / 100f) * 100;
    }
}
