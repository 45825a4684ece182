/*
 * Each test gets a new BackendSession, logs in, and then drives screens or DataSyncServiceImpl
 * syncs. It then waits with waitFor for the outcome, either in the repositories or in what the
 * server's HTTP API returns. The helper call looks calls up by externalId, tile clicks a home tile
 * by its text, and settle and pause keep the main looper running in real time. They are used so
 * that the app's background fetches finish inside the test that started them. One test serves a
 * cut-off chunked reply from its own socket, after pointing the app at it through the environment
 * preferences, and then points it back.
 */
package com.ralmevex.android.ui;

import static com.ralmevex.android.BackendSession.next;
import static com.ralmevex.android.BackendSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralmevex.android.BackendSession;
import com.ralmevex.android.InvoiceAPI.InvoiceRepository;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.EventReminder;
import com.ralmevex.android.domain.model.HpPartDetails;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.Message;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.HpPartDetailsRepository;
import com.ralmevex.android.domain.repository.MessageRepository;
import com.ralmevex.android.domain.service.impl.DataSyncServiceImpl;
import com.ralmevex.android.services.EventReminderReceiver;
import com.ralmevex.android.ui.activities.AddPartStatusNewActivity;
import com.ralmevex.android.ui.activities.HomePageBrickActivity;
import com.ralmevex.android.ui.activities.MainActivity;
import com.ralmevex.android.ui.activities.MessageDetailsActivity;
import com.ralmevex.android.ui.activities.PartStatusActivity;
import com.ralmevex.android.ui.activities.ShowDetailsActivity;
import com.ralmevex.android.ui.fragments.CallListFragment;
import com.ralmevex.android.ui.invoice.InvoiceDetailActivity;
import com.ralmevex.android.ui.invoice.InvoiceEditDetailActivity;
import com.ralmevex.android.ui.invoice.InvoiceScreensTest;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.EventReminderUtil;
import com.ralmevex.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

