/*
 * Foreground service that tracks the device with the platform GPS provider, stores accepted fixes
 * and punches the user in automatically on entering a geofence. Each start command registers one
 * GPS listener. Its fixes may trigger enbalegeofencing, which publishes the fix to GeoFire and
 * then checks the fence. A radial fence reacts to the device's own key entering or leaving a
 * circle; a polygon fence tests one fresh fix against the stored vertices. Fence state lives in
 * three SharedPreferences flags, and geopunchindone prevents a second automatic IN punch on the
 * same day. Fixes that pass LocationUtil.isBetterLocation are saved only after punch-state checks,
 * and some failed checks stop the service.
 */
package com.ralmevex.android.Location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.maps.android.PolyUtil;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.repository.LocationStoreRepository;
import com.ralmevex.android.domain.service.AttendanceService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.AttendanceServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.fragments.AttendanceFragment;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.LocationUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs in the foreground from onCreate on, and only through start commands, because onBind returns
 * null. The Play services connection callbacks only log and set conFailed.
 */
public class LocationServiceNew extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = LocationServiceNew.class.getSimpleName();
    private static  LocationStoreRepository locationStoreRepository = LocationStoreRepository.getInstance();
    private static  AttendanceService attendanceService = AttendanceServiceImpl.getInstance();
    private static  UserService userService = UserServiceImpl.getInstance();
    /**
     * Static, so it can be read without a service instance. listenLocationUpdates sets it to true
     * after registering the GPS listener, and onDestroy leaves it unchanged.
     */
    public static boolean isServiceRunning = false;
    public static String CHANNEL_ID = "FOREGROUND_SERVICE_NOTIF";
    public static boolean isApprove = true;
    Boolean notificationalreadyDislayValue;
    String notificationalreadyDislay;
    private User loggedInUser;
    public int count = 0;
    AttendanceRepository attendanceRepository = AttendanceRepository.getInstance();

    Calendar calendar = Calendar.getInstance();

    /**
     * In-memory copy of the geopunchindone preference, reloaded from prefs on each fence entry.
     * The preference, not this field, is the lasting state.
     */
    Boolean geoPunchindone = false, geoExit = false, geoInside = false;
    /**
     * Output buffer for Location.distanceBetween, reused for every fix: index 0 receives the
     * distance in metres and index 1 the initial bearing.
     */
    float[] results = new float[2];
    /**
     * Most recent stored location record. It is reloaded from the repository for each accepted fix
     * and serves as the starting point of the speed check.
     */
    public LocationStore lastlocation;
    /**
     * Kept so that the next fence setup or onDestroy can detach this query's listeners.
     */
    private GeoQuery activeGeoQuery;
    /**
     * The listener currently registered with LocationManager, kept so that a later start command
     * or onDestroy can unregister exactly that instance.
     */
    private LocationListener gpsLocationListener;
    /**
     * Preferences file holding the flags geopunchindone, geoInside and geoExit. Values are
     * committed to the file, so they outlast service restarts and are shared by the radial and
     * polygon branches.
     */
    final SharedPreferences prefs = ApplicationContext.getContext().getSharedPreferences(
            "com.google.android.gcm", Context.MODE_PRIVATE);


    @Override
    public void onCreate() {
        super.onCreate();

        // startForeground is called in onCreate on both paths. From Android O on, a notification
        // channel must exist first, so one is created here before the notification is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_service";
            NotificationChannel notificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, "Message Background Service",
                    NotificationManager.IMPORTANCE_NONE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setOngoing(true).setContentTitle((CharSequence) getString(R.string.app_name)).setCategory("service").setSmallIcon(R.drawable.logo).setPriority(-2).build();
            startForeground(101, notification);
        } else {
            // Before Android O no channel is needed, so the builder is created without a channel
            // id and the notification also gets content text.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle((CharSequence) getString(R.string.app_name))
                    .setContentText((CharSequence) getString(R.string.app_name))
                    .setPriority(0)
                    .setOngoing(true);
            Notification note = mBuilder.build();
            startForeground(7890, note);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // This runs on every start command, not only the first, and each call replaces the
        // previously registered listener. START_STICKY asks the system to recreate the service
        // after it is killed.
        listenLocationUpdates();
        Log.d(TAG, "calling...");

        return START_STICKY;

    }


    /**
     * Publishes mobileLocation under this user's GeoFire key, then checks the fence chosen by
     * getGeoFenceType. "Radial" (compared ignoring case) sets up a circular query, and any other
     * value is treated as a polygon. The key is built before the try, so with no logged-in user
     * the exception reaches onLocationChanged. The fence reaction itself happens in the callbacks
     * registered below.
     */
    public void enbalegeofencing(Location mobileLocation) {

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        GeoFire geoFire = new GeoFire(ref);
        // Each user's device writes its own entry under the database root, and the fence query
        // below reacts to that entry alone, not to other users' positions.
        final String locationKey = "punchinLocation" + userService.getLoggedInUser().getId();
        // The completion listener only prints the outcome; a failed write does not stop the fence
        // setup that follows.
        geoFire.setLocation(locationKey, new GeoLocation(mobileLocation.getLatitude(), mobileLocation.getLongitude()), new GeoFire.CompletionListener() {
            @Override
            public void onComplete(String key, DatabaseError error) {
                if (error != null) {
                    System.err.println("There was an error saving the location to GeoFire: " + error);
                } else {
                    System.out.println("Location  saved on server successfully!");
                }
            }
        });


        try {
            Log.d(TAG, "-georadius--" + userService.getLoggedInUser().getBaseLatitude() + "--" + userService.getLoggedInUser().getBaseLongitude() +
                    "--radius--" + userService.getLoggedInUser().getGeoFencingRadius() / 1000.0);
            // A null fence type throws here and is caught by the catch at the end, so no fence is
            // checked on this call.
            if (userService.getLoggedInUser().getGeoFenceType().equalsIgnoreCase("Radial")) {
                Double lat, lng;
                // When both stored coordinates are comma-separated lists, the circle is centred on
                // their first entries; for example, "12.9,13.0" gives 12.9. If only one of them
                // contains a comma, parseDouble fails on that list and the catch at the end skips
                // the fence.
                if (userService.getLoggedInUser().getBaseLatitude().contains(",") && userService.getLoggedInUser().getBaseLongitude().contains(",")) {
                    lat = Double.parseDouble(userService.getLoggedInUser().getBaseLatitude().split(",")[0]);
                    lng = Double.parseDouble(userService.getLoggedInUser().getBaseLongitude().split(",")[0]);
                } else {
                    lat = Double.parseDouble(userService.getLoggedInUser().getBaseLatitude());
                    lng = Double.parseDouble(userService.getLoggedInUser().getBaseLongitude());
                }

                // A new query and listener are created on every call to this method; the previous
                // query's listeners are removed first.
                if (activeGeoQuery != null) {
                    activeGeoQuery.removeAllListeners();
                }
                // GeoFire takes its radius in kilometres, so the stored radius is divided by
                // 1000.0; a stored 500 becomes 0.5.
                GeoQuery geoQuery = geoFire.queryAtLocation(new GeoLocation(lat, lng), userService.getLoggedInUser().getGeoFencingRadius() / 1000.0);
                activeGeoQuery = geoQuery;

                geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                    @Override
                    public void onKeyEntered(String key, GeoLocation location) {
                        if (!key.equals(locationKey)) {
                            return;
                        }
                        // The flag is read before the reset below, which also clears the value
                        // read here.
                        geoPunchindone = prefs.getBoolean("geopunchindone", false);
                        Log.d(TAG, "-geoPunchinDone-Radial-" + geoPunchindone);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("geoExit", false);
                        editor.putBoolean("geoInside", true);

                        // With no punch recorded today, all three flags are cleared, so a
                        // geopunchindone left over from an earlier day cannot block today's first
                        // automatic punch.
                        if (attendanceService.getLastPunchForTheDay() == null) {
                            geoPunchindone = false;
                            editor.putBoolean("geopunchindone", false);
                            editor.putBoolean("geoExit", false);
                            editor.putBoolean("geoInside", false);
                        }
                        // Committed before the punch is built, so the flag changes are on disk
                        // even if saving the punch throws.
                        editor.commit();

                        if (!geoPunchindone) {
                            Log.d(TAG, "1.....");
                            Location locOfGeoInside = new Location("GPS");
                            Log.d(TAG, "----" + key + "---" + location.latitude + "---" + location.longitude);
                            locOfGeoInside.setLatitude(location.latitude);
                            locOfGeoInside.setLongitude(location.longitude);



                            // The punch uses the position GeoFire reports for this key, which is
                            // the location last written by setLocation, and the current time for
                            // both punch times.
                            PunchAttendance punchAttendance = new PunchAttendance();
                            punchAttendance.setPunchTime(new Date());
                            punchAttendance.setActualPunchTime(new Date());
                            punchAttendance.setPunchType("IN");
                            punchAttendance.setLatitude(location.latitude);
                            punchAttendance.setLongitude(location.longitude);
                            punchAttendance.setDirty(true);
                            // An empty string from LocationUtil.getAddress is replaced by a fixed
                            // text.
                            String address = LocationUtil.getAddress(location.latitude, location.longitude);
                            if (!address.equals("") && !address.isEmpty()) {
                                punchAttendance.setLocation(address);
                            } else {
                                punchAttendance.setLocation("Address could not be determined");
                            }

                            punchAttendance.setPunchAttendanceUserId(userService.getLoggedInUser().getId());
                            punchAttendance.setVersion(0);
                            Log.d(TAG, "----" + key + "---" + location.latitude + "---" + location.longitude);
                            System.out.println(String.format("Key %s entered the search area at [%f,%f]", key, location.latitude, location.longitude));

                            // The order is: store a location record with the arguments true and
                            // "1", save the punch locally marked dirty with version 0, then send
                            // it to the server.
                            LocationUtil.saveLocationRecord(locOfGeoInside, ApplicationContext.getContext(), true, "1");
                            attendanceRepository.saveOrUpdate(punchAttendance);
                            attendanceService.saveAttendanceToServer(punchAttendance);

                            // Set only after the punch has been saved, so an exception while
                            // saving leaves the flag false and the next entry tries again.
                            editor.putBoolean("geopunchindone", true);
                            editor.commit();
                        }

                    }

                    @Override
                    public void onKeyExited(String key) {
                        if (!key.equals(locationKey)) {
                            return;
                        }
                        Log.d(TAG, "1---onKeyExited");
                        System.out.println(String.format("Key %s is no longer in the search area", key));
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("geoExit", true);
                        editor.putBoolean("geoInside", false);

                        editor.commit();

                    }

                    @Override
                    public void onKeyMoved(String key, GeoLocation location) {
                        Log.d(TAG, "1---onKeyMoved");
                        System.out.println(String.format("Key %s moved within the search area to [%f,%f]", key, location.latitude, location.longitude));
                    }

                    @Override
                    public void onGeoQueryReady() {
                        System.out.println("All initial data has been loaded and events have been fired!");

                    }

                    @Override
                    public void onGeoQueryError(DatabaseError error) {

                        Log.d(TAG, "1---onGeoQueryError");

                        System.err.println("There was an error with this query: " + error);
                    }
                });
            } else {
                // The polygon branch does not use mobileLocation. It requests one fresh fix
                // through LocationUtil.getSingleLocUpdate and tests each location in the result.
                LocationUtil.getSingleLocUpdate(this, new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        // A null result only shows a toast; no flags change.
                        if (locationResult == null) {
                            Toast.makeText(LocationServiceNew.this, "Location Result is Null", Toast.LENGTH_SHORT).show();
                        } else {
                            for (Location location : locationResult.getLocations()) {
                                if (location != null) {
                                    // Polygon vertices are stored as comma separated latitudes and longitudes
                                    String baseLatitude = userService.getLoggedInUser().getBaseLatitude();
                                    String baseLongitude = userService.getLoggedInUser().getBaseLongitude();
                                    // Both arrays are read at the same index, so the longitude
                                    // list needs at least as many entries as the latitude list.
                                    // For example, "1,2,3" and "4,5,6" give the vertices (1,4),
                                    // (2,5) and (3,6).
                                    String[] strBaseLatitudes = baseLatitude.split(",");
                                    String[] strBaseLongitude = baseLongitude.split(",");
                                    List<LatLng> baseLocationList = new ArrayList<>();
                                    for (int i = 0; i < strBaseLatitudes.length; i++) {

                                        baseLocationList.add(new LatLng(Double.parseDouble(strBaseLatitudes[i]), Double.parseDouble(strBaseLongitude[i])));
                                    }
                                    // Containment is tested with the freshly fetched location,
                                    // which is also what goes into the punch record. The edges
                                    // are treated as geodesic.
                                    boolean contains = PolyUtil.containsLocation(location.getLatitude(), location.getLongitude(), baseLocationList, true);
                                    System.out.println("contains: " + contains);
                                    if (contains) {
                                        // Same flag handling as a radial entry: reload
                                        // geopunchindone, mark the device inside, clear all three
                                        // flags when there is no punch today, then punch in once.
                                        geoPunchindone = prefs.getBoolean("geopunchindone", false);
                                        Log.d(TAG, "-geoPunchinDone-Poly-" + geoPunchindone);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean("geoExit", false);
                                        editor.putBoolean("geoInside", true);
                                        if (attendanceService.getLastPunchForTheDay() == null) {
                                            geoPunchindone = false;
                                            editor.putBoolean("geopunchindone", false);
                                            editor.putBoolean("geoExit", false);
                                            editor.putBoolean("geoInside", false);
                                        }
                                        editor.commit();
                                        if (!geoPunchindone) {
                                            Log.d(TAG, "1.....");
                                            Location locOfGeoInside = new Location("GPS");
                                            locOfGeoInside.setLatitude(location.getLatitude());
                                            locOfGeoInside.setLongitude(location.getLongitude());

                                            PunchAttendance punchAttendance = new PunchAttendance();
                                            punchAttendance.setPunchTime(new Date());
                                            punchAttendance.setActualPunchTime(new Date());
                                            punchAttendance.setPunchType("IN");
                                            String address = LocationUtil.getAddress(location.getLatitude(), location.getLongitude());
                                            // Here only an exact empty string is replaced by the
                                            // fallback text.
                                            if (address.equals("")) {
                                                punchAttendance.setLocation("Address could not be determined");
                                            } else {
                                                punchAttendance.setLocation(address);
                                            }
                                            punchAttendance.setLatitude(location.getLatitude());
                                            punchAttendance.setLongitude(location.getLongitude());
                                            punchAttendance.setDirty(true);
                                            punchAttendance.setPunchAttendanceUserId(userService.getLoggedInUser().getId());
                                            punchAttendance.setVersion(0);
                                            LocationUtil.saveLocationRecord(locOfGeoInside, ApplicationContext.getContext(), true, "1");
                                            attendanceRepository.saveOrUpdate(punchAttendance);
                                            attendanceService.saveAttendanceToServer(punchAttendance);

                                            editor.putBoolean("geopunchindone", true);
                                            editor.commit();

                                        }
                                    } else {
                                        // Outside the polygon only geoInside and geoExit change;
                                        // geopunchindone keeps its value, as in onKeyExited.
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean("geoExit", true);
                                        editor.putBoolean("geoInside", false);
                                        editor.commit();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Catches failures during setup, such as a non-numeric base coordinate or a null fence
            // type. The method then returns without any fence check for this fix.
            Log.d(TAG, "1---" + e.getMessage() + "--" + e.toString());
            System.out.print(e.toString());
        }

    }
    /**
     * Fused-location client, created lazily by buildGoogleApiClient.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set when the Play services connection is suspended or fails; onConnected does not clear it.
     */
    private boolean conFailed = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnected( Bundle connectionHint) {
        // Only logs. None of these callbacks requests updates on its own.
        android.util.Log.i(TAG, "GoogleApiClient connected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        android.util.Log.w(TAG, "Connection suspended: Error code: " + i);
        conFailed = true;
    }

    @Override
    public void onConnectionFailed( ConnectionResult result) {
        android.util.Log.w(TAG, "Exception while connecting to Google Play services: " + result.getErrorCode());
        conFailed = true;
    }

    private LocationRequest mLocationRequest;
    /**
     * Updates every 15 minutes, no more often than every 10 minutes, and delivery may be batched
     * for up to 30 minutes (twice UPDATE_INTERVAL).
     */
    private static final long UPDATE_INTERVAL = 15 * 60 * 1000;
    private static final long FASTEST_UPDATE_INTERVAL = 10 * 60 * 1000;
    private static final long MAX_WAIT_TIME = UPDATE_INTERVAL * 2;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    /**
     * The same file name that prefs opens.
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    /**
     * Fills mLocationRequest from the constants above. It is called only from
     * buildGoogleApiClient, so the request exists whenever the client does.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setMaxWaitTime(MAX_WAIT_TIME);
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    private void buildGoogleApiClient() {
        // The null check makes repeated calls keep the first client and request. The client is
        // built here but not connected, and it must be connected before requestLocationUpdates is
        // used.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addApi(LocationServices.API)
                    .build();
            createLocationRequest();
        }
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    public void requestLocationUpdates() {
        // Expects buildGoogleApiClient to have run and the client to be connected. Updates are
        // delivered to getPendingIntent's broadcast rather than to this service instance. A
        // missing location permission raises SecurityException, which is printed and ignored.
        try {
            android.util.Log.i(TAG, "Starting location updates");
            LocationServices.FusedLocationApi
                    .requestLocationUpdates(mGoogleApiClient, mLocationRequest, getPendingIntent());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets a PendingIntent to be sent for each location update.
     */
    private PendingIntent getPendingIntent() {
        // The action is the one LocationUpdatesBroadcastReceiver matches on. Request code 0 with
        // FLAG_UPDATE_CURRENT makes every call return the same PendingIntent with updated extras
        // instead of a new one.
        Intent intent = new Intent(this, LocationUpdatesBroadcastReceiver.class);
        intent.setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering the GPS listener and detaching the fence query stops callbacks into a
        // destroyed service. The fields are nulled so that a later cleanup finds nothing left to
        // remove.
        if (gpsLocationListener != null) {
            LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(gpsLocationListener);
            gpsLocationListener = null;
        }
        if (activeGeoQuery != null) {
            activeGeoQuery.removeAllListeners();
            activeGeoQuery = null;
        }
        Log.d(TAG, "Location service destroyed");
    }

    /**
     * Listen for location updates and save them to database
     */
    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void listenLocationUpdates() {
        LocationListener mlocListener = null;
        // loggedInUser is refreshed here, but the listener below reads the user from userService
        // again on each fix.
        loggedInUser = userService.getLoggedInUser();

        LocationManager mlocManager = null;

        mlocManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // A new listener is built on every call; the one registered before is removed further down
        // just before this one is registered.
        mlocListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) { }
            @Override
            public void onProviderEnabled(String provider) {
            }
            @Override
            public void onProviderDisabled(String provider) {
            }
            @Override
            public void onLocationChanged(Location location) {
                Log.d("GeoLocation", "---" + location);
                System.out.println("mobile location is in listener="+location);

                String longitude = "Longitude: " + location.getLongitude();
                String latitude = "Latitude: " + location.getLatitude();
                String accuracy = "Accuracy: " + location.getAccuracy();
                String currentDateTimeString = "Time: " + location.getTime();
                android.util.Log.i(TAG, "Provider : " + location.getProvider() + " Lat : " + latitude + " Long : " + longitude + " Accuracy :" + accuracy);
                // Geofencing runs only for a user whose org id is not "2621" (compared ignoring
                // case) and who has geofencing enabled. It runs for every fix, before the quality
                // check below.
                if (userService.getLoggedInUser() != null && userService.getLoggedInUser().getOrgId() != null
                        && !userService.getLoggedInUser().getOrgId().equalsIgnoreCase("2621")) {
                    if (userService.getLoggedInUser() != null && userService.getLoggedInUser().getEnableGeoFencing()) {
                        Log.d(TAG, "1---enablegeo");
                        enbalegeofencing(location);
                    }
                }
                // Only fixes accepted by LocationUtil.isBetterLocation reach the save-or-stop
                // logic; any other fix is dropped with no state change.
                if (LocationUtil.isBetterLocation(location, getApplicationContext())) {
                    PunchAttendance punchAttendance = attendanceService.getLastPunchForTheDay();
                    // Both values are read for each accepted fix: the last punch decides which
                    // branch runs, and lastlocation is the starting point of the speed check.
                    lastlocation = locationStoreRepository.getLatestAddedDbRecord();
                    Log.d(TAG, "2....." + punchAttendance + lastlocation);
                    // For org "4702" the rule depends only on punch time: fixes are saved while
                    // CommonUtil.isPunchedInAndLessThan8Hours returns true, and otherwise the
                    // service stops.
                    if (userService.getLoggedInUser() != null && !StringUtil.isEmpty(userService.getLoggedInUser().getOrgId())
                            && userService.getLoggedInUser().getOrgId().equalsIgnoreCase("4702")) {
                        if (CommonUtil.isPunchedInAndLessThan8Hours()) {
                            Log.d(TAG, "3.....");
                            LocationUtil.saveLocationRecord(location, getApplicationContext(),false, "0");
                        } else {
                            Log.d(TAG, "4.....");
                            // stopSelf leads to onDestroy, which unregisters this listener, so no
                            // more fixes arrive until the service is started again.
                            LocationServiceNew.this.stopSelf();
                        }
                    }else if (punchAttendance != null && punchAttendance.getPunchType() != null && punchAttendance.getPunchType().equalsIgnoreCase("IN") && lastlocation != null) {
                        // Any exception in this block, for example a stored location without a
                        // created date, drops this fix and is logged.
                        try {
                            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                                    lastlocation.getLatitude(), lastlocation.getLongitude(), results);
                            // distanceBetween writes metres to results[0], so after dividing by
                            // 1000 distanceInMeters holds kilometres.
                            double distanceInMeters = results[0] / 1000.0;
                            Calendar lastlocationcal= Calendar.getInstance();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(location.getTime());
                            Date last = lastlocation.getCreatedDate();
                            String currentTimeZone =  lastlocationcal.getTimeZone().getID();
                            lastlocationcal.setTime(last);
                            long diff = location.getTime() - last.getTime();
                            long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
                            // Elapsed time since the stored record, in hours rounded to three
                            // decimals; for example, 1,800,000 ms gives 0.5. A gap under 1.8
                            // seconds rounds to 0, and a fix older than the record gives a
                            // negative value, so neither is saved.
                            double fractionalHournew=Math.round(((diff/(1000.0))/60/60)*1000)/1000.0;
                            if(fractionalHournew > 0) {
                                // Speed in km/h since the last stored location
                                Double speedInKMHHeverSine = distanceInMeters / fractionalHournew;
                                Log.d(TAG, "speed....." + speedInKMHHeverSine);
                                // The limit depends on the device's default time zone ID, read
                                // from a new Calendar: 100 km/h when it is "Asia/Calcutta" and 200
                                // km/h otherwise. For example, 20 km in 0.5 h is 40 km/h and is
                                // saved, while 120 km/h is saved only outside that zone.
                                if(currentTimeZone.equalsIgnoreCase("Asia/Calcutta")) {
                                    if (speedInKMHHeverSine < 100.0) {
                                        Log.d(TAG, "4.....");
                                        LocationUtil.saveLocationRecord(location, getApplicationContext(), false, "0");
                                    }
                                }else{
                                    if (speedInKMHHeverSine < 200.0) {
                                        Log.d(TAG, "5.....");
                                        LocationUtil.saveLocationRecord(location, getApplicationContext(), false, "0");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "speed check failed--" + e.toString());
                        }
                    }else {
                        // Reached when there is no punch today, the last punch is not IN, or no
                        // location has been stored yet. In each case the service stops itself.
                        LocationServiceNew.this.stopSelf();
                    }
                }
            }
        };

        // Either fine or coarse permission lets registration go ahead. With neither, nothing is
        // registered and any earlier listener stays active.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                if (gpsLocationListener != null) {
                    mlocManager.removeUpdates(gpsLocationListener);
                }
                // Uses the GPS provider only, with a minimum time of 15 s and a minimum distance
                // of 200 m between updates. If registration throws, the exception is printed and
                // isServiceRunning keeps its previous value.
                mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        15000, 200, mlocListener);
                // Stored only after a successful request, so the next start command or onDestroy
                // removes exactly this listener.
                gpsLocationListener = mlocListener;
                isServiceRunning = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "location listener initiated");
        }
    }

    public void stopService() {
        // Lets code holding an instance stop the service; this leads to onDestroy and its cleanup.
        stopSelf();
    }

    /**
     * Returns true when count is below AttendanceFragment.validDuration, and false when it is
     * equal or greater.
     */
    private boolean validhourDuration(long count) {
        if (count < AttendanceFragment.validDuration) {
            return true;
        } else {
            return false;
        }
    }

}
