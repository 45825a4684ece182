/*
 * Builds the home screen's tile grid again on every resume. Before that, onCreate either sends a
 * user who is not logged in to the login screen or sets up the toolbar, drawer and grid, and
 * starts the background sync while isConfigSuccess is false. Each tile's click writes a workflow
 * group and a drawer tab into static state on LabelUtil and NavigationDrawer, and only then starts
 * its screen, so the target reads them on arrival. Workflow group tiles carry a count from
 * getCallCountForWorkflowEntity, which runs a complaint search over the group's workflows.
 */
package com.ralmevex.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.services.DataSynchronizer;
import com.ralmevex.android.ui.advanceLeave.AdvanceLeaveActivity;
import com.ralmevex.android.ui.invoice.InvoiceActivity;
import com.ralmevex.android.ui.skypeActivity.SkypeActivity;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.ServiceTools;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;

import java.util.List;

/**
 * The home screen: the navigation drawer and one tile for each screen the drawer offers the
 * logged-in user, with the open call count on each workflow group's tile.
 */
public class HomePageBrickActivity extends AbstractActivity {

    /**
     * False until the background sync of this session has been started, by the showcase
     * dialog after the configuration download, by the drawer's refresh button or by this screen.
     */
    public static boolean isConfigSuccess = false;

    /**
     * Static, so the static count method can use it without an activity instance.
     */
    private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
    private UserService userService = UserServiceImpl.getInstance();
    private NavigationDrawer nDrawer;
    private GridLayout bricks;

