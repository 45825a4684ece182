/*
 * Checks SessionManager's login state through a manager built on the application context. One test
 * runs a full login and logout; the other runs an expiry that keeps the stored user.
 */
package com.ralmevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ralmevex.android.services.LogoutReceiver;
import com.ralmevex.mobile.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    private final SessionManager session = new SessionManager(ApplicationContext.getContext());

    @Test
    public void aLoginSessionLastsUntilLogoutWhichClosesTheOpenScreens() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The receiver stands in for an open screen, and the test expects logout to finish it.
        screen.registerReceiver(new LogoutReceiver(screen), new IntentFilter(SessionManager.ACTION_LOGOUT));

        session.createLoginSession("eng1", "secret", "Engineer One", "12,14", "1234");
        // A second manager built on the activity already sees the login, so the state is not held
        // only by the first instance.
        assertTrue(new SessionManager(screen).isLoggedIn());
        assertEquals("eng1", session.getUserDetails().get("id"));
        assertEquals("secret", session.getUserDetails().get("password"));

        session.logoutUser();
        // Runs the work posted by logout, including delivery to the registered receiver, before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(session.checkLogin());
        assertNull(session.getUserDetails().get("id"));
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.ralmevex.android.ui.activities.LoginActivity", next.getComponent().getClassName());
    }

    @Test
    public void anExpiredSessionKeepsTheUserAndTheDownloadStateButIsNoLongerLoggedIn() {
        session.createLoginSession("eng1", "secret", "Engineer One", "12", null);
        session.setConfigDownloadStatus(578254);

        // Unlike logout, invalidation leaves the user id and the download status in place; only
        // the logged-in flag drops.
        session.invalidateSession();

        assertFalse(session.isLoggedIn());
        assertEquals("eng1", session.getUserDetails().get("id"));
        assertEquals(578254, session.getConfigDownloadStatus());
    }
}
