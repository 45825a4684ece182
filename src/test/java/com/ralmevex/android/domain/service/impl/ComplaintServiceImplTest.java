/*
 * Stores open and closed calls whose one-hour schedules start at whole-day offsets from ten
 * o'clock today. It then checks which external ids the service's today, tomorrow and pending lists
 * return, and in what order. A closed call at today's time and an open call thirty days back
 * appear in none of the three lists.
 */
package com.ralmevex.android.domain.service.impl;

import static org.junit.Assert.assertEquals;

import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintScheduleRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The dashboard's sections: open calls by the day their schedule starts. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintServiceImplTest {

    /**
     * One day in milliseconds, 86,400,000; every offset below is a whole multiple of it.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The complaint is saved first because the schedule links to the id that saveOrUpdate returns.
     */
    private void store(String externalId, Date start, boolean closed) {
        Complaint complaint = new Complaint();
        complaint.setExternalId(externalId);
        complaint.setClosed(closed);
        int id = ComplaintRepository.getInstance().saveOrUpdate(complaint);
        ComplaintSchedule schedule = new ComplaintSchedule();
        schedule.setComplaintId(id);
        schedule.setStartTime(start);
        // The end is the start plus 3,600,000 ms, so each schedule lasts one hour.
        schedule.setEndTime(new Date(start.getTime() + 3600000L));
        ComplaintScheduleRepository.getInstance().saveOrUpdate(schedule);
    }

    /**
     * Reduces the DTOs to their external ids so a whole list, order included, compares in one
     * assertion.
     */
    private List<String> externalIds(List<ComplaintDTO> calls) {
        List<String> ids = new ArrayList<String>();
        for (ComplaintDTO call : calls) {
            ids.add(call.getExternalId());
        }
        return ids;
    }

    @Test
    public void openCallsFallIntoTodayFutureAndTheLastSevenDays() {
        Calendar calendar = Calendar.getInstance();
        // Fixing the hour at 10 keeps each whole-day offset well inside its calendar day, rather
        // than near midnight where it could cross into the neighbouring date.
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        long todayTen = calendar.getTimeInMillis();
        // LATER is stored before TOMORROW, so the expected order TOMORROW, LATER has to come from
        // the service and not from insertion order.
        store("LATER", new Date(todayTen + 5 * DAY), false);
        store("TOMORROW", new Date(todayTen + DAY), false);
        store("TODAY", new Date(todayTen), false);
        store("TODAY-CLOSED", new Date(todayTen), true);
        store("YESTERDAY", new Date(todayTen - DAY), false);
        store("LAST-MONTH", new Date(todayTen - 30 * DAY), false);

        ComplaintServiceImpl service = ComplaintServiceImpl.getInstance();

        assertEquals(Arrays.asList("TODAY"), externalIds(service.getTodaySchedule()));
        assertEquals(Arrays.asList("TOMORROW", "LATER"), externalIds(service.getTomorrowSchedule()));
        assertEquals(Arrays.asList("YESTERDAY"), externalIds(service.getPendingSchedule()));
    }
}
