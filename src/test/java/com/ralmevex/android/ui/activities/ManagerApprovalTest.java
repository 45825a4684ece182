/*
 * Runs whole engineer and manager flows under Robolectric: attendance approval, an expense with
 * its bill and the manager's decision, tagged calls on expenses, the amount field, the expense
 * list's remembered spinners, and chat groups. Each test starts a BackendSession and logs in with
 * session.login, or changes account with logInAgain, which reuses LoginActivityTest.logOut. Small
 * helpers drive the UI: tile taps a home tile, row and text find list rows by their text, touch
 * sends a real tap, and confirm presses a dialog's positive button. The ask helpers query the
 * backend over plain HTTP as a given user, so tests check what the server holds apart from the
 * app. Chat tests also start PlatformApi on the port of the configured chat API URL.
 */
package com.ralmevex.android.ui.activities;

import static com.ralmevex.android.BackendSession.next;
import static com.ralmevex.android.BackendSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralmevex.android.BackendSession;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.impl.DataSyncServiceImpl;
import com.ralmevex.android.http.VolleyQueue;
import com.ralmevex.android.ui.fragments.ChatContactListFragment;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.mobile.R;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.PlatformApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An engineer's punch and expense, decided by the manager, and the manager's chat group with her, from the logins to
 * the backend stand-in (and Sendbird's REST stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerApprovalTest {

    /**
     * Content of the bill file; downloading the uploaded attachment from the backend must return
     * exactly this text.
     */
    private static final String BILL = "a photo of the taxi bill";

    /**
     * Created for each test in start and stopped in stop.
     */
    private BackendSession session;
    /** The name of the expense that newExpense saved. */
    private String name;

    @Before
    public void start() throws Exception {
        session = new BackendSession();
    }

    @After
    public void stop() throws Exception {
        // Runs even when a test fails, so each test's backend is stopped.
        session.stop();
    }

    @Test
    public void aManagerApprovesThePunchOfHisEngineer() throws Exception {
        // Neha punches in on her own phone, then Asha on hers; Asha's sync on this phone stores her later punch first.
        String punch = ask("POST", "api/punch?punchType=IN", "new.tech", "Welcome@1").replaceAll("(?s).*<id>(\\d+)</id>.*", "$1");
        // Both punches go straight to the backend over HTTP; each id is cut from the id element of
        // the XML reply, and this one is parsed as a number for the lookup by serverId.
        int ashas = Integer.parseInt(ask("POST", "api/punch?punchType=IN", "eng.asha", "Asha@2024").replaceAll("(?s).*<id>(\\d+)</id>.*", "$1"));
        HomePageBrickActivity home = Robolectric.buildActivity(HomePageBrickActivity.class, session.login("eng.asha", "Asha@2024")).setup().get();
        // The sync must store the engineer's own punch; waiting for it shows the sync is done
        // before the manager logs in on this phone.
        DataSyncServiceImpl.getInstance().sync();
        assertTrue(waitFor(() -> !AttendanceRepository.getInstance().getEntityByProperty("serverId", ashas).isEmpty()));

        home = logInAgain(home, "mgr.vikram", "Vikram@2024");
        ActivityController<AttendanceListActivity> list = Robolectric.buildActivity(AttendanceListActivity.class,
                shadowOf(tile(home, "Attendance")).getNextStartedActivity()).setup();
        RecyclerView rows = (RecyclerView) list.get().findViewById(R.id.attendanceListRecyclerView);
        // Rows arrive asynchronously; the wait needs the other engineer's row, with its In time
        // text already shown.
        assertTrue(waitFor(() -> row(rows, "Neha Iyer") != null && text(row(rows, "Neha Iyer")).contains("In: ")));
        row(rows, "Neha Iyer").performClick();
        // The list is paused as a real navigation would do, then next gives the detail activity
        // that the row click started.
        AttendanceDetailActivity detail = next(list.pause().get(), AttendanceDetailActivity.class);
        View approve = detail.findViewById(R.id.attendance_detail_btn_approve);
        assertEquals(View.VISIBLE, approve.getVisibility());
        approve.performClick();
        confirm();

        // The backend must report the clicked punch as Approved in its JSON, while the engineer's
        // own punch has no status at all.
        assertTrue(waitFor(() -> ask("GET", "api/attendance/" + punch, "mgr.vikram", "Vikram@2024").contains("\"status\":\"Approved\"")));
        assertFalse(ask("GET", "api/attendance/" + ashas, "mgr.vikram", "Vikram@2024").contains("\"status\""));
    }

    @Test
    public void anExpenseIsSavedOnceListedOnceWithItsTotalAndTheManagersApprovalReachesTheStandIn() throws Exception {
        HomePageBrickActivity home = Robolectric.buildActivity(HomePageBrickActivity.class, session.login("eng.asha", "Asha@2024")).setup().get();
        // newExpense leaves name set and the expense clean, and returns the expense screen's
        // controller.
        ActivityController<CreateExpenseActivity> expense = newExpense(home);
        assertEquals(1, expenses(name).size());
        // The server holds exactly one record of that name, and its total is the single Conveyance
        // line of 250.
        assertEquals("250", expenses(name).get(0).getString("totalAmount"));

        // the sync that the alarms run brings the expense list
        DataSyncServiceImpl.getInstance().syncCalls();
        // The call sync is done once the backend's listed expense EXP-1301 has been stored.
        assertTrue(waitFor(() -> ComplaintRepository.getInstance().getComplaintByExternalId("EXP-1301") != null));
        RecyclerView rows = (RecyclerView) next(expense.get(), ExpenseListActivity.class).findViewById(R.id.leaveListRecyclerView);
        assertTrue(waitFor(() -> row(rows, "EXP-1301") != null));
        // Splitting on the name counts how often it appears across all rows: text "a NAME b" gives
        // two parts, so one listing, while a duplicated row would give three.
        assertEquals(1, text(rows).split(name, -1).length - 1);
        // text ends every TextView with a newline, so "250\n" matches the whole amount and not,
        // say, 2500.
        assertTrue(text(row(rows, name)).contains("250\n"));

        home = logInAgain(home, "mgr.vikram", "Vikram@2024");
        ExpenseListActivity managers = next(tile(home, "Expense"), ExpenseListActivity.class);
        RecyclerView managersRows = (RecyclerView) managers.findViewById(R.id.leaveListRecyclerView);
        assertTrue(waitFor(() -> row(managersRows, name) != null));
        // A dispatched tap reaches the row through the RecyclerView's own touch handling instead
        // of calling its click listener directly.
        touch(managersRows, row(managersRows, name));
        next(managers, ExpenseDetailActivity.class).findViewById(R.id.approveButton).performClick();
        // A sync sends the approval, then the backend list is polled until its status reads
        // Approved.
        DataSyncServiceImpl.getInstance().sync();

        assertTrue(waitFor(() -> "Approved".equals(expenses(name).get(0).getString("status"))));
    }

    @Test
    public void anExpensesBillReachesTheStandInAndTheManagersDecisionComesBackOnceWithItsLineOnce() throws Exception {
        HomePageBrickActivity home = Robolectric.buildActivity(HomePageBrickActivity.class, session.login("eng.asha", "Asha@2024")).setup().get();
        newExpense(home);
        Complaint saved = ComplaintRepository.getInstance().getComplaintByExternalId(name);
        // The line's external id is the key that bill uses to find the line's attachment.
        String line = lines(saved).get(0).getExternalId();
        // the sync that the alarms run sends the bill once the expense is clean
        DataSyncServiceImpl.getInstance().sync();
        // The attachment stops being dirty once it is uploaded; its serverId is then used to
        // download it back.
        assertTrue(waitFor(() -> !bill(line).isDirty()));
        assertEquals(BILL, ask("GET", "api/complaint/attachment/download?attachmentId=" + bill(line).getServerId(), "eng.asha", "Asha@2024"));

        // Vikram rejects it on his own phone and lowers its line to 200; Asha's next sync fetches the decided expense again
        ask("POST", "api/expense/save", "mgr.vikram", "Vikram@2024", "{\"expenseExternalId\":\"" + name + "\",\"status\":\"Rejected\","
                + "\"remarks\":\"No receipt\",\"expenseLineItems\":[{\"externalId\":\"" + line + "\",\"attribute7\":\"200\"}]}");
        // The flag is set once a finished request's URL fetches this expense by serverId;
        // compareAndSet only ever changes it from false, so it stays true afterwards.
        AtomicBoolean fetched = new AtomicBoolean();
        VolleyQueue.getInstance().getRequestQueue().addRequestFinishedListener(
                request -> fetched.compareAndSet(false, request.getUrl().contains("expense/" + saved.getServerId() + "?")));
        DataSyncServiceImpl.getInstance().syncCalls();
        assertTrue(waitFor(fetched::get));
        // Exactly one expense and one line after the refetch show the decision merged into the
        // stored records by id instead of added as copies, with the line's amount now 200.
        assertEquals("Rejected", ComplaintRepository.getInstance().getComplaintByExternalId(name).getStatus());
        assertEquals(1, ComplaintRepository.getInstance().getEntityByProperty("externalId", name).size());
        assertEquals(1, lines(saved).size());
        assertEquals("200", lines(saved).get(0).getAttribute7());
    }

    @Test
    public void removingATaggedCallKeepsTheTagWhoseIdHoldsItsDigits() throws Exception {
        session.login("eng.asha", "Asha@2024");
        DataSyncServiceImpl.getInstance().syncCalls();
        assertTrue(waitFor(() -> ComplaintRepository.getInstance().getByServerId(801) != null));
        // a second call, number 80, whose id is part of 801's
        Complaint eighty = ComplaintRepository.getInstance().getByServerId(801);
        // With its id cleared, serverId 80 and a new external id, the fetched call is saved as a
        // second call whose number is a prefix of 801's.
        eighty.setId(0);
        eighty.setServerId(80);
        eighty.setExternalId("CALL-0080");
        ComplaintRepository.getInstance().saveOrUpdate(eighty);
        // The tag extra lists the call ids separated by commas: 80 first, then 802 and 801.
        CreateExpenseActivity expense = Robolectric.buildActivity(CreateExpenseActivity.class,
                new Intent().putExtra("com.fieldez.android.tagCallId", "80,802,801")).setup().get();
        RecyclerView tags = (RecyclerView) expense.findViewById(R.id.listTagCall);
        // Deleting 80 must remove only that exact id, not 801, whose digits contain it.
        row(tags, "CALL-0080").findViewById(R.id.deleteImage).performClick();
        confirm();

        // 802 and 801 stay
        assertEquals(2, tags.getAdapter().getItemCount());
    }

    @Test
    public void aDigitTypedOverTheFirstOfAnAmountWithTwoDecimalsTakesItsPlace() throws Exception {
        session.login("eng.asha", "Asha@2024");
        ExpenseLineItemActivity line = Robolectric.buildActivity(ExpenseLineItemActivity.class).setup().get();
        EditText amount = (EditText) line.findViewById(R.id.amountTextbox);
        // 250.00 already has two decimals, so any digit appended after it is refused.
        amount.getText().append("250.00");
        // she selects the 2 and types 3; a third decimal stays refused
        amount.getText().replace(0, 1, "3");
        // Replacing the first digit leaves the decimals alone and is accepted, giving 350.00;
        // appending 5 would add a third decimal and must change nothing.
        amount.getText().append("5");

        assertEquals("350.00", amount.getText().toString());
    }

    @Test
    public void tappingATaggedCallNoLongerOnThePhoneInAnExpensesDetailsOpensNothing() throws Exception {
        session.login("eng.asha", "Asha@2024");
        DataSyncServiceImpl.getInstance().syncCalls();
        assertTrue(waitFor(() -> ComplaintRepository.getInstance().getComplaintByExternalId("EXP-1301") != null));
        // the expense is tagged with call 999, which is not on the phone
        Complaint expense = ComplaintRepository.getInstance().getComplaintByExternalId("EXP-1301");
        // attribute3 holds the expense's tagged call ids; 999 matches no stored call.
        expense.setAttribute3("999");
        ComplaintRepository.getInstance().saveOrUpdate(expense);
        ExpenseDetailActivity detail = Robolectric.buildActivity(ExpenseDetailActivity.class,
                new Intent().putExtra("com.fieldez.android.complaintId", expense.getId())).setup().get();
        RecyclerView tags = (RecyclerView) detail.findViewById(R.id.listTagCallDetail);
        // The single tag row is tapped; no activity may start for a call the phone lacks.
        touch(tags, tags.getChildAt(0));

        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void theChatContactsPicturesTakeOneLoaderHoweverOftenTheirRowsAreShown() throws Exception {
        // Starts a PlatformApi server on the port of the configured chat API URL, seeded with the
        // backend's chat users; finally stops it whatever the test does.
        PlatformApi chat = PlatformApi.start(URI.create(Constants.getSendbirdApiUrl()).getPort(), session.backend.chatUsers());
        try {
            HomePageBrickActivity home = Robolectric.buildActivity(HomePageBrickActivity.class, session.login("mgr.vikram", "Vikram@2024")).setup().get();
            // Asha and Neha have profile pictures
            for (String name : new String[]{"Asha Rao", "Neha Iyer"}) {
                User user = UserRepository.getInstance().getNameByName(name);
                // Points each profile picture at a URL on the local backend, so the rows have
                // images to load.
                user.setAttachmentUrl("http://127.0.0.1:" + session.backend.port() + "/" + user.getExternalId() + ".png");
                UserRepository.getInstance().update(user);
            }
            ChatMainActivity chats = next(tile(home, "Chat"), ChatMainActivity.class);
            assertTrue(waitFor(() -> chats.findViewById(R.id.progressBar1).getVisibility() == View.GONE));
            RecyclerView contacts = (RecyclerView) contactsTab(chats).findViewById(R.id.chatListRecyclerView);
            // Counts Picasso's dispatcher threads after the first display; the same count after
            // three rebinds shows that binding a row creates no new loader.
            long loaders = Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Picasso-Dispatcher")).count();
            // the rows are shown again three times
            for (int i = 0; i < 3; i++) {
                // Each round rebinds every row and forces measure and layout on a 1080 by 1920
                // area, so the binds actually run.
                contacts.getAdapter().notifyDataSetChanged();
                contacts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                contacts.layout(0, 0, 1080, 1920);
            }
            assertEquals(loaders, Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Picasso-Dispatcher")).count());
        } finally {
            chat.stop();
        }
    }

    @Test
    public void aChatAskedForAndLeftBeforeItsChannelComesBackOpensNothing() throws Exception {
        PlatformApi chat = PlatformApi.start(URI.create(Constants.getSendbirdApiUrl()).getPort(), session.backend.chatUsers());
        try {
            session.login("mgr.vikram", "Vikram@2024");
            ActivityController<ChatMainActivity> chats = Robolectric.buildActivity(ChatMainActivity.class).setup();
            assertTrue(waitFor(() -> chats.get().findViewById(R.id.progressBar1).getVisibility() == View.GONE));
            RecyclerView contacts = (RecyclerView) contactsTab(chats.get()).findViewById(R.id.chatListRecyclerView);
            // The RecyclerView has no children until it is measured and laid out; the first
            // contact is clicked after that.
            contacts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            contacts.layout(0, 0, 1080, 1920);
            contacts.getChildAt(0).findViewById(R.id.mainLayout).performClick();
            // back, before the chat service answers
            chats.pause().stop().destroy();

            // Runs work posted to the main thread after the screen was destroyed, such as the
            // handling of the channel reply.
            shadowOf(Looper.getMainLooper()).idle();

            // The destroyed chat screen must not have started a chat activity.
            assertNull(shadowOf(chats.get()).getNextStartedActivity());
        } finally {
            chat.stop();
        }
    }

    @Test
    public void theExpenseListLeftForAnotherScreenNoLongerResetsTheAssignee() throws Exception {
        HomePageBrickActivity home = Robolectric.buildActivity(HomePageBrickActivity.class, session.login("eng.asha", "Asha@2024")).setup().get();
        ActivityController<ExpenseListActivity> list = Robolectric.buildActivity(ExpenseListActivity.class,
                shadowOf(tile(home, "Expense")).getNextStartedActivity()).setup();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(list.get());
        // The key appears once the list has remembered its assignee, so the list has finished its
        // first load.
        assertTrue(waitFor(() -> prefs.contains("asigneeeSpinner")));
        // she leaves the list for over a minute; the assignee remembered meanwhile stays
        list.pause();
        // Written while the list is paused, so any later refresh would have to overwrite this
        // remembered assignee.
        prefs.edit().putString("asigneeeSpinner", "Neha Iyer").commit();
        // Moves the main-thread clock past one minute so that any delayed refresh falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        long end = System.currentTimeMillis() + 2000;
        // Polls up to two real seconds for the value to change; the wait's result is ignored, and
        // the assertion below decides.
        waitFor(() -> !"Neha Iyer".equals(prefs.getString("asigneeeSpinner", "")) || System.currentTimeMillis() > end);

        assertEquals("Neha Iyer", prefs.getString("asigneeeSpinner", ""));
    }

    @Test
    public void aStatusPickedForARememberedAssigneeWhoIsNoLongerAUserDoesNotCrashTheList() throws Exception {
        HomePageBrickActivity home = Robolectric.buildActivity(HomePageBrickActivity.class, session.login("eng.asha", "Asha@2024")).setup().get();
        ExpenseListActivity list = next(tile(home, "Expense"), ExpenseListActivity.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(list);
        assertTrue(waitFor(() -> prefs.contains("asigneeeSpinner")));
        AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
        // Swaps the default handler so that a crash on any thread without its own handler is
        // recorded instead of lost; finally puts the old handler back.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            // the assignee remembered from an earlier pick is no one among the users; she picks the status Pending
            prefs.edit().putString("asigneeeSpinner", "Former Engineer").commit();
            ((Spinner) list.findViewById(R.id.statusTypeSpinner)).setSelection(1);
            long end = System.currentTimeMillis() + 3000;
            // Waits up to three real seconds for a crash; its result is ignored, and the
            // assertions below decide.
            waitFor(() -> crash.get() != null || System.currentTimeMillis() > end);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        // Position 1 of the status spinner must have been stored as Pending.
        assertEquals("Pending", prefs.getString("statusSpinner", ""));
        // The crash, if any, is printed as the failure message.
        assertNull(String.valueOf(crash.get()), crash.get());
    }

    /** Asha's new expense from the expense list: one line, Conveyance 250, with its bill; saved (Done) and clean. */
    private ActivityController<CreateExpenseActivity> newExpense(HomePageBrickActivity home) throws Exception {
        ExpenseListActivity list = next(tile(home, "Expense"), ExpenseListActivity.class);
        // Calls the menu handler directly with a RoboMenuItem instead of going through an inflated
        // menu.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_expense_add));
        assertTrue(waitFor(() -> shadowOf(list).peekNextStartedActivity() != null));
        ActivityController<CreateExpenseActivity> expense = Robolectric.buildActivity(CreateExpenseActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        // The name shown on the new form is used later as the expense's external id in repository
        // lookups.
        name = ((TextView) expense.get().findViewById(R.id.expenseName)).getText().toString();
        ((EditText) expense.get().findViewById(R.id.fromDateEditTextView)).setText(DateUtil.getDisplayDate(new Date()));
        expense.get().findViewById(R.id.lineItemButtonLayout).performClick();
        // The expense screen is paused and stopped before the line screen is taken from it, as a
        // real navigation would do.
        CreateLineItemActivity line = next(expense.pause().stop().get(), CreateLineItemActivity.class);
        CallFixtures.field("ComplaintLineItem.attribute1").setText("Conveyance");
        CallFixtures.field("ComplaintLineItem.attribute7").setText("250");
        CallFixtures.field("ComplaintLineItem.attribute8").setText("Taxi to the site");
        // The bill is attached from the line screen, before the line is saved.
        line.onOptionsItemSelected(new RoboMenuItem(R.id.activity_attachment));
        AttachmentListActivity bills = next(line, AttachmentListActivity.class);
        bills.onOptionsItemSelected(new RoboMenuItem(R.id.action_attach_file));
        // The picker started for a result is answered with the temp file's URI through
        // receiveResult, so no real picker runs.
        File bill = File.createTempFile("bill", ".jpg");
        Files.write(bill.toPath(), BILL.getBytes(StandardCharsets.UTF_8));
        shadowOf(bills).receiveResult(shadowOf(bills).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(bill)));
        // The fake menu item carries the Save title as well as its id before it reaches the
        // handler.
        RoboMenuItem save = new RoboMenuItem(R.id.menu_save);
        save.setTitle("Save");
        line.onOptionsItemSelected(save);
        confirm();
        // The expense screen is restarted and resumed as when the line screen closes, then Done
        // saves the expense.
        expense.restart().resume().get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        // The expense must be clean, meaning no longer dirty, before callers go on; tests then
        // look it up by name.
        assertTrue(waitFor(() -> !ComplaintRepository.getInstance().getComplaintByExternalId(name).isDirty()));
        return expense;
    }

    private static List<ComplaintLineItem> lines(Complaint expense) {
        // Lines are found by the expense's local id, not its server id.
        return ComplaintLineItemRepository.getInstance().getEntityByProperty("complaintId", expense.getId());
    }

    private static ComplaintAttachment bill(String lineExternalId) {
        // Only the first attachment of the line is used; get(0) throws when the line has none.
        return ComplaintAttachmentRepository.getInstance().getAttByLineExtId(lineExternalId).get(0);
    }

    @Test
    public void aManagerMakesAChatGroupWithHisEngineerRenamesItAndTakesHerOut() throws Exception {
        PlatformApi chat = PlatformApi.start(URI.create(Constants.getSendbirdApiUrl()).getPort(), session.backend.chatUsers());
        try {
            HomePageBrickActivity home = Robolectric.buildActivity(HomePageBrickActivity.class, session.login("mgr.vikram", "Vikram@2024")).setup().get();
            ChatMainActivity chats = next(tile(home, "Chat"), ChatMainActivity.class);
            // the chat list has loaded, so its progress bar is hidden
            assertTrue(waitFor(() -> chats.findViewById(R.id.progressBar1).getVisibility() == View.GONE));
            contactsTab(chats).findViewById(R.id.lin_layout_add_group).performClick();
            CreateGroupChatActivity create = next(chats, CreateGroupChatActivity.class);
            RecyclerView users = (RecyclerView) create.findViewById(R.id.createGroupRecyclerView);
            // Neha has no chat (enableChat), so the chat service doesn't know her: she can't be picked.
            touch(users, row(users, "Neha Iyer"));
            // Waits until the latest dialog is closed before the next user is picked.
            assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
            touch(users, row(users, "Asha Rao"));
            assertTrue(waitFor(() -> row(users, "Asha Rao").isActivated()));
            // The user without chat must stay unselected.
            assertFalse(row(users, "Neha Iyer").isActivated());
            ((EditText) create.findViewById(R.id.et_group_name)).setText("Site visit");
            shadowOf(create).clickMenuItem(R.id.menu_save);
            assertTrue(waitFor(() -> shadowOf(create).peekNextStartedActivity() != null));
            ActivityController<GroupChatActivity> groupScreen = Robolectric.buildActivity(GroupChatActivity.class,
                    shadowOf(create).getNextStartedActivity()).setup();
            GroupChatActivity group = groupScreen.get();
            // Runs the group screen's posted work before the group info screen is opened.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(group).clickMenuItem(R.id.action_group_info);
            // Paused as if the info screen covered it; it is resumed later to check that the title
            // was refreshed.
            groupScreen.pause();
            ChatGroupInfoActivity info = next(group, ChatGroupInfoActivity.class);
            shadowOf(Looper.getMainLooper()).idle();
            // The edit button is clicked before and after typing: the first click opens the name
            // for editing, the second sends it.
            info.findViewById(R.id.btn_edit_group_name).performClick();
            ((EditText) info.findViewById(R.id.et_group_name)).setText("Site team");
            info.findViewById(R.id.btn_edit_group_name).performClick();
            assertTrue(waitFor(() -> "Site team".equals(String.valueOf(info.getSupportActionBar().getTitle()))));
            RecyclerView members = (RecyclerView) info.findViewById(R.id.createGroupRecyclerView);
            row(members, "Asha Rao").findViewById(R.id.btn_delete_member).performClick();
            confirm();
            // The member list must drop the removed engineer and still show the manager.
            assertTrue(waitFor(() -> row(members, "Asha Rao") == null && row(members, "Vikram Shah") != null));
            // the group refreshed after the removal keeps the name the server took
            assertEquals("Site team", ((EditText) info.findViewById(R.id.et_group_name)).getText().toString());
            // a rename after the removal shows in the toolbar
            info.findViewById(R.id.btn_edit_group_name).performClick();
            ((EditText) info.findViewById(R.id.et_group_name)).setText("Site crew");
            info.findViewById(R.id.btn_edit_group_name).performClick();
            assertTrue(waitFor(() -> "Site crew".equals(String.valueOf(info.getSupportActionBar().getTitle()))));
            // back on the chat, its toolbar and its Group info show the new name
            info.finish();
            // Resuming the group screen must pick up the name changed on the info screen.
            groupScreen.resume();
            assertEquals("Site crew", group.getSupportActionBar().getTitle().toString().trim());
            shadowOf(group).clickMenuItem(R.id.action_group_info);
            ChatGroupInfoActivity infoAgain = next(group, ChatGroupInfoActivity.class);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Site crew", infoAgain.getSupportActionBar().getTitle().toString().trim());
            assertEquals("Site crew", ((EditText) infoAgain.findViewById(R.id.et_group_name)).getText().toString());

            GroupChannel[] held = new GroupChannel[1];
            // Reads the channel from the chat server itself; the new name and a member count of 1
            // show both changes reached it.
            GroupChannel.getChannel(group.getIntent().getStringExtra("channel_url"), (channel, e) -> held[0] = channel);
            assertTrue(waitFor(() -> held[0] != null && "Site crew".equals(held[0].getName()) && held[0].getMemberCount() == 1));
        } finally {
            chat.stop();
        }
    }

    /** The stand-in's expenses of that name, as the manager lists them. */
    private List<JSONObject> expenses(String name) throws Exception {
        // Reads the manager's list under the ArrayList key and keeps the records whose
        // expenseExternalId equals the name, so a duplicated expense shows up as a longer list.
        JSONArray all = new JSONObject(ask("GET", "api/expense/list", "mgr.vikram", "Vikram@2024")).getJSONArray("ArrayList");
        List<JSONObject> named = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (name.equals(all.getJSONObject(i).getString("expenseExternalId"))) {
                named.add(all.getJSONObject(i));
            }
        }
        return named;
    }

    /** A tap on the home screen's tile of that title. */
    private static Activity tile(HomePageBrickActivity home, String title) {
        GridLayout tiles = (GridLayout) home.findViewById(R.id.homeBricks);
        // Returns the home activity so that callers can take the intent the tile started; a
        // missing title fails the test.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (title.equals(((TextView) tiles.getChildAt(i).findViewById(R.id.brickTitle)).getText().toString())) {
                tiles.getChildAt(i).performClick();
                return home;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    private static View row(RecyclerView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Matches any row whose combined text contains the given text, and the first attached
            // match wins; null when no attached row matches.
            if (text(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View view) {
        // Collects TextView text depth first, each piece followed by a newline; a view that is
        // neither a TextView nor a ViewGroup adds nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            all.append(text(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static void touch(RecyclerView rows, View row) {
        // Touches the row's centre with a down and an up 50 ms apart, in the RecyclerView's
        // coordinates.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logout from the drawer, then a login on the form that comes back; gives the home screen. */
    private static HomePageBrickActivity logInAgain(HomePageBrickActivity home, String user, String password) throws Exception {
        LoginActivityTest.logOut(home);
        // The form is built from the intent that logout started, so it opens as it would after a
        // real logout.
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.et_login)).setText(user);
        ((EditText) form.findViewById(R.id.et_password)).setText(password);
        form.findViewById(R.id.btn_login).performClick();
        // the settings are on the device already: no download, Home comes next
        assertTrue(waitFor(() -> shadowOf(form).peekNextStartedActivity() != null));
        // next gives the home activity that the form started.
        return next(form, HomePageBrickActivity.class);
    }

    /** What the stand-in answers the user at that path. */
    private String ask(String method, String path, String user, String password) throws Exception {
        return ask(method, path, user, password, null);
    }

    /** The same, with a JSON body when one is given. */
    private String ask(String method, String path, String user, String password, String json) throws Exception {
        // The credentials go in the apiKey and apiToken query parameters, joined with & when the
        // path already has a query; the password is URL-encoded so that a character such as #
        // cannot cut the URL short.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + session.backend.port() + "/" + path
                + (path.contains("?") ? "&" : "?") + "apiKey=" + user + "&apiToken=" + URLEncoder.encode(password, "UTF-8")).openConnection();
        http.setRequestMethod(method);
        if (json != null) {
            // Output is enabled and the body is written only when JSON is given; otherwise the
            // request has no body.
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next return the whole body, and an empty body gives an empty
        // string; an error status makes getInputStream throw, which fails the test.
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /** The chat screen's contacts tab. */
    private static View contactsTab(ChatMainActivity chats) {
        // Returns the view of the first ChatContactListFragment in the fragment manager, or null
        // when none is attached.
        for (Fragment tab : chats.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ChatContactListFragment) {
                return tab.getView();
            }
        }
        return null;
    }
}
