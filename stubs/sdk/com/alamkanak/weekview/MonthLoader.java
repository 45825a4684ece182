// Part of the stand-in for the app's modified WeekView, which can't be had here (see WeekView).
package com.alamkanak.weekview;

import java.util.List;

public class MonthLoader {

    private MonthLoader() {
    }

    public interface MonthChangeListener {
        /**
         * The events of a month; {@code newMonth} runs from 1 to 12. Null means none.
         */
        List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth);
    }
}
