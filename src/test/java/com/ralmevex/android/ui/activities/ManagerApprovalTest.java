package com.ralmevex.android.ui.activities;

import static com.ralmevex.android.BackendSession.next;
import static com.ralmevex.android.BackendSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ralmevex.android.BackendSession;
import com.ralmevex.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

/** An engineer's punch and expense, decided by the manager, from the logins to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManagerApprovalTest {

    private BackendSession session;

    @Before
    public void start() throws Exception {
        session = new BackendSession();
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void aManagerApprovesThePunchOfHisEngineer() throws Exception {
        // Asha punches in on her own phone.
        String punch = ask("POST", "api/punch?punchType=IN", "eng.asha", "Asha@2024").replaceAll("(?s).*<id>(\\d+)</id>.*", "$1");

        HomePageBrickActivity home = Robolectric.buildActivity(HomePageBrickActivity.class, session.login("mgr.vikram", "Vikram@2024")).setup().get();
        ActivityController<AttendanceListActivity> list = Robolectric.buildActivity(AttendanceListActivity.class,
                shadowOf(tile(home, "Attendance")).getNextStartedActivity()).setup();
        RecyclerView rows = (RecyclerView) list.get().findViewById(R.id.attendanceListRecyclerView);
        assertTrue(waitFor(() -> row(rows, "Asha Rao") != null && text(row(rows, "Asha Rao")).contains("In: ")));
        row(rows, "Asha Rao").performClick();
        AttendanceDetailActivity detail = next(list.pause().get(), AttendanceDetailActivity.class);
        View approve = detail.findViewById(R.id.attendance_detail_btn_approve);
        assertEquals(View.VISIBLE, approve.getVisibility());
        approve.performClick();
        confirm();

        assertTrue(waitFor(() -> ask("GET", "api/attendance/" + punch, "mgr.vikram", "Vikram@2024").contains("\"status\":\"Approved\"")));
    }

    /** A tap on the home screen's tile of that title. */
    private static Activity tile(HomePageBrickActivity home, String title) {
        GridLayout tiles = (GridLayout) home.findViewById(R.id.homeBricks);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (title.equals(((TextView) tiles.getChildAt(i).findViewById(R.id.brickTitle)).getText().toString())) {
                tiles.getChildAt(i).performClick();
                return home;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    private static View row(RecyclerView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            all.append(text(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logout from the drawer, then a login on the form that comes back; gives the home screen. */
    private static HomePageBrickActivity logInAgain(HomePageBrickActivity home, String user, String password) throws Exception {
        LoginActivityTest.logOut(home);
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.et_login)).setText(user);
        ((EditText) form.findViewById(R.id.et_password)).setText(password);
        form.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> shadowOf(form).peekNextStartedActivity() != null || continueButton(form) != null));
        if (continueButton(form) != null) {
            continueButton(form).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        return next(form, HomePageBrickActivity.class);
    }

    private static View continueButton(LoginActivity form) {
        DialogFragment showcase = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("showcaseDialog");
        View button = showcase == null || showcase.getDialog() == null ? null : showcase.getDialog().findViewById(R.id.continueButton);
        return button != null && button.getVisibility() == View.VISIBLE ? button : null;
    }

    /** What the stand-in answers the user at that path. */
    private String ask(String method, String path, String user, String password) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + session.backend.port() + "/" + path
                + (path.contains("?") ? "&" : "?") + "apiKey=" + user + "&apiToken=" + URLEncoder.encode(password, "UTF-8")).openConnection();
        http.setRequestMethod(method);
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }
}
