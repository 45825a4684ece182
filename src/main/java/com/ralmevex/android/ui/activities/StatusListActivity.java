/*
 * Lists the next actions allowed from a complaint's current status and opens the screen that
 * records the chosen action. onCreate reads the complaint's local id, external id and current
 * status from the launching intent, asks LabelUtil for the next actions of that status, and shows
 * them through the inner adapter. A row tap resolves the action to a ComplaintStatus in the
 * current workflow. For an end status it first requires every child complaint to be closed, then
 * starts either GRStatusActivity or StatusActivity with the same ids. A static reference exposes
 * the live instance to other code.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintStatusRepository;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;
import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

public class StatusListActivity extends AbstractActivity {

    /**
     * Compared case-insensitively with the tapped status's activity action type to send the tap to
     * GRStatusActivity instead of the generic status screen.
     */
    private static final String GOODS_RECEIVED = "GR";
    private static final String DISPATCH = "DISPATCH";

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns the most recently created
     * screen while it is alive, or null otherwise.
     */
    static StatusListActivity statusList;
    /**
     * Static, so every instance of this screen shares one repository reference.
     */
    private static ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
    private UserService userService = UserServiceImpl.getInstance();
    Button callDetailButton;
    List<String> nextActions;
    private String selectedAction;
    Intent intent;
    private String complaintExternalId;
    private int complaintId;
    private String currentStatus;
    private Complaint complaint;
    private RecyclerView rView;
    private StatusListAdapter rAdapter;
    private RecyclerTouchListener onTouchListener;
    private ComplaintStatusRepository complaintStatusRepository = ComplaintStatusRepository.getInstance();
    private TaskStackBuilder taskStackBuilder;

    TextView noDataText;

    ComplaintService complaintService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_list);

        addSupportToolbar(this, "Select Next Action",true, false);

        complaintService = ComplaintServiceImpl.getInstance();

        statusList = this;

        String entityName = LabelUtil.getWorkflowEntityName();

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry these extras, since getExtras is used without a null
        // check; a missing id reads as 0.
        complaintId = extras.getInt("com.fieldez.android.complaintId");
        complaintExternalId = extras.getString("com.fieldez.android.complaintExternalId");
        currentStatus = extras.getString("com.fieldez.android.complaintCurrentStatus");

        noDataText = (TextView) findViewById(R.id.noDataMessage);
        callDetailButton = (Button) findViewById(R.id.callDetailButton);
        callDetailButton.setText("GO TO " + entityName +" DETAIL");

        // currentStatus must be non-null because equals is called on it; an empty status leaves
        // nextActions unset.
        if (!currentStatus.equals(""))
        {
            nextActions = LabelUtil.getNextActionFromStatus(currentStatus);
        }

        // A failure while building the list is printed and creation continues, so the touch
        // listener and the detail button below are still wired up.
        try {
            rView = (RecyclerView) findViewById(R.id.statusListRecyclerView);
            // The adapter copies nextActions into its own list, so later changes to the field are
            // not shown.
            rAdapter = new StatusListAdapter(this, nextActions);

            rView.setAdapter(rAdapter);
            rAdapter.notifyItemRangeChanged(0, rAdapter.getItemCount());

            rView.setLayoutManager(new LinearLayoutManager(this));

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Opens the matching status screen for the tapped next action.
        onTouchListener = new RecyclerTouchListener(this, rView);
        onTouchListener.setClickable(new RecyclerTouchListener.OnRowClickListener() {

            @Override
            public void onRowClicked(int position) {
                String activityType = null;
                String selectedStatus = null;

                // Clears the shared list of newly attached files so the next status screen does
                // not carry files over from an earlier action.
                AttachmentListActivity.newAttachedFileList.clear();
                String selectedAction = rAdapter.getItemAtPosition(position);

                // The action name is resolved within the current workflow's id. A null result
                // skips the child check and falls through to StatusActivity with a null status
                // extra.
                ComplaintStatus complaintStatus = complaintStatusRepository.getComplaintStatusFromActionName(selectedAction, LabelUtil.getWorkflow().getId());

                if (complaintStatus != null ) {
                    if (complaintStatus.isEndStatus()) {
                        // Starts true, so a complaint with no children, or a null child list, may
                        // close. The loop stops at the first open child: children closed, open,
                        // closed give false at index 1, and the popup blocks the move.
                        boolean isAllChildClosed = true;
                        Complaint parentComplaint = null;

                        // The complaint must exist locally; its external id is the key that
                        // children store as parentExternalId.
                        parentComplaint = complaintRepository.getById(complaintId);
                        Integer parentServerId = parentComplaint.getServerId();

                        List<Complaint> childCompList = complaintRepository.getEntityByProperty("parentExternalId", parentComplaint.getExternalId());
                        if (childCompList != null) {
                            System.out.print("satus is"+parentComplaint.getStatus());
                            for (int i = 0; i < childCompList.size(); i++) {
                                Complaint childComp = childCompList.get(i);

                                if (!childComp.isClosed()) {
                                    isAllChildClosed = false;
                                    break;
                                } else {
                                    isAllChildClosed = true;
                                }
                            }
                        }
                        if (!isAllChildClosed) {
                            CommonUtil.popupMessage("Alert", "You need to close child calls first!", StatusListActivity.this);
                            return;
                        }
                    }
                }

                if (complaintStatus != null) {
                    activityType = complaintStatus.getActivityActionType();
                    selectedStatus = complaintStatus.getStatus();
                }

                // isEmpty is checked first so a null action type never reaches equalsIgnoreCase.
                // The boolean passed to newIntent is false for GR and true for DISPATCH.
                if (!StringUtil.isEmpty(activityType) && activityType.equalsIgnoreCase(GOODS_RECEIVED)) {
                    intent = GRStatusActivity.newIntent(StatusListActivity.this, false, complaintId, selectedAction);
                } else if (!StringUtil.isEmpty(activityType) && activityType.equalsIgnoreCase(DISPATCH)) {

                    intent = GRStatusActivity.newIntent(StatusListActivity.this, true, complaintId, selectedAction);
                } else {
                    // FLAG_ACTIVITY_CLEAR_TOP reuses a StatusActivity already in the task by
                    // closing the activities above it, instead of stacking a second copy.
                    intent = new Intent(StatusListActivity.this, StatusActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("com.fieldez.android.complaintId", complaintId);
                    intent.putExtra("com.fieldez.android.complaintExternalId", complaintExternalId);
                    // The chosen action name is sent as the next status, and the resolved status
                    // value is sent separately.
                    intent.putExtra("com.fieldez.android.complaintNextStatus", selectedAction);
                    intent.putExtra("com.fieldez.android.complaintStatus", selectedStatus);
                }
                startActivity(intent);
            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {
            }
        });

        rView.addOnItemTouchListener(onTouchListener);

        callDetailButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // finish removes this list, so going back from the details screen does not return
                // to it.
                Intent intent = new Intent(getApplicationContext(), ShowDetailsActivity.class);
                intent.putExtra("com.fieldez.android.complaintExternalId", complaintExternalId);
                intent.putExtra("com.fieldez.android.complaintId", complaintId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

    }


    /**
     * Returns null before any instance is created or after the stored one is destroyed.
     */
    public static StatusListActivity getInstance() {
        return statusList;
    }

    @Override
    protected void onDestroy() {
        // Clears the reference only when this instance is still the stored one, so destroying an
        // older screen after a newer onCreate keeps the newer reference.
        if (statusList == this) {
            statusList = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item: the home arrow closes the screen, and any other item is
        // consumed without further handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
            return true;
    }

    /**
     * Adapter over the action names. The list passed to the constructor must be non-null because
     * it is copied.
     */
    public class StatusListAdapter extends RecyclerView.Adapter<StatusListAdapter.StatusListHolder> {

        private final LayoutInflater inflater;
        List<String> nextActions;

        public StatusListAdapter(Context context, List<String> nextActions) {
            inflater = LayoutInflater.from(context);
            this.nextActions= new ArrayList<>(nextActions);
        }

        /**
         * Maps a tapped row position back to its action name; the position must be within
         * getItemCount.
         */
        public String getItemAtPosition(int position) {
            return nextActions.get(position);
        }

        @Override
        public StatusListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.status_list_row, parent, false);
            StatusListHolder holder = new StatusListHolder(view);
            return holder;
        }


        @Override
        public void onBindViewHolder(final StatusListHolder holder, final int position) {
            String nextAction = nextActions.get(position);
            holder.bindData(nextAction);
        }

        @Override
        public int getItemCount() {
            return nextActions.size();
        }


        class StatusListHolder extends RecyclerView.ViewHolder {

            private TextView statusList;

            public StatusListHolder(View itemView) {
                super(itemView);

                statusList = (TextView) itemView.findViewById(R.id.nextStatus);
            }

            private void bindData(String nextAction){
                statusList.setText(nextAction);
            }
        }
    }

}
