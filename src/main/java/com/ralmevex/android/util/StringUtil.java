package com.ralmevex.android.util;

public class StringUtil {

    /**
     * @param value
     * @return true if the passed string is null or blank, false otherwise
     */
    public static boolean isEmpty(String value) {
        // Whitespace-only strings count as empty.
        return value == null || value.trim().length() == 0;
    }

    /**
     * null, "" and blank strings all compare equal. Other values compare ignoring case, so "Abc"
     * equals "aBC".
     */
    public static boolean isEqualsByIncludingEmpty(String s1, String s2) {
        s1 = isEmpty(s1) ? "" : s1;
        s2 = isEmpty(s2) ? "" : s2;
        return s1.equalsIgnoreCase(s2);
    }

    /**
     * @param val
     * @return incremented integer value of the string, or null if it is not an integer
     */
    public static String incrementString(String val) {
        // "41" gives "42", "-1" gives "0" and "4a" gives null. "2147483647" wraps to
        // "-2147483648". Longer digit strings pass isInteger but give null, as parseInt
        // rejects them.
        String incrementedVal = null;
        if (isInteger(val)) {
            int intVal;
            try {
                intVal = Integer.parseInt(val);
            } catch (NumberFormatException e) {
                return null;
            }
            intVal++;
            incrementedVal = String.valueOf(intVal);
        }
        return incrementedVal;
    }

    /**
     * @param str
     * @return true if the passed string value is an integer
     */
    public static boolean isInteger(String str) {
        // Accepts an optional leading '-' followed only by ASCII digits. There is no '+', no
        // spaces and no length limit, and "-" alone is rejected.
        if (str == null) {
            return false;
        }
        final int len = str.length();
        if (len == 0) {
            return false;
        }
        int i = 0;
        if (str.charAt(0) == '-') {
            if (len == 1) {
                return false;
            }
            i = 1;
        }
        for (; i < len; i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;

    }


    /**
     * Text that does not parse as a double, empty text included, reads as 0.
     */
    public static double parseDoubleOrZero(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Replaces every lowercase "am" and "pm", even inside words: "9:30 pm" becomes "9:30 PM" and
     * "name" becomes "nAMe". Throws on null.
     */
    public static String capitalizeAMPM(String string) {
        string = string.replace("am", "AM");
        string = string.replace("pm", "PM");
        return string;
    }
}
