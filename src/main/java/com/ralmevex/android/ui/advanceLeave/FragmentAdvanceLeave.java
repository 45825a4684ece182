/*
 * Shows one user's advance-leave entries for one year, lets the user narrow them by leave name,
 * and lets them cancel pending ones. onCreate reads the year, user id and employee type from the
 * arguments, loads the stored entries and starts a server fetch. When the fetch succeeds, the
 * entries are read again from the repository. onViewCreated binds the views and fills the two
 * spinners, and onResume reloads every entry for the year. Each reload replaces advLeaveLogList,
 * turns it into LeaveModel rows and sets a new adapter, whose constructor decides between the list
 * and the no-data message. The callbacks and onResume touch views that onViewCreated assigns, so
 * they depend on that method having run first.
 */
package com.ralmevex.android.ui.advanceLeave;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmevex.android.AdvLeaveAPI.AdvLeaveService;
import com.ralmevex.android.AdvLeaveAPI.AdvLeaveServiceImpl;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveLogRepository;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveMasterRepository;
import com.ralmevex.android.AdvLeaveAPI.handlers.LeaveCallBackService;
import com.ralmevex.android.domain.model.AdvLeaveLog;
import com.ralmevex.android.domain.model.AdvLeaveMaster;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.ConvertMetrics;
import com.ralmevex.android.util.InvoiceUtil;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists a user's advance leaves for a year, filterable by leave type.
 */
public class FragmentAdvanceLeave extends Fragment {

    /**
     * Entries currently on screen, either all of them or one leave name's subset. Each reload
     * replaces the whole list, and getLeaveModelAdapter reads it to build rows.
     */
    private List<AdvLeaveLog> advLeaveLogList;
    LeaveFragmentAdapter leaveFragmentAdapter;
    private TextView noDataText;
    private ProgressBar progress;
    private Spinner spFilterLeaveYear;
    private Spinner spFilterLeaveOrgNames;
    /**
     * year, userId and userEmployeeType come from the fragment arguments in onCreate and are used
     * in every repository query below.
     */
    private int year;
    private int userId;
    private String userEmployeeType;
    private RecyclerView recyclerView;
    private static final String TAG = "FragmentAdvanceLeave";
    private AdvLeaveService advLeaveService = AdvLeaveServiceImpl.getInstance();
    private UserService userService = UserServiceImpl.getInstance();
    private AdvLeaveLogRepository advLeaveLogRepository = AdvLeaveLogRepository.getInstance();
    private AdvLeaveMasterRepository advLeaveMasterRepository = AdvLeaveMasterRepository.getInstance();
    /**
     * Bound to the looper of the thread that constructs the fragment, and used to run the fetch
     * callbacks on that thread.
     */
    private Handler handler = new Handler();

    public static FragmentAdvanceLeave newInstance() {
        return new FragmentAdvanceLeave();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments must be set before onCreate runs. A missing int key yields 0, but a missing
        // employee type is null, and setSpinnnerViews lowercases that value.
        Bundle bundle = getArguments();
        super.onCreate(savedInstanceState);
        year = bundle.getInt("com.fieldez.android.AdvLeaveYear");
        userId = bundle.getInt("com.fieldez.android.AdvLeaveUserId");
        userEmployeeType = bundle.getString("com.fieldez.android.AdvLeaveUserEmployeeType");
        // Loads the locally stored entries first, so there is data before the server answers.
        advLeaveLogList = advLeaveLogRepository.getLeavesByUserId(year, userId);
        // The callback only carries a Boolean, so on success the list is read again from the
        // repository.
        advLeaveService.getAdvUserLeaveLog(year, userId,
                new LeaveCallBackService() {
                    @Override
                    public void onSuccess(Boolean result) {
                        // The refresh waits 2000 ms, then uses progress and recyclerView, which
                        // onViewCreated assigns.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                                // Reloads all entries for the year, whatever the leave-name
                                // spinner currently shows.
                                advLeaveLogList = advLeaveLogRepository.getLeavesByUserId(year, userId);
                                leaveFragmentAdapter = new LeaveFragmentAdapter(getLeaveModelAdapter());
                                recyclerView.setAdapter(leaveFragmentAdapter);
                                leaveFragmentAdapter.notifyDataSetChanged();
                            }
                        }, 2000);
                    }

