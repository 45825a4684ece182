/*
 * Supplies the fixed choice lists of the part-status form, building a new list on each call.
 */
package com.ralmevex.android.util;

import java.util.Arrays;
import java.util.List;

/**
 * Choices of the part-status form: failure, additional failure (for "55 - DOA") and usage codes.
 */
public final class DataUtil {

    private DataUtil() {
    }

    /**
     * Arrays.asList gives a fixed-size list: callers may replace entries but cannot add or remove
     * any.
     */
    public static List<String> getFailureCodeList() {
        return Arrays.asList("51 - Failed in use", "52 - Intermittent", "53 - Physical damage",
                "54 - Wrong part", "55 - DOA");
    }

    public static List<String> getAdditionalFailureCodeList() {
        return Arrays.asList("No power", "No display", "Not detected", "Noise", "Other");
    }

    public static List<String> getUsageCodeSpinnerList() {
        return Arrays.asList("Used", "Not used", "Returned");
    }
}
