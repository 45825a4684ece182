/*
 * Drives LoginActivity and the screens it starts under Robolectric, against the local backend that
 * a fresh BackendSession brings up before each test and stops after it. Most tests go through the
 * login helper. It fills the form, clicks login and polls with BackendSession.waitFor until the
 * settings download has run, the message view shows, or a next activity is queued. Other tests use
 * session.login to get an intent for the home screen directly. Assertions read SessionManager, the
 * repository singletons and Robolectric's queues of started activities, services and broadcasts.
 * logOut and tap sign out through the navigation drawer, and ManagerApprovalTest reuses logOut.
 */
package com.ralmevex.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmevex.android.AppLogoDownload;
import com.ralmevex.android.BackendSession;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.model.BaseModelHashCode;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.repository.DataSourcesRepository;
import com.ralmevex.android.domain.repository.MessageRepository;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.services.DataSynchronizer;
import com.ralmevex.android.util.ConfigDownload;
import com.ralmevex.android.util.HttpConnector;
import com.ralmevex.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Set;

/**
 * The launcher: login against the backend stand-in, the settings download, a refused login, the forced password change,
 * a second start and the logout from the drawer, and the background sync that the login schedules.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Created anew for each test; tests read its backend port and stop that backend early to cut
     * the phone off from the server.
     */
    private BackendSession session;

    @Before
    public void pointAtBackend() throws Exception {
        session = new BackendSession();
    }

    @After
    public void stopBackend() throws Exception {
        // Runs after every test, failing ones included, so the backend started for this test does
        // not outlive it.
        session.stop();
    }

    /** Logs in on the login screen and waits for the settings download, an error or the next screen. */
    private LoginActivity login(String user, String password) throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the form's
        // views exist and are attached before the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // The outcome of the click is not assumed to be ready here; the poll below decides when it
        // has arrived.
        login.findViewById(R.id.btn_login).performClick();
        // Read once before polling, because a visible message is one of the three ways the wait
        // can end.
        TextView message = (TextView) login.findViewById(R.id.message);
        // The wait ends on whichever comes first: the settings were downloaded, an error shows in
        // the message view, or an activity such as the reset screen was started. Callers then
        // check which of these happened.
        BackendSession.waitFor(() -> BackendSession.downloaded(login) || message.getVisibility() == View.VISIBLE
                || shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    @Test
    public void loginDownloadsTheSettingsAndOpensTheHomeScreen() throws Exception {
        LoginActivity login = login("eng.asha", "Asha@2024");
        // The settings download leaves a showcase dialog fragment under this tag; the home screen
        // is checked only after its continue button is clicked.
        DialogFragment showcase = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("showcaseDialog");
        showcase.getDialog().findViewById(R.id.continueButton).performClick();
        // Two seconds of main-looper time let the delayed work posted after the continue click run
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // getNextStartedActivity also removes the intent from the queue, so a later read would see
        // the one after it.
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomePageBrickActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        // Each id in the comma-separated KEY_WORKFLOWS value must have a stored workflow; for
        // example, a value "301,302" must leave two workflow ids in the repository.
        assertEquals(new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails().get(SessionManager.KEY_WORKFLOWS).split(",").length,
                ComplaintWorkflowRepository.getInstance().getAllWorkflowIds().size());
    }

    @Test
    public void theDownloadWaitsForTheCallFetchsRequestForTheSameWorkflow() throws Exception {
        // The call fetch asks for workflow 301, which it lacks, while the download is about to ask for it too; the
        // fetch's request ends a second after the download starts.
        Set<BaseModelHashCode> inFlight = ReflectionHelpers.getStaticField(HttpConnector.class, "syncProcessor");
        // Registers workflow 301 in HttpConnector's static syncProcessor set, as if a call fetch
        // already had a request for it in flight.
        BaseModelHashCode fetch = new BaseModelHashCode(301, ComplaintWorkflow.class.getSimpleName());
        inFlight.add(fetch);
        // Cleared so the helper thread below can see the moment the download sets it to true.
        ConfigDownload.downloadflag = false;
        new Thread(() -> {
            try {
                // Polls every 10 ms until the download starts, then holds the entry for one more
                // second, so the two requests really overlap.
                while (!ConfigDownload.downloadflag) {
                    Thread.sleep(10);
                }
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Removing the entry ends the simulated in-flight fetch.
            inFlight.remove(fetch);
        }).start();

        // The login must still reach the home screen while the workflow was held by the other
        // request.
        assertEquals(HomePageBrickActivity.class.getName(), session.login("eng.asha", "Asha@2024").getComponent().getClassName());
    }

    @Test
    public void theLogoArrivingAfterTheLoginSavedTheUserLeavesHimLoggedIn() throws Exception {
        session.login("eng.asha", "Asha@2024");
        // The user as the login reply parsed it and handed it to the logo download, before the login marked it
        // logged in and saved it.
        User parsed = new User();
        // Only the id is copied, so this user has no password; the download must not replace the
        // stored user's fields with this one's empty ones.
        parsed.setId(UserServiceImpl.getInstance().getLoggedInUser().getId());
        // Running the task with Runnable::run as the executor executes it on the calling thread,
        // so the logo is stored before the assertions below.
        new AppLogoDownload("http://127.0.0.1:" + session.backend.port() + "/files/1", parsed).executeOnExecutor(Runnable::run, 1);

        User stored = UserServiceImpl.getInstance().getLoggedInUser();
        // The password is still there, so the logo was merged into the saved user rather than
        // written over it.
        assertEquals("Asha@2024", stored.getServerPassword());
        assertTrue(stored.getAppLogoUrl().length > 0);
    }

    @Test
    public void aWrongPasswordKeepsTheUserOnTheLoginScreen() throws Exception {
        // A refused login ends the helper's wait through the visible message view.
        LoginActivity login = login("eng.asha", "wrong");

        assertEquals("Invalid Username or Password", ((TextView) login.findViewById(R.id.message)).getText().toString());
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void withoutThePermissionsLoginAsksForThemFirst() {
        // With CALL_PHONE denied, the click must ask for permissions instead of starting a login.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login)).setText("eng.asha");
        ((EditText) login.findViewById(R.id.et_password)).setText("Asha@2024");
        login.findViewById(R.id.btn_login).performClick();

        // The last permission request must include CALL_PHONE among the permissions it asks for.
        assertTrue(java.util.Arrays.asList(shadowOf(login).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CALL_PHONE));
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void aPasswordChangeRequiredOpensTheResetScreenWhichAsksForANewLogin() throws Exception {
        // The reply for this account requires a password change, so the helper returns once the
        // reset activity has been queued.
        LoginActivity login = login("new.tech", "Welcome@1");
        Intent reset = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());

        // The reset screen is built from the exact intent the login started, so any extras it
        // carries reach it.
        ResetPasswordActivity screen = Robolectric.buildActivity(ResetPasswordActivity.class, reset).setup().get();
        ((EditText) screen.findViewById(R.id.et_old_password)).setText("Welcome@1");
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("Neha#2025x");
        ((EditText) screen.findViewById(R.id.et_retype_new_password)).setText("Neha#2025x");
        screen.findViewById(R.id.button1).performClick();
        // Saving the new password must send the user back to the login screen.
        BackendSession.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login form built from the reset screen's intent must show the re-login message on
        // create.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("Please re-login with new password", ((TextView) again.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void aSecondStartGoesHomeAndLogoutFromTheDrawerReturnsToTheLoginForm() throws Exception {
        // After this login the session is stored, so a later start of LoginActivity should forward
        // straight to home.
        login("eng.asha", "Asha@2024");
        Application app = RuntimeEnvironment.getApplication();
        // The package's launcher intent reproduces a start from the app icon.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent next = shadowOf(Robolectric.buildActivity(LoginActivity.class, launcher).setup().get()).getNextStartedActivity();
        assertEquals(HomePageBrickActivity.class.getName(), next.getComponent().getClassName());

        HomePageBrickActivity home = Robolectric.buildActivity(HomePageBrickActivity.class, next).setup().get();
        // Logs out through the drawer and its confirmation dialog, as a user would.
        logOut(home);

        assertFalse(new SessionManager(app).isLoggedIn());
        // The last broadcast sent must be the logout action.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(SessionManager.ACTION_LOGOUT, broadcasts.get(broadcasts.size() - 1).getAction());
        assertTrue(home.isFinishing());
        Intent back = shadowOf(home).getNextStartedActivity();
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        // The form reached after logout must stay on screen, with no forward to home, and keep the
        // last user name filled in.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("eng.asha", ((EditText) form.findViewById(R.id.et_login)).getText().toString());
    }

    @Test
    public void aSecondLoginAfterLogoutStaysOnHome() throws Exception {
        // session.login returns the intent for the home screen, which is built here and then
        // logged out of.
        HomePageBrickActivity home = Robolectric.buildActivity(HomePageBrickActivity.class, session.login("eng.asha", "Asha@2024")).setup().get();
        logOut(home);

        // The user name is already filled in after logout, so only the password is typed.
        ActivityController<LoginActivity> form = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ((EditText) form.get().findViewById(R.id.et_password)).setText("Asha@2024");
        form.get().findViewById(R.id.btn_login).performClick();
        BackendSession.waitFor(() -> shadowOf(form.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(form.get()).getNextStartedActivity();
        assertEquals(HomePageBrickActivity.class.getName(), next.getComponent().getClassName());
        // The form is paused, stopped and destroyed before the checks, so anything those callbacks
        // do is covered by them.
        form.pause().stop().destroy();

        assertTrue(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        // A home screen that finished itself on create would mean it found no logged-in session.
        assertFalse(Robolectric.buildActivity(HomePageBrickActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void switchingToAUserWhoMustChangeHisPasswordOpensTheResetScreen() throws Exception {
        ActivityController<HomePageBrickActivity> home = Robolectric.buildActivity(HomePageBrickActivity.class,
                session.login("mgr.vikram", "Vikram@2024")).setup();
        // The intent back to the login form is read before home is destroyed, then home goes
        // through its pause, stop and destroy.
        logOut(home.get());
        Intent back = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop().destroy();

        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        // switchUser is clicked before typing so that a different account can log in on this form.
        form.findViewById(R.id.switchUser).performClick();
        ((EditText) form.findViewById(R.id.et_login)).setText("new.tech");
        ((EditText) form.findViewById(R.id.et_password)).setText("Welcome@1");
        form.findViewById(R.id.btn_login).performClick();
        // Idling lets the dialog shown after the click appear; its positive button confirms the
        // login.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait's result is asserted, so a login that never starts a screen fails here rather
        // than on a null intent.
        assertTrue(BackendSession.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null));

        assertEquals(ResetPasswordActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // The previous user must no longer be marked logged in once the new account has taken
        // over.
        assertFalse(UserServiceImpl.getInstance().getUserByExternalId("mgr.vikram").isLoggedIn());
    }

    @Test
    public void offlineTheStoredPasswordMustMatchExactlyAndTheLoginEndsThereKeepingTheStoredData() throws Exception {
        HomePageBrickActivity home = Robolectric.buildActivity(HomePageBrickActivity.class, session.login("eng.asha", "Asha@2024")).setup().get();
        logOut(home);
        // Counted before going offline, so the end can show that the offline login kept every
        // stored data source.
        int dataSources = DataSourcesRepository.getInstance().getAll().size();
        assertTrue(dataSources > 0);
        // The phone loses its network: none is active, and the server can't be reached.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Stopping the backend as well makes any request fail, not just the connectivity check.
        session.backend.stop();

        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        form.findViewById(R.id.switchUser).performClick();
        TextView message = (TextView) form.findViewById(R.id.message);
        ((EditText) form.findViewById(R.id.et_login)).setText("eng.asha");
        ((EditText) form.findViewById(R.id.et_password)).setText("asha@2024");
        // The first letter is lower case, so the password differs from the stored one and the
        // offline check must refuse it and show the message.
        form.findViewById(R.id.btn_login).performClick();
        assertTrue(BackendSession.waitFor(() -> message.getVisibility() == View.VISIBLE));
        assertNull(shadowOf(form).getNextStartedActivity());

        // Hidden again so that a message shown later would be caught by the final visibility
        // check.
        message.setVisibility(View.GONE);
        ((EditText) form.findViewById(R.id.et_password)).setText("Asha@2024");
        form.findViewById(R.id.btn_login).performClick();
        // The exact stored password must let the offline login through to the home screen.
        assertTrue(BackendSession.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null));
        assertEquals(HomePageBrickActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // Three seconds of main-looper time, three real seconds for background threads, then one
        // more idle to run what they posted: a late error or sync has had time to show before the
        // final checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, message.getVisibility());
        // An unchanged count shows that the offline login did not clear or reload the data
        // sources.
        assertEquals(dataSources, DataSourcesRepository.getInstance().getAll().size());
    }

    /** Drawer, Logout, Yes. */
    static void logOut(HomePageBrickActivity home) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // One second of main-looper time lets the drawer finish opening so its rows are laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView rows = (RecyclerView) home.findViewById(R.id.navigation_rview);
        // tap only searches the attached children, so the list is scrolled to its last row to make
        // sure that row is bound.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(rows, "Logout");
        // The confirmation dialog needs this idle to appear before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(RecyclerView rows, String title) {
        // Searches only the attached children; if no row has the title, the test fails with an
        // AssertionError.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.navigation_row_text)).getText().toString())) {
                // Touches the centre of the row in the RecyclerView's coordinates; for example, a
                // row at y 400 with height 100 is touched at y 450.
                float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                // A down followed 50 ms later by an up at the same point makes a tap, so the
                // item's touch handling runs as it does for a finger.
                rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void theSyncThatTheLoginSchedulesBringsCallsCustomersAndMessages() throws Exception {
        login("eng.asha", "Asha@2024");
        Application app = RuntimeEnvironment.getApplication();
        // BackendSession.started gives the intent that started DataSynchronizer; the service is
        // created from it before the alarms are read.
        Intent synchronizer = BackendSession.started(DataSynchronizer.class);
        Robolectric.buildService(DataSynchronizer.class, synchronizer).create();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Only RTC_WAKEUP alarms are fired, and each send delivers its pending intent now
            // instead of at its scheduled time.
            if (alarm.type == AlarmManager.RTC_WAKEUP) {
                alarm.operation.send();
            }
        }
        // One minute of main-looper time lets the work posted by the fired alarms run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Drains every service started so far and creates and starts each one with start id 1,
        // because Robolectric only records service starts and does not run the services.
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, service).create().startCommand(0, 1);
        }
        // Polls until the repositories hold what the sync should bring from the backend.
        assertTrue(BackendSession.waitFor(LoginActivityTest::synced));
    }

    private static boolean synced() {
        // Synced means at least two calls, three customers and one message are stored.
        return ComplaintRepository.getInstance().getAll().size() >= 2 && CustomerRepository.getInstance().getAll().size() >= 3
                && !MessageRepository.getInstance().getAll().isEmpty();
    }
}