    /**
     * The open calls of the workflow group that still need the user's action: what the group's
     * call list shows first.
     */
    public static int getCallCountForWorkflowEntity(String entityName) {
        // When the group has no workflows there is nothing to search, so the count is 0 and no
        // search with an empty workflow list is run.
        List<ComplaintWorkflow> workflows = workflowRepository.getAllWorkflowByEntityNameExceptExpense(entityName);
        if (workflows == null || workflows.isEmpty()) {
            return 0;
        }
        CallSearchDTO searchDTO = new CallSearchDTO();
        searchDTO.setClosed(false);
        searchDTO.setActionableCall(true);
        searchDTO.setWorkflows(workflows);
        // The count is the size of the whole result list, so every workflow group tile costs one
        // full search each time the grid is built.
        return ComplaintRepository.getInstance().searchCall(searchDTO, false, false).size();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Coming from the showcase dialog, whose own animation has already led here.
        disableEntryTransition(getIntent().getBooleanExtra("showcaseDialog", false));
        super.onCreate(savedInstanceState);
        // This check runs before any layout is set, and the method returns early. The bricks field
        // therefore stays null, which is what makes onResume skip addBricks for a user who has
        // been sent to login.
        if (!session.isLoggedIn() || userService.getLoggedInUser() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            // CLEAR_TOP removes any activities above an existing login screen in the task. Calling
            // finish keeps this screen out of the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_home_brick);
        Toolbar toolbar = addSupportToolbar(this, getString(R.string.home_title), false, true);
        nDrawer = new NavigationDrawer(this, toolbar);
        bricks = (GridLayout) findViewById(R.id.homeBricks);

        // The flag is set even when the service was already running, so later creations of this
        // screen skip the service check.
        if (!isConfigSuccess) {
            if (!ServiceTools.isMyServiceRunning(DataSynchronizer.class)) {
                startService(new Intent(this, DataSynchronizer.class));
            }
            isConfigSuccess = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tiles are rebuilt on each resume, so counts and permission-driven tiles match what other
        // screens have changed in the meantime.
        if (bricks != null) {
            addBricks();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes the drawer when closeDrawerIfOpen reports it was open. Otherwise the
        // activity handles back as usual.
        if (nDrawer == null || !nDrawer.closeDrawerIfOpen()) {
            super.onBackPressed();
        }
    }

    private void addBricks() {
        // Without this, each resume would append a second set of tiles.
        bricks.removeAllViews();
        User user = userService.getLoggedInUser();
        List<String> wfGroup = workflowRepository.getAllWorkflowGroup();
        // This is the first workflow group, or "" when there are none. It is handed to tiles not
        // tied to a group, so clicking one sets LabelUtil to that first group, and to "" when no
        // group exists.
        final String primaryWFName = wfGroup != null && wfGroup.size() > 0 ? wfGroup.get(0) : "";

        if (getResources().getBoolean(R.bool.showDashBoard)) {
            addBrick("To Do", R.drawable.ic_nav_dashboard2, null, new Intent(this, DashboardActivity.class), primaryWFName, 0);
        }
        if (wfGroup != null) {
            for (String wfName : wfGroup) {
                // The count is passed even when it is 0, so every group tile shows its badge, "0"
                // included.
                addBrick(wfName, R.drawable.ic_nav_job2, String.valueOf(getCallCountForWorkflowEntity(wfName)),
                        new Intent(this, MainActivity.class), wfName, 0);
            }
        }
        if (user.hasPermission("contacts.view")) {
            // When the user has no contact label of their own, the tile falls back to "Customer".
            String contactLabel = StringUtil.isEmpty(user.getContactLabel()) ? "Customer" : user.getContactLabel();
            addBrick(contactLabel, R.drawable.ic_nav_customer2, null, new Intent(this, ContactsListActivity.class), primaryWFName, 0);
        }
        if (getResources().getBoolean(R.bool.showCalendar)) {
            // The intent extra and the tab number agree on 4, so MainActivity and the drawer
            // select the same tab.
            addBrick("Calendar", R.drawable.ic_nav_calendar2, null, mainTab(4), primaryWFName, 4);
        }
        addBrick("Messages", R.drawable.ic_nav_message2, null, mainTab(3), primaryWFName, 3);
        if (getResources().getBoolean(R.bool.showAttendance)) {
            // Users whose role type is 1 get a separate attendance list screen. All other users
            // get MainActivity's attendance tab 1.
            if (user.getRoleType() == 1) {
                addBrick("Attendance", R.drawable.ic_nav_attendance2, null, new Intent(this, AttendanceListActivity.class), primaryWFName, 0);
            } else {
                addBrick("Attendance", R.drawable.ic_nav_attendance2, null, mainTab(1), primaryWFName, 1);
            }
        }
        if (user.isDisplayLeave()) {
            addBrick("Leave", R.drawable.ic_nav_leave, null, new Intent(this, LeaveListActivity.class), primaryWFName, 0);
        }
        // The activity log tile appears only when at least one workflow group exists.
        if (wfGroup != null && wfGroup.size() > 0 && getResources().getBoolean(R.bool.showTracker)) {
            addBrick("Activity Log", R.drawable.ic_nav_tracker2, null, new Intent(this, TrackerActivity.class), primaryWFName, 0);
        }
        if (user.isDisplayAsset()) {
            String assetLabel = StringUtil.isEmpty(user.getAssetLabel()) ? "Assets" : user.getAssetLabel();
            addBrick(assetLabel, R.drawable.ic_asset_grey_64dp, null, new Intent(this, AssetsListActivity.class), primaryWFName, 0);
        }
        if (user.isDisplayExpense()) {
            addBrick("Expense", R.drawable.ic_local_atm_grey_24dp, null, new Intent(this, ExpenseListActivity.class), primaryWFName, 0);
        }
        if (user.hasPermission("show.invoice")) {
            // A null entityName leaves LabelUtil's workflow group as it was when the tile is
            // clicked.
            addBrick("Invoice", R.drawable.home_menu_invoice, null, new Intent(this, InvoiceActivity.class), null, 0);
        }
        if (user.isEnableChat()) {
            addBrick("Chat", R.drawable.ic_nav_chat, null, new Intent(this, ChatMainActivity.class), primaryWFName, 0);
        }
        Intent advancedLeave = new Intent(this, AdvanceLeaveActivity.class);
        // The extra is set to false, so the screen opens for the user's own leave rather than a
        // subordinate's.
        advancedLeave.putExtra("com.fieldez.android.isFromSubordinate", false);
        addBrick("Advanced Leave", R.drawable.home_menu_mark_as_not_present, null, advancedLeave, null, 0);
        addBrick("Raise a Support Ticket", R.drawable.support2, null, new Intent(this, SupportWebActivity.class), primaryWFName, 0);
        addBrick("Virtual Assistance", R.drawable.virtual_assistant_icon, null, new Intent(this, SkypeActivity.class), null, 0);
    }

    /**
     * Builds a MainActivity intent with TAB_POS set; callers pass the same number as tabPos.
     */
    private Intent mainTab(int tabPos) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("TAB_POS", tabPos);
        return intent;
    }

    /**
     * Adds a tile that opens the screen as the drawer's row does: entityName, when given, becomes
     * the workflow group the screen works on, and tabPos the drawer's current tab. Only a
     * workflow group's tile has a count.
     */
    private void addBrick(String title, int iconId, final String count, final Intent intent, final String entityName, final int tabPos) {
        // The tile is inflated against the grid so it gets GridLayout layout params, but it is not
        // attached yet; addView does that at the end.
        View brick = LayoutInflater.from(this).inflate(R.layout.home_brick_tile, bricks, false);
        ((ImageView) brick.findViewById(R.id.brickIcon)).setImageResource(iconId);
        ((TextView) brick.findViewById(R.id.brickTitle)).setText(title);
        TextView countView = (TextView) brick.findViewById(R.id.brickCount);
        // A tile with no count leaves the count view with the visibility the layout gives it.
        if (count != null) {
            countView.setText(count);
            countView.setVisibility(View.VISIBLE);
        }
        brick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entityName != null) {
                    LabelUtil.setWorkflowEntityName(entityName);
                }
                // Only count tiles, which are the workflow group tiles, set the drawer's wfName;
                // every other tile clears it to "". For example, with primaryWFName "Service", the
                // Messages tile sets LabelUtil to "Service", wfName to "" and the tab to 3.
                NavigationDrawer.setWfName(count != null ? entityName : "");
                NavigationDrawer.setTabNumber(tabPos);
                startActivity(intent);
            }
        });
        bricks.addView(brick);
    }
}
