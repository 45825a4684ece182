package com.ralmevex.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmevex.android.ui.activities.LoginActivity;
import com.ralmevex.android.util.ConfigDownload;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.HttpConnector;
import com.ralmevex.backend.BackendServer;
import com.ralmevex.mobile.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The backend stand-in started in process, the app pointed at it through its own server setting, and a login
 * through the launcher's form as a user makes it. Tests stop it in their @After.
 */
public class BackendSession {

    public final BackendServer backend;

    public BackendSession() throws Exception {
        // The app starts in a new process, with no request in flight: HttpConnector drops a request that it holds
        // in flight already, and a thread of an earlier test, still waiting on its stand-in, would hold it.
        ReflectionHelpers.<Set<?>>getStaticField(HttpConnector.class, "syncProcessor").clear();
        // Each test's storage is new, as on a fresh install: FileProvider reads its roots again instead of an earlier test's.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        backend = BackendServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(Constants.ENVIRONMENT_PREFS, Context.MODE_PRIVATE).edit()
                .putString(Constants.KEY_DEBUG_IP, "127.0.0.1:" + backend.port()).commit();
        Constants.setEnvironment(SessionManager.Environment.CUSTOM);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Logs in on the launcher's form, waits for the settings download and presses CONTINUE; gives the next screen. */
    public Intent login(String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        if (!waitFor(() -> downloaded(login))) {
            throw new AssertionError("the settings download did not finish for " + user);
        }
        DialogFragment showcase = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("showcaseDialog");
        showcase.getDialog().findViewById(R.id.continueButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(login).getNextStartedActivity();
    }

    /** Whether the login's settings download is done: its dialog offers CONTINUE. */
    public static boolean downloaded(LoginActivity login) {
        DialogFragment showcase = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("showcaseDialog");
        return showcase != null && showcase.getDialog() != null
                && showcase.getDialog().findViewById(R.id.continueButton).getVisibility() == View.VISIBLE;
    }

    /** Runs the main looper in real time until the condition holds (at most 60 s); gives whether it held. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Opens the activity that the given activity started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A file of that name that the manager posts on the server to the call, and to its line when lineItemId is above 0, as the app posts a call's file. */
    public static void postManagersFile(String callNo, int lineItemId, String name) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL(Constants.getUrlToPostCallAttachments()
                + "?apiKey=mgr.vikram&apiToken=Vikram%402024").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
        post.getOutputStream().write(("--part\r\nContent-Disposition: form-data; name=\"externalId\"\r\n\r\n" + callNo + "\r\n--part\r\n"
                + (lineItemId > 0 ? "Content-Disposition: form-data; name=\"lineItemId\"\r\n\r\n" + lineItemId + "\r\n--part\r\n" : "")
                + "Content-Disposition: form-data; name=\"attachment\"; filename=\"" + name + "\"\r\n\r\n" + name + "\r\n--part--\r\n").getBytes("UTF-8"));
        post.getInputStream().close();
    }

    /** The next service of that type that the app started, passing over those that start beside it (such as the location service that the login's timer starts). */
    public static Intent started(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
            if (type.getName().equals(service.getComponent().getClassName())) {
                return service;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " was started");
    }

    /** The view under the given one that shows the text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Stops the stand-in once the app has had no request in flight for three seconds (at most 30 s), longer than the
     * call fetch's pause between calls: a request still running would otherwise reach the next test's stand-in and tables.
     */
    public void stop() throws Exception {
        Set<?> inFlight = ReflectionHelpers.getStaticField(HttpConnector.class, "syncProcessor");
        for (int quiet = 0, i = 0; quiet < 30 && i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = inFlight.isEmpty() ? quiet + 1 : 0;
            Thread.sleep(100);
        }
        // The app's process ends with the test: a settings download that is still running ends too, instead of
        // spinning on into the next test, whose download shares its flags.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "ConfigDownloadHandlerThread".equals(thread.getName())) {
                ((HandlerThread) thread).quit();
                ConfigDownload.downloaded = true;
                thread.join(5000);
            }
        }
        backend.stop();
    }
}
