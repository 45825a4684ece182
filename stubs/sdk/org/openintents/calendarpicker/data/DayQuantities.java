// Part of the stand-in for the OpenIntents calendar picker, which can't be had here (see
// FlingableMonthView): the count of one day's events and their quantities so far.
package org.openintents.calendarpicker.data;

import org.openintents.calendarpicker.constants.CalendarPickerConstants.Colormap.ColormapPalette;

public class DayQuantities {

    private int eventCount;
    private final float[] quantities = new float[ColormapPalette.COLORS.length];

    /**
     * Starts a new day, with the given quantities or none.
     */
    public void reset(float[] initialQuantities) {
        eventCount = 0;
        for (int i = 0; i < quantities.length; i++) {
            quantities[i] = initialQuantities != null && i < initialQuantities.length ? initialQuantities[i] : 0f;
        }
    }

    public void increment() {
        eventCount++;
    }

    public int getEventCount() {
        return eventCount;
    }

    public float getQuantity(int index) {
        return quantities[index];
    }
}
