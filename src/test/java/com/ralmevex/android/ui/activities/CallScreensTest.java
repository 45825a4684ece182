package com.ralmevex.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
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
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.service.impl.DataSyncServiceImpl;
import com.ralmevex.android.ui.calendar.ScheduleDayView;
import com.ralmevex.mobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

/**
 * Calls, customers and the calendar, from the home screen of the seeded engineer logged in through the
 * launcher, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    private BackendSession session;
    private Activity home;

    @Before
    public void logIn() throws Exception {
        session = new BackendSession();
        Intent next = session.login("eng.asha", "Asha@2024");
        DataSyncServiceImpl.getInstance().syncCalls();
        DataSyncServiceImpl.getInstance().syncCustomers();
        // The login's fetch and the sync store the calls; the lists read what is stored when they open.
        BackendSession.waitFor(() -> ComplaintRepository.getInstance().getByExternalId("PO-1001") != null
                && CustomerRepository.getInstance().getAll().size() >= 2 && !CallFixtures.fetchingCalls());
        home = Robolectric.buildActivity(HomePageBrickActivity.class, next).setup().get();
    }

    @After
    public void stopBackend() throws Exception {
        session.stop();
    }

    @Test
    public void goodsReceivedSaveThroughTheGoodsReceivedScreen() throws Exception {
        Activity details = callDetails("Purchase Order", "PO-1001");
        shadowOf(details).clickMenuItem(R.id.update_activity);
        Activity actions = open(details);
        tap(actions, "Receive Goods");
        GRStatusActivity goods = (GRStatusActivity) open(actions);
        ((EditText) goods.findViewById(R.id.grET)).setText("1");
        shadowOf(goods).clickMenuItem(R.id.menu_save);
        BackendSession.waitFor(() -> shadowOf(goods).peekNextStartedActivity() != null);
        StatusActivity status = (StatusActivity) open(goods);
        shadowOf(status).clickMenuItem(R.id.menu_save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        BackendSession.waitFor(() -> server("api/complaint/804").contains("<status>Received</status>"));
        String order = server("api/complaint/804");
        assertTrue(order, order.contains("<status>Received</status>"));
        assertTrue(order, order.contains("<id>861</id><externalId>LI-861</externalId><quantity>1.0</quantity>"));
        assertTrue(order, order.contains("<attribute1>2800.0</attribute1>"));
    }

    @Test
    public void callCreatedForAPickedCustomerKeepsThatCustomerOnTheServer() throws Exception {
        text(home, "Service Call").performClick();
        Activity list = open(home);
        shadowOf(list).clickMenuItem(R.id.menu_call_add);
        CreateCallActivity form = (CreateCallActivity) open(list);
        AutoCompleteTextView customer = (AutoCompleteTextView) CallFixtures.field("Complaint.customerName");
        customer.requestFocus();
        customer.setText("Kir");
        BackendSession.waitFor(() -> customer.getAdapter().getCount() == 1);
        customer.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // a tap on the first row of the drop-down
        ListView rows = ((ListPopupWindow) ReflectionHelpers.getField(customer, "mPopup")).getListView();
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        CallFixtures.field("Complaint.problemDescription").setText("Display flickers");
        form.findViewById(R.id.submitButton).performClick();

        BackendSession.waitFor(() -> server("api/customer/602/history").contains("Display flickers"));
        assertEquals("Kiran Traders", customer.getText().toString());
        assertTrue(server("api/customer/602/history").contains("Display flickers"));
    }

    @Test
    public void lineItemAddedThroughSpareParts() throws Exception {
        Activity details = callDetails("Service Call", "BF-1001");
        shadowOf(details).clickMenuItem(R.id.view_line_item);
        ActivityController<LineItemListActivity> parts = Robolectric.buildActivity(LineItemListActivity.class,
                shadowOf(details).getNextStartedActivity()).setup();
        shadowOf(parts.get()).clickMenuItem(R.id.menu_add);
        CreateOrderViewActivity order = (CreateOrderViewActivity) open(parts.get());
        SearchView search = (SearchView) ((Toolbar) order.findViewById(R.id.mToolbar)).getMenu().getItem(0).getActionView();
        search.setQuery("Fan", true);
        BackendSession.waitFor(() -> search.getSuggestionsAdapter() != null && search.getSuggestionsAdapter().getCount() == 1);
        order.onSuggestionClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        List<EditText> quantities = new ArrayList<EditText>();
        edits(order.findViewById(R.id.product_table), quantities);
        quantities.get(1).setText("2");
        order.findViewById(R.id.saveButton).performClick();

        assertTrue(order.isFinishing());
        BackendSession.waitFor(() -> server("api/complaint/801").contains("<quantity>2</quantity>"));
        assertTrue(server("api/complaint/801").contains("<quantity>2</quantity><updatedAt>"));
        parts.pause().resume();
        assertEquals("Items : 1", ((TextView) parts.get().findViewById(R.id.totalItms)).getText().toString());
        assertEquals("Price : 2100.0", ((TextView) parts.get().findViewById(R.id.totalPrice)).getText().toString());
    }

    @Test
    public void orderCreatedFromAContactReachesTheServer() throws Exception {
        text(home, "Contact").performClick();
        Activity contacts = open(home);
        touchIn(row(contacts.findViewById(R.id.list), "Kiran Traders"), R.id.createcall_customer);
        AlertDialog workflows = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = workflows.getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            if ("Stock Order".equals(choices.getItemAtPosition(i))) {
                choices.performItemClick(choices.getChildAt(i), i, i);
            }
        }
        workflows.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CreateCallPOActivity po = (CreateCallPOActivity) open(contacts);
        View product = row(po.findViewById(R.id.recyclerView), "Copper Pipe");
        product.findViewById(R.id.btn_increase).performClick();
        product.findViewById(R.id.btn_increase).performClick();
        touchIn(product, R.id.addToCartLayout);
        po.findViewById(R.id.cartButton).performClick();
        po.findViewById(R.id.doneButton).performClick();

        assertTrue(BackendSession.waitFor(() -> ComplaintRepository.getInstance().getAll().stream()
                .anyMatch(call -> call.getWorkflowId() == 307 && call.getServerId() > 0)));
        int id = ComplaintRepository.getInstance().getAll().stream().filter(call -> call.getWorkflowId() == 307)
                .findFirst().get().getServerId();
        String order = server("api/complaint/" + id);
        assertTrue(order, order.contains("<callType>Stock Order</callType>") && order.contains("<customerId>602</customerId>"));
        assertTrue(order, order.contains("<quantity>2</quantity>") && order.contains("<productId>706</productId>"));
    }

    @Test
    public void dayViewListsOnlyThatDaysCalls() throws Exception {
        text(home, "Calendar").performClick();
        Activity calendar = open(home);
        assertEquals(7, ((ViewGroup) calendar.findViewById(R.id.weekdays_header)).getChildCount());
        View month = calendar.findViewById(R.id.full_month);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int cell = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7
                + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        touch(month, (cell % 7 + 0.5f) * month.getWidth() / 7f, (cell / 7 + 0.5f) * month.getHeight() / 6f);
        ScheduleDayView day = (ScheduleDayView) open(calendar);

        String shown = texts(day.findViewById(R.id.containerLL));
        assertTrue(shown, shown.contains("BF-1001"));
        assertFalse(shown, shown.contains("BF-1002"));
    }

    /** The details of the call, opened from its row in the list that the home screen's tile opens. */
    private Activity callDetails(String tile, String callNo) throws Exception {
        text(home, tile).performClick();
        Activity list = open(home);
        BackendSession.waitFor(() -> BackendSession.find(list.getWindow().getDecorView(), callNo) != null);
        tap(list, callNo);
        return open(list);
    }

    private static Activity open(Activity from) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /** The clickable view that shows the text. */
    private static View text(Activity activity, String text) {
        View view = BackendSession.find(activity.getWindow().getDecorView(), text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String texts(View view) {
        String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    private static void edits(View view, List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            edits(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Taps the list row that shows the text, as the row's touch listener sees it. */
    private static void tap(Activity activity, String text) {
        View row = BackendSession.find(activity.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        touch((View) row.getParent(), row.getX() + row.getWidth() / 2f, row.getY() + row.getHeight() / 2f);
    }

    /** The list row that shows the text. */
    private static View row(View list, String text) {
        View row = BackendSession.find(list, text);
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
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the backend stand-in answers the engineer for the path. */
    private String server(String path) throws Exception {
        URL url = new URL("http://127.0.0.1:" + session.backend.port() + "/" + path + "?apiKey=eng.asha&apiToken=Asha@2024");
        return new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
