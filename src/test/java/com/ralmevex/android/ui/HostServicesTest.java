/*
 * Each test starts from a fresh BackendSession and a home screen built from its login intent, and
 * the session is stopped after the test; repositories and UserServiceImpl are singletons that the
 * tests read directly. Screens are driven by clicks, menu items and raw touches. A camera result
 * is faked by writing a white JPEG to the EXTRA_OUTPUT Uri the app asked for, and a GPS fix by
 * pushing it through the shadow LocationManager. Services the app only asks to start are created
 * by hand from the intent BackendSession.started reports. Results are then awaited with
 * BackendSession.waitFor and checked in local storage, in shadows of notifications, wake locks and
 * toasts, or in what the server returns over HTTP.
 */
package com.ralmevex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.FirebaseDatabase;
import com.ralmevex.android.BackendSession;
import com.ralmevex.android.WakefulIntentService;
import com.ralmevex.android.Location.LocationServiceNew;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.impl.DataSyncServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.services.CustomerSyncTaskReceiver;
import com.ralmevex.android.services.LeaveSyncTracker;
import com.ralmevex.android.services.LocationSyncTaskReceiver;
import com.ralmevex.android.services.SyncLocationTracker;
import com.ralmevex.android.ui.activities.ApplyLeaveActivity;
import com.ralmevex.android.ui.activities.ContactsListActivity;
import com.ralmevex.android.ui.activities.CustomerDetailsActivity;
import com.ralmevex.android.ui.activities.HomePageBrickActivity;
import com.ralmevex.android.ui.activities.LeaveListActivity;
import com.ralmevex.android.ui.activities.MainActivity;
import com.ralmevex.android.ui.activities.MapConfirmActivity;
import com.ralmevex.android.ui.activities.NearbyActivity;
import com.ralmevex.android.ui.activities.UserDetailsActivity;
import com.ralmevex.android.ui.fragments.NearbyCustomerBottomFragment;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.mobile.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/**
 * What the app takes from the device, from a login against the backend stand-in: a date from the picker, the
 * camera's photo on a punch and on the profile, and the location the host gives (the Play services location stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class HostServicesTest {

    /**
     * The local backend for one test; its port is used to build URLs that query it directly.
     */
    private BackendSession session;
    /**
     * The logged-in home screen that openTile and the profile test start from.
     */
    private HomePageBrickActivity home;

    @Before
    public void logIn() throws Exception {
        session = new BackendSession();
        // setup() runs create, start and resume, so the home grid and drawer exist before any test
        // looks for them.
        home = Robolectric.buildActivity(HomePageBrickActivity.class, session.login("eng.asha", "Asha@2024")).setup().get();
    }

    @After
    public void stop() throws Exception {
        session.stop();
    }

    /**
     * Scans the home grid for the tile whose brickTitle text equals title exactly, clicks that
     * tile and returns the activity it started. If no title matches, it throws an AssertionError
     * naming the title.
     */
    private <T extends Activity> T openTile(String title, Class<T> type) {
        GridLayout bricks = (GridLayout) home.findViewById(R.id.homeBricks);
        for (int i = 0; i < bricks.getChildCount(); i++) {
            if (title.equals(((TextView) bricks.getChildAt(i).findViewById(R.id.brickTitle)).getText().toString())) {
                bricks.getChildAt(i).performClick();
                return BackendSession.next(home, type);
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** A fix of the host's GPS, as the device reports it. */
    private static Location hostFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time; the geofence test relies on this when it
        // compares the punch time with the time taken just before the fix.
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation both notifies listeners registered with the shadow manager and sets the
        // provider's last known location, so code that waits for a fix and code that reads it
        // later both see this one.
        shadowOf(manager).simulateLocation(fix);
        return fix;
    }

    /**
     * Reads the whole response body into memory in 8 KB chunks until read returns -1 at the end of
     * the stream.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void theLocationSyncAlarmRunsItsServiceInTheForegroundOnAChannel() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The alarm receiver is run by hand, as the alarm would run it. Robolectric does not run
        // started services, so the service is then created from the start intent that the receiver
        // recorded.
        new LocationSyncTaskReceiver().onReceive(app, new Intent());
        SyncLocationTracker tracker = Robolectric.buildService(SyncLocationTracker.class,
                BackendSession.started(SyncLocationTracker.class)).create().get();

        Notification shown = shadowOf(tracker).getLastForegroundNotification();
        // The channel of the last foreground notification must be registered with
        // NotificationManager; from Android 8 on, a notification posted to an unknown channel is
        // not shown.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(shown.getChannelId()));
    }

    @Test
    public void theLeaveTrackerRunsInTheForegroundOnAChannel() throws Exception {
        // nothing in the app starts it yet: created as Android would
        LeaveSyncTracker tracker = Robolectric.buildService(LeaveSyncTracker.class).create().get();

        Notification shown = shadowOf(tracker).getLastForegroundNotification();
        // The channel id is asserted by name and must also exist on the service's own
        // NotificationManager.
        assertEquals("my_service", shown.getChannelId());
        assertNotNull(((NotificationManager) tracker.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("my_service"));
    }

    @Test
    public void theCustomerSyncAlarmKeepsTheDeviceAwakeFromTheAlarmOn() throws Exception {
        // a new process: no wake lock taken yet (an earlier test's alarm left its lock in the static)
        ReflectionHelpers.setStaticField(WakefulIntentService.class, "lockStatic", null);
        // The receiver is handed a plain intent, so it is the receiver itself that takes the lock
        // checked below.
        new CustomerSyncTaskReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());

        // held right away, not only when the sync starts 40 s on
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(lock);
        // Being the latest wake lock is not enough; it must also still be held after onReceive
        // returns.
        assertTrue(lock.isHeld());
    }

    @Test
    public void aDatePickedOnApplyLeaveFillsTheForm() throws Exception {
        // The Leave tile opens the leave list; its add menu item then starts the apply form.
        LeaveListActivity leaves = openTile("Leave", LeaveListActivity.class);
        shadowOf(leaves).clickMenuItem(R.id.menu_add);
        ApplyLeaveActivity apply = BackendSession.next(leaves, ApplyLeaveActivity.class);

        apply.findViewById(R.id.fromLeaveDate).performClick();
        // The date picker is added by a framework fragment transaction, which has to be run before
        // it can be found by its tag.
        apply.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) apply.getFragmentManager().findFragmentByTag("datePicker");
        // Only the day of the month changes, so the expected text keeps today's month and year and
        // is formatted from the same Calendar as the selection.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 15);
        // what a tap on the day does, then OK
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 15);
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();

        // The form shows the chosen day as a two-digit day, a short month name and a four-digit
        // year, separated by dashes.
        assertEquals(DateFormat.format("dd-MMM-yyyy", day).toString(),
                ((EditText) apply.findViewById(R.id.fromLeaveDateEditText)).getText().toString());
    }

    /**
     * Native graphics make Bitmap compress, decode and getPixel work on real pixels, which the
     * width and colour checks below depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPunchInWithAPhotoTakesThePhotoToTheServer() throws Exception {
        MainActivity attendance = openTile("Attendance", MainActivity.class);
        // Punch-in opens a dialog, and its camera area starts an image capture for result.
        attendance.findViewById(R.id.attendance_btn_punch_in).performClick();
        Dialog punchIn = ShadowDialog.getLatestDialog();
        punchIn.findViewById(R.id.punchin_rel_camera_layout).performClick();

        // the camera writes its picture where it was asked to and answers OK
        Intent camera = shadowOf(attendance).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output Uri here is a file path; the test writes a 1600 by 1200 white JPEG there, and
        // that is the picture the app later scales and sends.
        File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap capture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
            capture.eraseColor(Color.WHITE);
            capture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result is RESULT_OK with no data intent, which is how a camera answers when it has
        // written to EXTRA_OUTPUT; the preview in the dialog must then hold a drawable.
        shadowOf(attendance).receiveResult(camera, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) punchIn.findViewById(R.id.punchin_camera_imageview)).getDrawable());

        // Submit opens a confirmation AlertDialog, and its positive button sends the punch on.
        punchIn.findViewById(R.id.punchin_btn_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the punch waits for the device's fix
        shadowOf(Looper.getMainLooper()).idle();
        // The fix is given only after the submit, so the punch is completed by a fix that arrives
        // while the app is waiting.
        hostFix(12.9716, 77.5946);

        // Polls until the day's last punch has an image URL; that URL is then fetched from the
        // server to check the bytes that were sent.
        assertTrue(BackendSession.waitFor(() -> {
            PunchAttendance punch = AttendanceRepository.getInstance().getLastPunchForTheDay();
            return punch != null && punch.getPunchAttendenceImgUrl() != null;
        }));
        PunchAttendance punch = AttendanceRepository.getInstance().getLastPunchForTheDay();
        assertEquals("IN", punch.getPunchType());
        // fitted and stamped: the half-dark strip along its foot
        byte[] sentBytes = fetch(punch.getPunchAttendenceImgUrl());
        Bitmap sent = BitmapFactory.decodeByteArray(sentBytes, 0, sentBytes.length);
        // The 1600-wide capture comes back 612 wide. At x 306, the middle column, and y equal to
        // the height minus 33, the red channel must be below 200, which means that pixel is darker
        // than the all-white source.
        assertEquals(612, sent.getWidth());
        assertTrue(Color.red(sent.getPixel(306, sent.getHeight() - 33)) < 200);
    }

    @Test
    public void taggingTheCurrentLocationOnACustomerStoresAndSendsTheHostsFix() throws Exception {
        // the customers come with the sync that its alarm runs
        DataSyncServiceImpl.getInstance().syncCustomers();
        // every customer stored at the server's version: a fetch asked for before that would overwrite the tag
        assertTrue(BackendSession.waitFor(() -> CustomerRepository.getInstance().getAll().size() == 3
                && CustomerRepository.getInstance().getAll().stream().allMatch(customer -> customer.getVersion() > 0)));
        // The main looper is first advanced two simulated seconds and then the test sleeps two
        // real seconds, so that both posted UI work and background threads settle before the
        // contacts list opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(2000);
        ContactsListActivity contacts = openTile("Contact", ContactsListActivity.class);
        RecyclerView list = (RecyclerView) contacts.findViewById(R.id.list);
        View row = list.getChildAt(0);
        // The first row is tapped at its centre with a down event and an up event 50 ms apart, so
        // the list's own touch handling sees an ordinary tap.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        CustomerDetailsActivity details = BackendSession.next(contacts, CustomerDetailsActivity.class);
        // The fix is set before the geotag menu item is pressed, so it is the location the details
        // screen picks up.
        Location fix = hostFix(12.93521, 77.62448);

        shadowOf(details).clickMenuItem(R.id.action_geotag_customer);
        // The map confirmation is started asynchronously, so the test polls for its intent before
        // taking it.
        assertTrue(BackendSession.waitFor(() -> shadowOf(details).peekNextStartedActivityForResult() != null));
        Intent confirm = shadowOf(details).getNextStartedActivityForResult().intent;
        // The map screen is built from that intent and saved, and its result code and intent are
        // passed back to the details screen as the system would pass them.
        MapConfirmActivity map = Robolectric.buildActivity(MapConfirmActivity.class, confirm).setup().get();
        map.findViewById(R.id.saveLocation).performClick();
        shadowOf(details).receiveResult(confirm, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        assertTrue(BackendSession.waitFor(() -> "Location saved".equals(ShadowToast.getTextOfLatestToast())));
        // Both ids come from the intent that opened the details: the server id is used for the
        // HTTP query and the row id for the local lookup.
        int customerId = details.getIntent().getIntExtra("com.fieldez.android.customer_id", 0);
        Customer tagged = CustomerRepository.getInstance().getByRowId(details.getIntent().getIntExtra("com.fieldez.android.customerRowId", 0));
        // Latitude and longitude are stored as the Double.toString text of the fix in attributes
        // 16 and 17. The customer must not be dirty afterwards, meaning the tag was also sent.
        assertEquals(String.valueOf(fix.getLatitude()), tagged.getCustomerAttribute16());
        assertEquals(String.valueOf(fix.getLongitude()), tagged.getCustomerAttribute17());
        assertFalse(tagged.isDirty());
        // Reads the customer back from the server with the same account; the JSON must hold both
        // coordinates as quoted strings with the fix's digits.
        String sent = new String(fetch("http://127.0.0.1:" + session.backend.port() + "/api/customer/" + customerId
                + "?apiKey=eng.asha&apiToken=Asha%402024"), "UTF-8");
        assertTrue(sent, sent.contains("\"latitude\":\"12.93521\"") && sent.contains("\"longitude\":\"77.62448\""));
    }

    @Test
    public void aNearbyCustomersSheetComesBackWithItsCustomerAfterTheProcessWasKilled() throws Exception {
        DataSyncServiceImpl.getInstance().syncCustomers();
        // Only the count of three customers is awaited here, because no customer is edited in this
        // test.
        assertTrue(BackendSession.waitFor(() -> CustomerRepository.getInstance().getAll().size() == 3));
        // The fix is set before the screen is built, so the nearby list is computed around this
        // point.
        hostFix(13.0350, 77.5960);
        ActivityController<NearbyActivity> nearby = Robolectric.buildActivity(NearbyActivity.class).setup();
        RecyclerView list = (RecyclerView) nearby.get().findViewById(R.id.recyclerView);
        assertTrue(BackendSession.waitFor(() -> list.getChildCount() > 0));
        View row = list.getChildAt(0);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the bottom sheet for the tapped row show before the state is saved.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle saved = new Bundle();
        // The state is saved after stop, as Android does before it may kill the process; the
        // bundle is all that carries over to the new activity.
        nearby.pause().stop().saveInstanceState(saved);

        // the system starts the screen again from what it saved
        NearbyActivity again = Robolectric.buildActivity(NearbyActivity.class).setup(saved).get();
        // The restored sheet is looked for among the support fragments. If it did not come back,
        // sheet stays null and the next line throws.
        NearbyCustomerBottomFragment sheet = null;
        for (Fragment fragment : again.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NearbyCustomerBottomFragment) {
                sheet = (NearbyCustomerBottomFragment) fragment;
            }
        }
        // The restored sheet's dialog must still show the tapped customer's name, which means the
        // customer was rebuilt from the saved state alone.
        assertNotNull(BackendSession.find(sheet.getDialog().getWindow().getDecorView(), "Meera Nair"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewProfilePhotoShowsOnTheDetailsAndInTheDrawerOnceUploaded() throws Exception {
        // The drawer's profile entry opens the user details, and its camera button starts a
        // capture to an EXTRA_OUTPUT file.
        home.findViewById(R.id.nav_profile).performClick();
        UserDetailsActivity details = BackendSession.next(home, UserDetailsActivity.class);
        details.findViewById(R.id.user_profile_camera).performClick();
        Intent camera = shadowOf(details).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            // This capture is 800 by 600 white, smaller than the punch photo, yet it is expected
            // back at the same 612 width.
            Bitmap capture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            capture.eraseColor(Color.WHITE);
            capture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, null);
        // Waits until the logged-in user has an attachment URL, which is the point at which the
        // upload has been recorded.
        assertTrue(BackendSession.waitFor(() -> UserServiceImpl.getInstance().getLoggedInUser().getAttachmentUrl() != null));
        // before any customer was opened, the photo that went up is fitted and has the half-dark strip of its stamp
        Bitmap sent = BitmapFactory.decodeStream(new URL(UserServiceImpl.getInstance().getLoggedInUser().getAttachmentUrl()).openStream());
        assertEquals(612, sent.getWidth());
        assertTrue(Color.red(sent.getPixel(306, sent.getHeight() - 33)) < 200);

        // opened again, the drawer and the details show the uploaded picture's small version (Picasso hands it on
        // after a short delay)
        HomePageBrickActivity again = Robolectric.buildActivity(HomePageBrickActivity.class, home.getIntent()).setup().get();
        // The drawer's spinner turning GONE is taken as the sign that the picture loaded; each
        // poll through shown advances the looper a quarter second.
        assertTrue(BackendSession.waitFor(() -> shown(again.findViewById(R.id.progressDrawer))));
        again.findViewById(R.id.nav_profile).performClick();
        UserDetailsActivity reopened = BackendSession.next(again, UserDetailsActivity.class);
        assertTrue(BackendSession.waitFor(() -> shown(reopened.findViewById(R.id.progressUser))));
    }

    /** Whether the picture's spinner is gone, a quarter second on. */
    private static boolean shown(View spinner) {
        // Advancing 250 ms of looper time on each call lets image callbacks that were posted with
        // a delay run inside the waitFor poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return spinner.getVisibility() == View.GONE;
    }

    /** The organisation's fence (seed: radial, 500 m around its base) turned on for this user, and the location service it starts. */
    private static void turnOnTheFence() throws Exception {
        User user = UserServiceImpl.getInstance().getLoggedInUser();
        user.setEnableGeoFencing(true);
        // The flag is saved through UserRepository and not only set on the in-memory user, so code
        // that reloads the user also sees the fence turned on.
        UserRepository.getInstance().update(user);
        // This only records a request to start the service. The test then creates the service from
        // that recorded intent and delivers one start command with start id 1.
        CommonUtil.startLocationServiceIfNeeded();
        Intent tracking = BackendSession.started(LocationServiceNew.class);
        Robolectric.buildService(LocationServiceNew.class, tracking).create().startCommand(0, 1);
        // A short real pause lets the service's setup run before the first fix arrives.
        Thread.sleep(20);
    }

    @Test
    public void aGeofencePunchInCarriesTheTimeOfTheFix() throws Exception {
        turnOnTheFence();

        // Taken before the fix, so any punch stamped earlier than this did not come from this fix.
        long before = System.currentTimeMillis();
        // This point lies inside the fence, and the punch-in must come from the fix alone, with no
        // screen involved.
        hostFix(12.9720, 77.5950);
        assertTrue(BackendSession.waitFor(() -> {
            PunchAttendance punch = AttendanceRepository.getInstance().getLastPunchForTheDay();
            // Not dirty means the punch was sent as well as stored.
            return punch != null && !punch.isDirty();
        }));
        PunchAttendance punch = AttendanceRepository.getInstance().getLastPunchForTheDay();
        assertEquals("IN", punch.getPunchType());
        // The punch time must fall between the start of this test and now; the message prints the
        // time that was found.
        assertTrue(punch.getPunchTime() + " before the fix", punch.getPunchTime().getTime() >= before);
        assertTrue(punch.getPunchTime().before(new Date()));
    }

    @Test
    public void anotherDevicesPositionInsideTheFenceMakesNoPunchIn() throws Exception {
        turnOnTheFence();

        // this device far outside the fence, another user's device inside it
        hostFix(13.5, 78.5);
        // Idling lets this device's far-away fix be handled before the other device's position is
        // written.
        shadowOf(Looper.getMainLooper()).idle();
        // Writes a position inside the fence under another key through GeoFire to the Firebase
        // database; the app must not treat it as this device's location.
        new GeoFire(FirebaseDatabase.getInstance().getReference()).setLocation("another-device", new GeoLocation(12.9720, 77.5950), null);
        // Waits three real seconds with the looper running, so any punch that was going to be made
        // has time to appear; none may appear.
        long end = System.currentTimeMillis() + 3000;
        BackendSession.waitFor(() -> System.currentTimeMillis() > end);
        assertNull(AttendanceRepository.getInstance().getLastPunchForTheDay());
    }

    @Test
    public void aGeofencePunchInOfANewDayIsMadeThoughYesterdaysWasDone() throws Exception {
        // yesterday's automatic punch-in left its flag set
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE)
                .edit().putBoolean("geopunchindone", true).commit();
        // Runs the same steps and checks as the plain geofence punch-in, now with the done flag
        // already set to true.
        aGeofencePunchInCarriesTheTimeOfTheFix();
    }
}
