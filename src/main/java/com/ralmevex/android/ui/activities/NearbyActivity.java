/*
 * Shows the signed-in user's customers on a map and in a list, filtered by a selectable radius
 * around the device's current location. Customers are loaded once in onCreate. The location
 * callback from onStart and the map callback onMapReady can arrive in either order, so each calls
 * computeCustomerDistances, which runs only once both the map and a location exist. That first run
 * stores each customer's distance and builds the map and list. Later radius taps rebuild them
 * through computeLatLngRadiusMap. Tapping a marker or a row opens a bottom sheet for that
 * customer.
 */
package com.ralmevex.android.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.callbackInterface.CurrentLocationListener;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.fragments.NearbyCustomerBottomFragment;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.MathUtils;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.android.widgets.NearbyMapFragment;
import com.ralmevex.android.widgets.ParallaxedNSView;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class NearbyActivity extends AbstractActivity implements OnMapReadyCallback {

    private UserService userService = UserServiceImpl.getInstance();
    private CustomerRepository customerRepository = CustomerRepository.getInstance();
    private static final String TAG = "NearbyActivity";

    TextView numCustomersText;
    ParallaxedNSView nestedScrollView;
    TextView numCustomersStaticText;
    TextView nearbyScrollStaticText;
    TextView nearbyRadiusText;
    RecyclerView recyclerView;
    View nearbyLayout;
    ViewGroup scrollContainer;

    private GoogleMap mMap;
    private Marker selectedMarker;
    private boolean mapCentered;
    private HashMap<String, Customer> markerIdCustomerMap;
    private HashMap<Customer,Marker> customerMarkerMap;
    private NearbyCustomerAdapter nearbyAdapter;
    private LinearLayout nearbyRadiusLayout;
    private String customerLabel;
    private List<Customer> customerList;
    private LatLng mLastLatLng;
    private Location mLastLocation;
    /**
     * Radii in kilometres, paired by index with zoomList; radiusIndex selects both, so the two
     * arrays must stay the same length.
     */
    private int[] radiusList = {2, 5, 10, 20};
    private float[] zoomList = {13.0f, 11.8f, 10.8f, 9.8f};
    /**
     * Index into radiusList and zoomList; starts at 2 km with zoom 13.0 and wraps to 0 after the
     * last entry.
     */
    private int radiusIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);

        // The user's own label for contacts is used in the toolbar title and in the count texts,
        // falling back to "Customer" when empty.
        customerLabel = userService.getLoggedInUser().getContactLabel();
        if (StringUtil.isEmpty(customerLabel)) customerLabel = "Customer";

        addSupportToolbar(this, "Nearby " + customerLabel, true, false);

        numCustomersText = (TextView) findViewById(R.id.numCustomersText);
        numCustomersStaticText = (TextView) findViewById(R.id.numCustomersStaticText);
        nearbyScrollStaticText = (TextView) findViewById(R.id.nearbyScrollStaticText);
        nearbyRadiusText = (TextView) findViewById(R.id.nearbyRadiusText);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        nearbyLayout = findViewById(R.id.nearbyLayout);
        scrollContainer = (ViewGroup) findViewById(R.id.scrollContainer);
        nestedScrollView = (ParallaxedNSView) findViewById(R.id.nestedScrollView);

        // Loads customerList before any distance work; computeCustomerDistances and
        // computeLatLngRadiusMap iterate it without a null check.
        getCustomers();
        // The adapter starts empty and is filled only by animateTo once the radius map has been
        // computed.
        nearbyAdapter = new NearbyCustomerAdapter(this, new ArrayList());
        recyclerView.setAdapter(nearbyAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        // Marking callButton as an independent view routes taps on it to onIndependentViewClicked
        // instead of the row click.
        RecyclerTouchListener touch = new RecyclerTouchListener(this, recyclerView).setIndependentViews(new Integer[]{R.id.callButton});
        touch.setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {
                Customer customer = nearbyAdapter.modelList.get(position);
                if (customer != null) {
                    // The customer may have no marker in customerMarkerMap, for example before the
                    // map has been built; onCustomerSelected accepts a null marker and only skips
                    // the icon change.
                    onCustomerSelected(customer, customerMarkerMap.get(customer));
                } else {
                    Log.e(TAG, "onRowClicked: Could not find customer");
                }
            }
            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {
                if (independentViewID == R.id.callButton) {
                    Customer customer = nearbyAdapter.modelList.get(position);
                    if (customer != null) {
                        callNumber(customer.getCustomerContactNo());
                    } else {
                        Log.e(TAG, "onIndependentViewClicked: Could not find customer");
                    }
                }
            }
        });
        recyclerView.addOnItemTouchListener(touch);

        NearbyMapFragment mapFragment = (NearbyMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.setListener(new NearbyMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // Stops the parallax scroll view from taking over touch gestures while the user
                // pans or zooms the map.
                nestedScrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
        mapFragment.getMapAsync(this);

        // Kept hidden until the first computeLatLngRadiusMap makes it visible, so the radius
        // control cannot be tapped before the map and location are ready.
        nearbyLayout.setVisibility(View.GONE);
        nearbyRadiusLayout = (LinearLayout) findViewById(R.id.nearbyRadiusLayout);
        nearbyRadiusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles through the radii: 2, 5, 10, 20 and back to 2 km, then redraws the
                // circle, markers and list for the new radius.
                radiusIndex++;
                if(radiusIndex >= radiusList.length) radiusIndex = 0;
                computeLatLngRadiusMap();
            }
        });
    }

    @Override
    protected void onStart() {
        // Registered before super.onStart(); the callback may deliver a null location, which is
        // handled by asking the user to retry.
        listenForCurrentLocation(this, new CurrentLocationListener() {
            @Override
            public void onCurrentLocationReceived(Location location) {
                mLastLocation = location;
                if (mLastLocation == null) {
                    Spanned message;
                    // From Android M onward, permissions are granted at runtime, so that message
                    // also asks the user to enable them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        message = Html.fromHtml("Please switch on the GPS, <b>enable all permissions</b> and try again in 10 seconds");
                    } else {
                        message = new SpannedString("Please switch on the GPS and try again in 10 seconds");
                    }

                    new AlertDialog.Builder(NearbyActivity.this)
                            .setMessage(message)
                            .setTitle("Try Again")
                            .setCancelable(true)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Closing the dialog also closes the screen; the user has to
                                    // reopen it to get a new location.
                                    finish();
                                }
                            })
                            .show();
                } else {
                    // Stores the location and tries the one-time setup; it does nothing further if
                    // the map is not ready yet.
                    mLastLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    computeCustomerDistances();
                }
            }
        });

        // Called after the location request is registered.
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume Called...");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does the same as the click listener on nearbyRadiusLayout: it advances the radius index and
     * redraws.
     */
    public void onClick(View view) {
        radiusIndex++;
        if(radiusIndex >= radiusList.length) radiusIndex = 0;
        computeLatLngRadiusMap();
    }

    /**
     * Tints the chosen marker with hue 30 while the customer's bottom sheet is open; dismissing
     * the sheet resets the last selected marker to hue 0, the default for unselected markers.
     */
    private void onCustomerSelected(Customer customer, Marker marker) {
        if (marker != null) {
            selectedMarker = marker;
            selectedMarker.setIcon(BitmapDescriptorFactory.defaultMarker(30.0f));
        }
        NearbyCustomerBottomFragment nearbyCustomerBottomFragment = NearbyCustomerBottomFragment.newInstance();
        nearbyCustomerBottomFragment.setCustomer(customer);
        nearbyCustomerBottomFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (selectedMarker != null)
                    selectedMarker.setIcon(BitmapDescriptorFactory.defaultMarker(0.0f));
            }
        });
        nearbyCustomerBottomFragment.show(getSupportFragmentManager(), nearbyCustomerBottomFragment.getTag());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The screen proceeds if either fine or coarse location is granted; only when both are
        // denied does it show a dialog that cannot be cancelled and ends the activity.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {

            final String applicationName = getString(R.string.app_name);
            String message = "Please enable all permissions for " + applicationName + " in \nSettings > Apps > " + applicationName + " > Permissions";
            new AlertDialog.Builder(NearbyActivity.this)
                    .setMessage(message)
                    .setTitle("Enable Permission")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    })
                    .show();
        } else {
            // Shows the device's location dot, then tries the one-time setup, which completes only
            // if a location has already arrived.
            mMap.setMyLocationEnabled(true);
            computeCustomerDistances();
        }
    }

    /**
     * Runs its body at most once per activity instance. It needs both mMap and mLastLatLng, so
     * whichever of the two callbacks arrives second does the work. It writes straight-line
     * distances in metres onto each Customer, draws the first radius view and installs the marker
     * click handler.
     */
    private void computeCustomerDistances() {

        // After the first successful run, later location updates do not recompute distances or
        // recentre the map.
        if(mapCentered) return;

        if(mMap == null) {
            com.ralmevex.android.util.Log.d(TAG, "mMap is null: cannot be centered");
            return;
        }
        if(mLastLatLng == null) {
            com.ralmevex.android.util.Log.d(TAG, "mLastLatLng is null: cannot be centered");
            return;
        }

        for(int i=0; i<customerList.size(); i++) {
            LatLng customerlatLng = getLatLngForCustomer(customerList.get(i));
            float results[] = new float[1];
            Location.distanceBetween(mLastLatLng.latitude, mLastLatLng.longitude,
                    customerlatLng.latitude, customerlatLng.longitude, results);
            // Distances are in metres and are stored on the shared Customer objects, which the
            // radius filter and the list rows both read.
            customerList.get(i).setDistance(results[0]);
        }

        // Must run while mapCentered is still false, so the camera jumps instead of animating and
        // nearbyLayout is revealed.
        computeLatLngRadiusMap();

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // Markers are matched back to customers by marker id; markers not in the map, such
                // as none added here, fall back to the map's default behaviour by returning false.
                Customer customer = markerIdCustomerMap.get(marker.getId());
                if (customer == null) {
                    return false;
                } else {
                    onCustomerSelected(customer, marker);
                    return true;
                }
            }
        });

        mapCentered = true;
    }

    /**
     * Latitude comes from attribute 16 and longitude from attribute 17. parseDouble throws on
     * non-numeric text, and getCustomers only admits customers that pass
     * CommonUtil.hasValidLatLong.
     */
    private LatLng getLatLngForCustomer(Customer customer) {
        return new LatLng(Double.parseDouble(customer.getCustomerAttribute16()),
                Double.parseDouble(customer.getCustomerAttribute17()));
    }

    /**
     * Rebuilds everything for the current radius: camera, circle, markers, both lookup maps and
     * the sorted list. It assumes mMap and mLastLatLng are set and that distances have already
     * been computed.
     */
    private void computeLatLngRadiusMap() {
        final int radius = radiusList[radiusIndex];

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(mLastLatLng)
                .zoom(zoomList[radiusIndex])
                .build();

        if(!mapCentered) {
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        // Clearing removes the old circle and markers, so the marker id and customer lookups are
        // recreated below to match only the new markers.
        mMap.clear();

        CircleOptions circleOptions = new CircleOptions()
                .strokeColor(-293586)
                .strokeWidth((float) MathUtils.dpToPx(this, 1))
                .fillColor(285251280)
                .center(mLastLatLng)
                .radius(radius * 1000.0);

        mMap.addCircle(circleOptions);

        markerIdCustomerMap = new HashMap<>();
        customerMarkerMap = new HashMap<>();

        // This local list shadows the field; the loop reads the full list through
        // this.customerList and collects only the customers inside the radius.
        List<Customer> customerList = new ArrayList<>();
        for (int i=0; i<this.customerList.size(); i++) {
            Customer customer = this.customerList.get(i);
            // Inclusive test in metres; with a radius of 2, a customer 2000 m away is included,
            // and one 2000.5 m away is not.
            if (customer.getDistance() <= radius*1000) {
                Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(getLatLngForCustomer(customer))
                        .icon(BitmapDescriptorFactory.defaultMarker(0.0f)));
                customerList.add(customer);
                markerIdCustomerMap.put(marker.getId(), customer);
                customerMarkerMap.put(customer, marker);
            }
        }

        // Sorts nearest first; equal distances compare as 0, so their order is whatever the sort
        // leaves.
        Collections.sort(customerList, new Comparator<Customer>() {
            @Override
            public int compare(Customer lhs, Customer rhs) {
                return lhs.getDistance() > rhs.getDistance() ? +1 :
                        lhs.getDistance() < rhs.getDistance() ? -1 : 0;
            }
        });

        // Diffs against the rows already shown so that changing the radius animates rows in, out
        // and into place instead of reloading the list.
        nearbyAdapter.animateTo(customerList);

        if (customerList.size() > 0) {
            numCustomersText.setVisibility(View.VISIBLE);
            numCustomersText.setText(String.valueOf(customerList.size()));
            numCustomersStaticText.setText(customerLabel + " near you");
            nearbyScrollStaticText.setText("Scroll up to see full list");
        } else {
            numCustomersText.setVisibility(View.GONE);
            numCustomersStaticText.setText("No " + customerLabel + " near you");
            nearbyScrollStaticText.setText("Change Radius and try again");
        }

        String radiusText = String.valueOf(radius) + " KM";
        nearbyRadiusText.setText(radiusText);

        // Only the first call, made from computeCustomerDistances before mapCentered is set,
        // reveals the panel, with a layout transition where it is available.
        if(!mapCentered) {
            nearbyLayout.setVisibility(View.VISIBLE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                TransitionManager.beginDelayedTransition(scrollContainer);
        }
    }

    /**
     * Rebuilds customerList from the repository. A customer is skipped if an equal one is already
     * in the list or if its coordinates fail CommonUtil.hasValidLatLong. An empty or null result
     * leaves the list empty.
     */
    private void getCustomers() {
        customerList = new ArrayList();
        List<Customer> customers = customerRepository.getAllCustomersNoFilter();
        if (customers != null && customers.size() > 0) {
            for (Customer customer : customers) {
                //skip duplicates and invalid lat-long
                if(customerList.indexOf(customer) < 0 && CommonUtil.hasValidLatLong(customer))
                    customerList.add(customer);
            }
        }
    }

    /**
     * Holds its own copy of the displayed customers in modelList, which row and call-button clicks
     * index by adapter position.
     */
    public class NearbyCustomerAdapter extends RecyclerView.Adapter
            <NearbyCustomerAdapter.NearbyCustomerViewHolder> {

        List<Customer> modelList;
        LayoutInflater inflater;

        NearbyCustomerAdapter(Context context, List<Customer> modelList) {
            this.inflater = LayoutInflater.from(context);
            this.modelList = new ArrayList<>(modelList);
            invalidateEmptyRow();
        }

        class NearbyCustomerViewHolder extends RecyclerView.ViewHolder {
            TextView organisationNameTV, customerNameTV, addressTV, distanceTV;

            NearbyCustomerViewHolder(View v) {
                super(v);
                organisationNameTV = (TextView) v.findViewById(R.id.textview01);
                customerNameTV = (TextView) v.findViewById(R.id.textview02);
                addressTV = (TextView) v.findViewById(R.id.textview04);
                distanceTV = (TextView) v.findViewById(R.id.textview05);
            }

            public void bindData(Customer customer) {
                String orgName = customer.getCustomerOrganization();
                String custName = LabelUtil.getCustomerName(customer);
                String address = LabelUtil.getCustomerAddress(customer);

                LabelUtil.decideTextViews(organisationNameTV,customerNameTV, orgName,
                        custName, "Name not available");

                if (!StringUtil.isEmpty(address)) {
                    addressTV.setText(address.replace("\n", ", "));
                } else {
                    addressTV.setText(getString(R.string.emptyFieldFillerText));
                }

                float distanceInKM;
                String distanceText;
                float meters = customer.getDistance();
                // Under 1 km, the distance is shown in metres rounded to 50. From 1 km up, it is
                // rounded to 100 metres and divided as a float, so a rounded 1200 becomes "1.2km
                // away".
                if (meters < 1000) {
                    distanceText = String.valueOf(MathUtils.roundToNearest50(meters)) + "m away";
                } else {
                    distanceInKM = (float) MathUtils.roundToNearest100(meters) / 1000;
                    distanceText = String.valueOf(distanceInKM) + "km away";
                }
                distanceTV.setText(distanceText);
            }
        }

        @Override
        public NearbyCustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.nearby_customer_row, parent, false);
            NearbyCustomerViewHolder holder = new NearbyCustomerViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(NearbyCustomerViewHolder holder, int position) {
            Customer model = modelList.get(position);
            holder.bindData(model);
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }

        /**
         * The order matters. Removals first leave only surviving rows. Additions then insert new
         * customers at their target index. Moves then put the remaining rows in the new order, so
         * modelList ends equal to models.
         */
        public void animateTo(List<Customer> models) {
            applyAndAnimateRemovals(models);
            applyAndAnimateAdditions(models);
            applyAndAnimateMovedItems(models);
        }

        private void applyAndAnimateRemovals(List<Customer> newModels) {
            // Iterates backwards so that removing an item does not shift the indices still to be
            // visited.
            for (int i = modelList.size() - 1; i >= 0; i--) {
                final Customer model = modelList.get(i);
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        private void applyAndAnimateAdditions(List<Customer> newModels) {
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final Customer model = newModels.get(i);
                if (!modelList.contains(model)) {
                    // Inserting at the target index works because the earlier items of newModels
                    // are already in modelList by this point.
                    addItem(i, model);
                }
            }
        }

        private void applyAndAnimateMovedItems(List<Customer> newModels) {
            // For each target slot from the end, the customer is moved from its current index if
            // it differs; each move is reported to RecyclerView for animation.
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final Customer model = newModels.get(toPosition);
                final int fromPosition = modelList.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

        public void removeItem(int position) {
            modelList.remove(position);
            notifyItemRemoved(position);
        }

        public void addItem(int position, Customer model) {
            // Failures such as an out-of-range index are only printed, which leaves modelList and
            // the displayed rows possibly out of step.
            try {
                modelList.add(position, model);
                notifyItemInserted(position);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        public void moveItem(int fromPosition, int toPosition) {
            try {
                final Customer model = modelList.remove(fromPosition);
                modelList.add(toPosition, model);
                notifyItemMoved(fromPosition, toPosition);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        public Customer getItemAtPosition(int position) {
            return modelList.get(position);
        }

        /**
         * Replaces the whole contents and refreshes every row without item animations, unlike
         * animateTo.
         */
        public void changeAdapterData(List<Customer> modelList) {
            this.modelList.clear();
            this.modelList.addAll(modelList);
            this.notifyDataSetChanged();
            this.invalidateEmptyRow();
        }

        public void invalidateEmptyRow() {
        }
    }
}
