/*
 * Builds a map from calendar day to the number of calls starting that day, and hands it to the
 * listener once the task finishes. doInBackground orders the search by start time and runs it
 * through the complaint repository. It skips calls with no start time or outside the optional from
 * and to bounds, and counts the rest per CalendarDay. It then turns each count into its text
 * label, and onPostExecute passes the finished map on.
 */
package com.ralmevex.android;

import android.os.AsyncTask;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.repository.ComplaintRepository;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Counts the scheduled calls of the search per day, between from and to when they are given,
 * and hands the day labels to the calendar.
 */
public class GetSchedulesTask extends AsyncTask<Void, Void, HashMap<CalendarDay, String>> {

    public interface OnSchedulesReceivedListener {
        void onSchedulesReceived(HashMap<CalendarDay, String> result);
    }

    private final CallSearchDTO searchDTO;
    private final Date from;
    private final Date to;
    private final OnSchedulesReceivedListener listener;

    public GetSchedulesTask(CallSearchDTO searchDTO, Date from, Date to, OnSchedulesReceivedListener listener) {
        this.searchDTO = searchDTO;
        this.from = from;
        this.to = to;
        this.listener = listener;
    }

    @Override
    protected HashMap<CalendarDay, String> doInBackground(Void... params) {
        HashMap<CalendarDay, Integer> counts = new HashMap<CalendarDay, Integer>();
        if (searchDTO != null) {
            // This changes the caller's own CallSearchDTO, so its order stays "startTime" after
            // the task.
            searchDTO.setOrderBy("startTime");
            List<ComplaintDTO> schedules = ComplaintRepository.getInstance().searchCall(searchDTO, true, false);
            for (ComplaintDTO schedule : schedules) {
                Date start = schedule.getStartTime();
                // The bounds are inclusive, because before and after are strict: a start exactly
                // equal to from or to is counted. A null from or to leaves that side open.
                if (start == null || (from != null && start.before(from)) || (to != null && start.after(to))) {
                    continue;
                }
                // Calls at 9:00, 11:00 and 15:00 on one day share one CalendarDay key, so its
                // count ends at 3 and its label is "3".
                CalendarDay day = CalendarDay.from(start);
                Integer count = counts.get(day);
                counts.put(day, count == null ? 1 : count + 1);
            }
        }
        // Days with no calls get no entry. A null searchDTO gives an empty map.
        HashMap<CalendarDay, String> labels = new HashMap<CalendarDay, String>();
        for (CalendarDay day : counts.keySet()) {
            labels.put(day, String.valueOf(counts.get(day)));
        }
        return labels;
    }

    @Override
    protected void onPostExecute(HashMap<CalendarDay, String> result) {
        // With no listener the result is dropped.
        if (listener != null) {
            listener.onSchedulesReceived(result);
        }
    }
}
