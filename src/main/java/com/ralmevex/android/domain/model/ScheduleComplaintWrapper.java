/*
 * Pairs a Complaint with a ComplaintSchedule so both travel as one object. Either may be null,
 * because the no-argument constructor leaves them unset and the setters store values without
 * checks.
 */
package com.ralmevex.android.domain.model;

public class ScheduleComplaintWrapper {

    private Complaint complaint;
    private ComplaintSchedule schedule;

    public ScheduleComplaintWrapper() {
    }

    public ScheduleComplaintWrapper(final Complaint complaint,
                                    final ComplaintSchedule schedule) {
        super();
        this.complaint = complaint;
        this.schedule = schedule;
    }

    public Complaint getComplaint() {
        return complaint;
    }

    public void setComplaint(final Complaint complaint) {
        this.complaint = complaint;
    }

    public ComplaintSchedule getSchedule() {
        return schedule;
    }

    public void setSchedule(final ComplaintSchedule schedule) {
        this.schedule = schedule;
    }

}
