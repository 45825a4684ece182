package com.ralmevex.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.g;
import com.google.android.gms.maps.model.h;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.mobile.R;

public class MapConfirmActivity extends AbstractActivity implements c_2.b_2, e {

    private SupportMapFragment mapFragment;
    private c_2 mMap;
    private static LatLng location = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_confirm_activity);
        addSupportToolbar(this, "Confirm Location", true, false);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().a(R.id.map);
        double lati = getIntent().getDoubleExtra("LAT", 0);
        double longi = getIntent().getDoubleExtra("LONG", 0);
        location = new LatLng(lati, longi);
        mapFragment.getMapAsync(this);

        if (!CommonUtil.checkInternetConnection()) {
            Snackbar.a((CoordinatorLayout) findViewById(R.id.coordinatorLayout), "To see location on map, Turn on internet and Retry or go ahead!",
                    Snackbar.LENGTH_INDEFINITE).a("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).a();
        }
    }

    @Override
    public boolean onMarkerClick(g marker) {
        return false;
    }

    @Override
    public void onMapReady(c_2 googleMap) {
        mMap = googleMap;
        mMap.a(new h().a(location).a("My Location"));
        mMap.a(com.google.android.gms.maps.b_2.a(location));
        mMap.b().a(true);
        mMap.b().b(true);
        mMap.a(this);
    }

    public void saveLocation(View view) {
        Intent i = new Intent();
        i.putExtra("LAT", location.a);
        i.putExtra("LONG", location.b);
        setResult(RESULT_OK, i);
        finish();
    }

    public void retryLocation(View view) {
        Intent i = new Intent();
        i.putExtra("LAT", location.a);
        i.putExtra("LONG", location.b);
        setResult(RESULT_CANCELED, i);
        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent();
        i.putExtra("LAT", location.a);
        i.putExtra("LONG", location.b);
        setResult(RESULT_CANCELED, i);
        finish();
    }
}
