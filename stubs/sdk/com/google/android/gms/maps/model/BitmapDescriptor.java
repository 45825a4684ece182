// Part of the stand-in for the Google Maps Android API, which can't be had here (see GoogleMap).
package com.google.android.gms.maps.model;

/**
 * A marker image: here only the hue of the default marker.
 */
public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
