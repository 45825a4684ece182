/*
 * Before each test, logs in through the login screen, runs the call, customer, message and invoice
 * syncs, and waits for the stored records the tests read. One test covers three edge cases: an
 * expense id that isn't stored, a rate of just a decimal point, and the line items of an unknown
 * call. The other test maps each activity class to an Intent and requires those class names to
 * equal the manifest's activities outside the com.payment.sdk. package. It then builds each screen
 * in map order and reports the first one that fails by its simple name.
 */
package com.ralmevex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.Gson;
import com.ralmevex.android.BackendSession;
import com.ralmevex.android.InvoiceAPI.InvoiceItemRepository;
import com.ralmevex.android.InvoiceAPI.InvoiceRepository;
import com.ralmevex.android.biometric.BluetoothConnector;
import com.ralmevex.android.domain.dto.AttendanceDTO;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.handler.CallHistoryDTO;
import com.ralmevex.android.domain.model.AdvLeaveLog;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintAsset;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.InvoiceItem;
import com.ralmevex.android.domain.model.Message;
import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.repository.AssetLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.repository.MessageRepository;
import com.ralmevex.android.domain.repository.ProductRepository;
import com.ralmevex.android.domain.service.DataSyncService;
import com.ralmevex.android.domain.service.impl.DataSyncServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ezepay.FieldPayment;
import com.ralmevex.android.printer.BluetoothChatActivity;
import com.ralmevex.android.printer.DeviceListActivity;
import com.ralmevex.android.ui.activities.*;
import com.ralmevex.android.ui.advanceLeave.*;
import com.ralmevex.android.ui.calendar.DayViewActivity;
import com.ralmevex.android.ui.calendar.ScheduleDayView;
import com.ralmevex.android.ui.invoice.*;
import com.ralmevex.android.ui.skypeActivity.SkypeActivity;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * Every activity of the manifest opens from a logged-in session with the extras its callers pass, on the records
 * that the login and the syncs bring from the backend stand-in's seed.
 */
