/*
 * Builds and runs the side navigation drawer for a host activity. The full constructor fills a
 * RecyclerView with menu rows, chosen from resource flags, the logged-in user's permissions and
 * display flags, and the stored workflow groups. It also loads the user's picture into the header
 * and wires up the toolbar toggle, the refresh button and the profile links. Row taps go through
 * the inner adapter: a tap either expands or collapses the workflow sub-rows under the Jobs row,
 * or maps the row id to a target activity that starts after a short delay once the drawer closes.
 * The static tab_pos and workflow fields are shared by every drawer instance, so a choice made in
 * one activity carries into the next and decides whether a tap would only reopen the current
 * screen. Logout goes through a confirmation dialog that posts a logout event and then invalidates
 * the session.
 */
package com.ralmevex.android;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ralmevex.android.domain.handler.LogoutHandler;
import com.ralmevex.android.domain.model.Attachments;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.AttachmentsRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.AttachmentsService;
import com.ralmevex.android.domain.service.LocationService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.AttachmentsServiceImpl;
import com.ralmevex.android.domain.service.impl.LocationServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.http.VolleyQueue;
import com.ralmevex.android.services.DataSynchronizer;
import com.ralmevex.android.ui.activities.AssetsListActivity;
import com.ralmevex.android.ui.activities.AttendanceListActivity;
import com.ralmevex.android.ui.activities.ChatMainActivity;
import com.ralmevex.android.ui.activities.ContactsListActivity;
import com.ralmevex.android.ui.activities.DashboardActivity;
import com.ralmevex.android.ui.activities.ExpenseListActivity;
import com.ralmevex.android.ui.activities.HomePageBrickActivity;
import com.ralmevex.android.ui.activities.LeaveListActivity;
import com.ralmevex.android.ui.activities.MainActivity;
import com.ralmevex.android.ui.activities.SupportWebActivity;
import com.ralmevex.android.ui.activities.TrackerActivity;
import com.ralmevex.android.ui.activities.UserDetailsActivity;
import com.ralmevex.android.ui.activities.WebViewActivity;
import com.ralmevex.android.ui.advanceLeave.AdvanceLeaveActivity;
import com.ralmevex.android.ui.invoice.InvoiceActivity;
import com.ralmevex.android.ui.skypeActivity.SkypeActivity;
import com.ralmevex.android.util.CircleTransform;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.ServiceTools;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the header views itself: the profile image, the details text and the refresh
 * button.
 */
public class NavigationDrawer implements View.OnClickListener {

    private Activity act;
    private RecyclerView rView;
    private NavigationAdapter rAdapter;
    private ObjectAnimator chevronAnimation;
    private ObjectAnimator chevronAnimationReverse;
    private DrawerLayout drawer;
    private View refreshButton;
    private ObjectAnimator rotateAnimation;
    private View userPic;
    private View picIcon;
    private View closeButton;
    private View logoutButton;
    /**
     * Spinner over the profile picture; it is made visible before each Picasso load and hidden in
     * that load's success callback.
     */
    ProgressBar progressBar;
    private AttachmentsRepository attachmentsRepository = AttachmentsRepository.getInstance();
    /**
     * Local attachment record for the logged-in user's id, filled in by the full constructor;
     * stays null when no user is logged in or none is stored.
     */
    private Attachments attachment = null;
    private TextView viewDetails;
    /**
     * Tab index for MainActivity, shared by all instances; -1 until a row tap or setTabNumber sets
     * it. itemClicked compares it with 1, 3 and 4 so it does not reopen the MainActivity tab
     * already on screen.
     */
    private static int tab_pos = -1;
    private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();

    /**
     * Workflow group names, read once per instance. Their order fixes the ids of the workflow
     * sub-rows (the index in this list), and index 0 serves as the primary workflow name whenever
     * a fixed row is chosen.
     */
    private final List<String> wfGroup = workflowRepository.getAllWorkflowGroup();
    /**
     * Row ids for the fixed menu entries. Workflow sub-rows use their list index instead, and the
     * isWorkflow flag keeps the two kinds apart when finding the Jobs row or handling a tap.
     */
    private final int HOME = 900;
    private final int DASHBOARD = 1000;
    private final int JOBS = 1001;
    private final int CUSTOMER = 1002;
    private final int CALENDAR = 1003;
    private final int MESSAGES = 1004;
    private final int INVOICE = 1005;
    private final int QUOTE = 1006;
    private final int ATTENDANCE = 1007;
    private final int LEAVE = 1008;
    private final int TRACKER = 1009;
    private final int ASSET = 1010;
    private final int EXPENSE = 1011;
    private final int CHAT = 1012;
    private final int SUPPORT = 1014;
    private final int LOGOUT_NEW = 1013;
    private final int ADVANCEDLEAVE = 1015;
    private final int SKYPE = 1016;

