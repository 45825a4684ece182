// Part of the stand-in for the OpenIntents calendar picker, which can't be had here (see
// FlingableMonthView): an event on the month grid.
package org.openintents.calendarpicker.data;

import java.util.Date;

public class CalendarEvent {

    private final long id;
    private final long timestamp;
    private final String title;
    private String category;
    private String status;

    public CalendarEvent(long id, long timestamp, String title) {
        this.id = id;
        this.timestamp = timestamp;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return new Date(timestamp);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
