package com.ralmevex.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralmevex.android.BackendSession;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintScheduleRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.service.DataSyncService;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.DataSyncServiceImpl;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

/**
 * Changes made on the screens reach the backend stand-in, and what the syncs bring is stored once: from a login
 * as the seeded engineer, with the calls and customers the sync alarms fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncToServerTest {

    private BackendSession session;
    private Intent home;
    private final DataSyncService sync = DataSyncServiceImpl.getInstance();

    @Before
    public void logIn() throws Exception {
        // A new process: no workflow chosen yet, none cached from an earlier test's database.
        LabelUtil.setWorkflow(null);
        LabelUtil.setWorkflowEntityName(null);
        ComplaintWorkflowRepository.getInstance().getWeakHash().clear();
        session = new BackendSession();
        home = session.login("eng.asha", "Asha@2024");
    }

    @After
    public void stop() throws Exception {
        session.stop();
    }

    /** Points the app at the stand-in, or at a port where nothing answers, as when the device is offline. */
    private void online(boolean online) throws Exception {
        int port = session.backend.port();
        if (!online) {
            try (ServerSocket closed = new ServerSocket(0)) {
                port = closed.getLocalPort();
            }
        }
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.ENVIRONMENT_PREFS, Context.MODE_PRIVATE).edit()
                .putString(Constants.KEY_DEBUG_IP, "127.0.0.1:" + port).commit();
    }

    /** What the stand-in holds at the path, read with the engineer's credentials. */
    private JsonObject server(String path) throws Exception {
        URL url = new URL("http://127.0.0.1:" + session.backend.port() + "/" + path + "?apiKey=eng.asha&apiToken=Asha%402024");
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), "UTF-8")) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    /** Home, Contact, the customer in that row: his details. */
    private CustomerDetailsActivity contact(int row) throws Exception {
        settle();
        settle();
        HomePageBrickActivity home = Robolectric.buildActivity(HomePageBrickActivity.class, this.home).setup().get();
        GridLayout tiles = (GridLayout) home.findViewById(R.id.homeBricks);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if ("Contact".equals(((TextView) tiles.getChildAt(i).findViewById(R.id.brickTitle)).getText().toString())) {
                tiles.getChildAt(i).performClick();
            }
        }
        ContactsListActivity contacts = BackendSession.next(home, ContactsListActivity.class);
        tapRow((RecyclerView) contacts.findViewById(R.id.list), row);
        return BackendSession.next(contacts, CustomerDetailsActivity.class);
    }

    /** A finger on that row of the list, as RecyclerTouchListener reads a click. */
    private static void tapRow(RecyclerView list, int index) throws Exception {
        assertTrue(BackendSession.waitFor(() -> list.getChildCount() > index));
        View row = list.getChildAt(index);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets a request that can't reach the server fail and its handler run. */
    private static void settle() throws Exception {
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity callList() {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("TAB_POS", 0)).setup().get();
    }

    @Test
    public void rescheduleSavedOfflineReachesTheServerWithTheNextSync() throws Exception {
        sync.syncCalls();
        MainActivity calls = callList();
        tapRow((RecyclerView) calls.findViewById(R.id.callListRecyclerView), 0);
        ShowDetailsActivity details = BackendSession.next(calls, ShowDetailsActivity.class);
        Complaint call = ComplaintRepository.getInstance().getByExternalId(details.getIntent().getStringExtra("com.fieldez.android.complaintExternalId"));
        shadowOf(details).clickMenuItem(R.id.reSchedule);
        ScheduleActivity schedule = BackendSession.next(details, ScheduleActivity.class);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 3);
        start.set(Calendar.HOUR_OF_DAY, 9);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        ((EditText) schedule.findViewById(R.id.fromDateEditTextView)).setText(DateUtil.getDisplayDateTime(start.getTime()));
        start.add(Calendar.HOUR_OF_DAY, 2);
        ((EditText) schedule.findViewById(R.id.toDateEditTextView)).setText(DateUtil.getDisplayDateTime(start.getTime()));
        online(false);
        shadowOf(schedule).clickMenuItem(R.id.menu_save);
        settle();
        assertTrue(ComplaintScheduleRepository.getInstance().getSingleEntityByProperty("complaintId", call.getId()).isDirty());

        online(true);
        sync.sync();

        String end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(start.getTime());
        assertTrue(BackendSession.waitFor(() -> end.equals(server("api/complaint/view/" + call.getServerId())
                .getAsJsonObject("ComplaintDetailsDTO").getAsJsonObject("ticket").getAsJsonObject("details")
                .getAsJsonObject("schedule").get("endTime").getAsString())));
        assertTrue(BackendSession.waitFor(() -> !ComplaintScheduleRepository.getInstance()
                .getSingleEntityByProperty("complaintId", call.getId()).isDirty()));
    }

    @Test
    public void customerEditedOfflineIsSentByTheNextSyncAndMarkedClean() throws Exception {
        // The calls bring their customers, opened from Home's tile before any workflow is chosen.
        sync.syncCalls();
        sync.syncCustomers();
        // every customer stored at the server's version: a fetch asked for before that would overwrite the edit
        assertTrue(BackendSession.waitFor(() -> CustomerRepository.getInstance().getAll().size() == 3
                && CustomerRepository.getInstance().getAll().stream().allMatch(customer -> customer.getVersion() > 0)));
        // Kiran Traders, whose call BF-1002 is on the phone
        CustomerDetailsActivity details = contact(1);
        int serverId = details.getIntent().getIntExtra("com.fieldez.android.customer_id", 0);
        shadowOf(details).clickMenuItem(R.id.action_edit_customer);
        EditCustomerActivity edit = BackendSession.next(details, EditCustomerActivity.class);
        CallFixtures.field("Customer.city").setText("Mysuru");
        online(false);
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        settle();
        Customer edited = CustomerRepository.getInstance().getById(serverId);
        assertEquals("Mysuru", edited.getCustomerCity());
        assertTrue(edited.isDirty());
        // the fields that the form doesn't show keep their stored values
        assertEquals("45 Market Street", edited.getCustomerAddress1());
        assertEquals("12", edited.getCustomerAttribute20());
        // meanwhile her call changes on the server
        new URL("http://127.0.0.1:" + session.backend.port() + "/api/complaint/edit/?apiKey=mgr.vikram&apiToken=Vikram%402024"
                + "&id=802&problemDescription=Gas+leak").openStream().close();

        online(true);
        // the calls sync runs first and brings the changed call; the edit stays for the customer sync
        sync.syncCalls();
        assertTrue(BackendSession.waitFor(() -> {
            Complaint call = ComplaintRepository.getInstance().getByExternalId("BF-1002");
            return call != null && "Gas leak".equals(call.getProblemDescription());
        }));
        sync.syncCustomers();
        assertTrue(BackendSession.waitFor(() -> "Mysuru".equals(server("api/customer/" + serverId).getAsJsonObject("customer").get("city").getAsString())));
        assertEquals("45 Market Street", server("api/customer/" + serverId).getAsJsonObject("customer").get("address1").getAsString());
        assertTrue(BackendSession.waitFor(() -> !CustomerRepository.getInstance().getById(serverId).isDirty()));
    }

    @Test
    public void aLineEditedOfflineIsSentByTheDataSyncAfterTheCallsSyncBroughtItsCall() throws Exception {
        sync.syncCalls();
        assertTrue(BackendSession.waitFor(() -> ComplaintRepository.getInstance().getByExternalId("BF-1001") != null));
        Complaint call = ComplaintRepository.getInstance().getByExternalId("BF-1001");
        Intent opens = new Intent().putExtra("com.fieldez.android.complaintId", call.getId())
                .putExtra("com.fieldez.android.complaintExternalId", "BF-1001");
        // the call's details as its notice opens them; a new line saved online, as Spare Parts opens its form
        ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class, opens).setup().get();
        saveLine(Robolectric.buildActivity(CreateLineItemActivity.class, opens).setup().get(), "5");
        assertTrue(BackendSession.waitFor(() -> callOnServer().contains("<quantity>5")));

        // Spare Parts, the line: its quantity changed and saved offline
        shadowOf(details).clickMenuItem(R.id.view_line_item);
        LineItemListActivity parts = BackendSession.next(details, LineItemListActivity.class);
        tapRow((RecyclerView) parts.findViewById(R.id.linelist), 0);
        online(false);
        saveLine(BackendSession.next(parts, CreateLineItemActivity.class), "6");
        settle();
        // meanwhile the call changes on the server
        new URL("http://127.0.0.1:" + session.backend.port() + "/api/complaint/edit/?apiKey=mgr.vikram&apiToken=Vikram%402024"
                + "&id=801&problemDescription=Gas+leak").openStream().close();

        online(true);
        sync.syncCalls();
        assertTrue(BackendSession.waitFor(() -> "Gas leak".equals(ComplaintRepository.getInstance().getByExternalId("BF-1001").getProblemDescription())));
        BackendSession.waitFor(() -> !CallFixtures.fetchingCalls());
        sync.sync();
        assertTrue(BackendSession.waitFor(() -> callOnServer().contains("<quantity>6")));
    }

    /** The quantity typed into the line item form and saved; a new line's Save is confirmed in the dialog that asks about another. */
    private static void saveLine(CreateLineItemActivity line, String quantity) {
        CallFixtures.field("ComplaintLineItem.quantity").setText(quantity);
        RoboMenuItem save = new RoboMenuItem(R.id.menu_save);
        save.setTitle("Save");
        line.onOptionsItemSelected(save);
        if (!line.isFinishing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** BF-1001 as the stand-in holds it. */
    private String callOnServer() throws Exception {
        URL url = new URL("http://127.0.0.1:" + session.backend.port() + "/api/complaint/801?apiKey=eng.asha&apiToken=Asha%402024");
        try (Scanner reader = new Scanner(url.openStream(), "UTF-8")) {
            return reader.useDelimiter("\\A").next();
        }
    }

    @Test
    public void aGeoTagSavedOfflineIsSentByTheNextCustomerSync() throws Exception {
        sync.syncCustomers();
        assertTrue(BackendSession.waitFor(() -> CustomerRepository.getInstance().getAll().size() == 3
                && CustomerRepository.getInstance().getAll().stream().allMatch(customer -> customer.getVersion() > 0)));
        CustomerDetailsActivity details = contact(0);
        int serverId = details.getIntent().getIntExtra("com.fieldez.android.customer_id", 0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.93521);
        fix.setLongitude(77.62448);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) details.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        online(false);
        shadowOf(details).clickMenuItem(R.id.action_geotag_customer);
        assertTrue(BackendSession.waitFor(() -> shadowOf(details).peekNextStartedActivityForResult() != null));
        Intent confirm = shadowOf(details).getNextStartedActivityForResult().intent;
        MapConfirmActivity map = Robolectric.buildActivity(MapConfirmActivity.class, confirm).setup().get();
        map.findViewById(R.id.saveLocation).performClick();
        shadowOf(details).receiveResult(confirm, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        settle();
        assertTrue(CustomerRepository.getInstance().getById(serverId).isDirty());

        online(true);
        sync.syncCustomers();
        assertTrue(BackendSession.waitFor(() -> "12.93521".equals(server("api/customer/" + serverId).getAsJsonObject("customer").get("latitude").getAsString())));
    }

    @Test
    public void callsThatTwoSyncsBringAreStoredOnce() throws Exception {
        // The first sync's replies wait to be stored while the second sync asks for the same calls, as when the
        // login's fetch and a sync alarm run together.
        synchronized (ComplaintServiceImpl.getInstance()) {
            sync.syncCalls();
            Thread.sleep(500);
            sync.syncCalls();
            Thread.sleep(1000);
        }
        // PO-1001 comes last in the stand-in's list of open calls.
        assertTrue(BackendSession.waitFor(() -> ComplaintRepository.getInstance().getByExternalId("PO-1001") != null));
        List<String> stored = new ArrayList<String>();
        for (Complaint call : ComplaintRepository.getInstance().getAll()) {
            stored.add(call.getExternalId());
        }
        assertEquals(stored.toString(), new HashSet<String>(stored).size(), stored.size());
        // the syncs' threads end here, not in the next test's login
        BackendSession.waitFor(() -> !CallFixtures.fetchingCalls());
    }

    @Test
    public void aSyncEndsWhenTheServerChangedTheLabelsOfSeveralWorkflows() throws Exception {
        // as OpenComplaintHandler marks the workflows whose label version the server has changed
        List<ComplaintWorkflow> changed = ComplaintWorkflowRepository.getInstance().getAll();
        for (ComplaintWorkflow workflow : changed) {
            workflow.setEntitylabelDirty(true);
            ComplaintWorkflowRepository.getInstance().update(workflow);
        }
        Thread syncing = new Thread(sync::sync);
        syncing.start();
        syncing.join(60000);
        assertFalse("the sync still waits for a label reply", syncing.isAlive());
    }
}
