/*
 * Checks that Constants builds its URLs on a server base held as static state. It covers the
 * default base, the debug address that a CUSTOM environment takes from the EnvironmentPrefs
 * preferences, and query values that are form-encoded. resetEnvironment puts PRODUCTION back after
 * each test, so a CUSTOM choice does not leak into the next one.
 */
package com.ralmevex.android.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralmevex.android.SessionManager;
import com.ralmevex.mobile.ApplicationContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    @After
    public void resetEnvironment() {
        Constants.setEnvironment(SessionManager.Environment.PRODUCTION);
    }

    @Test
    public void urlsAreBuiltOnTheConfiguredServerBase() {
        assertEquals("http://127.0.0.1:8080/api/login/", Constants.getUrlToLogin());
        assertEquals("http://127.0.0.1:8080/api/complaint/", Constants.getUrlToGetComplaintDetails());
        // The base URL must match what SessionManager reports as its environment.
        assertEquals(Constants.getServerBaseURL(), new SessionManager(ApplicationContext.getContext()).getEnvironment());
    }

    @Test
    public void theDebugServerOfTheLoginScreenReplacesTheBaseUntilAnotherEnvironmentIsChosen() {
        ApplicationContext.getContext().getSharedPreferences("EnvironmentPrefs", Context.MODE_PRIVATE)
                .edit().putString("DebugIp", "localhost:9090").apply();
        Constants.setEnvironment(SessionManager.Environment.CUSTOM);
        assertEquals("http://localhost:9090/api/login/", Constants.getUrlToLogin());
        assertEquals("http://localhost:9090/api/complaint/7/lineitems/3/delete", Constants.getUrlToDeleteLineItem(7, 3));

        // DebugIp is still stored at this point, so the default base coming back shows that the
        // debug address is used only under CUSTOM.
        Constants.setEnvironment(SessionManager.Environment.QA);
        assertEquals("http://127.0.0.1:8080/api/login/", Constants.getUrlToLogin());
    }

    @Test
    public void credentialsAreUrlEncodedForTheQueryString() {
        // A space becomes +, & becomes %26 and = becomes %3D.
        assertEquals(Constants.getUrlForAllLeave() + "a+b%26c%3D", Constants.getUrlForAllLeave() + Constants.getEncoded("a b&c="));
        assertEquals("http://127.0.0.1:8080/api/expense/policy?apiKey=eng%401&apiToken=p%26w",
                Constants.getUrlToGetExpensePolicy("eng@1", "p&w"));
    }
}
