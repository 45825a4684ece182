// Part of the stand-in for MPAndroidChart, which can't be had here (see PieChart).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<PieEntry> entries;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private int valueTextColor = Color.BLACK;
    private float sliceSpace;
    /**
     * Selection shift and drawIcons are only stored here; MPAndroidChart moves a highlighted slice
     * out by the shift and draws entry icons.
     */
    private float selectionShift = 18f;
    private boolean drawIcons = true;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<PieEntry>();
        this.label = label;
    }

    public List<PieEntry> getValues() {
        return entries;
    }

    /**
     * Slice colours in entry order, repeated when there are more entries.
     */
    public void setColors(int... colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    /**
     * Gap between slices, in dp.
     */
    public void setSliceSpace(float spaceDp) {
        this.sliceSpace = Math.max(0f, Math.min(20f, spaceDp));
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float shift) {
        this.selectionShift = shift;
    }

    public void setDrawIcons(boolean enabled) {
        this.drawIcons = enabled;
    }
}
