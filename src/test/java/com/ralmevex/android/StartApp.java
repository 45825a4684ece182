package com.ralmevex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmevex.android.util.Constants;
import com.ralmevex.backend.BackendServer;
import com.ralmevex.mobile.R;
import com.sendbird.android.PlatformApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.BindException;
import java.net.URI;
import java.time.Duration;

/**
 * The start: Robolectric creates the manifest's Application, this starts the backend stand-in
 * (and Sendbird's REST stand-in at the address of the app's setting sendbird_api_url), opens the manifest's launcher activity and prints each screen; given a user and a password it
 * logs in and follows the app to the screen where it settles. Not part of the normal test run:
 * {@code mvn -B -o test -Dtest=StartApp -Duser=eng.asha -Dpassword=Asha@2024 -Dport=8080}
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * follow() ends after this many milliseconds with no new screen, no new text and no dialog
     * showing, and after LIMIT_MS (three minutes) in any case.
     */
    private static final long QUIET_MS = 5000;
    private static final long LIMIT_MS = 180000;

    private ActivityController<? extends Activity> screen;
    private String shown = "";
    private View pressed;

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(Integer.getInteger("port", 8080));
        PlatformApi chat = null;
        try {
            chat = PlatformApi.start(URI.create(Constants.getSendbirdApiUrl()).getPort(), backend.chatUsers());
        } catch (BindException e) {
            System.out.println("Sendbird REST stand-in not started: " + Constants.getSendbirdApiUrl() + " is taken");
        }
        try {
            run(System.getProperty("user"), System.getProperty("password"), backend.port());
        } finally {
            backend.stop();
            if (chat != null) {
                chat.stop();
            }
        }
    }

    private void run(String user, String password, int port) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Backend stand-in on 127.0.0.1:" + port);
        app.getSharedPreferences(Constants.ENVIRONMENT_PREFS, Context.MODE_PRIVATE).edit()
                .putString(Constants.KEY_DEBUG_IP, "127.0.0.1:" + port).commit();
        Constants.setEnvironment(SessionManager.Environment.CUSTOM);
        // Grants every permission the manifest requests, not a fixed list.
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);

        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // With neither property set, only the launcher screen is printed.
        if (user == null && password == null) {
            return;
        }
        // If only one of the two is given, the other is entered as an empty field and the form is
        // still submitted.
        Activity login = screen.get();
        ((EditText) login.findViewById(R.id.et_login)).setText(user == null ? "" : user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password == null ? "" : password);
        System.out.println("> Login");
        login.findViewById(R.id.btn_login).performClick();
        follow(app);
    }

    /** Lets the app run in real time, opening the screens it starts, until nothing changes for a while. */
    private void follow(Application app) throws Exception {
        long start = System.currentTimeMillis();
        long changed = start;
        while (System.currentTimeMillis() - changed < QUIET_MS && System.currentTimeMillis() - start < LIMIT_MS) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The current activity's started intent is checked first, then the application's,
            // which catches activities started from the application context.
            Intent next = shadowOf(screen.get()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null) {
                open(next);
                changed = System.currentTimeMillis();
            } else if (print()) {
                changed = System.currentTimeMillis();
            } else if (showing() != null) {
                changed = System.currentTimeMillis();
                View proceed = showing().findViewById(R.id.continueButton);
                // A CONTINUE button is pressed only once, and only when it is shown and fully
                // opaque.
                if (proceed != null && proceed != pressed && proceed.isShown() && proceed.getAlpha() == 1) {
                    System.out.println("> CONTINUE");
                    pressed = proceed;
                    proceed.performClick();
                }
            }
        }
    }

    private void open(Intent intent) throws Exception {
        if (screen != null) {
            // The old screen is paused and stopped but destroyed only when it is finishing, so one
            // left on the stack stays stopped.
            screen.pause().stop();
            if (screen.get().isFinishing()) {
                screen.destroy();
            }
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screen = Robolectric.buildActivity(type, intent).setup();
        // Runs the work posted during setup, so the first print shows the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        print();
    }

    /** Prints the screen and its open dialog when what they show has changed. */
    private boolean print() {
        Activity activity = screen.get();
        StringBuilder text = new StringBuilder("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle() + " ==\n");
        texts(activity.getWindow().getDecorView(), text);
        Dialog dialog = showing();
        if (dialog != null) {
            text.append("  -- dialog --\n");
            texts(dialog.getWindow().getDecorView(), text);
        }
        // Returns false when nothing changed, which lets follow() keep its quiet timer running.
        if (text.toString().equals(shown)) {
            return false;
        }
        shown = text.toString();
        System.out.print(shown);
        return true;
    }

    private static Dialog showing() {
        Dialog top = null;
        // The last showing dialog in the shown list is taken as the top one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        return top;
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden or off-screen view is skipped together with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // EditText is checked before TextView, which it extends, so a field prints once as a
        // bracketed hint and value.
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            // A masked field prints one star per character, so abc prints as ***.
            String value = field.getTransformationMethod() instanceof PasswordTransformationMethod
                    ? field.getText().toString().replaceAll(".", "*") : field.getText().toString();
            out.append("  [").append(field.getHint() == null ? "" : field.getHint()).append(": ").append(value).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