/**
 * The jobs that rest on the backend stand-in's replies, from a login: a part status saved and listed, the closed
 * calls' first page, an invoice that keeps its lines after an update, a message attachment kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRepliesTest {

    private BackendSession session;

    @Before
    public void startBackend() throws Exception {
        // A new session for each test; stopBackend shuts it down afterwards.
        session = new BackendSession();
    }

    @After
    public void stopBackend() throws Exception {
        session.stop();
    }

    private static Complaint call(String callNo) {
        // Looks a call up by its externalId column; the result stays null until a sync has stored
        // that call.
        return ComplaintRepository.getInstance().getSingleEntityByProperty("externalId", callNo);
    }

    /** Presses the home screen's tile of the given title and opens the screen it starts. */
    private static <T extends Activity> T tile(HomePageBrickActivity home, String title, Class<T> type) {
        // Finds the view that shows the title text and climbs its parents until one has a click
        // listener, which is the tile itself.
        View tile = BackendSession.find(home.findViewById(android.R.id.content), title);
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        return next(home, type);
    }

    /**
     * Waits for the call that a call list's reply names last: the app fetches the listed calls two seconds apart on a
     * thread of its own, which would otherwise run on into the next test.
     */
    private static void settle(String lastCallNo) throws Exception {
        // The named call being stored marks that the list's fetches reached its end; the three
        // seconds after that cover the last fetch's own work.
        assertTrue(waitFor(() -> call(lastCallNo) != null));
        pause(3);
    }

    /** Runs the main looper in real time for the given seconds. */
    private static void pause(int seconds) throws Exception {
        // The end time is counted in long milliseconds, so 3 seconds gives 3000 ms. The condition
        // becomes true only once the wall clock passes it.
        long end = System.currentTimeMillis() + seconds * 1000L;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aPartStatusIsSavedOnTheServerAndListedFromIt() throws Exception {
        HomePageBrickActivity home = Robolectric.buildActivity(HomePageBrickActivity.class,
                session.login("eng.asha", "Asha@2024")).setup().get();
        // Both the call and at least one of its line items must be stored before its details
        // screen is opened.
        DataSyncServiceImpl.getInstance().syncCalls();
        assertTrue(waitFor(() -> call("HP-1001") != null
                && !ComplaintLineItemRepository.getInstance().getComplaintDetails(call("HP-1001").getId()).isEmpty()));
        Complaint call = call("HP-1001");
        // The tile's screen is opened but not used further; the details screen is started directly
        // with the intent a row would send.
        tile(home, "HP Breakfix", MainActivity.class);
        // the call as its row in that list opens it
        Intent open = new Intent().putExtra("com.fieldez.android.complaintId", call.getId())
                .putExtra("com.fieldez.android.complaintExternalId", "HP-1001");
        ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class, open).setup().get();
        shadowOf(details).clickMenuItem(R.id.view_addPartStatus);
        // The part status menu item opens the list of part statuses, whose add item opens the
        // form.
        PartStatusActivity parts = next(details, PartStatusActivity.class);
        shadowOf(parts).clickMenuItem(R.id.add_part_status);
        AddPartStatusNewActivity form = next(parts, AddPartStatusNewActivity.class);
        ((EditText) form.findViewById(R.id.PoTextbox)).setText("SN-IN-77");
        ((EditText) form.findViewById(R.id.RemovedSNTextbox)).setText("SN-OUT-12");
        ((EditText) form.findViewById(R.id.RemovedPNTextbox)).setText("CE390A");
        form.findViewById(R.id.submit_partStatus).performClick();
        // A server id above zero means the server accepted the part status and the app stored the
        // id it replied with.
        assertTrue(waitFor(() -> saved(call) != null && saved(call).getServerId() > 0));
        int serverId = saved(call).getServerId();

        // the list's sync keeps the parts that the server lists and drops the others
        shadowOf(parts).clickMenuItem(R.id.sync_icon);
        // Pauses three real seconds for the sync's reply to be stored.
        pause(3);
        HpPartDetails listed = saved(call);
        assertEquals(serverId, listed.getServerId());
        // The order number after the sync is the server's, not the text typed into the form's
        // order field, while the removed serial number typed into the form is kept.
        assertEquals("PO-5521", listed.getPartOrderNumber());
        assertEquals("SN-OUT-12", listed.getAttribute7());
        // That sync started fetching the listed calls; settle waits for the last one, so those
        // fetches do not run on into the next test.
        settle("PO-1001");
    }

    /** The call's one part status in the app's table, or null. */
    private static HpPartDetails saved(Complaint call) {
        List<HpPartDetails> parts = HpPartDetailsRepository.getInstance().getPartDetailsById(call.getId());
        // At most one part row may exist for the call, so a sync that duplicated the row fails
        // here; a non-null empty list also fails this check.
        assertTrue(parts == null || parts.size() == 1);
        return parts == null ? null : parts.get(0);
    }

    @Test
    public void theClosedListStartsWithTheNewestClosedCalls() throws Exception {
        HomePageBrickActivity home = Robolectric.buildActivity(HomePageBrickActivity.class,
                session.login("eng.asha", "Asha@2024")).setup().get();
        MainActivity calls = tile(home, "Service Call", MainActivity.class);
        CallListFragment list = (CallListFragment) calls.getSupportFragmentManager().findFragmentByTag(CallListFragment.class.getName());
        ((Spinner) calls.findViewById(R.id.activeCallsToggleSpinner)).setSelection(2);

        // Spinner position 2 shows the closed calls, and the first page must include the call the
        // server lists as newest.
        assertTrue(waitFor(() -> list.getByExternalId("BF-0912") != null));
        // Waits for the last closed call of that page to be stored.
        settle("BF-0903");

        // with closed calls stored, the alarms of two open calls' reminders show two notices, each opening its call's details
        DataSyncServiceImpl.getInstance().syncCalls();
        // The full call sync stores the open calls that the reminders below refer to.
        settle("PO-1001");
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        String[][] appointments = {{"BF-1001", "Meera"}, {"BF-1002", "Kiran Traders"}};
        for (int i = 0; i < appointments.length; i++) {
            // Each reminder is set an hour ahead and names a call number and a display name; ids
            // 41 and 42 keep the two reminders apart.
            EventReminder reminder = new EventReminder(0, new Date(System.currentTimeMillis() + 3600000), 30, appointments[i][0], appointments[i][1]);
            reminder.setId(41 + i);
            EventReminderUtil.setEventAlert(reminder);
            // setEventAlert schedules an alarm, and the intent saved in that alarm's PendingIntent
            // is handed straight to the receiver, as if the alarm had fired.
            new EventReminderReceiver().onReceive(home, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        }
        NotificationManager notices = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String[] appointment : appointments) {
            // Each notice is matched by its text containing a dash followed by the call number.
            Notification notice = shadowOf(notices).getAllNotifications().stream()
                    .filter(shown -> String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("-" + appointment[0])).findFirst().get();
            Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
            assertEquals(ShowDetailsActivity.class.getName(), opens.getComponent().getClassName());
            assertEquals(appointment[0], opens.getStringExtra("com.fieldez.android.complaintExternalId"));
            // the id by which the details load the call's history and lines
            assertEquals(call(appointment[0]).getId(), opens.getIntExtra("com.fieldez.android.complaintId", 0));
        }
    }

    @Test
    public void anEditedInvoiceKeepsItsLinesAndNewAddressWhenItsStatusIsChanged() throws Exception {
        // Logs in through the invoice test's helper, which leaves the invoice stored locally.
        InvoiceScreensTest.logInWithTheInvoice(session);
        InvoiceDetailActivity details = Robolectric.buildActivity(InvoiceDetailActivity.class,
                new Intent().putExtra("RowId", invoice().getId())).setup().get();
        // the order card names what it shows: the total less the payments
        assertNotNull(BackendSession.find(details.findViewById(R.id.viewPager), "Balance"));
        shadowOf(details).clickMenuItem(R.id.menu_invoicedetail_edit);
        InvoiceEditDetailActivity edit = next(details, InvoiceEditDetailActivity.class);
        ((EditText) edit.findViewById(R.id.et_inved_inv_address)).setText("14 Lake Road, Hebbal, Bengaluru");
        // Saving the edit screen writes the new address onto the stored invoice.
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // Line Item, its first line, Edit, quantity 3, Save; the new total is set on the invoice as edited
        ((ViewPager) details.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Idling lets the line item page be laid out before its first line is edited.
        shadowOf(Looper.getMainLooper()).idle();
        InvoiceScreensTest.setFirstLinesQuantity(details, "3");
        // Change status: Cancelled, Save; the status is set on the invoice as edited
        shadowOf(details).clickMenuItem(R.id.menu_invoicedetail_changeInvoiceStatus);
        AlertDialog status = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks list position 3 in the status dialog before the positive button saves it.
        status.getListView().performItemClick(null, 3, 3);
        status.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The edited address survives both the line edit and the status change.
        assertEquals("14 Lake Road, Hebbal, Bengaluru", invoice().getCustomer_address());

        // the invoice sync sends the change with the lines that changed, none here
        DataSyncServiceImpl.getInstance().syncInvoice();
        // Dirty clears once the sync has sent the invoice.
        assertTrue(waitFor(() -> !invoice().isDirty()));
        URL url = new URL("http://127.0.0.1:" + session.backend.port() + "/api/invoice/" + invoice().getServerId()
                + "?apiKey=mgr.vikram&apiToken=Vikram%402024");
        // Reads the invoice back from the server with the manager's account and takes its invoice
        // object.
        JsonObject held = new JsonParser().parse(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("invoice");
        assertEquals("14 Lake Road, Hebbal, Bengaluru", held.get("customerAddress").getAsString());
        assertEquals("Cancelled", held.get("invoiceStatus").getAsString());
        // The server still holds two line items, so the update kept lines that were not sent with
        // it.
        assertEquals(2, held.getAsJsonArray("invoiceItems").size());
        // the sync's list reply has the app fetch the changed invoice a second later
        pause(3);
    }

    private static Invoice invoice() {
        // Looks the invoice up by its number; the result is null before the login has stored it.
        return InvoiceRepository.getInstance().getSingleEntityByProperty("invoice_number", "INV1401");
    }

    @Test
    public void aMessageAttachmentIsDownloadedAndKept() throws Exception {
        MessageDetailsActivity screen = firstMessagesDetails();
        // The first stored message is the one whose details screen was just opened.
        Message message = MessageRepository.getInstance().getAll().get(0);
        shadowOf(screen).clickMenuItem(R.id.download);

        assertTrue(waitFor(() -> MessageRepository.getInstance().getById(message.getId()).getPath() != null));
        File kept = new File(MessageRepository.getInstance().getById(message.getId()).getPath());
        // The file is kept under the attachment's own name, and its text starts as the server's
        // copy does.
        assertEquals("safety-bulletin.txt", kept.getName());
        assertTrue(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8).startsWith("Safety bulletin"));
        // the new file goes to a viewer through the app's provider: a file:// address is refused from Android 7 on
        assertTrue(waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        // The viewer is started with a content Uri, not a file path.
        assertEquals("content", shadowOf(screen).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void anAttachmentWhoseDownloadWasCutOffIsDownloadedWholeOnTheNextTap() throws Exception {
        MessageDetailsActivity screen = firstMessagesDetails();
        Message message = MessageRepository.getInstance().getAll().get(0);
        // the network drops after the first three bytes
        try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 picks a free loopback port with a backlog of one, and the thread serves a
            // single request before closing the connection.
            new Thread(() -> {
                try (Socket client = dropping.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                    // Reads header lines up to the blank line that ends the request head.
                    while (!request.readLine().isEmpty()) {
                        // the request's head
                    }
                    // Replies 200 with an attachmentSize header of 40, but sends only one 3-byte
                    // chunk and no closing zero-size chunk, so the client sees the body cut off
                    // when the socket closes.
                    client.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nattachmentSize: 40\r\n\r\n"
                            + "3\r\nSaf\r\n").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).start();
            // The app is pointed at the cutting server for the first tap only.
            pointTheAppAt("127.0.0.1:" + dropping.getLocalPort());
            shadowOf(screen).clickMenuItem(R.id.download);
            // The progress bar going GONE marks the end of the failed attempt; leaving the try
            // closes the server socket.
            assertTrue(waitFor(() -> screen.findViewById(R.id.messageProgressBar).getVisibility() == View.GONE));
        }
        // The app is pointed back at the session's backend for the second tap.
        pointTheAppAt("127.0.0.1:" + session.backend.port());

        shadowOf(screen).clickMenuItem(R.id.download);

        // The second tap must fetch the whole file rather than keep the three bytes from before,
        // so the file again starts with the full expected text.
        assertTrue(waitFor(() -> MessageRepository.getInstance().getById(message.getId()).getPath() != null));
        File kept = new File(MessageRepository.getInstance().getById(message.getId()).getPath());
        assertTrue(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8).startsWith("Safety bulletin"));
    }

    /** Logs Asha in, brings her messages and opens the first one's details. */
    private MessageDetailsActivity firstMessagesDetails() throws Exception {
        // Logs in and syncs the messages, then opens the details of the first stored message by
        // its row id.
        session.login("eng.asha", "Asha@2024");
        DataSyncServiceImpl.getInstance().syncMessages();
        assertTrue(waitFor(() -> !MessageRepository.getInstance().getAll().isEmpty()));
        return Robolectric.buildActivity(MessageDetailsActivity.class,
                new Intent().putExtra("com.fieldez.android.msgId", MessageRepository.getInstance().getAll().get(0).getId())).setup().get();
    }

    private static void pointTheAppAt(String address) {
        // Stores the host and port under KEY_DEBUG_IP in the environment preferences; commit
        // writes synchronously, so the next download reads the new address.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.ENVIRONMENT_PREFS, Context.MODE_PRIVATE).edit()
                .putString(Constants.KEY_DEBUG_IP, address).commit();
    }
}