                    @Override
                    public void onError(String message) {
                        // getActivity returns null once the fragment is detached, and the early
                        // return skips every UI step.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // progress is still null if the view has not been created yet, so
                                // the refresh is skipped in that case.
                                if (progress == null) return;
                                progress.setVisibility(View.GONE);
                                leaveFragmentAdapter = new LeaveFragmentAdapter(getLeaveModelAdapter());
                                recyclerView.setAdapter(leaveFragmentAdapter);
                            }
                        });
                        // Shows the error toast on the activity's UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "Error While Connecting to Server", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.leave_fragment_layout, container, false);
        // Converts 16 dp to pixels for the left and right padding; top and bottom padding stay 0.
        int pxFor = ConvertMetrics.dpToPx(getActivity(), 16);
        view.setPadding(pxFor, 0, pxFor, 0);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        progress = (ProgressBar) view.findViewById(R.id.leave_progressBar);
        spFilterLeaveYear = (Spinner) view.findViewById(R.id.sp_filter_leaveYear);
        spFilterLeaveOrgNames = (Spinner) view.findViewById(R.id.sp_filter_leaveType);
        noDataText = (TextView) view.findViewById(R.id.leaves_noDataMessage);
        recyclerView = (RecyclerView) view.findViewById(R.id.leave_fragmentDetails_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Fills the year and leave-name spinners before their listener is attached.
        setSpinnnerViews();
        spFilterLeaveOrgNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "All" is the entry that setSpinnnerViews puts first. Picking it (in any case)
                // shows every entry, and any other item filters by that leave name.
                String selectedLeaveOrgName = parent.getItemAtPosition(position).toString();
                if (selectedLeaveOrgName.equalsIgnoreCase("All")) {
                    advLeaveLogList = advLeaveLogRepository.getLeavesByUserId(year, userId);
                    leaveFragmentAdapter = new LeaveFragmentAdapter(getLeaveModelAdapter());
                    recyclerView.setAdapter(leaveFragmentAdapter);
                    leaveFragmentAdapter.notifyDataSetChanged();
                } else {
                    // Only entries whose leave name matches the chosen item are kept, for the same
                    // year and user.
                    advLeaveLogList = advLeaveLogRepository.getLeavesByLeaveOrgName(year, userId, parent.getItemAtPosition(position).toString());
                    leaveFragmentAdapter = new LeaveFragmentAdapter(getLeaveModelAdapter());
                    recyclerView.setAdapter(leaveFragmentAdapter);
                    leaveFragmentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Maps each entry in advLeaveLogList, in order, to a LeaveModel holding display strings. The
     * leave count is turned into text, for example 2 becomes "2". An empty list yields no rows,
     * and the adapter then shows the no-data message.
     */
    private List<LeaveModel> getLeaveModelAdapter() {
        List<LeaveModel> leaveModelList = new ArrayList<>();
        for (int i = 0; i < advLeaveLogList.size(); i++) {
            String leaveName = advLeaveLogList.get(i).getLeave_OrgName();
            String startDate = advLeaveLogList.get(i).getStart_date();
            String endDate = advLeaveLogList.get(i).getEnd_date();
            String leaveCount = String.valueOf(advLeaveLogList.get(i).getLeave_count());
            String status = advLeaveLogList.get(i).getStatus();
            int serverId = advLeaveLogList.get(i).getServerId();
            boolean isDirty = advLeaveLogList.get(i).isDirty();
            leaveModelList.add(new LeaveModel(leaveName, startDate, endDate, leaveCount, status, serverId, isDirty));
        }
        return leaveModelList;
    }

    @Override
    public void onResume() {
        // onResume runs after onViewCreated, so progress and recyclerView are set by now. It
        // reloads all entries and resets the list to the unfiltered view.
        progress.setVisibility(View.GONE);
        advLeaveLogList = advLeaveLogRepository.getLeavesByUserId(year, userId);
        leaveFragmentAdapter = new LeaveFragmentAdapter(getLeaveModelAdapter());
        recyclerView.setAdapter(leaveFragmentAdapter);
        super.onResume();
    }

    /**
     * Holds the row's text fields and three icons: delete, synced and not synced.
     */
    public class LeaveDetailsViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLeaveLeaveType;
        private TextView tvLeaveFromDate;
        private TextView tvLeaveStatus;
        private TextView tvLeaveDays;
        private TextView tvLeaveToDate;
        private ImageView ivAdvLeaveDelete;
        private ImageView ivAdvLeaveSyncedIndication;
        private ImageView ivAdvLeaveNotSyncedIndication;

        public LeaveDetailsViewHolder(View itemView) {
            super(itemView);
            tvLeaveLeaveType = (TextView) itemView.findViewById(R.id.tv_leave_type);
            tvLeaveFromDate = (TextView) itemView.findViewById(R.id.tv_leave_fromDate);
            tvLeaveStatus = (TextView) itemView.findViewById(R.id.tv_leave_status);
            tvLeaveDays = (TextView) itemView.findViewById(R.id.tv_leave_days);
            tvLeaveToDate = (TextView) itemView.findViewById(R.id.tv_leave_toDate);
            ivAdvLeaveDelete = (ImageView) itemView.findViewById(R.id.iv_leave_delete);
            ivAdvLeaveSyncedIndication = (ImageView) itemView.findViewById(R.id.iv_leaveSynced_indication);
            ivAdvLeaveNotSyncedIndication = (ImageView) itemView.findViewById(R.id.iv_leaveNotSynced_indication);
        }

        /**
         * A status of "approved" in any case is shown as "Approved", and other statuses are shown
         * as stored. The delete icon appears only for "Pending" (any case). A dirty row shows only
         * the not-synced icon; a clean row shows only the synced icon.
         */
        private void bindLeaveDetails(LeaveModel leaveModel) {
            tvLeaveLeaveType.setText(leaveModel.getType());
            tvLeaveFromDate.setText(InvoiceUtil.getDateMonthFormat(leaveModel.getFromDate()));
            if (leaveModel.getStatus().equalsIgnoreCase("approved"))
                tvLeaveStatus.setText("Approved");
            else tvLeaveStatus.setText(leaveModel.getStatus());
            tvLeaveDays.setText(leaveModel.getDaysCount());
            tvLeaveToDate.setText(InvoiceUtil.getDateMonthFormat(leaveModel.getToDate()));
            if (leaveModel.getStatus().equalsIgnoreCase("Pending")) {
                ivAdvLeaveDelete.setVisibility(View.VISIBLE);
            } else {
                ivAdvLeaveDelete.setVisibility(View.GONE);
            }

            if (leaveModel.isDirty()) {
                ivAdvLeaveSyncedIndication.setVisibility(View.GONE);
                ivAdvLeaveNotSyncedIndication.setVisibility(View.VISIBLE);
            } else {
                ivAdvLeaveSyncedIndication.setVisibility(View.VISIBLE);
                ivAdvLeaveNotSyncedIndication.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Backs the list with a fixed LeaveModel list. A filter or refresh makes a new adapter instead
     * of changing this one.
     */
    private class LeaveFragmentAdapter extends RecyclerView.Adapter<LeaveDetailsViewHolder> {

        List<LeaveModel> leaveModelList;

        /**
         * Building an adapter also toggles the no-data message. That uses the fragment's
         * noDataText and recyclerView, so it works only after onViewCreated.
         */
        public LeaveFragmentAdapter(List<LeaveModel> leaveModelList) {
            this.leaveModelList = leaveModelList;
            invalidateEmptyRow();
        }

        @Override
        public LeaveDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leave_fragmentdetails_row, parent, false);
            return new LeaveDetailsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LeaveDetailsViewHolder holder, final int position) {
            holder.bindLeaveDetails(leaveModelList.get(position));
            // Sets a new delete listener on each bind. It captures this bind's position, and the
            // dialog acts on the row at that position.
            holder.ivAdvLeaveDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the confirmation dialog from the root view's context. It cannot be
                    // dismissed by touching outside or pressing back, so the user must choose Yes
                    // or No.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(view.getRootView().getContext());
                    builder.setMessage("Leave Applied will be Cancelled. Do you wish to continue?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Sends the row's server id and leave type to the service. The
                                    // callback may come back off the UI thread, so both branches
                                    // hop onto the activity's UI thread.
                                    advLeaveService.cancelPendingLeaves(leaveModelList.get(position).getServerId(), leaveModelList.get(position).getType(),
                                            new LeaveCallBackService() {
                                                @Override
                                                public void onSuccess(Boolean result) {
                                                    // If the fragment has been detached by the time the
                                                    // callback arrives, nothing is shown.
                                                    final Activity activity = getActivity();
                                                    if (activity == null) {
                                                        return;
                                                    }
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Rebuilds the rows from the current advLeaveLogList
                                                            // without reading the repository again. It then
                                                            // opens AdvanceLeaveActivity with isFromSubordinate
                                                            // set to false and turns off the transition
                                                            // animation.
                                                            leaveFragmentAdapter = new LeaveFragmentAdapter(getLeaveModelAdapter());
                                                            recyclerView.setAdapter(leaveFragmentAdapter);
                                                            leaveFragmentAdapter.notifyDataSetChanged();
                                                            Toast.makeText(activity, "Leave Cancelled Successfully", Toast.LENGTH_SHORT).show();
                                                            Intent intent = new Intent(activity, AdvanceLeaveActivity.class);
                                                            intent.putExtra("com.fieldez.android.isFromSubordinate", false);
                                                            startActivity(intent);
                                                            activity.overridePendingTransition(0, 0);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(String message) {
                                                    // On failure only a toast is shown, and the list
                                                    // stays as it was.
                                                    final Activity activity = getActivity();
                                                    if (activity == null) {
                                                        return;
                                                    }
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(activity, "Error While Cancelling Leave.Check Internet Connection", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            });
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // "No" closes the dialog without contacting the server.
                                    dialog.cancel();
                                }
                            });
                    android.support.v7.app.AlertDialog alertDialog = builder.create();

                    alertDialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count equals the list handed to the constructor, and it stays fixed for this
            // adapter.
            return leaveModelList.size();
        }

        /**
         * Returns the leave at the given position.
         *
         * @param position of the RecyclerView
         * @return the leave model
         */
        public LeaveModel getItemAtPosition(int position) {
            return leaveModelList.get(position);
        }

        /**
         * Shows the no-data message instead of the list when there are no leaves.
         */
        private void invalidateEmptyRow() {
            // With zero rows the message replaces the list; otherwise the list is shown and the
            // message is hidden.
            if (leaveModelList.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText("No Available Leave Details");
                recyclerView.setVisibility(View.GONE);
            } else {
                noDataText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * A display-only row built from one entry. The day count is already a string, and the server
     * id and dirty flag drive cancelling and the sync icons.
     */
    private class LeaveModel {
        String type;
        String fromDate;
        String toDate;
        String daysCount;
        String status;
        int serverId;
        boolean isDirty;

        LeaveModel(String type, String fromDate, String toDate, String daysCount, String status, int serverId, boolean isDirty) {
            this.type = type;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.daysCount = daysCount;
            this.status = status;
            this.serverId = serverId;
            this.isDirty = isDirty;
        }

        public String getType() {
            return type;
        }

        public String getFromDate() {
            return fromDate;
        }

        public String getToDate() {
            return toDate;
        }

        public String getDaysCount() {
            return daysCount;
        }

        public String getStatus() {
            return status;
        }

        public int getServerId() {
            return serverId;
        }

        public boolean isDirty() {
            return isDirty;
        }
    }

    /**
     * The year spinner holds just the single year from the arguments. The leave-name spinner holds
     * "All" followed by each name in the leave master for this year and employee type.
     */
    public void setSpinnnerViews() {

        ArrayAdapter<Integer> arrayAdapterLeaveYear = new ArrayAdapter<Integer>(getActivity(), R.layout.create_call_spinner_item, new ArrayList<Integer>(Arrays.asList(year)));
        arrayAdapterLeaveYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFilterLeaveYear.setAdapter(arrayAdapterLeaveYear);

        // Builds the master lookup key by lowercasing the employee type, for example "Staff"
        // becomes "leave_staff".
        String employeeLeaveType = "leave_" + userEmployeeType.toLowerCase();
        List<AdvLeaveMaster> allLeaveOrgNameByType = advLeaveMasterRepository.getAllLeaveOrgNameByType(year, employeeLeaveType);
        List<String> leaveOrgNameList = new ArrayList<>();
        // "All" goes first, so position 0, the spinner's default selection, means no filter. The
        // listener matches this text.
        leaveOrgNameList.add("All");
        for (AdvLeaveMaster advLeaveMaster : allLeaveOrgNameByType) {
            leaveOrgNameList.add(advLeaveMaster.getLeave_orgName());
        }
        ArrayAdapter<String> arrayAdapterdamageTypes = new ArrayAdapter<String>(getActivity(), R.layout.create_call_spinner_item, leaveOrgNameList);
        arrayAdapterdamageTypes.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spFilterLeaveOrgNames.setAdapter(arrayAdapterdamageTypes);
    }
}
