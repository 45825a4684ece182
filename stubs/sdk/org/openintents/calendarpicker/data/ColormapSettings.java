// Part of the stand-in for the OpenIntents calendar picker, which can't be had here (see
// FlingableMonthView): whether and by which quantity days are coloured.
package org.openintents.calendarpicker.data;

public class ColormapSettings {

    public interface ColormapHost {
        ColormapSettings getColormapHost();
    }

    public boolean visualizeQuantities;
    private int quantityIndex = -1;

    public void setQuantityIndex(int quantityIndex) {
        this.quantityIndex = quantityIndex;
    }

    public int getQuantityIndex() {
        return quantityIndex;
    }
}
