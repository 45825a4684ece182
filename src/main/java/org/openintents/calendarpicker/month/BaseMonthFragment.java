/*
 * Loads the calendar events for a search from the schedule repository, filters them, and groups
 * them into per-day counts whose maxima are collected in a QuantityStats. loadEvents does the
 * work, using setToNextDay to find where each day ends and QuantityStats.accumulate to keep the
 * running maxima. The repository sits in one static field that every instance shares.
 */
package org.openintents.calendarpicker.month;

import android.support.v4.app.Fragment;

import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.repository.ComplaintScheduleRepository;
import com.ralmevex.android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.openintents.calendarpicker.constants.CalendarPickerConstants.Colormap.ColormapPalette;
import org.openintents.calendarpicker.data.CalendarEvent;
import org.openintents.calendarpicker.data.DayQuantities;

public class BaseMonthFragment extends Fragment {

    static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    static final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE");

    /**
     * Holds the largest per-day event count and, for each colormap palette slot, the largest
     * per-day quantity seen; the array length matches ColormapPalette.COLORS.
     */
    public static class QuantityStats {
        public int maxCount = 0;
        public float[] quantities = new float[ColormapPalette.COLORS.length];

        public void reset() {
            maxCount = 0;
            for (int i = 0; i < quantities.length; i++) {
                quantities[i] = 0.0f;
            }
        }

        /**
         * Keeps per-index maxima, not sums: calling it after each event of a day makes the day's
         * latest count the candidate, e.g. counts 1, 2, 3 then a new day's 1 leave maxCount at 3.
         */
        public void accumulate(DayQuantities dayQty) {
            if (dayQty.getEventCount() > maxCount) {
                maxCount = dayQty.getEventCount();
            }
            for (int i = 0; i < quantities.length; i++) {
                if (dayQty.getQuantity(i) > quantities[i]) {
                    quantities[i] = dayQty.getQuantity(i);
                }
            }
        }
    }

    /**
     * Moves day to midnight at the start of the day after epoch: clear() drops the time fields so
     * only year, month and date remain, and add rolls across month and year ends, so 14:20 on a
     * month's last day becomes midnight on the next month's first day.
     */
    static void setToNextDay(Calendar day, long epoch) {
        day.setTimeInMillis(epoch);
        int year = day.get(Calendar.YEAR);
        int month = day.get(Calendar.MONTH);
        int date = day.get(Calendar.DATE);
        day.clear();
        day.set(year, month, date);
        day.add(Calendar.DAY_OF_MONTH, 1);
    }

    private static ComplaintScheduleRepository scheduleRepository = ComplaintScheduleRepository.getInstance();

    /**
     * Returns the repository's list edited in place, or null when the repository gave null; stats
     * is only added to, never reset here.
     */
    public List<CalendarEvent> loadEvents(CallSearchDTO searchDTO, QuantityStats stats) {
        List<CalendarEvent> events;

        if (searchDTO.isClosed()) {
            events = scheduleRepository.getEvents(searchDTO);
        } else {
            events = scheduleRepository.getEventsforCalendar(searchDTO);
        }

        if (events != null) {
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i).getCategory().equalsIgnoreCase("Expense_System")) {
                    events.remove(events.get(i));
                    // Stepping the index back after a removal keeps the element that shifted into
                    // slot i from being skipped.
                    i--;
                }
            }
        }

        Calendar day = new GregorianCalendar();
        day.clear();
        DayQuantities dayQty = new DayQuantities();

        if (events != null) {
            for (Iterator<CalendarEvent> it = events.iterator(); it.hasNext(); ) {
                CalendarEvent event = it.next();
                Log.d("++++++++++++++++++++++++++++===", String.valueOf(event.getDate()));
                if (event.getDate() == null) {
                    it.remove();
                    continue;
                }
                long epoch = event.getDate().getTime();
                // Reaching or passing the end of the current day starts a new day with a fresh
                // count, and the first dated event always does so because clear() left day at the
                // epoch start; earlier events join the current day's count.
                if (epoch >= day.getTimeInMillis()) {
                    setToNextDay(day, epoch);
                    dayQty.reset(null);
                }
                // Include the current event in quantity
                dayQty.increment();
                stats.accumulate(dayQty);
            }
        }
        return events;
    }
}
