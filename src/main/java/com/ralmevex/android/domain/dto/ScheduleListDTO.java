/*
 * Turns a day's complaints into a singly linked chain of ScheduledComplaintDTO slots running from
 * a midnight half-hour slot to a closing 23:30–24:00 slot. The constructor keeps currCall as the
 * chain's tail. It appends each complaint that ends later than the tail and fills the gaps with
 * complaint-less slots cut at half-hour marks. dayOfTheYear and year must be set through
 * setDayOfYear before any slot is built, since every built time is placed on that day. Callers
 * walk the result with getNextComplaint from getHeadCall.
 */
package com.ralmevex.android.domain.dto;

import com.ralmevex.android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ScheduleListDTO {
    /**
     * currCall is the tail of the chain under construction and every append goes through it;
     * headCall is the first node and is set only in setHeaderSchedule.
     */
    ScheduledComplaintDTO currCall;
    ScheduledComplaintDTO headCall;

    int dayOfTheYear;
    int year;

    public ScheduleListDTO(List<ComplaintDTO> complaints, Date dateOfSchedule) {
        if (complaints != null && complaints.size() > 0) {
            for (int i = 0; i < complaints.size(); i++) {
                ScheduledComplaintDTO schd = new ScheduledComplaintDTO(
                        complaints.get(i));
                Log.d("ScheduleListDTO", "Schedule to add: " + schd);
                // Only the first complaint sets the schedule day and the chain's head.
                int idx = 0;
                if (idx == i) {
                    setHeaderSchedule(schd);
                }
                // Complaints ending no later than the tail are skipped, as is the first complaint
                // when it already is the head.
                if (isNextCall(schd)) {
                    // Overlap is removed by starting this complaint where the tail ends: a tail
                    // ending 10:00 and a complaint of 09:45–11:00 gives 10:00–11:00.
                    if (currCall != null && currCall.endTime.after(schd.getStartTime())) {
                        schd.startTime = currCall.endTime;
                    }
                    if (complaints.size() != i) {
                        fillDummies(schd);
                    }

                    if (currCall != null && currCall != schd) {
                        currCall.nextComplaint = schd;
                    }
                    currCall = schd;
                }

            }
            postFillDummies();
        } else {
            // No scheduled complaints for that day:
            // fill the whole day with dummy calls starting at the headCall
            setDayOfYear(dateOfSchedule);
            // The empty-day chain starts with the midnight slot and is then filled with half-hour
            // fillers up to the closing slot.
            setHeaderSchedule(getStartSchedule());
            postFillDummies();
        }
    }

    static Date getTestDate(int hourOfDay, int minute) {
        GregorianCalendar gregCal = new GregorianCalendar();
        gregCal.set(Calendar.YEAR, 2013);
        gregCal.set(Calendar.DAY_OF_YEAR, 3);
        gregCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        gregCal.set(Calendar.MINUTE, minute);
        return gregCal.getTime();
    }

    private void setHeaderSchedule(ScheduledComplaintDTO schd) {
        setDayOfYear(schd.startTime);
        ScheduledComplaintDTO foundingSchedule = getStartSchedule();
        // A first complaint starting more than a minute after midnight gets the 00:00–00:30 slot
        // placed ahead of it; otherwise it becomes the head itself.
        if (schd.startTime.getTime() - foundingSchedule.startTime.getTime() > 60000) {
            this.currCall = foundingSchedule;
        } else {
            this.currCall = schd;
        }
        headCall = this.currCall;
    }

    private void setDayOfYear(Date dateOfSchedule) {
        GregorianCalendar gregCal = new GregorianCalendar();
        gregCal.setTime(dateOfSchedule);
        this.dayOfTheYear = gregCal.get(Calendar.DAY_OF_YEAR);
        this.year = gregCal.get(Calendar.YEAR);
    }

    private void setNextDummyComplaint(Date endingDate) {
        Date currentEndingDate = currCall.endTime;

        GregorianCalendar gregCal = new GregorianCalendar();
        gregCal.setTime(currentEndingDate);
        gregCal.set(Calendar.DAY_OF_YEAR, dayOfTheYear);
        gregCal.set(Calendar.YEAR, year);

        GregorianCalendar tmpCal = new GregorianCalendar();
        tmpCal.setTime(endingDate);
        tmpCal.set(Calendar.DAY_OF_YEAR, dayOfTheYear);
        tmpCal.set(Calendar.YEAR, year);

        // Filler ends snap to half-hour marks: a tail ending 09:10 with the next start at 11:45
        // yields 09:10–09:30, 09:30–10:00 and so on to 11:30, then 11:30–11:45 within the same
        // hour.
        if (tmpCal.get(Calendar.HOUR_OF_DAY) - gregCal.get(Calendar.HOUR_OF_DAY) == 0) {
            if ((gregCal.get(Calendar.MINUTE) < 30) && (tmpCal.get(Calendar.MINUTE) > 30)) {
                tmpCal.set(Calendar.MINUTE, 30);
            }
        } else if (gregCal.get(Calendar.MINUTE) < 30) {
            tmpCal.set(Calendar.HOUR_OF_DAY, gregCal.get(Calendar.HOUR_OF_DAY));
            tmpCal.set(Calendar.MINUTE, 30);
        } else {
            tmpCal.set(Calendar.HOUR_OF_DAY, gregCal.get(Calendar.HOUR_OF_DAY) + 1);
            tmpCal.set(Calendar.MINUTE, 0);
        }

        ScheduledComplaintDTO dummySchd =
                new ScheduledComplaintDTO(
                        gregCal.getTime(),
                        tmpCal.getTime());
        currCall.nextComplaint = dummySchd;
        currCall = dummySchd;
    }

    private void fillDummies(ScheduledComplaintDTO schd) {
        if (!currCall.equalsBySchedule(schd)) {
            // Gaps of one minute or less stay unfilled; larger gaps add fillers until the tail
            // reaches schd's start.
            while (schd.startTime.getTime() - currCall.endTime.getTime() > 60 * 1000) {
                setNextDummyComplaint(schd.startTime);
            }
        }
    }

    private boolean isNextCall(ScheduledComplaintDTO schd) {
        return currCall == null || currCall.endTime.before(schd.endTime);
    }

    private void postFillDummies() {
        ScheduledComplaintDTO headSchedule = getEndSchedule();
        fillDummies(headSchedule);
        // The 23:30–24:00 slot is appended only when the tail ends by 23:30, so a complaint
        // running past that time ends the chain.
        if (!currCall.endTime.after(headSchedule.startTime)) {
            currCall.nextComplaint = headSchedule;
            currCall = headSchedule;
        }
    }

    private ScheduledComplaintDTO getStartSchedule() {
        return new ScheduledComplaintDTO(getDate(0, 0), getDate(0, 30));
    }

    private ScheduledComplaintDTO getEndSchedule() {
        // Hour 24 rolls over, under the calendar's default lenient mode, to midnight of the next
        // day.
        return new ScheduledComplaintDTO(getDate(23, 30), getDate(24, 0));
    }

    private Date getDate(int hourOfDay, int minute) {
        GregorianCalendar gregCal = new GregorianCalendar();
        gregCal.set(Calendar.YEAR, year);
        gregCal.set(Calendar.DAY_OF_YEAR, dayOfTheYear);
        gregCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        gregCal.set(Calendar.MINUTE, minute);
        return gregCal.getTime();
    }

    public ScheduledComplaintDTO getHeadCall() {
        return headCall;
    }
}
