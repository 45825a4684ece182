package com.ralmevex.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Today's calls on a map, one numbered marker per call in the order of their schedule. The
 * calls and their customers' locations come from CommonUtil.getLatLngMap(), set by the to-do
 * list.
 */
public class DashboardRouteActivity extends AbstractActivity implements OnMapReadyCallback {

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_route);
        addSupportToolbar(this, "Today's Route", true, false);
        Fragment map = getSupportFragmentManager().findFragmentById(R.id.map);
        ((SupportMapFragment) map).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        HashMap<ComplaintDTO, LatLng> locations = CommonUtil.getLatLngMap();
        if (locations == null || locations.isEmpty()) {
            return;
        }
        List<ComplaintDTO> calls = new ArrayList<>(locations.keySet());
        Collections.sort(calls, new Comparator<ComplaintDTO>() {
            @Override
            public int compare(ComplaintDTO first, ComplaintDTO second) {
                if (first.getStartTime() == null || second.getStartTime() == null) {
                    return first.getStartTime() == null ? (second.getStartTime() == null ? 0 : 1) : -1;
                }
                return first.getStartTime().compareTo(second.getStartTime());
            }
        });
        for (int i = 0; i < calls.size(); i++) {
            ComplaintDTO call = calls.get(i);
            String title = (i + 1) + ". " + call.getCustomerName();
            if (call.getStartTime() != null) {
                title += " (" + timeFormat.format(call.getStartTime()) + ")";
            }
            googleMap.addMarker(new MarkerOptions().position(locations.get(call)).title(title));
        }
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(locations.get(calls.get(0))));
        googleMap.getUiSettings().setZoomControlsEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
