/*
 * Exercises the invoice screens for a manager login against a test backend, which is started
 * before each test and stopped after it. Most tests first sync customers, calls or invoice INV1401
 * through DataSyncServiceImpl. They then build each screen directly with Robolectric, passing the
 * Intent or extras the app would, and check the repositories or the backend's JSON. Main-looper
 * idles follow actions whose effects are posted, and waitFor polls for results written on other
 * threads. invoice() rereads the stored row on every call, so an assertion sees the state at that
 * moment.
 */
package com.ralmevex.android.ui.invoice;

import static com.ralmevex.android.BackendSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralmevex.android.BackendSession;
import com.ralmevex.android.InvoiceAPI.InvoiceDetailResponseHandler;
import com.ralmevex.android.InvoiceAPI.InvoiceItemRepository;
import com.ralmevex.android.InvoiceAPI.InvoicePaymentRepository;
import com.ralmevex.android.InvoiceAPI.InvoicePaymentResponceHandler;
import com.ralmevex.android.InvoiceAPI.InvoiceRepository;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.InvoiceItem;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.service.impl.DataSyncServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The invoice jobs from a manager's login: a payment recorded against INV1401, its status and discount, a new invoice's customer. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceScreensTest {

    /**
     * Created before each test and stopped after it, so each test runs against its own backend.
     */
    private BackendSession session;

    @Before
    public void startBackend() throws Exception {
        session = new BackendSession();
    }

    @After
    public void stopBackend() throws Exception {
        session.stop();
    }

    /**
     * Looks INV1401 up by invoice number on every call, so callers get the latest stored values.
     * It is null until the invoice sync has stored the invoice.
     */
    private static Invoice invoice() {
        return InvoiceRepository.getInstance().getSingleEntityByProperty("invoice_number", "INV1401");
    }

    /** Logs the manager in and brings the customers and INV1401 with its two lines, as the syncs do. */
    public static void logInWithTheInvoice(BackendSession session) throws Exception {
        // Waits for at least two customers, then for INV1401 with exactly two lines stored under
        // its server id. Each wait is asserted, so a timeout fails here rather than later.
        session.login("mgr.vikram", "Vikram@2024");
        DataSyncServiceImpl.getInstance().syncCustomers();
        assertTrue(waitFor(() -> CustomerRepository.getInstance().getAll().size() >= 2));
        DataSyncServiceImpl.getInstance().syncInvoice();
        assertTrue(waitFor(() -> invoice() != null && InvoiceItemRepository.getInstance().getInvoiceItemsById(invoice().getServerId()).size() == 2));
    }

    /** On the details' Line Item tab: its first line, Edit, the quantity, Save, and the result back to the tab. */
    public static void setFirstLinesQuantity(InvoiceDetailActivity details, String quantity) {
        // The row at child index 1 is taken as the first line. The tap goes to the list itself as
        // down and up events 50 ms apart, 10 px inside the row's corner, rather than as a click on
        // the row view. The line screen is built from the Intent the tap started, and its Edit and
        // Save items are clicked. Its result code is then handed back to details as the result of
        // that same Intent.
        RecyclerView lines = (RecyclerView) details.findViewById(R.id.invoicelineitem_fragment_recyclerview);
        View line = lines.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        lines.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, line.getX() + 10, line.getY() + 10, 0));
        lines.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, line.getX() + 10, line.getY() + 10, 0));
        Intent lineView = shadowOf(details).getNextStartedActivityForResult().intent;
        LineItemViewActivity lineEdit = Robolectric.buildActivity(LineItemViewActivity.class, lineView).setup().get();
        shadowOf(lineEdit).clickMenuItem(R.id.menu_edit);
        ((EditText) lineEdit.findViewById(R.id.et_lt_view_lineitem_quantity)).setText(quantity);
        shadowOf(lineEdit).clickMenuItem(R.id.menu_save);
        shadowOf(details).receiveResult(lineView, shadowOf(lineEdit).getResultCode(), null);
    }

    /** Opens the invoice's details on its Line Item tab. */
    private static InvoiceDetailActivity lineItems() {
        // RowId carries the invoice's local id, not its server id. Selecting page 1 and idling the
        // looper lets the Line Item page be created before the caller looks up its views.
        InvoiceDetailActivity details = Robolectric.buildActivity(InvoiceDetailActivity.class,
                new Intent().putExtra("RowId", invoice().getId())).setup().get();
        ((ViewPager) details.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    @Test
    public void aPercentageDiscountFollowsTheSubtotalWhenALineChanges() throws Exception {
        logInWithTheInvoice(session);

        // Line Item: clear the discount, switch to percentage, enter 10, Done, Save
        InvoiceDetailActivity details = lineItems();
        RecyclerView lines = (RecyclerView) details.findViewById(R.id.invoicelineitem_fragment_recyclerview);
        // Scrolling to the last item and idling for a second lays out the discount card at the end
        // of the list, so its fields can be found.
        lines.scrollToPosition(lines.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditText discount = (EditText) details.findViewById(R.id.et_line_item_dis_cash);
        // The discount is cleared before the switch is turned off and only then set to 10. Done is
        // sent to the editor before Save is clicked.
        discount.setText("");
        ((SwitchCompat) details.findViewById(R.id.sw_line_item)).setChecked(false);
        discount.setText("10");
        discount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        details.findViewById(R.id.save_line_item_btn).performClick();
        assertEquals("%", invoice().getDiscount_type());

        // again: its first line, Edit, quantity 3, Save; the total takes 10% of the new subtotal
        details = lineItems();
        setFirstLinesQuantity(details, "3");

        // Sums each stored line's total: 2100 from the unchanged line plus 3 × 350 from the edited
        // one, 3150 in all. The expected invoice total is then 3150 × 0.9 = 2835, raised by the
        // user's tax percentage.
        double subtotal = 0;
        for (InvoiceItem item : InvoiceItemRepository.getInstance().getInvoiceItemsById(invoice().getServerId())) {
            subtotal += item.getTotal_amount();
        }
        assertEquals(2100 + 3 * 350, subtotal, 0.001);
        double tax = UserServiceImpl.getInstance().getLoggedInUser().getTaxPercentage();
        assertEquals(subtotal * 0.9 * (1 + tax / 100), invoice().getTotal_amount(), 0.001);
    }

    /**
     * Picking item 3 and then cancelling must leave the status unchanged. Reopening the dialog and
     * pressing OK with the default item checked must save "Unpaid" again.
     */
    @Test
    public void aStatusChosenInACancelledDialogIsNotSaved() throws Exception {
        logInWithTheInvoice(session);
        InvoiceDetailActivity details = Robolectric.buildActivity(InvoiceDetailActivity.class,
                new Intent().putExtra("RowId", invoice().getId())).setup().get();
        // Change status: Cancelled, then Cancel; again, Save with the stored status left checked
        shadowOf(details).clickMenuItem(R.id.menu_invoicedetail_changeInvoiceStatus);
        AlertDialog status = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick with a null view selects position 3 as a tap on that row would.
        status.getListView().performItemClick(null, 3, 3);
        status.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(details).clickMenuItem(R.id.menu_invoicedetail_changeInvoiceStatus);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unpaid", invoice().getInvoice_status());
    }

    /**
     * Customer 603 is synced, and Save on its selection screen must start no activity at all.
     */
    @Test
    public void savingACustomerWithoutCallsOpensNoInvoice() throws Exception {
        session.login("mgr.vikram", "Vikram@2024");
        DataSyncServiceImpl.getInstance().syncCustomers();
        assertTrue(waitFor(() -> CustomerRepository.getInstance().getById(603) != null));
        // Expense_System, which has no calls, as its row in Search Customer opens it
        SelectCustomerInvoiceActivity select = Robolectric.buildActivity(SelectCustomerInvoiceActivity.class,
                new Intent().putExtra("Customer ID", 603)).setup().get();
        shadowOf(select).clickMenuItem(R.id.menu_save);
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void aCustomerChosenThroughChangeCustomerReplacesTheOneShown() throws Exception {
        logInWithTheInvoice(session);
        DataSyncServiceImpl.getInstance().syncCalls();
        // Both calls must be stored before the selection screens are built.
        assertTrue(waitFor(() -> ComplaintRepository.getInstance().getByExternalId("BF-1001") != null
                && ComplaintRepository.getInstance().getByExternalId("BF-1002") != null));
        // Select Customer's Save for Meera Nair (601), then, through Change Customer, for Kiran Traders (602)
        Intent[] chosen = new Intent[2];
        int[] customers = {601, 602};
        for (int i = 0; i < 2; i++) {
            SelectCustomerInvoiceActivity select = Robolectric.buildActivity(SelectCustomerInvoiceActivity.class,
                    new Intent().putExtra("Customer ID", customers[i])).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(select).clickMenuItem(R.id.menu_save);
            // Each Save's started Intent is kept: the first opens the create screen, and the
            // second is delivered to it later as a new intent.
            chosen[i] = shadowOf(select).getNextStartedActivity();
        }
        ActivityController<CreateInvoiceActivity> create = Robolectric.buildActivity(CreateInvoiceActivity.class, chosen[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Meera", ((TextView) create.get().findViewById(R.id.customerDetail_text02)).getText().toString());
        // Pausing, stopping, delivering chosen[1] through onNewIntent and then restarting replays
        // a return to the running create screen. The name field must then show the second
        // customer.
        create.pause().stop().newIntent(chosen[1]).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Kiran Traders", ((TextView) create.get().findViewById(R.id.customerDetail_text02)).getText().toString());
    }

    @Test
    public void aPercentageDiscountOnANewInvoiceIsSavedAsAPercentage() throws Exception {
        logInWithTheInvoice(session);
        DataSyncServiceImpl.getInstance().syncCalls();
        assertTrue(waitFor(() -> ComplaintRepository.getInstance().getByExternalId("BF-1002") != null));
        // Select Customer's Save for Kiran Traders (602), then Add Line Item: quantity 1, Save, back to the screen
        SelectCustomerInvoiceActivity select = Robolectric.buildActivity(SelectCustomerInvoiceActivity.class,
                new Intent().putExtra("Customer ID", 602)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(select).clickMenuItem(R.id.menu_save);
        ActivityController<CreateInvoiceActivity> create = Robolectric.buildActivity(CreateInvoiceActivity.class,
                shadowOf(select).getNextStartedActivity()).setup();
        // The static flag is set before the add-line screen is built, because that screen is
        // opened directly here rather than from the create screen.
        ApplicationContext.setIsFromCreateInvoice(true);
        AddInvoiceLineItemActivity line = Robolectric.buildActivity(AddInvoiceLineItemActivity.class).setup().get();
        ((EditText) line.findViewById(R.id.et_lt_quantity)).setText("1");
        shadowOf(line).clickMenuItem(R.id.menu_add_invoice_lt_save);
        // Stopping and restarting the create screen replays coming back to it from the add-line
        // screen.
        create.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // the final card: percentage, 10, Done (each rebuilds the screen, scrolled as it was)
        RecyclerView list = (RecyclerView) create.get().findViewById(R.id.createInvoiceRecyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((SwitchCompat) create.get().findViewById(R.id.sw_line_item)).setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        EditText discount = (EditText) create.get().findViewById(R.id.et_line_item_dis_cash);
        discount.setText("10");
        discount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();

        // back at the top, the due date picker's date; the phone turns, which builds the screen again
        // at the top, the final card off-screen; then the toolbar's Save
        ((RecyclerView) create.get().findViewById(R.id.createInvoiceRecyclerView)).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        create.get().findViewById(R.id.ib_create_invduedate_picker).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity as a rotation does. Save is then clicked
        // with the final card scrolled out of view, so the discount has to be kept without that
        // card being bound.
        create.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(create.get()).clickMenuItem(R.id.menu_createinvoice_save);

        // The new invoice is found by the customer's external id and must carry the "%" type with
        // the value 10.
        Invoice saved = InvoiceRepository.getInstance().getSingleEntityByProperty("customer_externalId", "CUST-602");
        assertEquals("%", saved.getDiscount_type());
        assertEquals(10, saved.getDiscount(), 0.001);
    }

    /** Opens Update Payment as the invoice's menu does, enters the amount (the balance shown for null) and saves. */
    private static void pay(String amount) {
        // The extras give the update screen the invoice's server id and number under the keys
        // shown.
        UpdatePaymentActivity screen = Robolectric.buildActivity(UpdatePaymentActivity.class, new Intent()
                .putExtra("com.fieldez.android.invoiceServerId", invoice().getServerId())
                .putExtra("com.fieldez.android.invoiceNumber", "INV1401")).setup().get();
        if (amount == null) {
            // For null, every character except digits and dots is removed from the balance label,
            // and what remains is entered as the payment.
            amount = ((TextView) screen.findViewById(R.id.tv_up_inv_balance)).getText().toString().replaceAll("[^0-9.]", "");
        }
        ((EditText) screen.findViewById(R.id.et_up_inv_amount_paid)).setText(amount);
        // Clicks the menu item with id 12414. The assertion that follows requires the screen to be
        // finishing afterwards.
        shadowOf(screen).clickMenuItem(12414);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payingTheShownBalanceAfterPartPaymentsMarksTheInvoicePaid() throws Exception {
        logInWithTheInvoice(session);
        // 2891 less 1000.10 and 0.20 is shown as 1890.70
        pay("1000.10");
        pay("0.20");
        pay(null);
        // Three payments, the last equal to the shown balance, must leave the invoice Paid with a
        // balance of exactly zero. The delta of 0.0 allows no leftover from 1000.10 or 0.20.
        assertEquals("Paid", invoice().getInvoice_status());
        assertEquals(0.0, invoice().getBalance(), 0.0);
        assertEquals(3, InvoicePaymentRepository.getInstance().getPaymentDetailsByInvoiceNumber("INV1401").size());

        // once the server has taken the invoice, the invoice sync sends the payments
        assertTrue(waitFor(() -> !invoice().isDirty()));
        DataSyncServiceImpl.getInstance().syncInvoice();
        URL url = new URL("http://127.0.0.1:" + session.backend.port() + "/api/invoice/" + invoice().getServerId()
                + "?apiKey=mgr.vikram&apiToken=Vikram%402024");
        // Polls the backend until the paid amount is above 2890.99, meaning all of 2891 to within
        // a cent. Each call to held makes a new request.
        assertTrue(waitFor(() -> held(url).get("paidAmount").getAsDouble() > 2890.99));
        assertEquals("Paid", held(url).get("invoiceStatus").getAsString());
        assertEquals(0.0, held(url).get("balanceAmount").getAsDouble(), 0.005);
        // the sync's list reply has the app fetch the changed invoice a second later
        long end = System.currentTimeMillis() + 3000;
        // The result of waitFor is ignored here. It only holds the test for up to three seconds,
        // or less if waitFor gives up sooner, so the delayed fetch can run before stopBackend.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aServerPaymentAppliedToTwoInvoicesIsStoredForEach() throws Exception {
        // One server payment, 1701, carries two invoicePayments entries, one for INV1401 and one
        // for INV1402. Each of the two invoices must end up with exactly one stored payment row.
        new InvoicePaymentResponceHandler().onResponse(new JSONObject("{\"ArrayList\":[{\"id\":1701,\"amount\":500,\"invoicePayments\":["
                + "{\"id\":1,\"paymentId\":1701,\"invoiceId\":1401,\"invoiceNumber\":\"INV1401\"},"
                + "{\"id\":2,\"paymentId\":1701,\"invoiceId\":1402,\"invoiceNumber\":\"INV1402\"}]}]}"));
        // Waits on INV1402, the second entry, before checking INV1401.
        assertTrue(waitFor(() -> InvoicePaymentRepository.getInstance().getPaymentDetailsByInvoiceNumber("INV1402").size() == 1));
        assertEquals(1, InvoicePaymentRepository.getInstance().getPaymentDetailsByInvoiceNumber("INV1401").size());
    }

    @Test
    public void anInvoiceReplyLackingItsCallsLeavesTheFullReplyOfThatVersionToBeStored() throws Exception {
        session.login("mgr.vikram", "Vikram@2024");
        // version 3 of invoice 1477 without its "complaints", then the full reply of version 3 with its one line;
        // each handler stores on a thread of its own, which is waited for
        InvoiceDetailResponseHandler partial = new InvoiceDetailResponseHandler();
        partial.onResponse(new JSONObject("{\"invoice\":{\"id\":1477,\"version\":3,\"invoiceNumber\":\"INV1477\",\"invoiceItems\":[]}}"));
        // The handler stores its data on a thread kept in its private field "thread". Joining it,
        // for up to 10 s, makes the partial reply finish before the full one starts, so the two
        // can't interleave.
        ReflectionHelpers.<Thread>getField(partial, "thread").join(10000);
        InvoiceDetailResponseHandler full = new InvoiceDetailResponseHandler();
        full.onResponse(new JSONObject("{\"invoice\":{\"id\":1477,\"version\":3,\"invoiceNumber\":\"INV1477\",\"invoiceItems\":["
                + "{\"id\":1478,\"invoiceItem\":\"Fan Motor\",\"quantity\":1,\"price\":2100}],\"complaints\":[]}}"));
        ReflectionHelpers.<Thread>getField(full, "thread").join(10000);

        // After both replies of version 3, the full reply's single line must be stored for invoice
        // 1477.
        assertEquals(1, InvoiceItemRepository.getInstance().getInvoiceItemsById(1477).size());
    }

    /**
     * Makes a new request on every call and returns the "invoice" object from the JSON reply, so
     * each assertion reads the backend's current state.
     */
    private static JsonObject held(URL url) throws Exception {
        return new JsonParser().parse(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("invoice");
    }
}
