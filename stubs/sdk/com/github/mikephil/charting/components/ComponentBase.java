// Part of the stand-in for MPAndroidChart, which can't be had here (see PieChart).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
