// Part of the stand-in for MPAndroidChart, which can't be had here (see PieChart). The chart draws a
// custom legend's entries in one row below the pie.
package com.github.mikephil.charting.components;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Legend extends ComponentBase {

    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private List<LegendEntry> customEntries = Collections.emptyList();
    /**
     * Alignment, orientation, drawInside and word wrap are only stored: this stub's chart always
     * draws the entries in one row from the left below the pie, while MPAndroidChart places the
     * legend by them.
     */
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean drawInside;
    private boolean wordWrapEnabled;
    private float xEntrySpace = 6f;

    public void setCustom(LegendEntry[] entries) {
        customEntries = Arrays.asList(entries);
    }

    public void resetCustom() {
        customEntries = Collections.emptyList();
    }

    public List<LegendEntry> getCustomEntries() {
        return customEntries;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        horizontalAlignment = value;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        verticalAlignment = value;
    }

    public void setOrientation(LegendOrientation value) {
        orientation = value;
    }

    public void setDrawInside(boolean value) {
        drawInside = value;
    }

    public void setWordWrapEnabled(boolean enabled) {
        wordWrapEnabled = enabled;
    }

    /**
     * Space between entries, in dp.
     */
    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }
}
