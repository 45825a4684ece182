package com.ralmevex.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralmevex.android.BackendSession;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.ui.activities.AttachmentListActivity;
import com.ralmevex.android.util.Constants;
import com.ralmevex.mobile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** A call push delivered as Android delivers it: the call is fetched from the stand-in, and an update, a new line item or a new file shows its notification; the new file opens from the call's Attachments screen. */
@RunWith(RobolectricTestRunner.class)
public class CallPushTest {

    private BackendSession session;

    @After
    public void stop() throws Exception {
        session.stop();
    }

    @Test
    public void aCallPushFetchesTheCallAndAnUpdateShowsItsNotification() throws Exception {
        session = new BackendSession();
        session.login("eng.asha", "Asha@2024");
        Application app = RuntimeEnvironment.getApplication();

        push(app, "EXTERNAL_CREATE_CALL");
        assertTrue(BackendSession.waitFor(() -> ComplaintRepository.getInstance().getByServerId(801) != null));
        Complaint stored = ComplaintRepository.getInstance().getByServerId(801);
        assertEquals("BF-1001", stored.getExternalId());
        // The app tells the server that it has the call.
        assertTrue(BackendSession.waitFor(() -> session.backend.acknowledged(801)));
        // The login's own call fetches are over before the call changes on the server: each stored call is announced.
        for (int announced = -1; announced != refreshes(app); ) {
            announced = refreshes(app);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(3000);
        }

        // The manager edits the call on the server, which raises its version.
        new URL(Constants.getUrlToEditCall() + "?apiKey=mgr.vikram&apiToken=Vikram%402024&id=801&problemDescription=Gas+leak")
                .openStream().close();
        push(app, "EXTERNAL_UPDATE_CALL");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(BackendSession.waitFor(() -> shown(notifications, " updated") != null));
        assertTrue(shown(notifications, " updated").extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("-BF-1001"));
        assertEquals("Gas leak", ComplaintRepository.getInstance().getByServerId(801).getProblemDescription());

        // The manager adds a line item to the call on the server; its push shows the item's notice.
        HttpURLConnection addItem = (HttpURLConnection) new URL(Constants.getUrlToCreateLineItem()
                + "?apiKey=mgr.vikram&apiToken=Vikram%402024&complaintId=801&type=Gasket&quantity=2").openConnection();
        addItem.setRequestMethod("POST");
        addItem.getInputStream().close();
        push(app, "EXTERNAL_CREATE_ITEM");
        assertTrue(BackendSession.waitFor(() -> shown(notifications, " added to ") != null));
        assertTrue(shown(notifications, " added to ").extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("-BF-1001"));

        // The manager adds a file to the call on the server; its push shows the attachment's notice.
        BackendSession.postManagersFile("BF-1001", 0, "site-plan.txt");
        push(app, "EXTERNAL_ATTACHMENT");
        assertTrue(BackendSession.waitFor(() -> shown(notifications, "Attachment added to ") != null));
        assertTrue(shown(notifications, "Attachment added to ").extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("-BF-1001"));

        // The call's Attachments screen downloads the file at the first tap and opens it at the next.
        Activity files = Robolectric.buildActivity(AttachmentListActivity.class, new Intent().putExtra("com.fieldez.android.isCall", true)
                .putExtra("com.fieldez.android.complaintId", stored.getId())).setup().get();
        View file = ((RecyclerView) files.findViewById(R.id.attachmentRecyclerView)).getChildAt(0);
        file.performClick();
        assertTrue(BackendSession.waitFor(() -> ComplaintAttachmentRepository.getInstance().getAttachments(stored.getId()).get(0).getPath() != null));
        file.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(files).getNextStartedActivity().getAction());
    }

    private static int refreshes(Application app) {
        int count = 0;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("com.fieldez.android.ACTION_REFRESH_COUNT".equals(broadcast.getAction())) {
                count++;
            }
        }
        return count;
    }

    /** The notification among those shown whose title holds the given text, or null. */
    private static Notification shown(NotificationManager notifications, String titlePart) {
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            CharSequence title = shown.extras.getCharSequence(Notification.EXTRA_TITLE);
            if (title != null && title.toString().contains(titlePart)) {
                return shown;
            }
        }
        return null;
    }

    /** The push resolves through the manifest to its service, which hands the call on as it does on a device. */
    private static void push(Application app, String eventType) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", "sender").putExtra("ticket_id", "801").putExtra("event_type", eventType);
        ResolveInfo receiver = app.getPackageManager().resolveService(push, 0);
        assertEquals(GCMSendbirdListenerService.class.getName(), receiver.serviceInfo.name);
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(GCMSendbirdListenerService.class, push).create().startCommand(0, 1);
        Intent handedOn = BackendSession.started(GCMIntentService.class);
        Robolectric.buildService(GCMIntentService.class, handedOn).create().startCommand(0, 1);
    }
}
