/*
 * Tests the app's call, order, line item, customer, calendar, printing and fingerprint screens end
 * to end under Robolectric, against a local backend that BackendSession runs on 127.0.0.1. Each
 * test starts from the home screen that logIn builds, then moves from screen to screen with open:
 * it reads the intent the previous screen started and builds that activity, using up the intent.
 * Work that ends off the main thread is awaited with BackendSession.waitFor. Results are checked
 * in the local repositories and in what the server returns through server. The private helpers
 * find views by their text, send taps to the centres of views and walk view trees depth first.
 */
package com.ralmevex.android.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmevex.android.BackendSession;
import com.ralmevex.android.biometric.BluetoothConnector;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintScheduleRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.repository.EntityLabelRepository;
import com.ralmevex.android.domain.service.impl.ComplaintLineItemServiceImpl;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.domain.service.impl.DataSyncServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.printer.BluetoothChatActivity;
import com.ralmevex.android.printer.DeviceListActivity;
import com.ralmevex.android.ui.calendar.ScheduleDayView;
import com.ralmevex.android.ui.components.tablegrid.TableDataRow;
import com.ralmevex.android.ui.components.tablegrid.TableGrid;
import com.ralmevex.android.ui.components.tablegrid.TableTextView;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.host.FingerprintSensor;
import com.ralmevex.host.ReceiptPrinter;
import com.ralmevex.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Calls, customers and the calendar, from the home screen of the seeded engineer logged in through the
 * launcher, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    /**
     * Created anew in logIn and stopped in stopBackend for each test; its backend's port builds
     * every server URL.
     */
    private BackendSession session;
    /**
     * The starting screen for opening tiles, used again partway through some tests, as in the
     * fingerprint test.
     */
    private Activity home;

    @Before
    public void logIn() throws Exception {
        session = new BackendSession();
        // login returns the intent of the screen that follows logging in, and the home screen
        // below is built from it.
        Intent next = session.login("eng.asha", "Asha@2024");
        DataSyncServiceImpl.getInstance().syncCalls();
        DataSyncServiceImpl.getInstance().syncCustomers();
        // The login's fetch and the sync store the calls; the lists read what is stored when they open.
        BackendSession.waitFor(() -> ComplaintRepository.getInstance().getByExternalId("PO-1001") != null
                && CustomerRepository.getInstance().getAll().size() >= 2 && !CallFixtures.fetchingCalls());
        // Built only after the wait, through create, start and resume, so the home screen is
        // showing and ready for taps.
        home = Robolectric.buildActivity(HomePageBrickActivity.class, next).setup().get();
    }

    @After
    public void stopBackend() throws Exception {
        // Stops the backend that this test's session started.
        session.stop();
    }

    @Test
    public void goodsReceivedSaveThroughTheGoodsReceivedScreen() throws Exception {
        // The one GR text is not empty, so receiveGoods expects no confirmation for a zero
        // quantity.
        String order = receiveGoods("1");
        assertTrue(order, order.contains("<status>Received</status>"));
        // The received line keeps its id and external id and has the typed 1 as its quantity.
        assertTrue(order, order.contains("<id>861</id><externalId>LI-861</externalId><quantity>1.0</quantity>"));
        assertTrue(order, order.contains("<attribute1>2800.0</attribute1>"));
    }

    @Test
    public void goodsReceivedQuantityClearedAgainLeavesItsRowOutOfTheTotal() throws Exception {
        // 1 is typed and then replaced by the empty text, which is all the field holds at save, so
        // the row typed and then cleared must add nothing to the total.
        String order = receiveGoods("1", "");
        // the other line's 2 x 700 alone
        assertTrue(order, order.contains("<attribute1>1400.0</attribute1>"));
    }

    @Test
    public void orderLineRemovedFromTheCartSavesTheTotalOfTheLinesLeft() throws Exception {
        Activity details = callDetails("Purchase Order", "PO-1001");
        View cart = details.findViewById(R.id.cartRecyclerView);
        // The remove icon of that product's row in the cart; the confirmation it opens is accepted
        // on the next line.
        row(cart, "Refrigerant R32").findViewById(R.id.removeFromCartImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirmation posted to the main looper before the wait on the server.
        shadowOf(Looper.getMainLooper()).idle();

        // 2 x 1400 left, with its 18% tax
        assertTrue(BackendSession.waitFor(() -> server("api/complaint/804").contains("<attribute1>2800")));
        String order = server("api/complaint/804");
        // 2800 plus 18% of 2800, which is 504, gives 3304.
        assertTrue(order, order.contains("<attribute6>3304</attribute6>"));
    }

    /** PO-1001's Receive Goods: each text typed in turn into the first line's GR, then the saves; the order on the server. */
    private String receiveGoods(String... typed) throws Exception {
        Activity details = callDetails("Purchase Order", "PO-1001");
        // The details' update item starts the list of actions that open builds next.
        shadowOf(details).clickMenuItem(R.id.update_activity);
        Activity actions = open(details);
        tap(actions, "Receive Goods");
        GRStatusActivity goods = (GRStatusActivity) open(actions);
        // Each text replaces the one before it, so only the last one is in the field when the save
        // runs.
        for (String text : typed) {
            ((EditText) goods.findViewById(R.id.grET)).setText(text);
        }
        shadowOf(goods).clickMenuItem(R.id.menu_save);
        // Only the last text is checked, since the earlier ones are no longer in the field.
        if (typed[typed.length - 1].isEmpty()) {
            // a cleared GR counts as 0, which the save asks to confirm
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The status screen may start some time after the click, so this waits for a recorded
        // start; peek leaves the intent in place for open to take.
        BackendSession.waitFor(() -> shadowOf(goods).peekNextStartedActivity() != null);
        StatusActivity status = (StatusActivity) open(goods);
        // The status save also asks for confirmation, which is accepted on the next line.
        shadowOf(status).clickMenuItem(R.id.menu_save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The wait's result is not checked here; the callers' checks on the returned text fail if
        // Received never arrives.
        BackendSession.waitFor(() -> server("api/complaint/804").contains("<status>Received</status>"));
        return server("api/complaint/804");
    }

    @Test
    public void callCreatedForAPickedCustomerKeepsThatCustomerOnTheServer() throws Exception {
        // text climbs from the tile's label to its clickable ancestor, which is the view that gets
        // the click.
        text(home, "Service Call").performClick();
        Activity list = open(home);
        shadowOf(list).clickMenuItem(R.id.menu_call_add);
        CreateCallActivity form = (CreateCallActivity) open(list);
        // The customer name field that the form built through LabelUtil; it is cast to an
        // autocomplete view to reach its adapter and drop-down.
        AutoCompleteTextView customer = (AutoCompleteTextView) CallFixtures.field("Complaint.customerName");
        customer.requestFocus();
        customer.setText("Kir");
        // Filtering runs on a background thread, so this waits until exactly one customer matches
        // the three letters.
        BackendSession.waitFor(() -> customer.getAdapter().getCount() == 1);
        customer.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // a tap on the first row of the drop-down
        ListView rows = ((ListPopupWindow) ReflectionHelpers.getField(customer, "mPopup")).getListView();
        // Clicking the first row through the ListView runs the autocomplete's item click, which
        // puts the chosen name in the field, as checked further down.
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        CallFixtures.field("Complaint.problemDescription").setText("Display flickers");
        RoboMenuItem files = new RoboMenuItem(R.id.menu_attachments);
        // The title is set as well as the id, since the item is handed to the form directly and
        // not taken from its menu.
        files.setTitle("View Attachments");
        form.onOptionsItemSelected(files);
        // attachFile finishes the attachment screen after adding the file, so the form is in front
        // again for submit.
        attachFile((AttachmentListActivity) open(form), "site-photo.txt");
        // Submitting stores the call here and sends it; the waits below follow it to the server.
        form.findViewById(R.id.submitButton).performClick();

        // The customer's history on the server lists the new call once it has been sent.
        BackendSession.waitFor(() -> server("api/customer/602/history").contains("Display flickers"));
        assertEquals("Kiran Traders", customer.getText().toString());
        // with the work location of the customer as the calls brought her
        String history = server("api/customer/602/history");
        assertTrue(history, history.contains("\"workLocationFk\":12,\"workLocation\":\"Bengaluru South\",\"problemDescription\":\"Display flickers\""));
        // the stored customer keeps what the form doesn't show
        Customer stored = CustomerServiceImpl.getInstance().getByServerId(602);
        // The stored attribute20 equals the work location id that went out with the call, 12.
        assertEquals("12", stored.getCustomerAttribute20());
        assertEquals("45 Market Street", stored.getCustomerAddress1());
        // the file attached to the new call goes to the server with the next sync
        Complaint call = ComplaintRepository.getInstance().getAll().stream()
                .filter(saved -> "Display flickers".equals(saved.getProblemDescription())).findFirst().get();
        // Waits for a server id first, so the sync below runs against a call the server already
        // holds.
        assertTrue(BackendSession.waitFor(() -> ComplaintRepository.getInstance().getById(call.getId()).getServerId() > 0));
        DataSyncServiceImpl.getInstance().sync();
        // The attachments are listed under the call's server id, which is read afresh from the
        // repository on each try.
        assertTrue(BackendSession.waitFor(() -> server("api/complaint/" + ComplaintRepository.getInstance().getById(call.getId())
                .getServerId() + "/attachments").contains("\"caption\":\"File\"")));
    }

    @Test
    public void aLineItemWithAFileIsOnTheServerRightAfterItsSave() throws Exception {
        // Goes through the call's details first, as the app does before its line list opens the
        // line form built below.
        callDetails("Service Call", "BF-1001");
        // the line item form, as the call's line list opens it for a new line
        CreateLineItemActivity line = Robolectric.buildActivity(CreateLineItemActivity.class, new Intent()
                .putExtra("com.fieldez.android.complaintExternalId", "BF-1001")
                .putExtra("com.fieldez.android.complaintId", ComplaintRepository.getInstance().getByExternalId("BF-1001").getId()))
                .setup().get();
        // The line form's attachment item starts the attachment screen, which open builds.
        shadowOf(line).clickMenuItem(R.id.activity_attachment);
        attachFile((AttachmentListActivity) open(line), "part-receipt.txt");
        CallFixtures.field("ComplaintLineItem.quantity").setText("4");
        RoboMenuItem save = new RoboMenuItem(R.id.menu_save);
        save.setTitle("Save");
        // Saving the line asks for confirmation, which is accepted on the next line.
        line.onOptionsItemSelected(save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The line goes to the server with its call, so its quantity shows under the call's path.
        assertTrue(BackendSession.waitFor(() -> server("api/complaint/801").contains("<quantity>4")));

        // the file goes up with the data sync; a later calls sync brings the call back, and the line still lists its file, beside the manager's
        DataSyncServiceImpl.getInstance().sync();
        // The sync uploads the file; the wait looks for the caption that uploaded files carry in
        // the call's attachment list.
        assertTrue(BackendSession.waitFor(() -> server("api/complaint/801/attachments").contains("\"caption\":\"File\"")));
        // the manager adds a file of his to the same line on the server
        int lineServerId = ComplaintLineItemServiceImpl.getInstance().getByComplaintId(ComplaintRepository.getInstance()
                .getByExternalId("BF-1001").getId()).get(0).getServerId();
        // lineServerId ties the manager's file to the same line on the server.
        BackendSession.postManagersFile("BF-1001", lineServerId, "wiring.txt");
        // The stored version is read before the calls sync, so a higher version afterwards shows
        // the server's copy of the call was stored.
        int version = ComplaintRepository.getInstance().getByExternalId("BF-1001").getVersion();
        DataSyncServiceImpl.getInstance().syncCalls();
        assertTrue(BackendSession.waitFor(() -> ComplaintRepository.getInstance().getByExternalId("BF-1001").getVersion() > version));
        // Also waits until no thread is still in the open-calls handler, so the line read next is
        // the one that sync left.
        BackendSession.waitFor(() -> !CallFixtures.fetchingCalls());
        Complaint call = ComplaintRepository.getInstance().getByExternalId("BF-1001");
        // Opens the stored line for editing with its row id, its call's row id, mode EDIT and the
        // call number.
        CreateLineItemActivity edit = Robolectric.buildActivity(CreateLineItemActivity.class, new Intent()
                .putExtra("com.fieldez.android.lineItemId", ComplaintLineItemServiceImpl.getInstance().getByComplaintId(call.getId()).get(0).getId())
                .putExtra("com.fieldez.android.complaintId", call.getId()).putExtra("com.fieldez.android.mode", "EDIT")
                .putExtra("com.fieldez.android.complaintExternalId", "BF-1001").putExtra("com.fieldez.android.fromList", "FROM LIST"))
                .setup().get();
        shadowOf(edit).clickMenuItem(R.id.activity_attachment);
        Activity files = open(edit);
        // A hidden no-data message means the attachment list has entries to show.
        assertEquals(View.GONE, files.findViewById(R.id.noDataMessage).getVisibility());
        RecyclerView list = (RecyclerView) files.findViewById(R.id.attachmentRecyclerView);
        assertEquals("her file and the manager's", 2, list.getAdapter().getItemCount());
        View file = list.getChildAt(0);
        // The details line of each file ends with its size in KB.
        assertTrue(((TextView) file.findViewById(R.id.attachmentDetails)).getText().toString().endsWith(" KB"));
        file.performClick();
        // Tapping a file hands it to a viewer through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(files).getNextStartedActivity().getAction());
    }

    @Test
    public void lineItemAddedThroughSpareParts() throws Exception {
        Activity details = callDetails("Service Call", "BF-1001");
        shadowOf(details).clickMenuItem(R.id.view_line_item);
        // Kept as a controller so that the list can be paused and resumed at the end, after the
        // new line is stored.
        ActivityController<LineItemListActivity> parts = Robolectric.buildActivity(LineItemListActivity.class,
                shadowOf(details).getNextStartedActivity()).setup();
        shadowOf(parts.get()).clickMenuItem(R.id.menu_add);
        CreateOrderViewActivity order = (CreateOrderViewActivity) open(parts.get());
        // The product search is the action view of the first item in the order screen's toolbar
        // menu.
        SearchView search = (SearchView) ((Toolbar) order.findViewById(R.id.mToolbar)).getMenu().getItem(0).getActionView();
        // Submitted so the search runs at once; its suggestions arrive later, hence the wait for
        // exactly one.
        search.setQuery("Fan", true);
        BackendSession.waitFor(() -> search.getSuggestionsAdapter() != null && search.getSuggestionsAdapter().getCount() == 1);
        // Picks the only suggestion as a tap would; the idle lets the table update before its
        // fields are read.
        order.onSuggestionClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        List<EditText> quantities = new ArrayList<EditText>();
        // Collects the table's EditTexts depth first; the second one found gets the quantity 2.
        edits(order.findViewById(R.id.product_table), quantities);
        quantities.get(1).setText("2");
        order.findViewById(R.id.saveButton).performClick();

        // Saving closes the order screen straight away, while the server work goes on after it.
        assertTrue(order.isFinishing());
        BackendSession.waitFor(() -> server("api/complaint/801").contains("<quantity>2</quantity>"));
        String call = server("api/complaint/801");
        // the line goes out with its product and Part, and is stored with its product
        assertTrue(call, call.contains("<quantity>2</quantity><updatedAt>")
                && call.contains("<productId>702</productId><attribute1>Fan Motor</attribute1><attribute4>2100.00"));
        // The stored line keeps product 702, the same id the server received.
        assertEquals(702, ComplaintLineItemServiceImpl.getInstance().getByComplaintId(
                ComplaintRepository.getInstance().getByExternalId("BF-1001").getId()).get(0).getProductId());
        // pause then resume makes the list run its resume again, so its totals are read after the
        // new line was stored.
        parts.pause().resume();
        assertEquals("Items : 1", ((TextView) parts.get().findViewById(R.id.totalItms)).getText().toString());
        assertEquals("Price : 2100.0", ((TextView) parts.get().findViewById(R.id.totalPrice)).getText().toString());
    }

    @Test
    public void aProductRowOnTwoDisplayRowsIsDeletedWhole() throws Exception {
        // the order screen's product table, its key column on the first display row and the name on the second
        TableGrid table = new TableGrid(home);
        // Two fields, each on its own display row, so each data row fills two children of the
        // table.
        String[] fields = {"product_id", "name"};
        for (int row = 0; row < fields.length; row++) {
            TableTextView column = new TableTextView(home);
            column.fieldName = fields[row];
            column.title = fields[row];
            column.displayRow = row;
            column.colspan = 1;
            // The first column is the key, so deleteRow finds a product by its product_id.
            column.isKey = row == 0;
            table.columns.put(fields[row], column);
        }
        table.addDataRow(new TableDataRow(table, new String[]{"701", "Fan Motor"}));
        table.addDataRow(new TableDataRow(table, new String[]{"706", "Copper Pipe"}));
        table.buildTable();
        shadowOf(Looper.getMainLooper()).idle();
        // Two products of two display rows each make four children; the two before them stay, as
        // after the delete the product left sits at indices 2 and 3.
        assertEquals(6, table.getChildCount());

        // Deleting by key must remove both display rows of that product, not only the one that
        // holds the key.
        table.deleteRow("701");
        assertEquals(4, table.getChildCount());
        // texts ends each TextView's text with a line break, hence the trailing newlines.
        assertEquals("706\nCopper Pipe\n", texts(table.getChildAt(2)) + texts(table.getChildAt(3)));
    }

    @Test
    public void aCustomersAssetIsListedOnceAfterSheIsDownloadedAgain() throws Exception {
        text(home, "Contact").performClick();
        Activity contacts = open(home);
        // tap touches the list at the row's centre, as the row's touch listener expects.
        tap(contacts, "Meera Nair");
        Activity details = open(contacts);
        shadowOf(details).clickMenuItem(R.id.action_edit_customer);
        Activity edit = open(details);
        // Customer.city is a field that LabelUtil built on the edit form.
        CallFixtures.field("Customer.city").setText("Mysuru");
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // the server takes the edit as a new version of her, which the customer sync downloads
        assertTrue(BackendSession.waitFor(() -> server("api/customer/601").contains("\"version\":2")));
        DataSyncServiceImpl.getInstance().syncCustomers();
        // Waits until the stored copy has the downloaded version, above the first.
        assertTrue(BackendSession.waitFor(() -> CustomerServiceImpl.getInstance().getById(601).getVersion() > 1));

        // Built again from the same intent, so the screen reads the customer as stored after the
        // download.
        details = Robolectric.buildActivity(CustomerDetailsActivity.class, details.getIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab texts are the failure message; the asset tab's label must count one asset after
        // the customer came down a second time.
        assertTrue(texts(details.findViewById(R.id.customerTabs)), BackendSession.find(details.getWindow().getDecorView(), "Asset (1)") != null);
    }

    @Test
    public void orderCreatedFromAContactReachesTheServer() throws Exception {
        text(home, "Contact").performClick();
        Activity contacts = open(home);
        // touchIn hits the create-call icon in that contact's row through the list's touch
        // handling, and a dialog of workflows opens.
        touchIn(row(contacts.findViewById(R.id.list), "Kiran Traders"), R.id.createcall_customer);
        AlertDialog workflows = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = workflows.getListView();
        // Picks the choice by its text rather than its position.
        for (int i = 0; i < choices.getCount(); i++) {
            if ("Stock Order".equals(choices.getItemAtPosition(i))) {
                choices.performItemClick(choices.getChildAt(i), i, i);
            }
        }
        workflows.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ok starts the order screen from the contacts list, so open reads the intent there.
        CreateCallPOActivity po = (CreateCallPOActivity) open(contacts);
        orderTwoCopperPipes(po);

        // A server id above zero marks the new call of workflow 307 as taken by the server.
        assertTrue(BackendSession.waitFor(() -> ComplaintRepository.getInstance().getAll().stream()
                .anyMatch(call -> call.getWorkflowId() == 307 && call.getServerId() > 0)));
        int id = ComplaintRepository.getInstance().getAll().stream().filter(call -> call.getWorkflowId() == 307)
                .findFirst().get().getServerId();
        String order = server("api/complaint/" + id);
        // The order carries the chosen workflow as its call type and the contact's customer id.
        assertTrue(order, order.contains("<callType>Stock Order</callType>") && order.contains("<customerId>602</customerId>"));
        // The two units put in the cart by orderTwoCopperPipes, as product 706.
        assertTrue(order, order.contains("<quantity>2</quantity>") && order.contains("<productId>706</productId>"));
    }

    @Test
    public void anOrderForAContactWhoseRowIsGoneIsRefusedWithAMessage() throws Exception {
        // the order screen opened for a contact row that is no longer stored, one item in the cart, Done
        LabelUtil.setWorkflowEntityName("Stock Order");
        // Counted before, to show below that the refused order stored no call.
        int calls = ComplaintRepository.getInstance().getAll().size();
        // 9999 as both the row id and the server id matches no stored customer.
        CreateCallPOActivity po = Robolectric.buildActivity(CreateCallPOActivity.class, new Intent()
                .putExtra("com.fieldez.android.customerRowId", 9999).putExtra("com.fieldez.android.customerServerId", 9999)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        orderTwoCopperPipes(po);
        shadowOf(Looper.getMainLooper()).idle();

        // The message is looked for anywhere in the screen's views.
        assertTrue(BackendSession.find(po.getWindow().getDecorView(), "No Customer Found") != null);
        assertEquals(calls, ComplaintRepository.getInstance().getAll().size());
    }

    @Test
    public void theWorkflowChoiceOfAContactKeepsHerWhenThePhoneIsTurned() throws Exception {
        text(home, "Contact").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A controller is kept so that the activity can be recreated later.
        ActivityController<ContactsListActivity> contacts = Robolectric.buildActivity(ContactsListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the workflow dialog for that contact.
        touchIn(row(contacts.get().findViewById(R.id.list), "Kiran Traders"), R.id.createcall_customer);
        // the phone is turned while the workflows are offered, then Stock Order and Ok
        contacts.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up in the new instance from contacts.get(), not the one destroyed by recreate.
        AlertDialog workflows = (AlertDialog) ((DialogFragment) contacts.get().getSupportFragmentManager()
                .findFragmentByTag("workflowDialog")).getDialog();
        ListView choices = workflows.getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            if ("Stock Order".equals(choices.getItemAtPosition(i))) {
                choices.performItemClick(choices.getChildAt(i), i, i);
            }
        }
        workflows.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent create = shadowOf(contacts.get()).getNextStartedActivity();
        // 602 shows that the rebuilt screen still knows which contact the dialog was opened for.
        assertEquals(602, create.getIntExtra("com.fieldez.android.customerServerId", 0));
    }

    @Test
    public void aLineDeletedWhileTheLineListIsAwayIsGoneWhenSheComesBack() throws Exception {
        Activity details = callDetails("Service Call", "BF-1001");
        Complaint call = ComplaintRepository.getInstance().getByExternalId("BF-1001");
        List<ComplaintLineItem> lines = new ArrayList<ComplaintLineItem>();
        // Both lines are stored before the list opens, so it starts with two rows.
        for (String part : new String[] {"LI-A", "LI-B"}) {
            ComplaintLineItem line = new ComplaintLineItem();
            line.setComplaintId(call.getId());
            line.setExternalId(part);
            line.setQuantity("1");
            ComplaintLineItemServiceImpl.getInstance().save(line);
            lines.add(line);
        }
        shadowOf(details).clickMenuItem(R.id.view_line_item);
        ActivityController<LineItemListActivity> parts = Robolectric.buildActivity(LineItemListActivity.class,
                shadowOf(details).getNextStartedActivity()).setup();
        RecyclerView rows = (RecyclerView) parts.get().findViewById(R.id.linelist);
        // Moves the main looper a second forward, so delayed posts from the list's loading run
        // too.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(2, rows.getChildCount());
        // she opens the first line and deletes it, as the cart's remove does, then comes back to the list
        parts.pause().stop();
        lines.get(0).setDeleted(true);
        lines.get(0).setDirty(true);
        // Marked deleted and dirty and updated directly, as the cart's removal leaves a line,
        // without telling the list.
        ComplaintLineItemServiceImpl.getInstance().update(lines.get(0));
        // restart and resume give the list its chance to reload; the same RecyclerView must then
        // show one row.
        parts.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        assertEquals(1, rows.getChildCount());
    }

    @Test
    public void aTapOnALineOfTheLineListOpensItOnce() throws Exception {
        // One line of quantity 7, so the text 7 finds its row.
        LineItemListActivity parts = lineList("7");
        tap(parts, "7");

        assertEquals(CreateLineItemActivity.class.getName(), shadowOf(parts).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity uses up each start, so null here means the tap started exactly
        // one screen.
        assertNull(shadowOf(parts).getNextStartedActivity());
    }

    @Test
    public void theLineListOfAWorkflowWithAQuantityButNoPriceTotalsTheQuantities() throws Exception {
        // Break Fix as if configured without its Price label
        int workflowId = ComplaintRepository.getInstance().getByExternalId("BF-1001").getWorkflowId();
        EntityLabelRepository labels = EntityLabelRepository.getInstance();
        // Deletes the stored attribute4 label of the workflow.
        labels.deleteById(labels.getLabelNameByIds(workflowId, "ComplaintLineItem.attribute4", 0).getId());
        // The workflow cache is cleared so that the list reads the labels without the deleted one.
        ComplaintWorkflowRepository.getInstance().getWeakHash().clear();
        // Lines of 2 and 3; with no price label the footer shows their total quantity, 2 + 3 = 5.
        LineItemListActivity parts = lineList("2", "3");

        assertEquals("Quantity : 5", ((TextView) parts.findViewById(R.id.totalQuantity)).getText().toString());
    }

    @Test
    public void theLineFormForACallThatIsNotOnThePhoneIsBuilt() throws Exception {
        // Goes through the call's details first, as the app does before the line list opens the
        // form.
        callDetails("Service Call", "BF-1001");
        // the line list's add, for a call that it did not find, sends the id 0
        CreateLineItemActivity form = Robolectric.buildActivity(CreateLineItemActivity.class, new Intent()
                .putExtra("com.fieldez.android.complaintExternalId", "BF-9999").putExtra("com.fieldez.android.complaintId", 0)).setup().get();

        // Any child in the fields layout shows the form was built even though complaintId 0
        // matches no stored call.
        assertTrue(((ViewGroup) form.findViewById(R.id.allfieldslinearlayout)).getChildCount() > 0);
    }

    @Test
    public void aCustomerOfAWorkflowThatNeedsLocationIsSavedWhileLocationIsOn() throws Exception {
        // Contact, then Select Process, as the contacts' add item opens it, and a tap on its first process
        text(home, "Contact").performClick();
        Activity contacts = open(home);
        // Built directly, with an intent aimed at SelectWorkFlowActivity from the contacts screen.
        Activity processes = Robolectric.buildActivity(SelectWorkFlowActivity.class, new Intent(contacts, SelectWorkFlowActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) processes.findViewById(R.id.select_workflow_rv);
        View first = list.getChildAt(0);
        // A touch at the centre of the first row, in the RecyclerView's coordinates.
        touch(list, first.getX() + first.getWidth() / 2f, first.getY() + first.getHeight() / 2f);
        CreateCustomerActivity form = (CreateCustomerActivity) open(processes);
        // The workflow left in LabelUtil by picking the process is changed to need a location and
        // saved, after the form has opened.
        ComplaintWorkflow workflow = LabelUtil.getWorkflow();
        workflow.setLocationMandatory(true);
        ComplaintWorkflowRepository.getInstance().saveOrUpdate(workflow);
        // GPS is reported as on, so the location rule can be met at submit.
        shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CallFixtures.field("Complaint.customerName").setText("Lakshmi Stores");
        form.findViewById(R.id.submitButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The form finishing and the stored customer together show the save was accepted.
        assertTrue(form.isFinishing());
        assertTrue(CustomerRepository.getInstance().getAll().stream().anyMatch(saved -> "Lakshmi Stores".equals(saved.getCustomerName())));
    }

    @Test
    public void dayViewListsOnlyThatDaysCalls() throws Exception {
        text(home, "Calendar").performClick();
        Activity calendar = open(home);
        // One header for each of the seven weekdays.
        assertEquals(7, ((ViewGroup) calendar.findViewById(R.id.weekdays_header)).getChildCount());
        View month = calendar.findViewById(R.id.full_month);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // cell is today's place in the grid: the 1st's offset in the week plus today's day minus
        // one. With Sunday first and the 1st on a Wednesday, the offset is (4 - 1 + 7) % 7 = 3; on
        // the 10th, cell is 3 + 9 = 12, in column 12 % 7 = 5 and row 12 / 7 = 1.
        int cell = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7
                + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        // Touches the centre of that cell, taking the month view as 7 columns by 6 rows.
        touch(month, (cell % 7 + 0.5f) * month.getWidth() / 7f, (cell / 7 + 0.5f) * month.getHeight() / 6f);
        ScheduleDayView day = (ScheduleDayView) open(calendar);

        // Only the day view's entries are read, so the other call's number must be absent.
        String shown = texts(day.findViewById(R.id.containerLL));
        assertTrue(shown, shown.contains("BF-1001"));
        assertFalse(shown, shown.contains("BF-1002"));
    }

    @Test
    public void aCallInsideALongCallAfterAShortOneSharesTheDaysColumnsWithBoth() throws Exception {
        // a week on, her calls at 09:00-13:00, 09:15-09:45 and 11:00-12:00: all three overlap the first
        Calendar day = Calendar.getInstance();
        // One Calendar is reused; each set below changes only the hour and minute of that same
        // day.
        day.add(Calendar.DAY_OF_MONTH, 7);
        int[][] times = {{9, 0, 13, 0}, {9, 15, 9, 45}, {11, 0, 12, 0}};
        String assignee = UserServiceImpl.getInstance().getLoggedInUser().getExternalId();
        for (int i = 0; i < times.length; i++) {
            Complaint call = new Complaint();
            // Each number starts with DV-, which picks its entry out of the day view below.
            call.setExternalId("DV-" + i);
            call.setCustomerName("Acme");
            ComplaintRepository.getInstance().saveOrUpdate(call);
            ComplaintSchedule schedule = new ComplaintSchedule();
            // getId is read after saving the call, so the schedule points at the stored row.
            schedule.setComplaintId(call.getId());
            // Assigned to the logged-in user, whom the day view's search names below.
            schedule.setAssigneeExternalId(assignee);
            day.set(Calendar.HOUR_OF_DAY, times[i][0]);
            day.set(Calendar.MINUTE, times[i][1]);
            schedule.setStartTime(day.getTime());
            day.set(Calendar.HOUR_OF_DAY, times[i][2]);
            day.set(Calendar.MINUTE, times[i][3]);
            schedule.setEndTime(day.getTime());
            ComplaintScheduleRepository.getInstance().saveOrUpdate(schedule);
        }
        // that day, as the calendar opens it
        CallSearchDTO search = new CallSearchDTO();
        search.setAssignee(assignee);
        // day still holds the last call's end time on that day.
        search.setScheduleDate(day.getTime());
        ScheduleDayView dayView = Robolectric.buildActivity(ScheduleDayView.class,
                new Intent().putExtra("com.fieldez.mobile.searchDTO", search)).setup().get();

        ViewGroup entries = (ViewGroup) dayView.findViewById(R.id.containerLL);
        List<Integer> widths = new ArrayList<Integer>();
        for (int i = 0; i < entries.getChildCount(); i++) {
            // Only TextViews whose text starts with DV- are counted; other children of the
            // container are skipped.
            if (entries.getChildAt(i) instanceof TextView && ((TextView) entries.getChildAt(i)).getText().toString().startsWith("DV-")) {
                // The layout width that the day view gave each entry.
                widths.add(entries.getChildAt(i).getLayoutParams().width);
            }
        }
        assertEquals(3, widths.size());
        // a third of the day's width each
        assertEquals(widths.get(0), widths.get(2));
        // All three widths must match, since each call overlaps the first one.
        assertEquals(widths.get(1), widths.get(2));
    }

    @Test
    public void theCallListSearchFindsACallByItsNumberInSmallLetters() throws Exception {
        text(home, "Service Call").performClick();
        Activity list = open(home);
        // Waits until a call shows, so the search runs over a loaded list.
        BackendSession.waitFor(() -> BackendSession.find(list.getWindow().getDecorView(), "BF-1002") != null);
        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.mToolbar)).getMenu()
                .findItem(R.id.menu_call_search).getActionView();
        // Not submitted; the list must filter on the text as typed.
        search.setQuery("bf-1001", false);
        // Moves the looper two seconds forward so delayed filtering finishes before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        String shown = texts(list.findViewById(R.id.callListRecyclerView));
        assertTrue(shown, shown.contains("BF-1001"));
        assertFalse(shown, shown.contains("BF-1002"));
    }

    @Test
    public void printFromACallSendsTheReceiptToThePairedPrinter() throws Exception {
        Activity details = callDetails("Service Call", "BF-1002");
        // the print item of the call's menu (the details screen hides it)
        ((Toolbar) details.findViewById(R.id.mToolbar)).getMenu().performIdentifierAction(R.id.print, 0);
        BluetoothChatActivity print = (BluetoothChatActivity) open(details);
        // The print button starts the device list for a result, which pickDevice answers.
        print.findViewById(R.id.printButton).performClick();
        pickDevice(print, "Receipt Printer");

        TextView status = (TextView) print.findViewById(R.id.printStatus);
        // Printing ends off the main thread; the status text turns to Printed when it is done.
        assertTrue(BackendSession.waitFor(() -> "Printed".equals(status.getText().toString())));
        String preview = ((TextView) print.findViewById(R.id.printPreview)).getText().toString();
        // The preview must begin with its header line and include two texts from the call.
        assertTrue(preview, preview.startsWith("FIELDEZ\n") && preview.contains("Kiran Traders") && preview.contains("On site"));
        // ReceiptPrinter records the bytes of each job; the last one is this print.
        List<byte[]> jobs = ReceiptPrinter.printed();
        // Decoded as US-ASCII, one character for each byte.
        String receipt = new String(jobs.get(jobs.size() - 1), "US-ASCII");
        // The job begins with ESC @; the check after this strips each ESC @ and each ESC a or ESC
        // E with the one character after it, leaving the preview and four line breaks.
        assertTrue(receipt.startsWith("\u001b@"));
        // the text of the preview, less the printer's commands, then the paper fed
        assertEquals(preview + "\n\n\n\n", receipt.replaceAll("\u001b(@|[aE].)", ""));
    }

    @Test
    public void aFingerprintCapturedOnCompletingACallIsSavedAndUploaded() throws Exception {
        Activity details = callDetails("Service Call", "BF-1002");
        shadowOf(details).clickMenuItem(R.id.update_activity);
        Activity actions = open(details);
        // Complete opens the status screen for that action.
        tap(actions, "Complete");
        StatusActivity status = (StatusActivity) open(actions);
        // The form's Fingerprint control starts the sensor screen.
        text(status, "Fingerprint").performClick();
        BluetoothConnector sensor = (BluetoothConnector) open(status);
        // Search starts the device list for a result, which pickDevice answers.
        sensor.findViewById(R.id.btnSearch).performClick();
        pickDevice(sensor, "Fingerprint Sensor");
        // Reads the private static bluetoothConnected flag, waiting until it is true.
        BackendSession.waitFor(() -> ReflectionHelpers.<Boolean>getStaticField(BluetoothConnector.class, "bluetoothConnected"));
        // Captures the print; the toast confirms it was saved.
        sensor.findViewById(R.id.btnFps).performClick();
        assertEquals("Finger Print saved successfully.", ShadowToast.getTextOfLatestToast());
        List<EditText> fields = new ArrayList<EditText>();
        // The status form's EditTexts depth first; the second and third are filled below.
        edits(status.findViewById(R.id.allfieldslinearlayout), fields);
        // the current action, the resolution, its notes
        fields.get(1).setText("Repaired");
        fields.get(2).setText("Compressor mount fixed");
        // Saving asks for confirmation, which is accepted on the next line.
        shadowOf(status).clickMenuItem(R.id.menu_save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        BackendSession.waitFor(() -> server("api/complaint/802/attachments").contains("Finger Print Attachment"));
        // Captures the id of the entry whose text runs to the Finger Print Attachment description
        // with no closing brace between, so the id belongs to that same object.
        Matcher uploaded = Pattern.compile("\"id\":(\\d+)[^}]*Finger Print Attachment").matcher(server("api/complaint/802/attachments"));
        assertTrue(uploaded.find());
        // Downloads the stored attachment with the same credentials that server uses.
        URL download = new URL("http://127.0.0.1:" + session.backend.port() + "/api/complaint/attachment/download?attachmentId="
                + uploaded.group(1) + "&apiKey=eng.asha&apiToken=Asha@2024");
        // The downloaded bytes must equal the sensor's image resource byte for byte.
        assertArrayEquals(bytes(FingerprintSensor.class.getResourceAsStream("fingerprint.pgm")), bytes(download.openStream()));

        // a new call begun and left afterwards takes only its own attachments with it
        text(home, "Service Call").performClick();
        Activity list = open(home);
        shadowOf(list).clickMenuItem(R.id.menu_call_add);
        // open builds the new call form and back leaves it at once; the dialog that follows is
        // accepted.
        open(list).onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fingerprint attachment must still belong to the completed call after the new one was
        // left.
        assertTrue(ComplaintAttachmentRepository.getInstance().getByComplaintByComplaintId(ComplaintRepository.getInstance()
                .getByExternalId("BF-1002").getId()).stream().anyMatch(kept -> "Finger Print Attachment".equals(kept.getDescription())));
    }

    /** Attaches a new file of that name on the attachment screen, as the file picker hands it back, and leaves it. */
    private static void attachFile(AttachmentListActivity files, String name) throws IOException {
        // The file holds its own name as UTF-8 bytes, in the attachment screen's cache directory.
        File file = new File(files.getCacheDir(), name);
        Files.write(file.toPath(), name.getBytes("UTF-8"));
        // The attach item starts a picker for a result; receiveResult answers that request with
        // RESULT_OK and the file's Uri.
        shadowOf(files).clickMenuItem(R.id.action_attach_file);
        shadowOf(files).receiveResult(shadowOf(files).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        // Finished so that the screen which opened the attachments is back in front.
        files.finish();
    }

    /** The details of the call, opened from its row in the list that the home screen's tile opens. */
    private Activity callDetails(String tile, String callNo) throws Exception {
        text(home, tile).performClick();
        Activity list = open(home);
        // The list may fill after it opens, so this waits until the call number shows before
        // tapping it.
        BackendSession.waitFor(() -> BackendSession.find(list.getWindow().getDecorView(), callNo) != null);
        tap(list, callNo);
        return open(list);
    }

    private static Activity open(Activity from) throws Exception {
        // Idle first so that a start posted to the main looper is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Uses up the started intent; if nothing was started it is null and the next line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is loaded by the intent's component name and built through setup, so the new
        // screen is resumed.
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
        // Idle again so that work the new screen posts while starting is done.
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /** The clickable view that shows the text. */
    private static View text(Activity activity, String text) {
        View view = BackendSession.find(activity.getWindow().getDecorView(), text);
        // Climbs to the nearest clickable ancestor; if there is none it stops at the top of the
        // view tree.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the paired device with the name on the device list that the screen opened, and gives the screen the pick. */
    private static void pickDevice(Activity screen, String name) {
        // The same intent is passed to receiveResult below, which matches the result to the
        // screen's request.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
        ListView list = (ListView) devices.findViewById(R.id.deviceList);
        for (int i = 0; i < list.getCount(); i++) {
            // Entries show the name and a line break, then more text; matching the name with its
            // line break keeps a name that only begins another from matching.
            if (list.getItemAtPosition(i).toString().startsWith(name + "\n")) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // A pick finishes the device list; if it is still open, no entry matched the name.
        assertTrue(name + " is not paired", devices.isFinishing());
        // The list's result code and data are handed to the screen as the answer to its request.
        shadowOf(screen).receiveResult(intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
    }

    private static String texts(View view) {
        // A TextView's text followed by a line break; EditTexts and buttons count too, as they are
        // TextViews.
        String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        // Children follow in order, depth first, so the text reads in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    private static void edits(View view, List<EditText> out) {
        // The view itself first, then its children in order, depth first.
        if (view instanceof EditText) {
            out.add((EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            edits(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Taps the list row that shows the text, as the row's touch listener sees it. */
    private static void tap(Activity activity, String text) {
        // find searches from the decor view; the climb stops at the row that is a direct child of
        // a RecyclerView.
        View row = BackendSession.find(activity.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // The row's getX and getY are relative to the RecyclerView, so the touch lands on the
        // row's centre in the list's own coordinates.
        touch((View) row.getParent(), row.getX() + row.getWidth() / 2f, row.getY() + row.getHeight() / 2f);
    }

    /** BF-1001's line list, as its details' menu opens it, with a new line of each quantity. */
    private LineItemListActivity lineList(String... quantities) throws Exception {
        Activity details = callDetails("Service Call", "BF-1001");
        // Lines are stored before the list opens, so it reads them as it starts.
        for (String quantity : quantities) {
            ComplaintLineItem line = new ComplaintLineItem();
            line.setComplaintId(ComplaintRepository.getInstance().getByExternalId("BF-1001").getId());
            line.setQuantity(quantity);
            ComplaintLineItemServiceImpl.getInstance().save(line);
        }
        shadowOf(details).clickMenuItem(R.id.view_line_item);
        LineItemListActivity parts = Robolectric.buildActivity(LineItemListActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        // Moves the looper a second forward so the list's delayed loading runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return parts;
    }

    /** Two Copper Pipes put in the order screen's cart, then Done. */
    private static void orderTwoCopperPipes(CreateCallPOActivity po) {
        View product = row(po.findViewById(R.id.recyclerView), "Copper Pipe");
        product.findViewById(R.id.btn_increase).performClick();
        // Two increases make the quantity 2, as the order checks expect.
        product.findViewById(R.id.btn_increase).performClick();
        // The add-to-cart area is reached through the list's touch handling.
        touchIn(product, R.id.addToCartLayout);
        po.findViewById(R.id.cartButton).performClick();
        // Cart then Done, which sends the order on.
        po.findViewById(R.id.doneButton).performClick();
    }

    /** The list row that shows the text. */
    private static View row(View list, String text) {
        View row = BackendSession.find(list, text);
        // Climbs from the view with the text to the ancestor directly under list.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Touches the view of the list row, as the row's touch listener sees it. */
    private static void touchIn(View row, int id) {
        View view = row.findViewById(id);
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        ((ViewGroup) row.getParent()).offsetDescendantRectToMyCoords(view, rect);
        touch((View) row.getParent(), rect.centerX(), rect.centerY());
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at one point 50 ms apart make a tap, too short for a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idle so that the click handlers posted by the touch run before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1 at the end of the stream.
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return out.toByteArray();
    }

    /** What the backend stand-in answers the engineer for the path. */
    private String server(String path) throws Exception {
        // Every request carries the engineer's credentials as query parameters.
        URL url = new URL("http://127.0.0.1:" + session.backend.port() + "/" + path + "?apiKey=eng.asha&apiToken=Asha@2024");
        // With \A as the delimiter the whole response is one token; an empty response makes next
        // throw.
        return new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
