// Part of the stand-in for MPAndroidChart, which can't be had here (see PieChart).
package com.github.mikephil.charting.data;

public class PieData {

    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public float getYValueSum() {
        float sum = 0f;
        for (PieEntry entry : dataSet.getValues()) {
            sum += entry.getValue();
        }
        return sum;
    }
}
