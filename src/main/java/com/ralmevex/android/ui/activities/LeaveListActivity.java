/*
 * Shows leave requests in a swipeable list where the logged-in user can approve or reject other
 * users' pending leaves. onCreate loads all pending leaves from LeaveRepository into the inner
 * LeaveListAdapter and wires a RecyclerTouchListener whose swipe options open the accept or reject
 * dialog. restrictSwipeSelectedLeaves must be given the same list the adapter shows, so the
 * blocked row indices match the displayed rows. Saving a decision sends it through LeaveService
 * and then relaunches this activity, which reloads the list from the repository. The toolbar's
 * assignee popup calls refresh with a user id, or the "-1" sentinel for all pending leaves, and
 * that replaces both the adapter and the swipe restrictions.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.dto.LeaveDTO;
import com.ralmevex.android.domain.repository.LeaveRepository;
import com.ralmevex.android.domain.service.LeaveService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.LeaveServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class LeaveListActivity extends AbstractActivity {
    private RecyclerView rView;
    private RecyclerTouchListener onTouchListener;
    private LeaveListAdapter rAdapter;
    NavigationDrawer nDrawer;
    TextView noDataText;
    /**
     * The list that was last loaded from the repository; the adapter works on its own copy, so
     * later changes to the adapter do not show up here.
     */
    private List<LeaveDTO> modelList;
    Context mContext;
    LeaveRepository leaveRepository = LeaveRepository.getInstance();
    CallSearchDTO searchDTO = new CallSearchDTO();
    private static UserService userService = UserServiceImpl.getInstance();
    private static LeaveService leaveService = LeaveServiceImpl.getInstance();
    /**
     * Reason text from the most recent Save or Cancel in the reject dialog; Cancel resets it to an
     * empty string.
     */
    private String rejectReasons = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transition flags are set before super.onCreate, presumably so the base activity sees
        // them while it initialises.
        disableEntryTransition(true);
        disableExitTransition(true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_leavelist);
        Toolbar toolbar = addSupportToolbar(LeaveListActivity.this, "Leave List", false, true);
        nDrawer = new NavigationDrawer(LeaveListActivity.this, toolbar);
        noDataText = (TextView) findViewById(R.id.noDataMessage);

        // getId() is called on the logged-in user without a null check, so this line expects a
        // user to be signed in whenever the list opens.
        int s = userService.getLoggedInUser().getId();
        System.out.println("s = " + s);

        // The initial view is always the pending leaves of every user, which matches the "-1"
        // entry of the assignee popup.
        modelList = leaveRepository.getAllPendingLeavesActivity();

        rView = (RecyclerView) findViewById(R.id.leaveListRecyclerView);
        rAdapter = new LeaveListAdapter(LeaveListActivity.this, modelList);
        rView.setAdapter(rAdapter);
        // The layout manager is attached after the adapter here; the RecyclerView lays out nothing
        // until both are set.
        rAdapter.notifyItemRangeChanged(0, rAdapter.getItemCount());
        rView.setLayoutManager(new LinearLayoutManager(this));

        //setting up the row touch helper
        onTouchListener = new RecyclerTouchListener(this, rView);
        // The unswipeable rows are computed from modelList, the same list the adapter was built
        // from, so the indices line up with adapter positions.
        restrictSwipeSelectedLeaves(modelList);
        // Swiping moves the foreground view aside to reveal the background that holds the accept
        // and reject buttons; both handlers look up the row through the adapter's own list.
        onTouchListener.setSwipeable(R.id.callListForegrounds, R.id.callListBackgrounds, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
            @Override
            public void onSwipeOptionClicked(int viewId, int position) {
                if (viewId == R.id.rejectLeaveRequest) {
                    LeaveDTO item = rAdapter.getItemAtPosition(position);
                    // The dialog does not block, so s is whatever rejectReasons held when the
                    // dialog opened, not the text the user is about to type.
                    String s = showRejectDialogs(item);
                    rAdapter.notifyDataSetChanged();
                    System.out.println(s);
                }
                if (viewId == R.id.acceptLeaveRequest) {
                    LeaveDTO itemAtPosition = rAdapter.getItemAtPosition(position);
                    showAcceptDialogs(itemAtPosition);
                    rAdapter.notifyDataSetChanged();
                }
            }
        }).setSwipeOptionViews(R.id.rejectLeaveRequest, R.id.acceptLeaveRequest).setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {

            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {
            }
        });
        // The touch listener only takes effect once it is registered on the RecyclerView; until
        // then neither swiping nor clicks are intercepted.
        rView.addOnItemTouchListener(onTouchListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a dialog with a full-width text field for the rejection reason, with 30 px side
     * margins inside a vertical LinearLayout.
     */
    private String showRejectDialogs(LeaveDTO lDTO) {
        int screenwidth = this.getWindowManager().getDefaultDisplay().getWidth();
        final EditText rejectReason = new EditText(this);
        rejectReason.setWidth(screenwidth);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(30, 0, 30, 0);
        linearLayout.addView(rejectReason, lp);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage("Reason for Rejection")
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", null)
                .setView(linearLayout)
                .create();
        // Dialog buttons exist only after show(), so the button lookups below must come after this
        // call.
        dialog.show();
        // A listener set directly on the button replaces the dialog's default dismiss-on-click,
        // which keeps the dialog open when the reason is empty.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rejectReasons = rejectReason.getText().toString();
                // An empty reason is not saved; the field's hint asks for one and the dialog stays
                // up until a reason is entered or Cancel is pressed.
                if (rejectReasons.length() == 0) {
                    rejectReason.setHint("Reason is mandatory");
                } else {
                    int i = lDTO.getLeaveServerId();
                    try {
                        leaveService.saveApprovalToServer(lDTO, "Rejected", i, rejectReasons);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // After a rejection the activity starts a new copy of itself and finishes, so
                    // the list is reloaded from the repository with the new status.
                    Intent intent = new Intent(getApplicationContext(), LeaveListActivity.class);
                    startActivity(intent);
                    finish();
                    dialog.dismiss();
                }
            }
        });
        // Cancel clears the stored reason before closing, so a later call does not pick up stale
        // text.
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rejectReasons = "";
                dialog.dismiss();
            }
        });
        // Returns the field as it stands right after show(); the Save and Cancel handlers update
        // it later.
        return rejectReasons;
    }

    /**
     * Asks for confirmation; on Ok the leave is sent as "Approved" with an empty reason and the
     * activity relaunches itself to reload the list. Cancel only closes the dialog through the
     * builder's default behaviour.
     */
    private void showAcceptDialogs(LeaveDTO lDTO) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setMessage("Do you want to approve leave");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int serverId = lDTO.getLeaveServerId();
                try {
                    leaveService.saveApprovalToServer(lDTO, "Approved", serverId, "");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                Intent intent = new Intent(getApplicationContext(), LeaveListActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both actions are always shown as toolbar icons; their ids let onOptionsItemSelected tell
        // them apart.
        menu.
                add(Menu.FIRST, R.id.menu_add, 100, "Apply Leave").
                setIcon(ContextCompat.getDrawable(this, R.drawable.ic_plus_white_24dp)).
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.FIRST, R.id.menu_assignee_filter, 101, "Select Assignee").
                setIcon(R.drawable.ic_person_white_24dp).
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Without a logged-in user the assignee filter is hidden, because its handler lists leaves
        // by user.
        if (userService.getLoggedInUser() == null) {
            menu.findItem(R.id.menu_assignee_filter).setVisible(false);

        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Entries shown in the assignee popup; index 0 is the "-1" sentinel and the others come from
     * getAllLeaveUserActivity.
     */
    private List<LeaveDTO> userLeavelList;

    /**
     * Apply Leave opens ApplyLeaveActivity. The assignee filter opens a popup, and that branch
     * also falls through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        if (id == R.id.menu_add) {
            startActivity(new Intent(LeaveListActivity.this, ApplyLeaveActivity.class));
            handled = true;
        } else {
            if (id == R.id.menu_assignee_filter) {
                // The popup is anchored to the toolbar view created for the filter action, so it
                // opens under that icon.
                View vs = findViewById(R.id.menu_assignee_filter);
                PopupMenu assigneeMenu = new PopupMenu(this, vs);
                Menu allMenu = assigneeMenu.getMenu();
                MenuItem menu;
                Calendar c = Calendar.getInstance();
                if (userService.getLoggedInUser() != null) {
                    userLeavelList = leaveRepository.getAllLeaveUserActivity();
                    // The sentinel LeaveDTO with id "-1" and the label "All Pending Leaves" is
                    // inserted first; refresh treats "-1" as showing every pending leave.
                    userLeavelList.add(0, (new LeaveDTO("-1", "All Pending Leaves", c.getTime().toString())));
                    int i = 0;
                    for (final LeaveDTO lDTO : userLeavelList) {
                        // Menu item ids and order are the list index, so with three users the
                        // popup holds ids 0 to 3 and id 0 is the sentinel.
                        menu = allMenu.add(Menu.FIRST, i, i, lDTO.getFirstName().toString());
                        menu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Each listener captures its own LeaveDTO, so the click reloads
                                // the list for that entry's user id.
                                refresh(lDTO.getUserId());
                                return true;
                            }
                        });
                        i++;
                    }
                    assigneeMenu.show();
                }
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Reloads the list for one user, or for all pending leaves when given "-1", and rebuilds the
     * adapter and the swipe restrictions for the new rows.
     */
    public void refresh(String localUserId) {
        Integer[] swipeArrayLeave = new Integer[0];
        String userId = String.valueOf(localUserId);
        // An empty array first clears the restrictions set for the previous list, so positions
        // that belonged to it do not stay blocked.
        onTouchListener.setUnSwipeableRows(swipeArrayLeave);
        // For example "42" loads that user's leaves through getActivity, while "-1" reloads all
        // pending leaves as onCreate does.
        if (!userId.equalsIgnoreCase("-1")) {
            modelList = leaveRepository.getActivity(userId);
            restrictSwipeSelectedLeaves(modelList);
        } else if (localUserId.equalsIgnoreCase("-1")) {
            modelList = leaveRepository.getAllPendingLeavesActivity();
            restrictSwipeSelectedLeaves(modelList);
        }
        rView = (RecyclerView) findViewById(R.id.leaveListRecyclerView);
        // A new adapter is created for every refresh; changeAdapterData then copies the list a
        // second time and updates the empty-data message.
        rAdapter = new LeaveListAdapter(LeaveListActivity.this, modelList);
        rAdapter.changeAdapterData(modelList);
        rAdapter.notifyItemRangeChanged(0, rAdapter.getItemCount());
        rView.setAdapter(rAdapter);
        rView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Marks rows that may not be swiped: the logged-in user's own leaves and any leave already
     * Approved or Rejected.
     */
    public void restrictSwipeSelectedLeaves(List<LeaveDTO> leaveUsers) {
        // The array has one slot per row, and only blocked rows get their own index. With rows
        // [own, pending, approved] it becomes [0, null, 2].
        Integer[] swipeArrayLeave = new Integer[leaveUsers.size()];
        for (int i = leaveUsers.size() - 1; i >= 0; i--) {
            LeaveDTO leaveDTO = leaveUsers.get(i);
            // The user id on the DTO is a string and is parsed to compare it with the logged-in
            // user's numeric id; the comparison runs on every row.
            if (userService.getLoggedInUser().getId() == Integer.parseInt(leaveDTO.getUserId())) {
                swipeArrayLeave[i] = i;
            } else if (leaveDTO.getLeaveStatus().equalsIgnoreCase("Approved")) {
                swipeArrayLeave[i] = i;
            } else if (leaveDTO.getLeaveStatus().equalsIgnoreCase("Rejected")) {
                swipeArrayLeave[i] = i;
            }
        }
        // Hands the blocked positions to the touch listener, which refresh resets before loading a
        // new list.
        onTouchListener.setUnSwipeableRows(swipeArrayLeave);
    }

    /**
     * Binds LeaveDTO rows to the leave_list_row layout. It keeps its own list copy and toggles the
     * activity's no-data message whenever it is created or given new data.
     */
    public class LeaveListAdapter extends RecyclerView.Adapter<LeaveListAdapter.LeaveListHolder> {
        List<LeaveDTO> modelList;
        /**
         * View type codes. Finished leaves (Approved or Rejected) use CLOSED and pending ones use
         * OPEN, so the two kinds of row are never recycled into each other.
         */
        private final int OPEN = 6;
        private int CLOSED = 4;

        private final LayoutInflater inflater;

        private LeaveListAdapter(Context context, List<LeaveDTO> modelList) {
            this.inflater = LayoutInflater.from(context);
            // The list is copied so that edits made by add, remove or move do not change the
            // caller's list.
            this.modelList = new ArrayList<LeaveDTO>(modelList);
            invalidateEmptyRow();
        }

        /**
         * Moves the adapter's list to match models in three passes, removals, then additions, then
         * moves, using LeaveDTO equality through contains and indexOf.
         */
        public void animateTo(List<LeaveDTO> models) {
            applyAndAnimateRemovals(models);
            applyAndAnimateAdditions(models);
            applyAndAnimateMovedItems(models);
        }

        private void applyAndAnimateRemovals(List<LeaveDTO> newModels) {
            // Removing from the end backwards keeps the indices of rows not yet visited valid.
            for (int i = modelList.size() - 1; i >= 0; i--) {
                final LeaveDTO model = modelList.get(i);
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        private void applyAndAnimateAdditions(List<LeaveDTO> newModels) {
            // Inserts each new model at its target index; because removals ran first, earlier
            // positions already match the new list.
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final LeaveDTO model = newModels.get(i);
                if (!modelList.contains(model)) {
                    addItem(i, model);
                }
            }
        }

        /**
         * Each model that is present but in the wrong place is moved; fromPosition is -1 only when
         * the model is missing, and those are skipped.
         */
        private void applyAndAnimateMovedItems(List<LeaveDTO> newModels) {
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final LeaveDTO model = newModels.get(toPosition);
                final int fromPosition = modelList.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

        public void removeItem(int position) {
            final LeaveDTO model = modelList.remove(position);
            notifyItemRemoved(position);
        }

        public void addItem(int position, LeaveDTO model) {
            modelList.add(position, model);
            notifyItemInserted(position);
        }

        /**
         * Remove then insert shifts the rows between the two positions by one, which is the change
         * notifyItemMoved reports.
         */
        public void moveItem(int fromPosition, int toPosition) {
            final LeaveDTO model = modelList.remove(fromPosition);
            modelList.add(toPosition, model);
            notifyItemMoved(fromPosition, toPosition);
        }

        public LeaveDTO getItemAtPosition(int position) {
            return modelList.get(position);
        }

        /**
         * Clears and refills this adapter's list in place, then notifies a full data change and
         * updates the empty message.
         */
        public void changeAdapterData(List<LeaveDTO> modelList) {
            this.modelList.clear();
            this.modelList.addAll(modelList);
            notifyDataSetChanged();
            invalidateEmptyRow();
        }

        /**
         * Status matching ignores case, so "approved" also counts as CLOSED.
         */
        @Override
        public int getItemViewType(int position) {
            if (modelList.get(position).getLeaveStatus().equalsIgnoreCase("Approved") || modelList.get(position).getLeaveStatus().equalsIgnoreCase("Rejected")) {
                return CLOSED;
            }
            return OPEN;
        }

        @Override
        public LeaveListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View leaveListView = inflater.inflate(R.layout.leave_list_row, parent, false);
            // Closed rows hide the background that holds the accept and reject buttons, so a
            // finished leave shows no swipe options.
            if (viewType == CLOSED) {
                leaveListView.findViewById(R.id.callListBackgrounds).setVisibility(View.GONE);
            } else {
                leaveListView.findViewById(R.id.callListBackgrounds).setVisibility(View.VISIBLE);
            }
            return new LeaveListHolder(leaveListView);
        }

        @Override
        public void onBindViewHolder(LeaveListHolder holder, int position) {
            holder.bindData(modelList.get(position));
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }

        /**
         * Writes to the activity's noDataText, so the view must already be looked up before any
         * adapter is built.
         */
        public void invalidateEmptyRow() {
            if (modelList.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText("No Leaves Applied");
            } else {
                noDataText.setVisibility(View.GONE);
            }
        }

        /**
         * Caches the row's views once per inflated row so binding does not search the layout
         * again.
         */
        class LeaveListHolder extends RecyclerView.ViewHolder {
            private TextView leaveReason;
            private TextView fromDate;
            private TextView leaveType;
            private ImageView leaveStatus;
            private TextView rejectedReason;
            private TextView statusText;
            private TextView leaveOfUser;

            private LeaveListHolder(View itemView) {
                super(itemView);
                leaveReason = (TextView) itemView.findViewById(R.id.reasonOfLeave);
                fromDate = (TextView) itemView.findViewById(R.id.fromDate);
                leaveType = (TextView) itemView.findViewById(R.id.typeOfLeave);
                leaveStatus = (ImageView) itemView.findViewById(R.id.status);
                rejectedReason = (TextView) itemView.findViewById(R.id.rejectedReason);
                statusText = (TextView) itemView.findViewById(R.id.statusText);
                leaveOfUser = (TextView) itemView.findViewById(R.id.leaveOfUser);
            }

            private void bindData(LeaveDTO leave) {
                if (leave != null) {
                    statusText.setText(leave.getLeaveStatus());
                    leaveOfUser.setText(leave.getFirstName());
                    leaveReason.setText(leave.getReason());
                    // Start and end times are formatted as day, short month name and four-digit
                    // year, joined by a spaced dash.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                    try {
                        String now = sdf.format(leave.getStartTime());
                        String now2 = sdf.format(leave.getEndTime());
                        String dateRange = (now + "  -  " + now2);
                        fromDate.setText(dateRange);
                    } catch (Exception e) {
                        fromDate.setText("");
                        ThrowableExtension.printStackTrace(e);
                    }
                    rejectedReason.setText(leave.getRejectedReason());
                    leaveType.setText(leave.getLeaveType());


                    if (leave.getLeaveStatus().equalsIgnoreCase("Approved")) {
                        leaveStatus.setImageResource(R.drawable.leave_approved);
                    } else if (leave.getLeaveStatus().equalsIgnoreCase("Rejected")) {
                        leaveStatus.setImageResource(R.drawable.leave_rejected);
                    } else {
                        leaveStatus.setImageResource(R.drawable.leave_pending);
                        // mutate() gives this view its own drawable state, so the tint does not
                        // spread to other views that use the pending icon.
                        Drawable drawable = leaveStatus.getDrawable();
                        drawable.mutate();
                        drawable.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.image_tint), PorterDuff.Mode.SRC_ATOP);
                    }
                    // The rejection reason line is shown only when a reason exists and is hidden
                    // otherwise, so recycled rows do not keep an earlier row's visibility.
                    if (!StringUtil.isEmpty(leave.getRejectedReason())) {
                        rejectedReason.setVisibility(View.VISIBLE);
                    } else {
                        rejectedReason.setVisibility(View.GONE);
                    }
                }
            }

        }
    }
}
