// Part of the stand-in for the OpenIntents calendar picker, which can't be had here (see
// FlingableMonthView): the statistics that day colours would be scaled by. The stand-in colours
// days by their own event counts and only keeps these.
package org.openintents.calendarpicker.view;

public class ColorMappingConfiguration {

    private Object quantityStats;

    public void setQuantityStats(Object quantityStats) {
        this.quantityStats = quantityStats;
    }
}
