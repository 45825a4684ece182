/*
 * Holds one time slot with start and end times, an optional complaint and a link to the next slot,
 * so slots chain into a day's timeline that ScheduleListDTO builds by writing the protected fields
 * directly.
 */
package com.ralmevex.android.domain.dto;

import java.util.Date;

public class ScheduledComplaintDTO {
    protected Date startTime;
    protected Date endTime;
    protected ComplaintDTO complaint;
    protected ScheduledComplaintDTO nextComplaint;

    /**
     * Used for filler and boundary slots, so complaint stays null.
     */
    public ScheduledComplaintDTO(Date startTime, Date endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public ScheduledComplaintDTO(Date startTime, Date endTime,
            ComplaintDTO complaint) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.complaint = complaint;
    }

    /**
     * Takes both times from the complaint, so a null complaint throws NullPointerException.
     */
    public ScheduledComplaintDTO(ComplaintDTO complaint) {
        this.complaint = complaint;
        this.startTime = complaint.getStartTime();
        this.endTime = complaint.getEndTime();
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public ComplaintDTO getComplaint() {
        return complaint;
    }

    public void setComplaint(ComplaintDTO complaint) {
        this.complaint = complaint;
    }

    /**
     * Compares only the interval, ignoring complaint and link. A null argument gives false, but a
     * null start or end on this slot throws NullPointerException.
     */
    public boolean equalsBySchedule(ScheduledComplaintDTO schd) {
        if (schd == null) {
            return false;
        }
        return startTime.equals(schd.startTime) && endTime.equals(schd.endTime);
    }

    public ScheduledComplaintDTO getNextComplaint() {
        return nextComplaint;
    }

    @Override
    public String toString() {
        return "[start = " + startTime + ", end = " + endTime + ", complaint = " + complaint + "]";
    }

}
