// Part of the stand-in for the app's modified WeekView, which can't be had here (see WeekView).
package com.alamkanak.weekview;

import java.util.Calendar;

public class WeekViewEvent {

    /**
     * Where the name and icon sit in the event's box.
     */
    public enum Gravity { TOP, CENTER_VERTICAL }

    private final long id;
    private final String name;
    private final Calendar startTime;
    private final Calendar endTime;
    private int color;
    private int textColor = 0xffffffff;
    private int iconResource;
    private Gravity gravity = Gravity.TOP;

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        this.id = id;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getIconResource() {
        return iconResource;
    }

    /**
     * A drawable resource drawn before the name; 0 for none.
     */
    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public Gravity getGravity() {
        return gravity;
    }

    public void setGravity(Gravity gravity) {
        this.gravity = gravity;
    }
}
