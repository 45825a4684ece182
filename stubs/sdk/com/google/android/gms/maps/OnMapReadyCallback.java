// Part of the stand-in for the Google Maps Android API, which can't be had here (see GoogleMap).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
