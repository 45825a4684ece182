/*
 * Converts dp to pixels at the display's density, rounded: 8 dp at density 1.5 gives 12.
 */
package com.ralmevex.android.util;

import android.content.Context;

public final class ConvertMetrics {

    private ConvertMetrics() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
