/*
 * Shows a map with a marker at the coordinates passed in the "LAT" and "LONG" extras and hands the
 * same coordinates back to the caller. saveLocation returns them with RESULT_OK; retryLocation and
 * the back key return them with RESULT_CANCELED. The map is configured in onMapReady once the
 * fragment supplies it, and it reads the location that onCreate stored in a static field.
 */
package com.ralmevex.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.mobile.R;

public class MapConfirmActivity extends AbstractActivity implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    private SupportMapFragment mapFragment;
    private GoogleMap mMap;
    /**
     * Set in onCreate and read by onMapReady and by every result path; missing extras give
     * latitude and longitude 0.
     */
    private static LatLng location = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_confirm_activity);
        addSupportToolbar(this, "Confirm Location", true, false);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        double lati = getIntent().getDoubleExtra("LAT", 0);
        double longi = getIntent().getDoubleExtra("LONG", 0);
        location = new LatLng(lati, longi);
        // The marker and camera are set in onMapReady, which runs after location has been assigned
        // above.
        mapFragment.getMapAsync(this);

        if (!CommonUtil.checkInternetConnection()) {
            // The indefinite snackbar stays up until its "Ok" action is tapped; the action's click
            // handler does nothing beyond the dismissal the snackbar applies itself.
            Snackbar.make((CoordinatorLayout) findViewById(R.id.coordinatorLayout), "To see location on map, Turn on internet and Retry or go ahead!",
                    Snackbar.LENGTH_INDEFINITE).setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker behaviour, showing the "My Location" info
        // window and centring on the marker.
        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.addMarker(new MarkerOptions().position(location).title("My Location"));
        mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(location));
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.setOnMarkerClickListener(this);
    }

    /**
     * Confirms the shown coordinates and closes, returning "LAT" and "LONG" with RESULT_OK.
     */
    public void saveLocation(View view) {
        Intent i = new Intent();
        i.putExtra("LAT", location.latitude);
        i.putExtra("LONG", location.longitude);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Returns the same coordinates as saveLocation, but with RESULT_CANCELED so the caller can
     * tell a retry from a confirmation.
     */
    public void retryLocation(View view) {
        Intent i = new Intent();
        i.putExtra("LAT", location.latitude);
        i.putExtra("LONG", location.longitude);
        setResult(RESULT_CANCELED, i);
        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes without calling setResult, so the caller gets
        // RESULT_CANCELED with no coordinate extras.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent();
        i.putExtra("LAT", location.latitude);
        i.putExtra("LONG", location.longitude);
        setResult(RESULT_CANCELED, i);
        finish();
    }
}
