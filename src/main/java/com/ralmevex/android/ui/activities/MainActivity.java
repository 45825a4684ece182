/*
 * Hosts the main screen after login. onCreate first sends the user to password reset or to login
 * when the flags call for it, then shows one fragment chosen by the "TAB_POS" extra, titles the
 * toolbar to match, and attaches the navigation drawer. A single CallSearchDTO carries the
 * assignee filter: onCreate seeds it from the logged-in user's role, the filter menu updates it,
 * and refresh broadcasts its assignee to calendar listeners. Two receivers are registered, and the
 * receiverRegistered flag keeps the assignee receiver's registration balanced across pause and
 * resume.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.services.LogoutReceiver;
import com.ralmevex.android.ui.FieldEzBroadcastReceiver;
import com.ralmevex.android.ui.fragments.AttendanceFragment;
import com.ralmevex.android.ui.fragments.CalendarFragment;
import com.ralmevex.android.ui.fragments.CallListFragment;
import com.ralmevex.android.ui.fragments.MessagesFragment;
import com.ralmevex.android.ui.interfaces.SearchChangeListener;
import com.ralmevex.android.util.ConfigDownload;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.MenuUtil;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.util.List;

public class MainActivity extends AbstractActivity implements com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener.RecyclerTouchListenerHelper, SearchChangeListener {

    private static final String PREFERENCES = "com.google.android.gcm";
    SessionManager session;
    LinearLayout fragmentContainer;
    Fragment mFragment;
    /**
     * Set through setOnActivityTouchListener; dispatchTouchEvent feeds it every touch while it is
     * non-null.
     */
    com.nikhilpanju.recyclerviewenhanced.OnActivityTouchListener touchListener;
    /**
     * Registered in onCreate and unregistered and nulled in onDestroy; onResume registers a new
     * one only while this is null.
     */
    private LogoutReceiver logoutReceiver;
    private CoordinatorLayout coordinatorLayout;
    NavigationDrawer nDrawer;
    public static final String APP_KEY = "YOUR_APP_KEY";
    final SharedPreferences prefs =
            ApplicationContext.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

    private static UserService userService = UserServiceImpl.getInstance();
    private User user;
    /**
     * The filter state for the screen; the assignee receiver is constructed with whichever
     * instance this field holds at that moment.
     */
    CallSearchDTO searchDTO = new CallSearchDTO();

    private FieldEzBroadcastReceiver assigneeSelectReceiver = null;
    /**
     * True while assigneeSelectReceiver is registered, so the onResume that follows onCreate does
     * not register it a second time.
     */
    private boolean receiverRegistered = false;
    /**
     * Non-null only when the activity was opened from a notification; navigateBack then rebuilds a
     * task rooted at HomePageBrickActivity.
     */
    private TaskStackBuilder taskStackBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // A notification launch carries this extra; the prepared back stack makes Back lead to the
        // home page rather than just closing the activity.
        if (bundle != null && bundle.get("com.fieldez.mobile.notification") != null) { //this is for notification
            Intent intent = new Intent(this, HomePageBrickActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            taskStackBuilder = TaskStackBuilder.create(this);
            taskStackBuilder.addNextIntent(intent);
        }
        disableEntryTransition(true);
        disableExitTransition(true);
        session = new SessionManager(ApplicationContext.getContext());

        // A false server login flag routes to password reset; otherwise a session that is not
        // logged in routes to login. Both start a new task and clear the top.
        if (!ConfigDownload.serverLoggedInFlag) {

            Intent intent = new Intent(ApplicationContext.getContext(), ResetPasswordActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();

        } else {
            if (!session.isLoggedIn()) {

                Intent intent = new Intent(ApplicationContext.getContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fieldez.android.ACTION_LOGOUT");
        this.logoutReceiver = new LogoutReceiver(this);
        this.registerReceiver(logoutReceiver, filter);
        super.onCreate(savedInstanceState);

        // With no extras the first tab is used; Bundle.getInt also yields 0 when "TAB_POS" is
        // absent.
        int pageNum = 0;
        if (bundle != null) {
            pageNum = bundle.getInt("TAB_POS");
        }
        setContentView(R.layout.main_activity_layout);

        // Only tab 0 keeps this heading; with a workflow entity name such as "Ticket" it becomes
        // "Ticket List".
        String toolbarHeading = "Job List";
        if (LabelUtil.getWorkflowEntityName() != null)
            toolbarHeading = LabelUtil.getWorkflowEntityName() + " List";

        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        fragmentContainer = (LinearLayout) findViewById(R.id.fragmentContainer);

        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Tabs 0, 1, 3 and 4 each add one fragment under its class name as tag; any other value,
        // including 2, adds nothing and sets only a generic heading.
        switch (pageNum) {
            case 0:
                transaction.add(R.id.fragmentContainer, new CallListFragment(), CallListFragment.class.getName());
                break;
            case 1:
                toolbarHeading = "Attendance";
                transaction.add(R.id.fragmentContainer, new AttendanceFragment(), AttendanceFragment.class.getName());
                break;
            case 4:
                toolbarHeading = "Calendar";
                transaction.add(R.id.fragmentContainer, new org.openintents.calendarpicker.month.CalendarTabFragment(),
                        org.openintents.calendarpicker.month.CalendarTabFragment.class.getName());

                break;
            case 3:
                toolbarHeading = "Messages";
                transaction.add(R.id.fragmentContainer, new MessagesFragment(), MessagesFragment.class.getName());
                break;
            default:
                toolbarHeading = "FieldEZ";
                break;
        }
        // The toolbar is created before the drawer, which is built on top of it.
        Toolbar toolbar = addSupportToolbar(this, toolbarHeading, false, true);
        transaction.commit();
        nDrawer = new NavigationDrawer(this, toolbar);

        // For setting the assigned technician
        if (userService.getLoggedInUser() != null) { // logged in user
            if (userService.getLoggedInUser() != null) {
                User loggedInUser = userService.getLoggedInUser();
                if (loggedInUser.getRoleType() == 1) {
                    searchDTO.setAssignee("-1");
                } else {
                    List<User> users = userService.getAllUsers();
                    User user = users.get(0);
                    searchDTO.setAssignee(user.getExternalId());
                }
            }
        }

        // The receiver listens for the ComplaintWorkflow class name as its action and shares
        // searchDTO with this activity.
        if (null == assigneeSelectReceiver) {
            assigneeSelectReceiver = new FieldEzBroadcastReceiver(searchDTO, this);
        }
        IntentFilter filterAssignId = new IntentFilter(ComplaintWorkflow.class.getName());
        registerReceiver(assigneeSelectReceiver, filterAssignId);
        receiverRegistered = true;
    }

    @Override
    public void refresh(String caller) {
        if (!caller.equals("com.fieldez.mobile.assignee")) {
            Intent intent = new Intent(CalendarFragment.class.getName());
            intent.putExtra("com.fieldez.mobile.selectedUser", searchDTO.getAssignee());
            sendBroadcast(intent);
        }
    }

    @Override
    public void workflowChanged(String workflowName) {
        //Do Nothing
    }

    /**
     * Returns the live object, so changes made by callers are seen by this activity.
     */
    public CallSearchDTO getSearchDTO() {
        return searchDTO;
    }

    public void setSearchDTO(CallSearchDTO searchDTO) {
        this.searchDTO = searchDTO;
    }

    @Override
    protected void onDestroy() {
        // Setting the field to null lets a later onResume register a fresh receiver.
        if (this.logoutReceiver != null) {
            this.unregisterReceiver(this.logoutReceiver);
            this.logoutReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister
        try {
            if (null != assigneeSelectReceiver) {
                unregisterReceiver(assigneeSelectReceiver);
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        receiverRegistered = false;
    }

    @Override
    protected void onResume() {
        // Covers the case where no logout receiver is currently registered.
        if (this.logoutReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fieldez.android.ACTION_LOGOUT");
            this.logoutReceiver = new LogoutReceiver(this);
            this.registerReceiver(logoutReceiver, filter);
        }
        if (null == assigneeSelectReceiver) {
            assigneeSelectReceiver = new FieldEzBroadcastReceiver(searchDTO, this);
        }
        if (!receiverRegistered) {
            IntentFilter filterAssignId = new IntentFilter(ComplaintWorkflow.class.getName());
            registerReceiver(assigneeSelectReceiver, filterAssignId);
            receiverRegistered = true;
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Adding view for assignee filter
        MenuUtil.addAssigneeFilter(menu, 100);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the assignee picker; the chosen user's external id replaces the filter and
        // refresh("") sends it to the calendar.
        if (item.getItemId() == R.id.menu_assignee_filter) {
            MenuUtil.handleAssigneeFilter(this, true, new MenuUtil.OnAssigneeSelectedListener() {
                @Override
                public void onAssigneeSelected(User user) {
                    searchDTO.setAssignee(user.getExternalId());
                    refresh("");
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the navigation drawer if it is open, otherwise navigates back.
     */

    @Override
    public void onBackPressed() {
        if (!nDrawer.closeDrawerIfOpen()) {
            navigateBack();
        }
    }

    /**
     * With a notification back stack, the home page task is started before this activity finishes;
     * otherwise it simply finishes.
     */
    private void navigateBack() {
        if (taskStackBuilder != null) {
            taskStackBuilder.startActivities();
            finish();
        } else {
            finish();
        }
    }

    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Coordinates go to the listener before normal dispatch, so it sees touches even when a
        // child view consumes them.
        if (touchListener != null) {
            touchListener.getTouchCoordinates(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnActivityTouchListener(com.nikhilpanju.recyclerviewenhanced.OnActivityTouchListener listener) {
        this.touchListener = listener;
    }
}
