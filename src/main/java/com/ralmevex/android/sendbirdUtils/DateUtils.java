package com.ralmevex.android.sendbirdUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time stamps of chat messages as the chat list shows them.
 */
public class DateUtils {

    /** The time of day for a moment of today, the date for any other day. */
    public static String formatDateTime(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "hh:mm a" : "MMM dd").format(new Date(millis));
    }
}
