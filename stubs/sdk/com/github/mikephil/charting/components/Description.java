// Part of the stand-in for MPAndroidChart, which can't be had here (see PieChart). The chart's
// description text; the stand-in draws none.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