@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {

    /**
     * Created in logIn and stopped in stopBackend, so each test gets its own session.
     */
    private BackendSession session;

    @Before
    public void logIn() throws Exception {
        session = new BackendSession();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login)).setText("eng.asha");
        ((EditText) login.findViewById(R.id.et_password)).setText("Asha@2024");
        // The click starts the login; the next line polls until downloaded reports that the
        // login's data has arrived.
        login.findViewById(R.id.btn_login).performClick();
        BackendSession.waitFor(() -> BackendSession.downloaded(login));
        // The calls, customers, expenses, messages and invoices come with the syncs that the sync alarms run.
        DataSyncService sync = DataSyncServiceImpl.getInstance();
        // Calling the syncs directly brings the records in without waiting for the alarms that run
        // them in the app.
        sync.syncCalls();
        sync.syncCustomers();
        sync.syncMessages();
        sync.syncInvoice();
        // Each part of the condition guards a lookup in the tests: several calls are read by
        // number, and the first message, the first invoice item and the first asset line item are
        // read with get(0), which throws on an empty list.
        BackendSession.waitFor(() -> ComplaintRepository.getInstance().getAll().size() >= 6
                && !MessageRepository.getInstance().getAll().isEmpty() && !InvoiceItemRepository.getInstance().getAll().isEmpty()
                && !AssetLineItemRepository.getInstance().getAll().isEmpty());
    }

    @After
    public void stopBackend() throws Exception {
        // Stops the session started in logIn; JUnit runs this whether the test passed or failed.
        session.stop();
    }

    /** An intent with the given extras, key after value. */
    private static Intent extras(Object... keysAndValues) {
        Intent intent = new Intent();
        // Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException at i
        // + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // A key that is not a String throws ClassCastException.
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            // The branch picks the putExtra overload from the value's runtime type, so TAB_POS 0
            // becomes an int extra that getIntExtra reads back, not a Serializable Integer.
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Double) {
                intent.putExtra(key, (Double) value);
            } else if (value instanceof String || value == null) {
                intent.putExtra(key, (String) value);
            } else {
                // Any other value, such as the ArrayList, the DTOs or the model objects passed
                // below, goes in as Serializable, and the cast throws ClassCastException if it is
                // not.
                intent.putExtra(key, (Serializable) value);
            }
        }
        return intent;
    }

    /** What the details screen of the call opens for its line items, with the call's workflow as the current one. */
    private static Intent lineItemsFromDetails(Complaint call) {
        // The same id and number extras that the screens in the map receive, given here to the
        // details screen.
        Intent intent = extras("com.fieldez.android.complaintId", call.getId(), "com.fieldez.android.complaintExternalId", call.getExternalId());
        // setup runs the details screen through its lifecycle to resumed before the menu click.
        ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), ShowDetailsActivity.class)).setup().get();
        shadowOf(details).clickMenuItem(R.id.view_line_item);
        // Returns the intent the details screen started, or null if the click started nothing.
        return shadowOf(details).getNextStartedActivity();
    }

    @Test
    public void expenseAndLineItemScreensTakeWhatTheirUsersCanGive() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An expense's notice tapped once the expense is no longer stored: the screen closes.
        assertTrue(Robolectric.buildActivity(ExpenseDetailActivity.class, extras("com.fieldez.android.complaintId", 99999,
                "com.fieldez.android.complaintExternalId", "EXP-99999").setClass(app, ExpenseDetailActivity.class)).setup().get().isFinishing());

        // A lone decimal point typed into the rate while the distance is filled counts as 0.
        ExpenseLineItemActivity line = Robolectric.buildActivity(ExpenseLineItemActivity.class,
                extras().setClass(app, ExpenseLineItemActivity.class)).setup().get();
        ((EditText) line.findViewById(R.id.distanceValue)).setText("40");
        ((EditText) line.findViewById(R.id.rateValue)).setText(".");
        // The amount is read right after setText, so it has to be recomputed by the text changes
        // themselves; the expected text is 0.0.
        assertEquals("0.0", ((EditText) line.findViewById(R.id.amountValue)).getText().toString());

        // The line items of a call known only by a call number that isn't stored, from the list of its workflow: Add
        // opens the order screen.
        Complaint call = ComplaintRepository.getInstance().getSingleEntityByProperty("externalId", "BF-1001");
        // The current workflow is set through LabelUtil from a stored call's workflow id before
        // the screen is built, because BF-9999 has no stored call to take a workflow from.
        LabelUtil.setWorkflow(ComplaintWorkflowRepository.getInstance().getWorkflowById(call.getWorkflowId()));
        // Id 0 with a call number that isn't stored: the screen has to open without finding the
        // call.
        LineItemListActivity items = Robolectric.buildActivity(LineItemListActivity.class, extras("com.fieldez.android.complaintId", 0,
                "com.fieldez.android.complaintExternalId", "BF-9999").setClass(app, LineItemListActivity.class)).setup().get();
        // Clicking Add and then reading the next started activity checks where Add leads, without
        // running that screen.
        shadowOf(items).clickMenuItem(R.id.menu_add);
        assertEquals(CreateOrderViewActivity.class.getName(), shadowOf(items).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // BF-1001 comes from what the sync stored; its id, number and customer feed most of the
        // intents below.
        Complaint call = ComplaintRepository.getInstance().getSingleEntityByProperty("externalId", "BF-1001");
        // The call's customer id is the customer's row id, the local key that the customer screens
        // take along with the server id.
        Customer customer = CustomerRepository.getInstance().getByRowId(call.getCustomerId());
        int callId = call.getId();
        String callNo = call.getExternalId();
        // The logged-in user's id, used by the attendance screens below.
        int userId = UserServiceImpl.getInstance().getLoggedInUser().getId();
        // The customer's call history as the server lists it, and a subordinate's leave as the approval list gets it
        // (the engineer has no subordinates); the day the month view hands on.
        CallHistoryDTO history = new Gson().fromJson("{\"id\": \"" + call.getServerId() + "\"}", CallHistoryDTO.class);
        AdvLeaveLog leave = new Gson().fromJson("{\"firstName\": \"Ravi\", \"startDate\": \"20/01/2025\", \"endDate\": \"21/01/2025\"}",
                AdvLeaveLog.class);
        // The schedule date is now; both day views get this DTO.
        CallSearchDTO today = new CallSearchDTO();
        today.setScheduleDate(new Date());
        // Records of other workflows: the audit call feeds the line-item intent built through its
        // details screen, the order feeds the goods-receipt screen, and the expense feeds the
        // expense screens.
        Complaint audit = ComplaintRepository.getInstance().getSingleEntityByProperty("externalId", "RA-1001");
        Complaint order = ComplaintRepository.getInstance().getSingleEntityByProperty("externalId", "PO-1001");
        Complaint expense = ComplaintRepository.getInstance().getSingleEntityByProperty("externalId", "EXP-1301");
        // The first stored invoice, invoice item, asset line item and message; the wait in logIn
        // keeps the item, asset and message lists from being empty.
        Invoice invoice = InvoiceRepository.getInstance().getAll().get(0);
        InvoiceItem invoiceItem = InvoiceItemRepository.getInstance().getAll().get(0);
        Product product = ProductRepository.getInstance().getSingleEntityByProperty("name", "Fan Motor");
        ComplaintAsset asset = AssetLineItemRepository.getInstance().getAll().get(0);
        Message message = MessageRepository.getInstance().getAll().get(0);
        // An attendance record with only its user set, sent below as not punched in.
        PunchAttendance noPunch = new PunchAttendance();
        noPunch.setUserData(userId);

        // Each value is either an Intent or a Callable<Intent>. Insertion order is the order in
        // which the loop opens screens, so the Callable runs only when its entry comes up, after
        // all the screens listed before it.
        Map<Class<?>, Object> screens = new LinkedHashMap<Class<?>, Object>();
        screens.put(LoginActivity.class, extras());
        screens.put(HomePageBrickActivity.class, extras("showcaseDialog", true));
        screens.put(MainActivity.class, extras("TAB_POS", 0));
        screens.put(DashboardActivity.class, extras());
        screens.put(DashboardRouteActivity.class, extras());
        screens.put(NearbyActivity.class, extras());
        screens.put(CalendarActivity.class, extras());
        screens.put(DayViewActivity.class, extras("com.fieldez.android.searchDTO", today));
        // ScheduleDayView gets the DTO under a key whose middle part differs from
        // DayViewActivity's.
        screens.put(ScheduleDayView.class, extras("com.fieldez.mobile.searchDTO", today));
        screens.put(ShowDetailsActivity.class, extras("com.fieldez.android.complaintId", callId,
                "com.fieldez.android.complaintExternalId", callNo));
        screens.put(StatusListActivity.class, extras("com.fieldez.android.complaintId", callId,
                "com.fieldez.android.complaintExternalId", callNo, "com.fieldez.android.complaintCurrentStatus", call.getStatus()));
        screens.put(StatusActivity.class, extras("com.fieldez.android.complaintId", callId,
                "com.fieldez.android.complaintExternalId", callNo, "com.fieldez.android.complaintNextStatus", "Start Work",
                "com.fieldez.android.complaintStatus", "In Progress"));
        // The goods-receipt screen's own factory method builds its intent from the order's id.
        screens.put(GRStatusActivity.class, GRStatusActivity.newIntent(app, false, order.getId(), "Receive Goods"));
        screens.put(ScheduleActivity.class, extras("IS_FROM_LIST", true, "com.fieldez.android.externalId", callNo,
                "com.fieldez.android.complaintId", callId, "com.fieldez.android.isFromDetailsPage", true));
        screens.put(AttachmentListActivity.class, extras("com.fieldez.android.complaintId", callId,
                "com.fieldez.android.isCall", true, "com.fieldez.android.isDeleteAttachment", true));
        screens.put(SignatureActivity.class, extras());
        screens.put(BluetoothConnector.class, extras("com.fieldez.android.complaintId", callId,
                "com.fieldez.android.complaintExternalID", callNo));
        screens.put(FieldPayment.class, extras());
        screens.put(BluetoothChatActivity.class, extras());
        screens.put(DeviceListActivity.class, extras());
        screens.put(LineItemListActivity.class, extras("com.fieldez.android.complaintId", callId,
                "com.fieldez.android.complaintExternalId", callNo));
        // The cast gives the lambda a functional target type, since the map's value type is
        // Object; the intent is built only when the loop reaches this entry.
        screens.put(CallLineItemActivity.class, (Callable<Intent>) () -> lineItemsFromDetails(audit));
        screens.put(CreateLineItemActivity.class, extras("com.fieldez.android.complaintId", callId,
                "com.fieldez.android.complaintExternalId", callNo));
        screens.put(CreateOrderViewActivity.class, extras("com.fieldez.android.complaintId", callId,
                "com.fieldez.android.complaintExternalId", callNo));
        screens.put(CreateCallPOActivity.class, extras("com.fieldez.android.customerRowId", customer.getRowId(),
                "com.fieldez.android.customerServerId", customer.get_id(), "com.fieldez.android.externalId", callNo,
                "com.fieldez.android.complaintId", callId, "com.fieldez.android.showcart", true));
        // These two screens take keys without the prefix used by the other call screens.
        screens.put(PartStatusActivity.class, extras("serverId", call.getServerId(), "complaintId", callId));
        screens.put(AddPartStatusNewActivity.class, extras("complaintId", callId, "serverId", call.getServerId()));
        screens.put(CreateCallActivity.class, extras("com.fieldez.android.customerRowId", customer.getRowId(),
                "com.fieldez.android.customerServerId", customer.get_id()));
        screens.put(SelectWorkFlowActivity.class, extras());
        screens.put(CreateCustomerActivity.class, extras());
        // The ArrayList copy goes through the Serializable branch of extras.
        screens.put(SelectListValueActivity.class, extras("selectListData", new ArrayList<String>(Arrays.asList("Air Conditioner",
                "Refrigerator")), "ATTRIBUTENAME", "Complaint.productName", "Label", "Product"));
        screens.put(ContactsListActivity.class, extras());
        screens.put(CustomerDetailsActivity.class, extras("com.fieldez.android.customerRowId", customer.getRowId(),
                "com.fieldez.android.customer_id", customer.get_id()));
        screens.put(EditCustomerActivity.class, extras("com.fieldez.android.customerRowId", customer.getRowId(),
                "com.fieldez.android.customer_id", customer.get_id()));
        screens.put(CustomerCallHistoryActivity.class, extras("com.fieldez.android.customerRowId", customer.getRowId(),
                "com.fieldez.android.customer_id", customer.get_id()));
        screens.put(CallHistoryDetailActivity.class, extras("com.fieldez.android.callhistoryDTO.obj", history));
        // The coordinates take the Double branch, so the screen gets double extras.
        screens.put(MapConfirmActivity.class, extras("LAT", 13.0358, "LONG", 77.5970));
        screens.put(AssetsListActivity.class, extras());
        screens.put(AssetDetailList.class, extras("com.fieldez.asset.type", "Asset",
                "com.fieldez.asset.customerId", asset.getCustomer_fk(), "com.fieldez.asset.customerRowId", asset.getId()));
        screens.put(AttendanceListActivity.class, extras());
        // Wraps the record built above; HAS_PUNCHED false matches that record having no punch.
        screens.put(AttendanceDetailActivity.class, extras("obj", new AttendanceDTO(noPunch), "HAS_PUNCHED", false));
        screens.put(AttendanceHistoryActivity.class, extras("userId", userId, "name", "Asha Rao"));
        screens.put(PunchInRemarksDialog.class, extras());
        screens.put(TrackerActivity.class, extras());
        screens.put(LeaveListActivity.class, extras());
        screens.put(ApplyLeaveActivity.class, extras());
        screens.put(AdvanceLeaveActivity.class, extras("com.fieldez.android.isFromSubordinate", false));
        screens.put(AdvApplyLeaveActivity.class, extras());
        screens.put(AdvApplyCompOffActivity.class, extras());
        screens.put(AdvApproveLeaveActivity.class, extras());
        screens.put(AdvApproveCompOffActivity.class, extras());
        // The deserialized leave goes in through the Serializable branch.
        screens.put(RejectLeave.class, extras("com.fieldez.android.subordinateLeaveDetails", leave));
        screens.put(ExpenseListActivity.class, extras());
        screens.put(CreateExpenseActivity.class, extras());
        screens.put(ExpenseDetailActivity.class, extras("com.fieldez.android.complaintId", expense.getId(),
                "com.fieldez.android.complaintExternalId", expense.getExternalId()));
        // The entity name is the first workflow that getAllWorkflowExceptExpenseTag returns, so
        // that list must not be empty.
        screens.put(ExpenseEntityList.class, extras("com.fieldez.android.complaintId", expense.getId(),
                "com.fieldez.callTagActivity.entityName", ComplaintWorkflowRepository.getInstance().getAllWorkflowExceptExpenseTag().get(0), "com.fieldez.android.expenseName", expense.getExternalId(),
                "com.fieldez.android.userExtId", "eng.asha"));
        screens.put(ExpenseLineItemActivity.class, extras());
        screens.put(ExpensePolicyActivity.class, extras());
        screens.put(ExpenePDFView.class, extras());
        screens.put(InvoiceActivity.class, extras());
        screens.put(CreateInvoiceActivity.class, extras());
        screens.put(InvoiceDetailActivity.class, extras("RowId", invoice.getId()));
        screens.put(InvoiceEditDetailActivity.class, extras("com.fieldez.android.invRowId", invoice.getId()));
        screens.put(UpdatePaymentActivity.class, extras("com.fieldez.android.invoiceServerId", invoice.getServerId(),
                "com.fieldez.android.invoiceNumber", invoice.getInvoice_number()));
        // The product found by name goes in as Serializable.
        screens.put(AddInvoiceLineItemActivity.class, extras("com.fieldez.android.productItem", product));
        screens.put(LineItemActivity.class, extras());
        screens.put(LineItemDetailActivity.class, extras(LineItemDetailActivity.LINEITEM_ID, 1));
        screens.put(LineItemViewActivity.class, extras("com.fieldez.android.InvoiceView", invoiceItem));
        screens.put(SearchCustomerInvoiceActivity.class, extras());
        screens.put(SelectCustomerInvoiceActivity.class, extras("Customer ID", customer.get_id()));
        screens.put(SelectInvoiceLineItem.class, extras("com.fieldez.android.select", true));
        screens.put(ChatMainActivity.class, extras());
        screens.put(CreateGroupChatActivity.class, extras());
        // The three chat screens share the same channel url.
        screens.put(GroupChatActivity.class, extras("channel_url", "chat-1", "title", "Field team", "isGroup", true));
        screens.put(ChatGroupInfoActivity.class, extras("title", "Field team", "count", 2, "channel_url", "chat-1"));
        screens.put(SelectContactListActivity.class, extras("channel_url", "chat-1"));
        screens.put(MessageDetailsActivity.class, extras("com.fieldez.android.msgId", message.getId()));
        screens.put(LinksActivity.class, extras());
        screens.put(WebViewActivity.class, extras());
        screens.put(SupportWebActivity.class, extras());
        screens.put(SkypeActivity.class, extras());
        screens.put(UserDetailsActivity.class, extras());
        screens.put(UserUpdate.class, extras());
        screens.put(ResetPasswordActivity.class, extras());
        screens.put(SessionExpiredActivity.class, extras());
        // Listed because the manifest declares it; the set comparison needs an entry for every
        // declared activity.
        screens.put(AbstractActivity.class, extras());

        // A TreeSet keeps the names sorted, so a failed comparison prints both sides in name
        // order; duplicate names collapse.
        TreeSet<String> declared = new TreeSet<String>();
        // GET_ACTIVITIES makes the package manager fill in activities with the manifest's
        // declarations.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (!info.name.startsWith("com.payment.sdk.")) {
                declared.add(info.name);
            }
        }
        TreeSet<String> listed = new TreeSet<String>();
        for (Class<?> screen : screens.keySet()) {
            listed.add(screen.getName());
        }
        // Fails if a declared activity has no entry, or if an entry names a class the manifest
        // doesn't declare.
        assertEquals(declared, listed);

        for (Map.Entry<Class<?>, Object> screen : screens.entrySet()) {
            Object extras = screen.getValue();
            // A Callable is called only here; the copy constructor keeps setClass below from
            // changing the stored intent.
            Intent intent = new Intent(extras instanceof Intent ? (Intent) extras : ((Callable<Intent>) extras).call());
            try {
                // asSubclass throws ClassCastException for a key that is not an activity; setup
                // runs create, start, resume and the lifecycle steps in between.
                Robolectric.buildActivity(screen.getKey().asSubclass(Activity.class), intent.setClass(app, screen.getKey())).setup();
                // Running the main looper's pending tasks makes work the screen posted fail inside
                // this try.
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable e) {
                throw new AssertionError(screen.getKey().getSimpleName() + " can't open: " + e, e);
            }
        }
    }
}
