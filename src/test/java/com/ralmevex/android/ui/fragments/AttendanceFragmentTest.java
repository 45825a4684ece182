/*
 * Drives the attendance tab under Robolectric and checks each result in the attendance repository,
 * in the Intents the screen starts, or in the JSON of the test backend. The tests without a server
 * host AttendanceFragment alone, with the device's location off. The tests with a server log in
 * through BackendSession, stop it in finally so a failed assertion still frees it, and reach the
 * tab from the home tiles or the services. Locations reach the app through the shadow
 * LocationManager. Every punch button is followed by confirm(), which presses the latest dialog's
 * positive button and drains the main looper.
 */
package com.ralmevex.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ralmevex.android.BackendSession;
import com.ralmevex.android.domain.dto.AttendanceDTO;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.AttachmentsRepository;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.impl.AttendanceServiceImpl;
import com.ralmevex.android.domain.service.impl.DataSyncServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.activities.AttendanceDetailActivity;
import com.ralmevex.android.ui.activities.HomePageBrickActivity;
import com.ralmevex.android.ui.activities.MainActivity;
import com.ralmevex.android.util.Constants;
import com.ralmevex.mobile.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

/** The attendance tab: punching in and out for the day, and the day's record. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceFragmentTest {

    /**
     * Builds a plain FragmentActivity that hosts AttendanceFragment for a logged-in user whose
     * photo requirement is imgMandatory. The user is saved before the fragment is added, so it is
     * already in UserRepository when the fragment starts. commitNow attaches the fragment
     * synchronously, so its views can be found as soon as this returns.
     */
    private FragmentActivity host(boolean imgMandatory) {
        User user = new User();
        user.setExternalId("tech1");
        user.setUserName("Tech One");
        user.setLoggedIn(true);
        user.setImgMandatory(imgMandatory);
        UserRepository.getInstance().saveOrUpdate(user);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the device's location is off: a punch is made without a fix
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AttendanceFragment()).commitNow();
        return activity;
    }

    /**
     * The latest dialog must be a support AlertDialog or the cast throws. Idling the main looper
     * runs the work the button posted, so the punch is stored before the caller asserts.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Before any punch only Punch In is enabled, and each punch swaps the two buttons. The stored
     * IN punch is still dirty right after it is made.
     */
    @Test
    public void punchInThenOutIsTheDaysRecord() throws Exception {
        FragmentActivity activity = host(false);
        View punchIn = activity.findViewById(R.id.attendance_btn_punch_in);
        View punchOut = activity.findViewById(R.id.attendance_btn_punch_out);
        assertTrue(punchIn.isEnabled());
        assertFalse(punchOut.isEnabled());

        punchIn.performClick();
        confirm();
        PunchAttendance last = AttendanceRepository.getInstance().getLastPunchForTheDay();
        assertEquals("IN", last.getPunchType());
        assertTrue(last.isDirty());
        assertFalse(punchIn.isEnabled());
        assertTrue(punchOut.isEnabled());

        // The 5 ms pause gives the punch out a later time than the punch in, so the two punches
        // never share a timestamp when the last one of the day is looked up.
        Thread.sleep(5);
        punchOut.performClick();
        confirm();
        assertEquals("OUT", AttendanceRepository.getInstance().getLastPunchForTheDay().getPunchType());
        assertTrue(punchIn.isEnabled());
        // A label still ending in "--" would mean no punch-out time was filled in.
        assertFalse(((TextView) activity.findViewById(R.id.attendance_punchout_time)).getText().toString().endsWith("--"));

        // Details starts AttendanceDetailActivity with HAS_PUNCHED and the last punch, an OUT, as
        // a serialized AttendanceDTO under "obj".
        activity.findViewById(R.id.attendance_btn_details).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AttendanceDetailActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getBooleanExtra("HAS_PUNCHED", false));
        assertEquals("OUT", ((AttendanceDTO) details.getSerializableExtra("obj")).getPunchType());
    }

    /**
     * With photos required, each of the two rounds captures a photo, submits a punch in and then
     * punches out, so two IN punches each need their own attachment.
     */
    @Test
    public void twoPunchPhotosTakenBeforeTheirPunchesAreSentStayTwo() throws Exception {
        FragmentActivity activity = host(true);
        List<String> taken = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.attendance_btn_punch_in).performClick();
            Dialog punchIn = ShadowDialog.getLatestDialog();
            punchIn.findViewById(R.id.punchin_rel_camera_layout).performClick();
            // The camera Intent's EXTRA_OUTPUT Uri names the file the photo goes to. Its last path
            // segment is inserted at index 0, so after two rounds taken reads [second photo, first
            // photo], newest first.
            Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
            taken.add(0, ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
            // RESULT_OK with null data is how a camera reports a photo written to the EXTRA_OUTPUT
            // Uri.
            shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
            punchIn.findViewById(R.id.punchin_btn_submit).performClick();
            confirm();
            Thread.sleep(5);
            activity.findViewById(R.id.attendance_btn_punch_out).performClick();
            confirm();
            Thread.sleep(5);
        }
        // each punch in, newest first, points at its own photo
        List<String> kept = new ArrayList<>();
        for (PunchAttendance punch : AttendanceRepository.getInstance().getAllByPunchType("IN")) {
            // Each punch's attachment is looked up by its "id". If two punches pointed at the same
            // attachment row, a name would repeat and the lists would differ.
            kept.add(AttachmentsRepository.getInstance().getSingleEntityByProperty("id", punch.getAttachmentTableId()).getAttachmentName());
        }
        assertEquals(taken, kept);
    }

    /**
     * Submitting without a photo must show the toast, keep the same dialog open and store no
     * punch.
     */
    @Test
    public void aRequiredPhotoHoldsThePunchBack() {
        FragmentActivity activity = host(true);
        activity.findViewById(R.id.attendance_btn_punch_in).performClick();
        Dialog punchInDialog = ShadowDialog.getLatestDialog();
        punchInDialog.findViewById(R.id.punchin_btn_submit).performClick();
        assertEquals("Please Capture Image!!", ShadowToast.getTextOfLatestToast());
        assertSame(punchInDialog, ShadowDialog.getLatestDialog());
        assertTrue(punchInDialog.isShowing());
        assertNull(AttendanceRepository.getInstance().getLastPunchForTheDay());
    }

    /** Home, the Attendance tile: the attendance tab. */
    private static MainActivity attendanceTab(Intent loggedIn) {
        // Clicks every tile whose title is exactly "Attendance". If none matches, nothing is
        // clicked. The activity started by the click is then taken as a MainActivity through
        // BackendSession.next.
        HomePageBrickActivity home = Robolectric.buildActivity(HomePageBrickActivity.class, loggedIn).setup().get();
        GridLayout tiles = (GridLayout) home.findViewById(R.id.homeBricks);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if ("Attendance".equals(((TextView) tiles.getChildAt(i).findViewById(R.id.brickTitle)).getText().toString())) {
                tiles.getChildAt(i).performClick();
            }
        }
        return BackendSession.next(home, MainActivity.class);
    }

    /**
     * Punches made while the server can't be reached stay local. After the real address is
     * restored and a sync runs, each punch out must be on the server record of the punch in made
     * just before it.
     */
    @Test
    public void twoPunchPairsMadeOfflineLandOnTheirOwnRecordsOnceSent() throws Exception {
        BackendSession session = new BackendSession();
        try {
            MainActivity attendance = attendanceTab(session.login("eng.asha", "Asha@2024"));
            // offline: the app's server address leads nowhere
            SharedPreferences environment = attendance.getSharedPreferences(Constants.ENVIRONMENT_PREFS, Context.MODE_PRIVATE);
            String server = environment.getString(Constants.KEY_DEBUG_IP, null);
            // Port 0 picks a free port. Closing the socket at the end of the block leaves nothing
            // listening there, so requests to that address are refused.
            try (ServerSocket closed = new ServerSocket(0)) {
                environment.edit().putString(Constants.KEY_DEBUG_IP, "127.0.0.1:" + closed.getLocalPort()).commit();
            }
            // in, out, in, out, each at a fix of its own
            double[] latitudes = {12.901, 12.902, 12.903, 12.904};
            for (double latitude : latitudes) {
                // Whether Punch In is enabled decides which button to press, which gives in, out,
                // in, out over the four latitudes. Only punch in opens a dialog with a Submit
                // button before the confirmation.
                boolean in = attendance.findViewById(R.id.attendance_btn_punch_in).isEnabled();
                attendance.findViewById(in ? R.id.attendance_btn_punch_in : R.id.attendance_btn_punch_out).performClick();
                if (in) {
                    ShadowDialog.getLatestDialog().findViewById(R.id.punchin_btn_submit).performClick();
                }
                confirm();
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(latitude);
                fix.setLongitude(77.6);
                fix.setTime(System.currentTimeMillis());
                // The location is simulated after confirm. The wait needs the last stored punch to
                // carry exactly this latitude, and == holds because it is the same double that was
                // set.
                shadowOf((LocationManager) attendance.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
                assertTrue(BackendSession.waitFor(() -> {
                    PunchAttendance last = AttendanceRepository.getInstance().getLastPunchForTheDay();
                    return last != null && last.getLatitude() == latitude;
                }));
                // Over a second between punches, so consecutive punch times differ even when
                // compared to the whole second.
                Thread.sleep(1100);
            }
            // Restoring the saved address (null if none was stored) before sync() lets the queued
            // punches go out. The wait ends once no dirty punch remains.
            environment.edit().putString(Constants.KEY_DEBUG_IP, server).commit();
            DataSyncServiceImpl.getInstance().sync();
            assertTrue(BackendSession.waitFor(() -> AttendanceRepository.getInstance().getDirtyOrderByPunchType().isEmpty()));
            // on the server, each punch in's record holds the punch out made after it
            for (PunchAttendance punchIn : AttendanceRepository.getInstance().getAllByPunchType("IN")) {
                try (InputStream held = new URL("http://127.0.0.1:" + session.backend.port() + "/api/attendance/" + punchIn.getServerId()
                        + "?apiKey=eng.asha&apiToken=Asha%402024").openStream()) {
                    JSONObject record = new JSONObject(new Scanner(held, "UTF-8").useDelimiter("\\A").next()).getJSONObject("AttendanceDetailsDTO");
                    // Each punch out lies 0.001 north of its punch in: the in at 12.901 pairs with
                    // the out at 12.902, and the in at 12.903 with the out at 12.904. A punch out
                    // sent to the wrong record breaks this difference.
                    assertEquals(punchIn.getLatitude() + 0.001, record.getDouble("punchOutLatitude"), 1e-9);
                }
            }
        } finally {
            session.stop();
        }
    }

    /**
     * The stored user is marked location-mandatory before the tab opens, so the confirmed punch in
     * has to wait for a GPS location.
     */
    @Test
    public void aPunchInWhereLocationIsMandatoryCarriesTheDevicesFixAndItsAddress() throws Exception {
        BackendSession session = new BackendSession();
        try {
            Intent loggedIn = session.login("eng.asha", "Asha@2024");
            User user = UserServiceImpl.getInstance().getLoggedInUser();
            user.setLocationMandatoryOnAttendance(true);
            UserRepository.getInstance().update(user);
            MainActivity attendance = attendanceTab(loggedIn);
            attendance.findViewById(R.id.attendance_btn_punch_in).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.punchin_btn_submit).performClick();
            confirm();
            // Back leaves the wait for the fix, and the punch, as they are
            Dialog fetching = ShadowDialog.getLatestDialog();
            // Pressing Back on the waiting dialog must not dismiss it.
            fetching.onBackPressed();
            assertTrue(fetching.isShowing());

            // the device's GPS has a fix
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(12.93521);
            fix.setLongitude(77.62448);
            fix.setTime(System.currentTimeMillis());
            // The location goes to the application's LocationManager. The wait ends once the punch
            // is stored and no longer dirty, which means it has been sent.
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            assertTrue(BackendSession.waitFor(() -> {
                PunchAttendance punch = AttendanceRepository.getInstance().getLastPunchForTheDay();
                return punch != null && !punch.isDirty();
            }));
            PunchAttendance punch = AttendanceRepository.getInstance().getLastPunchForTheDay();
            assertEquals(12.93521, punch.getLatitude(), 1e-9);
            assertEquals(77.62448, punch.getLongitude(), 1e-9);
            // the host's Geocoder knows no address for a point: the app's own text for that
            assertEquals("Address could not be determined", punch.getLocation());
            // Reads the record back from the test backend and checks the raw JSON for the
            // coordinates and the address text exactly as they were sent.
            try (InputStream in = new URL("http://127.0.0.1:" + session.backend.port() + "/api/attendance/" + punch.getServerId()
                    + "?apiKey=eng.asha&apiToken=Asha%402024").openStream()) {
                String sent = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                assertTrue(sent, sent.contains("\"punchInLatitude\":12.93521") && sent.contains("\"punchInLongitude\":77.62448")
                        && sent.contains("\"punchInLocation\":\"Address could not be determined\""));
            }
        } finally {
            session.stop();
        }
    }

    /**
     * A punch in stored today under another user id (the logged-in id plus one) must not count for
     * the logged-in user. It is checked at a time one second after that punch.
     */
    @Test
    public void anotherUsersPunchInOfTodayLeavesTheLoggedInUserNotPunchedIn() throws Exception {
        BackendSession session = new BackendSession();
        try {
            session.login("eng.asha", "Asha@2024");
            // a punch in made today on this device by another user
            PunchAttendance other = new PunchAttendance();
            other.setPunchType("IN");
            other.setPunchTime(new Date());
            other.setActualPunchTime(other.getPunchTime());
            other.setPunchAttendanceUserId(UserServiceImpl.getInstance().getLoggedInUser().getId() + 1);
            AttendanceRepository.getInstance().saveOrUpdate(other);

            LocationStore now = new LocationStore();
            now.setLocationDateTime(new Date(other.getPunchTime().getTime() + 1000));
            assertFalse(AttendanceServiceImpl.getInstance().isPunched(now));
        } finally {
            session.stop();
        }
    }
}
