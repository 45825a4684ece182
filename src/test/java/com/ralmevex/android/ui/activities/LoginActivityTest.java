package com.ralmevex.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.util.Constants;
import com.ralmevex.backend.BackendServer;
import com.ralmevex.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The launcher: login against the backend stand-in, the settings download, a refused login, the forced password change. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private BackendServer backend;

    @Before
    public void pointAtBackend() throws Exception {
        backend = BackendServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(Constants.ENVIRONMENT_PREFS, Context.MODE_PRIVATE).edit()
                .putString(Constants.KEY_DEBUG_IP, "127.0.0.1:" + backend.port()).commit();
        Constants.setEnvironment(SessionManager.Environment.CUSTOM);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Logs in on the login screen and waits for the settings download, an error or the next screen. */
    private LoginActivity login(String user, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        TextView message = (TextView) login.findViewById(R.id.message);
        for (int i = 0; i < 300 && !downloaded(login) && message.getVisibility() != View.VISIBLE
                && shadowOf(login).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return login;
    }

    private static boolean downloaded(LoginActivity login) {
        DialogFragment showcase = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("showcaseDialog");
        return showcase != null && showcase.getDialog() != null
                && showcase.getDialog().findViewById(R.id.continueButton).getVisibility() == View.VISIBLE;
    }

    @Test
    public void loginDownloadsTheSettingsAndOpensTheHomeScreen() throws Exception {
        LoginActivity login = login("eng.asha", "Asha@2024");
        DialogFragment showcase = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("showcaseDialog");
        showcase.getDialog().findViewById(R.id.continueButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomePageBrickActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        assertEquals(2, ComplaintWorkflowRepository.getInstance().getAllWorkflowIds().size());
    }

    @Test
    public void aWrongPasswordKeepsTheUserOnTheLoginScreen() throws Exception {
        LoginActivity login = login("eng.asha", "wrong");

        assertEquals("Invalid Username or Password", ((TextView) login.findViewById(R.id.message)).getText().toString());
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void aPasswordChangeRequiredOpensTheResetScreenWhichAsksForANewLogin() throws Exception {
        LoginActivity login = login("new.tech", "Welcome@1");
        Intent reset = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());

        ResetPasswordActivity screen = Robolectric.buildActivity(ResetPasswordActivity.class, reset).setup().get();
        ((EditText) screen.findViewById(R.id.et_old_password)).setText("Welcome@1");
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("Neha#2025x");
        ((EditText) screen.findViewById(R.id.et_retype_new_password)).setText("Neha#2025x");
        screen.findViewById(R.id.button1).performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("Please re-login with new password", ((TextView) again.findViewById(R.id.message)).getText().toString());
    }
}