    private String contactLabel;
    private String assetLabel;
    /**
     * Delay in milliseconds before the next screen starts or the logout dialog shows; both run
     * after the drawer has already been told to close.
     */
    private static final long NAVDRAWER_LAUNCH_DELAY = 250;
    /**
     * Name of the workflow last opened from the drawer, shared by all instances; empty means a
     * fixed row was chosen last. Tapping the same workflow again starts nothing.
     */
    private static String workflow = "";
    /**
     * Built once with the application context when the class loads; the logout dialog uses it to
     * invalidate the session.
     */
    private static SessionManager session = new SessionManager(ApplicationContext.getContext());
    /**
     * Posts the delayed launches and the delayed dialog; it is only set at the end of the full
     * constructor.
     */
    private Handler mHandler;

    private UserService userService;
    private UserRepository userRepository = UserRepository.getInstance();

    private static LocationService locationService = LocationServiceImpl.getInstance();
    private static AttachmentsService attachmentService = AttachmentsServiceImpl.getInstance();


    /**
     * Full setup, for an activity whose layout holds the navigation list, header, drawer layout,
     * refresh button, profile image, progress bar and user-details text. getRows() runs during
     * adapter creation and assigns userService, which the constructor reads further down, so the
     * adapter must be built before the logged-in user is fetched.
     */
    public NavigationDrawer(Activity act, Toolbar toolbar) {
        this.act = act;
        rView = (RecyclerView) this.act.findViewById(R.id.navigation_rview);
        rAdapter = new NavigationAdapter(this.act, getRows(), getJobs());
        rView.setAdapter(rAdapter);
        rView.setLayoutManager(new LinearLayoutManager(this.act));
        rView.setNestedScrollingEnabled(false);
        LinearLayout layout = (LinearLayout) this.act.findViewById(R.id.nav_header);
        // Padding the header's top by the status bar height keeps it below the status bar; 0 means
        // the system dimension was not found, and the padding is then left unchanged.
        int statusBarHeight = getStatusBarHeight();
        if(statusBarHeight != 0) {
            layout.setPadding(0, statusBarHeight, 0, 0);
        }
        RecyclerTouchListener touchHelper = new RecyclerTouchListener(this.act, rView);
        touchHelper.setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {

                // The "Jobs" row expands or collapses the workflow list
                if (position == rAdapter.jobsPos()) {
                    rAdapter.jobClicked();

                } else {
                    // Every other row, including expanded workflow rows, goes to the adapter by
                    // its current position, and those positions shift while the workflow list is
                    // expanded.
                    rAdapter.itemClicked(position);

                }


            }

            @Override
            public void onIndependentViewClicked(int viewId, int position) {
            }
        });
        rView.addOnItemTouchListener(touchHelper);
        drawer = (DrawerLayout) act.findViewById(R.id.drawer_layout);

        //Setting up toggle
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this.act, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Registering the toggle as a drawer listener and syncing it keeps the toolbar's
        // navigation icon in step with the drawer's open state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        refreshButton = this.act.findViewById(R.id.nav_refresh_button);
        userPic = this.act.findViewById(R.id.nav_profile);
        picIcon = this.act.findViewById(R.id.nav_profile);
        progressBar = (ProgressBar) this.act.findViewById(R.id.progressDrawer);
        // Reads the userService that getRows() assigned; the user may be null, and every later use
        // in this constructor checks for that first.
        User loggedinUser = userService.getLoggedInUser();
        if (loggedinUser != null) {
            attachment = attachmentsRepository.getAttachmentsByEntityId(loggedinUser.getId());
        }
        // 1 is Configuration.ORIENTATION_PORTRAIT, tested below to choose the portrait-only
        // picture loads.
        int orientation = ApplicationContext.getContext().getResources().getConfiguration().orientation;

        // Screen width in pixels; the avatar is resized to a square a quarter of that wide, e.g. a
        // width of 1080 gives 270 x 270.
        int screen = this.act.getWindowManager().getDefaultDisplay().getWidth();

        // Both branches hide the spinner, so it starts hidden and only the image loads below make
        // it visible.
        if (loggedinUser != null && loggedinUser.getAttachmentUrl() != null && StringUtil.isEmpty(loggedinUser.getAttachmentUrl())) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        if (orientation == 1) {


            // With no remote picture URL, a local attachment marked dirty is shown from its file
            // path.
            if (loggedinUser != null && StringUtil.isEmpty(loggedinUser.getAttachmentUrl()) && attachment != null) {

                if (attachment.isDirty()) {
                    File file = new File(attachment.getFile());
                    progressBar.setVisibility(View.VISIBLE);
                    // The spinner shows before the load and is hidden only on success; onError
                    // leaves it as it is.
                    Picasso.with(ApplicationContext.getContext()).load(file).transform(new CircleTransform()).resize(screen / 4, screen / 4).centerCrop().into((ImageView) userPic, new Callback() {

                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }

            }

            // With a remote URL, a dirty local attachment takes priority; otherwise the thumbnail
            // form of the URL (the URL with ".thumbnail" appended) is fetched.
            if (loggedinUser != null && !StringUtil.isEmpty(loggedinUser.getAttachmentUrl())) {

                if (attachment != null && attachment.isDirty()) {
                    File file = new File(attachment.getFile());
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(ApplicationContext.getContext()).load(file).transform(new CircleTransform())
                            .resize(screen / 4, screen / 4).centerCrop()
                            .into((ImageView) userPic, new Callback() {
                                @Override
                                public void onError() {
                                }

                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(ApplicationContext.getContext()).load(loggedinUser.getAttachmentUrl() + ".thumbnail")
                            .transform(new CircleTransform()).resize(screen / 4, screen / 4).centerCrop()
                            .into((ImageView) userPic, new Callback() {
                                @Override
                                public void onError() {
                                }

                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                }

            }

        }
        // Runs in any orientation: with no remote URL and any local attachment, dirty or not, the
        // local file is loaded.
        if (loggedinUser != null && StringUtil.isEmpty(loggedinUser.getAttachmentUrl()) && attachment != null) {
            File file = new File(attachment.getFile());
            progressBar.setVisibility(View.VISIBLE);
            Picasso.with(ApplicationContext.getContext()).load(file).transform(new CircleTransform()).resize(screen / 4, screen / 4).centerCrop().into((ImageView) userPic, new Callback() {

                @Override
                public void onError() {

                }

                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }
            });


        }
        // Runs in any orientation and makes the same choice as the portrait block: the dirty local
        // file first, else the remote thumbnail.
        if (loggedinUser != null && !StringUtil.isEmpty(loggedinUser.getAttachmentUrl())) {

            if (attachment != null && attachment.isDirty()) {
                File file = new File(attachment.getFile());
                progressBar.setVisibility(View.VISIBLE);
                Picasso.with(ApplicationContext.getContext()).load(file).transform(new CircleTransform()).resize(screen / 4, screen / 4).centerCrop().into((ImageView) userPic, new Callback() {
                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                progressBar.setVisibility(View.VISIBLE);
                Picasso.with(ApplicationContext.getContext()).load(loggedinUser.getAttachmentUrl() + ".thumbnail")
                        .transform(new CircleTransform()).resize(screen / 4, screen / 4).centerCrop().into((ImageView) userPic, new Callback() {
                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }

        // The refresh button, the profile image and the details text all route to this class's
        // onClick, which tells them apart by identity.
        refreshButton.setOnClickListener(this);
        picIcon.setOnClickListener(this);
        viewDetails = (TextView) this.act.findViewById(R.id.nav_userDetails);
        viewDetails.setOnClickListener(this);
        //setting nav header
        TextView navUserName_text = (TextView) this.act.findViewById(R.id.nav_username_text);
        if (loggedinUser != null) {
            navUserName_text.setText(loggedinUser.getUserName());
        }
        // The Handler binds to the looper of the thread running the constructor; itemClicked and
        // logOutUserNew post their delayed work to it.
        mHandler = new Handler();
    }

    /**
     * Minimal setup for screens whose drawer must stay shut. When isRequired is true it only locks
     * the drawer closed and pads the header; no adapter, handler or listeners are set. When false,
     * every instance field keeps its default.
     */
    public NavigationDrawer(Activity act, Toolbar toolbar, boolean isRequired) {
        if(isRequired) {
            this.act = act;
            rView = (RecyclerView) this.act.findViewById(R.id.navigation_rview);
            drawer = (DrawerLayout) act.findViewById(R.id.drawer_layout);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            rView.setNestedScrollingEnabled(false);
            LinearLayout layout = (LinearLayout) this.act.findViewById(R.id.nav_header);
            int statusBarHeight = getStatusBarHeight();
            if (statusBarHeight != 0) {
                layout.setPadding(0, statusBarHeight, 0, 0);
            }
        }

    }

    /**
     * Lets a host activity record which MainActivity tab it shows, so that a later drawer tap on
     * that same tab starts nothing.
     */
    public static void setTabNumber(int tabPos) {
        tab_pos = tabPos;
    }

    /**
     * Lets a host activity record its current workflow, so that tapping that workflow's row starts
     * nothing.
     */
    public static void setWfName(String wfName) {
        workflow = wfName;
    }

    /**
     * Builds the top-level menu in display order, and as a side effect assigns userService and
     * marks the server login as true. Rows depend on the resource flags for dashboard, calendar,
     * attendance and tracker, on the user's permissions and display flags, and on whether any
     * workflow group exists. Home, Messages, Advanced Leave, Support, Virtual Assistance and
     * Logout are always added, and Logout always comes last, which bindData relies on for its
     * color.
     */
    private List<NavigationRowModel> getRows() {
        List<NavigationRowModel> rows = new ArrayList<>();
        userService = UserServiceImpl.getInstance();
        userService.setServerLoggedIn(true);
        rows.add(new NavigationRowModel(HOME, "Home", false));
        if (act.getResources().getBoolean(R.bool.showDashBoard)) {
            rows.add(new NavigationRowModel(DASHBOARD, "To Do", false));
        }

        // The Jobs row appears only when at least one workflow group exists; without it jobsPos
        // returns -1 and nothing can expand.
        if (wfGroup != null) {
            if (wfGroup.size() > 0) {
                rows.add(new NavigationRowModel(JOBS, "Jobs", false));

            }
        }
        if (userService.getLoggedInUser() != null) {
            if (userService.getLoggedInUser().hasPermission("contacts.view")) {
                // A user-defined label for contacts, falling back to "Customer" when empty.
                contactLabel = userService.getLoggedInUser().getContactLabel();
                if (StringUtil.isEmpty(contactLabel)) {
                    contactLabel = "Customer";
                }

                rows.add(new NavigationRowModel(CUSTOMER, contactLabel, false));
            }
        }
        if (act.getResources().getBoolean(R.bool.showCalendar)) {
            rows.add(new NavigationRowModel(CALENDAR, "Calendar", false));
        }

        rows.add(new NavigationRowModel(MESSAGES, "Messages", false));

        if (act.getResources().getBoolean(R.bool.showAttendance)) {
            rows.add(new NavigationRowModel(ATTENDANCE, "Attendance", false));
        }

        if (userService.getLoggedInUser() != null) {
            if (userService.getLoggedInUser().isDisplayLeave()) {
                rows.add(new NavigationRowModel(LEAVE, "Leave", false));
            }
        }

        // Activity Log needs both at least one workflow group and the showTracker resource flag.
        if (workflowRepository.getAllWorkflowGroup() != null) {
            if (workflowRepository.getAllWorkflowGroup().size() > 0) {
                if (act.getResources().getBoolean(R.bool.showTracker)) {
                    rows.add(new NavigationRowModel(TRACKER, "Activity Log", false));
                }
            }
        }

        if (userService.getLoggedInUser() != null) {
            if (userService.getLoggedInUser().isDisplayAsset()) {
                // A user-defined label for assets, falling back to "Assets" when empty.
                assetLabel = userService.getLoggedInUser().getAssetLabel();
                if (StringUtil.isEmpty(assetLabel)) {
                    assetLabel = "Assets";
                }

                rows.add(new NavigationRowModel(ASSET, assetLabel, false));
            }
        }

        if (userService.getLoggedInUser() != null) {
            if (userService.getLoggedInUser().isDisplayExpense()) {
                rows.add(new NavigationRowModel(EXPENSE, "Expense", false));
            }
        }
        if (userService.getLoggedInUser() != null) {
            if (userService.getLoggedInUser().hasPermission("show.invoice")) {
                rows.add(new NavigationRowModel(INVOICE, "Invoice", false));
            }
        }
        if (userService.getLoggedInUser() != null) {
            if (userService.getLoggedInUser().isEnableChat()) {
                rows.add(new NavigationRowModel(CHAT, "Chat", false));
            }
        }
        // These four rows are added whatever the user or the resources say, with Logout last.
        rows.add(new NavigationRowModel(ADVANCEDLEAVE, "Advanced Leave", false));
        rows.add(new NavigationRowModel(SUPPORT, "Raise a Support Ticket", false));
        rows.add(new NavigationRowModel(SKYPE, "Virtual Assistance", false));
        rows.add(new NavigationRowModel(LOGOUT_NEW, "Logout", false));
        return rows;
    }

    /**
     * One sub-row per workflow group, whose list index becomes its id; itemClicked uses that id to
     * look the name back up in wfGroup, so both lists must keep the same order. E.g. groups [A, B]
     * give rows with ids 0 and 1.
     */
    public List<NavigationRowModel> getJobs() {
        List<NavigationRowModel> rows = new ArrayList<>();
        for (int i = 0; i < wfGroup.size(); i++) {

            rows.add(new NavigationRowModel(i, wfGroup.get(i), true));

        }
        return rows;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View view) {
        if (view == viewDetails || view == picIcon) {
            Intent intent = new Intent(act, UserDetailsActivity.class);
            // CLEAR_TOP reuses an existing UserDetailsActivity in the task by finishing any
            // activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            drawer.closeDrawer(Gravity.START);
            act.startActivity(intent);
        } else if (view == refreshButton) {
            // Logs each sync flag and whether the sync service runs, which are exactly the values
            // that decide the branch below.
            Log.d("Service-running", "--Data--" + ApplicationContext.isDataSync);
            Log.d("Service-running", "--Messages--" + ApplicationContext.isMessagesSync);
            Log.d("Service-running", "--Customers--" + ApplicationContext.isCustomerSync);
            Log.d("Service-running", "--Activities--" + ApplicationContext.isActivitiesSync);
            Log.d("Service-running", "--Calls--" + ApplicationContext.isCallsSync);
            Log.d("Service-running", "--DataSynchronizer--" + ServiceTools.isMyServiceRunning(DataSynchronizer.class));

            // A new DataSynchronizer starts only when all five sync flags are false and the
            // service is not already running; otherwise the user only gets a short toast.
            if (!ApplicationContext.isCustomerSync && !ApplicationContext.isDataSync && !ApplicationContext.isActivitiesSync && !ApplicationContext.isCallsSync && !ApplicationContext.isMessagesSync && !ServiceTools.isMyServiceRunning(DataSynchronizer.class)) {
                act.startService(new Intent(act, DataSynchronizer.class));
                // Each sync started here also sets the home screen's static config flag to true.
                HomePageBrickActivity.isConfigSuccess = true;
            } else {
                Toast.makeText(act, "Background Sync is in progress", Toast.LENGTH_SHORT).show();
            }
            // The spin animation is built once and reused; it runs on every refresh tap, whether
            // or not a sync started.
            if (rotateAnimation == null) {
                // Rotates the button to 360 degrees. With 10 repeats in RESTART mode at 1500 ms
                // each, one start gives 11 turns, about 16.5 seconds.
                rotateAnimation = ObjectAnimator.ofFloat(refreshButton, View.ROTATION, 360);
                rotateAnimation.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The button is disabled for the whole run, so further taps cannot restart
                        // the animation or retry the sync check until it ends.
                        refreshButton.setClickable(false);
                        refreshButton.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        refreshButton.setClickable(true);
                        refreshButton.setEnabled(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        // Cancellation re-enables the button too, so it cannot stay stuck
                        // disabled.
                        refreshButton.setClickable(true);
                        refreshButton.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                rotateAnimation.setRepeatCount(10);
                rotateAnimation.setRepeatMode(ValueAnimator.RESTART);
                rotateAnimation.setDuration(1500);
            }

            rotateAnimation.start();

        }

    }

    /**
     * Returns true only when the drawer was open and this call closed it, so the caller can tell
     * whether the call did anything.
     */
    public boolean closeDrawerIfOpen() {
        boolean wasOpen = false;
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            wasOpen = true;

        }
        return wasOpen;
    }

    /**
     * Closes the drawer and, after the launch delay, shows a yes/no dialog that cannot be
     * dismissed by tapping outside or pressing back. It posts through mHandler, so it needs the
     * full constructor.
     */
    private void logOutUserNew() {
        drawer.closeDrawer(Gravity.START);
        String message = act.getString(R.string.userLogoutWarningMsg);
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            User user = userService.getLoggedInUser();
                            // Builds a Volley GET URL (method 0) that carries the user's external
                            // id and password, each passed through Constants.getEncoded, as query
                            // parameters.
                            String url = Constants.getUrlToPostLogoutEvent() +
                                    "user.externalId=" + Constants.getEncoded(user.getExternalId()) +
                                    "&user.password=" + Constants.getEncoded(user.getPassword());

                            // The same handler type serves as both the success listener and the
                            // error listener.
                            LogoutHandler successListener = new LogoutHandler();
                            LogoutHandler errorListener = new LogoutHandler();
                            StringRequest request = new StringRequest(0, url, successListener, errorListener);
                            VolleyQueue.getInstance().addToRequestQueue(request, url);

                        } catch (Exception e) {
                            // Failures while posting the logout event are ignored
                        }

                        // The dialog closes and the session is invalidated even when building or
                        // queuing the request threw, because that exception is caught above. The
                        // queued request runs asynchronously, after this point.
                        dialog.dismiss();
                        session.invalidateSession();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        }, NAVDRAWER_LAUNCH_DELAY);
    }

    /**
     * Looks up the platform dimension named status_bar_height. An id of 0 means it does not exist,
     * and the method then returns 0, which callers treat as "no padding".
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = ApplicationContext.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = ApplicationContext.getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Holds the visible rows in rowData and the workflow sub-rows in jobsData. Expanding inserts
     * jobsData into rowData right after the Jobs row, so the rows below shift down by the number
     * of workflows while expanded.
     */
    private class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.NavigationViewHolder> {
        private final LayoutInflater inflater;
        private List<NavigationRowModel> rowData;
        private List<NavigationRowModel> jobsData;
        private boolean isJobsClicked = false;
        Context context;

        /**
         * rowData is kept as the live list and is changed in place by jobClicked.
         */
        private NavigationAdapter(Context context, List<NavigationRowModel> rowData, List<NavigationRowModel> jobsData) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.rowData = rowData;
            this.jobsData = jobsData;
        }

        /**
         * Linear search for the top-level Jobs row, skipping workflow sub-rows; returns -1 when
         * there is none, which never matches a real position.
         */
        private int jobsPos() {
            for (int i = 0; i < rowData.size(); i++) {
                if (rowData.get(i).getId() == JOBS && !rowData.get(i).isWorkflow()) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns 1 for the Jobs row, 0 for position 1, 2 for expanded workflow rows, and -1
         * otherwise. E.g. with Jobs at 2 and 3 workflows expanded, positions 3 to 5 return 2 and
         * position 1 returns 0.
         */
        @Override
        public int getItemViewType(int position) {
            int type = -1;
            int jobs = jobsPos();
            if (position == jobs) {
                type = 1;
            } else if (position == 1) {
                type = 0;
            }
            if (isJobsClicked) {
                if (position > jobs && position <= jobs + jobsData.size()) {
                    type = 2;
                }
            }
            return type;
        }

        @Override
        public NavigationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each type gets its look when the view is created. Type 1 shows the chevron and is
            // styled by the current expanded state; type 2 hides the icon and divider and takes
            // the drawer color as its background; the other types keep the layout's defaults.
            View view = inflater.inflate(R.layout.navigation_row, parent, false);
            if (viewType == 1) {
                ImageView arrow = (ImageView) view.findViewById(R.id.navigation_chevron);
                arrow.setVisibility(View.VISIBLE);
                if (isJobsClicked) {
                    view.findViewById(R.id.navigation_row_layout).setBackgroundColor(ContextCompat.getColor(context, R.color.nav_drawer_color));
                    view.findViewById(R.id.nav_divider).setVisibility(View.INVISIBLE);
                    ((TextView) view.findViewById(R.id.navigation_row_text)).setTextColor(ContextCompat.getColor(context, R.color.text_blue));
                    arrow.setImageResource(R.drawable.ic_nav_uparrow);
                } else {
                    view.findViewById(R.id.navigation_row_layout).setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                    view.findViewById(R.id.nav_divider).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.navigation_row_text)).setTextColor(ContextCompat.getColor(context, R.color.nav_text_color));
                    arrow.setImageResource(R.drawable.ic_nav_downarrow);
                }
            } else if (viewType == 2) {
                view.findViewById(R.id.navigation_icon).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.nav_divider).setVisibility(View.GONE);
                view.findViewById(R.id.navigation_row_layout).setBackgroundColor(ContextCompat.getColor(context, R.color.nav_drawer_color));
            }
            return new NavigationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(NavigationViewHolder holder, int position) {
            holder.bindData(rowData.get(position), position);
        }

        @Override
        public int getItemCount() {
            return rowData.size();
        }

        /**
         * Toggles the workflow list under the Jobs row. E.g. with Jobs at index 2 and 3 workflows,
         * expanding inserts them at 3, 4 and 5; collapsing removes index 3 three times, since each
         * removal shifts the next workflow row into that slot. Position 1 and the Jobs row are
         * then refreshed so their view types and styling follow the new state.
         */
        public void jobClicked() {
            int jobs = jobsPos();
            if (!isJobsClicked) {
                for (int i = 0; i < jobsData.size(); i++) {
                    rowData.add(i + jobs + 1, jobsData.get(i));
                }
                // The flag is set before notifying because getItemViewType reads it when the
                // inserted rows are laid out.
                isJobsClicked = true;
                notifyItemRangeInserted(jobs + 1, jobsData.size());
                notifyItemChanged(1);
                notifyItemChanged(jobs);
            } else {
                for (int i = 0; i < jobsData.size(); i++) {
                    rowData.remove(jobs + 1);
                }
                isJobsClicked = false;
                notifyItemRangeRemoved(jobs + 1, jobsData.size());
                notifyItemChanged(1);
                notifyItemChanged(jobs);
            }
        }

        /**
         * Maps the tapped row to an Intent and updates the shared workflow and tab_pos. A workflow
         * row opens MainActivity for that workflow unless it is already the current one. A fixed
         * row clears the workflow, sets the label to the first workflow group (empty if there is
         * none), and picks a target only when it differs from the current activity, or, for
         * MainActivity tabs, from the current tab. A null intent means nothing starts.
         */
        public void itemClicked(int pos) {
            Intent intent = null;
            String wfName = "";
            if (rowData.get(pos).isWorkflow()) {
                // The row id is the wfGroup index that getJobs assigned.
                wfName = wfGroup.get(rowData.get(pos).getId());
                if (!wfName.equals(workflow)) {
                    LabelUtil.setWorkflowEntityName(wfName);
                    workflow = wfName;
                    tab_pos = 0;
                    intent = new Intent(act, MainActivity.class);
                }
            } else {
                int id = rowData.get(pos).getId();
                // Any fixed-row tap clears the selected workflow, so a later tap on any workflow
                // row starts MainActivity, even for the workflow shown before.
                workflow = "";
                String primaryWFName = "";
                if (wfGroup != null) {
                    if (wfGroup.size() > 0) {
                        primaryWFName = wfGroup.get(0);
                    }
                }
                if (id == HOME && act.getClass() != HomePageBrickActivity.class) {
                    LabelUtil.setWorkflowEntityName(primaryWFName);
                    tab_pos = 0;
                    intent = new Intent(act, HomePageBrickActivity.class);


                } else if (id == DASHBOARD && act.getClass() != DashboardActivity.class) {
                    LabelUtil.setWorkflowEntityName(primaryWFName);
                    intent = new Intent(act, DashboardActivity.class);
                    tab_pos = 0;
                } else if (id == CUSTOMER && act.getClass() != ContactsListActivity.class) {
                    LabelUtil.setWorkflowEntityName(primaryWFName);
                    intent = new Intent(act, ContactsListActivity.class);
                    tab_pos = 0;
                } else if (id == CALENDAR && (act.getClass() != MainActivity.class || tab_pos != 4)) {
                    LabelUtil.setWorkflowEntityName(primaryWFName);
                    intent = new Intent(act, MainActivity.class);
                    tab_pos = 4;
                    intent.putExtra("TAB_POS", tab_pos);
                } else if (id == MESSAGES && (act.getClass() != MainActivity.class || tab_pos != 3)) {
                    LabelUtil.setWorkflowEntityName(primaryWFName);
                    intent = new Intent(act, MainActivity.class);
                    tab_pos = 3;
                    intent.putExtra("TAB_POS", tab_pos);
                } else if (id == INVOICE && act.getClass() != InvoiceActivity.class) {
                    intent = new Intent(act, InvoiceActivity.class);
                    tab_pos = 0;

                } else if (id == QUOTE && act.getClass() != InvoiceActivity.class) {
                    tab_pos = 0;
                } else if (id == ATTENDANCE && (act.getClass() != MainActivity.class || tab_pos != 1)) {
                    LabelUtil.setWorkflowEntityName(primaryWFName);


                    // Role type 1 gets the attendance list screen; every other role gets
                    // MainActivity on tab 1.
                    if (userService.getLoggedInUser().getRoleType() == 1) {
                        intent = new Intent(act, AttendanceListActivity.class);
                        tab_pos = 0;

                    } else {
                        intent = new Intent(act, MainActivity.class);
                        tab_pos = 1;
                        intent.putExtra("TAB_POS", tab_pos);
                    }
                } else if (id == LEAVE && act.getClass() != LeaveListActivity.class) {
                    LabelUtil.setWorkflowEntityName(primaryWFName);
                    intent = new Intent(act, LeaveListActivity.class);
                    tab_pos = 0;
                } else if (id == TRACKER && act.getClass() != TrackerActivity.class) {
                    LabelUtil.setWorkflowEntityName(primaryWFName);
                    intent = new Intent(act, TrackerActivity.class);
                    tab_pos = 0;
                } else if (id == ASSET && act.getClass() != AssetsListActivity.class) {
                    LabelUtil.setWorkflowEntityName(primaryWFName);
                    intent = new Intent(act, AssetsListActivity.class);
                    tab_pos = 0;
                } else if (id == EXPENSE && act.getClass() != ExpenseListActivity.class) {
                    LabelUtil.setWorkflowEntityName(primaryWFName);
                    intent = new Intent(act, ExpenseListActivity.class);
                    tab_pos = 0;
                } else if (id == CHAT && act.getClass() != ChatMainActivity.class) {
                    LabelUtil.setWorkflowEntityName(primaryWFName);
                    intent = new Intent(act, ChatMainActivity.class);
                    tab_pos = 0;
                } else if (id == SUPPORT && act.getClass() != SupportWebActivity.class) {
                    LabelUtil.setWorkflowEntityName(primaryWFName);
                    intent = new Intent(act, SupportWebActivity.class);
                    tab_pos = 0;
                } else if (id == LOGOUT_NEW) {
                    // Logout sets no intent; the dialog does the rest after its own delay.
                    logOutUserNew();
                } else if (id == ADVANCEDLEAVE && act.getClass() != AdvanceLeaveActivity.class) {
                    intent = new Intent(act, AdvanceLeaveActivity.class);
                    intent.putExtra("com.fieldez.android.isFromSubordinate", false);
                    tab_pos = 0;
                } else if (id == SKYPE && act.getClass() != SkypeActivity.class) {
                    intent = new Intent(act, SkypeActivity.class);
                    tab_pos = 0;
                }
            }
            // Any tap other than the Jobs row closes the drawer, including taps that start
            // nothing.
            if (pos != jobsPos()) {
                drawer.closeDrawer(Gravity.START);
            }
            if (intent != null) {
                final Intent finalIntent = intent;
                // Starts the target after the launch delay. The current activity then finishes
                // unless it is HomePageBrickActivity, which stays in the back stack.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        act.startActivity(finalIntent);
                        if (act.getClass() != HomePageBrickActivity.class) {
                            act.finish();
                        }
                    }
                }, NAVDRAWER_LAUNCH_DELAY);


            }


        }

        /**
         * Caches the row's views once, so binding does no lookups.
         */
        class NavigationViewHolder extends RecyclerView.ViewHolder {

            TextView rowTitle;
            ImageView icon;
            ImageView chevron;
            TextView navCount;
            View nav_divider;

            public NavigationViewHolder(View itemView) {
                super(itemView);
                rowTitle = (TextView) itemView.findViewById(R.id.navigation_row_text);
                icon = (ImageView) itemView.findViewById(R.id.navigation_icon);
                chevron = (ImageView) itemView.findViewById(R.id.navigation_chevron);
                navCount = (TextView) itemView.findViewById(R.id.navCount);
                nav_divider = itemView.findViewById(R.id.nav_divider);
            }

            /**
             * Sets the title, either the icon or the workflow count, the divider above the last
             * row, and the Logout color. Holders are recycled, so the text color and icon tint set
             * for one position are reset when the holder is bound elsewhere.
             */
            private void bindData(NavigationRowModel rowModel, int position) {
                rowTitle.setText(rowModel.getRowTitle());
                if (!rowModel.isWorkflow) {

                    icon.setImageResource(rowModel.getDrawableId());
                    navCount.setVisibility(View.GONE);
                } else {
                    // Workflow rows show a count from HomePageBrickActivity, keyed by the workflow
                    // name, in place of an icon.
                    String s = String.valueOf(HomePageBrickActivity.getCallCountForWorkflowEntity(rowModel.getRowTitle()));
                    navCount.setText(s);
                    navCount.setVisibility(View.VISIBLE);
                }
                // The divider is shown on the second-to-last row, the one just above Logout.
                if (position == rowData.size() - 2) {
                    nav_divider.setVisibility(View.VISIBLE);
                }
                // The last row is Logout (getRows adds it last, and expansion inserts before it)
                // and gets orange text; any other row that inherited orange through recycling is
                // set back to the normal color.
                if (position == rowData.size() - 1) {
                    rowTitle.setTextColor(ContextCompat.getColor(act, R.color.orange_for_logout));
                } else if (rowTitle.getCurrentTextColor() == ContextCompat.getColor(act, R.color.orange_for_logout)) {
                    rowTitle.setTextColor(ContextCompat.getColor(act, R.color.nav_text_color));
                }
                // 900 is the HOME id; only the Home icon is tinted, and every other row clears any
                // tint left over from recycling.
                if (rowModel.getId() == 900) {
                    icon.setColorFilter(ContextCompat.getColor(act, R.color.navIconTint));
                } else {
                    icon.clearColorFilter();
                }
                // While the list is expanded, the Jobs row's icon is set again here after the
                // generic icon assignment above.
                if (rowModel.getId() == JOBS && isJobsClicked) {
                    icon.setImageResource(R.drawable.ic_nav_job2);
                }
            }
        }
    }

    /**
     * One drawer row: the id chooses both the icon and the action, and isWorkflow marks sub-rows
     * whose id is a wfGroup index.
     */
    private class NavigationRowModel {
        int id;
        String rowTitle;
        int drawableId;
        boolean isWorkflow;

        /**
         * Workflow sub-rows have ids from 0 upward that match no case below, so their drawableId
         * stays 0; bindData never reads it for them.
         */
        NavigationRowModel(int id, String rowTitle, boolean isWorkflow) {
            this.id = id;
            this.rowTitle = rowTitle;
            this.isWorkflow = isWorkflow;
            // Determine the row's icon based on its action.
            switch (this.id) {
                case HOME:
                    drawableId = R.drawable.ic_home_black_24dp;
                    break;
                case DASHBOARD:
                    drawableId = R.drawable.ic_nav_dashboard2;
                    break;
                case JOBS:
                    drawableId = R.drawable.ic_nav_job2;
                    break;
                case CUSTOMER:
                    drawableId = R.drawable.ic_nav_customer2;
                    break;
                case CALENDAR:
                    drawableId = R.drawable.ic_nav_calendar2;
                    break;
                case MESSAGES:
                    drawableId = R.drawable.ic_nav_message2;
                    break;
                case INVOICE:
                    drawableId = R.drawable.home_menu_invoice;
                    break;
                case QUOTE:
                    drawableId = R.drawable.ic_nav_invoice;
                    break;
                case ATTENDANCE:
                    drawableId = R.drawable.ic_nav_attendance2;
                    break;
                case LEAVE:
                    drawableId = R.drawable.ic_nav_leave;
                    break;

                case TRACKER:
                    drawableId = R.drawable.ic_nav_tracker2;
                    break;
                case ASSET:
                    drawableId = R.drawable.ic_asset_grey_64dp;
                    break;
                case EXPENSE:
                    drawableId = R.drawable.ic_local_atm_grey_24dp;
                    break;
                case CHAT:
                    drawableId = R.drawable.ic_nav_chat;
                    break;
                case SUPPORT:
                    drawableId = R.drawable.support2;
                    break;
                case LOGOUT_NEW:
                    drawableId = R.drawable.ic_nav_logout;
                    break;
                case ADVANCEDLEAVE:
                    drawableId = R.drawable.home_menu_mark_as_not_present;
                    break;
                case SKYPE:
                    drawableId = R.drawable.virtual_assistant_icon;
                    break;

            }

        }

        public String getRowTitle() {
            return rowTitle;
        }

        public int getDrawableId() {
            return drawableId;
        }

        public int getId() {
            return id;
        }

        public boolean isWorkflow() {
            return isWorkflow;
        }
    }
}
