/*
 * Lists one user's comp-off leave entries for a single year and lets the user cancel the ones
 * still pending. onCreate reads the year and user id from the fragment arguments and asks the
 * leave service to fetch the log. The list itself is always read back from the local comp-off
 * repository, not from the callback. getCompOffModelAdapter turns each stored log row into a
 * display row and adds the leave name from the master repository. The list is rebuilt into a fresh
 * adapter after a fetch, on each onResume and after a cancel, and the adapter constructor switches
 * between the list and the empty message.
 */
package com.ralmevex.android.ui.advanceLeave;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmevex.android.AdvLeaveAPI.AdvLeaveService;
import com.ralmevex.android.AdvLeaveAPI.AdvLeaveServiceImpl;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvCompOffLogRepository;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveMasterRepository;
import com.ralmevex.android.AdvLeaveAPI.handlers.LeaveCallBackService;
import com.ralmevex.android.domain.model.AdvCompOffLog;
import com.ralmevex.android.domain.model.AdvLeaveMaster;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.ConvertMetrics;
import com.ralmevex.android.util.InvoiceUtil;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentCompOff extends Fragment {

    private static final String TAG = "FragmentCompOff";
    private RecyclerView recyclerView;
    private ProgressBar progress;
    private TextView noDataText;
    /**
     * Created in the constructor with no Looper argument, so it posts to the looper of the thread
     * that built the fragment; the delayed list rebuild in onCreate runs there.
     */
    private Handler handler;
    private AdvLeaveService advLeaveService = AdvLeaveServiceImpl.getInstance();
    private Spinner spFilterCompOffYear;
    /**
     * Filled from the arguments in onCreate; it selects which log rows are read and is the only
     * value the year spinner offers.
     */
    private int year;
    private int userId;
    CompOffFragmentAdapter compOffFragmentAdapter;
    private UserService userService = UserServiceImpl.getInstance();
    private List<AdvCompOffLog> advCompOffLogList;
    private AdvCompOffLogRepository advCompOffLogRepository;
    private AdvLeaveMasterRepository advLeaveMasterRepository;

    public static FragmentCompOff newInstance() {
        FragmentCompOff fragmentCompOff = new FragmentCompOff();

        return fragmentCompOff;
    }

    public FragmentCompOff() {
        handler = new Handler();
        advCompOffLogRepository = AdvCompOffLogRepository.getInstance();
        advLeaveMasterRepository = AdvLeaveMasterRepository.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() must not be null here; getInt returns 0 for a missing key, so a missing
        // key gives year 0 or user id 0.
        Bundle args = getArguments();
        super.onCreate(savedInstanceState);
        year = args.getInt("com.fieldez.android.AdvLeaveYear");
        userId = args.getInt("com.fieldez.android.AdvLeaveUserId");
        Log.i("yearUserId", "---" + year + "-" + userId);
        // The success callback carries only a Boolean, so the rows are loaded afterwards from the
        // repository.
        advLeaveService.getAdvUserCompOffLog(year, userId, new LeaveCallBackService() {
            @Override
            public void onSuccess(Boolean responseMessage) {
                // Waits 2000 ms before rebuilding the list. The views assigned in onViewCreated
                // must exist by then, because progress and recyclerView are used without a null
                // check.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        compOffFragmentAdapter = new CompOffFragmentAdapter(getCompOffModelAdapter());
                        recyclerView.setAdapter(compOffFragmentAdapter);
                        compOffFragmentAdapter.notifyDataSetChanged();
                    }
                },2000);
            }

            @Override
            public void onError(String errorMessage) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The views and the toast are updated on the UI thread because this callback may
                // arrive on another thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null until onViewCreated has run. The check keeps an early error from
                        // touching views; the toast is still shown.
                        if (recyclerView != null) {
                            progress.setVisibility(View.GONE);
                            // On error the list is still rebuilt from whatever the repository
                            // already holds, so locally stored entries stay visible.
                            compOffFragmentAdapter = new CompOffFragmentAdapter(getCompOffModelAdapter());
                            recyclerView.setAdapter(compOffFragmentAdapter);
                        }
                        Toast.makeText(activity,"Error While Connecting to Server",Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.compoff_fragment_layout, container, false);
        // Converts 16 dp to pixels for the current screen density and applies it only to the left
        // and right edges.
        int padding = ConvertMetrics.dpToPx(getActivity(), 16);
        view.setPadding(padding, 0, padding, 0);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        spFilterCompOffYear = (Spinner) view.findViewById(R.id.sp_filter_compoffYear);
        progress = (ProgressBar) view.findViewById(R.id.leaveCompOff_progressBar);
        noDataText = (TextView) view.findViewById(R.id.compOff_noDataMessage);
        recyclerView = (RecyclerView) view.findViewById(R.id.compoff_fragmentDetails_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The spinner adapter holds exactly one element, the year from the arguments, so it shows
        // that year and offers no other choice.
        ArrayAdapter<Integer> spinnerAdapter = new ArrayAdapter<Integer>(getActivity(), R.layout.create_call_spinner_item, new ArrayList<Integer>(Arrays.asList(Integer.valueOf(year))));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFilterCompOffYear.setAdapter(spinnerAdapter);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds one CompOffModel per stored log row for the fragment's year and user, in repository
     * order. It also keeps the raw rows in advCompOffLogList. An empty repository result gives an
     * empty list, which makes the adapter show the no-data message.
     */
    private List<CompOffModel> getCompOffModelAdapter() {
        List<CompOffModel> compOffLeaves = new ArrayList<>();
        advCompOffLogList = advCompOffLogRepository.getCompOffLeaveByUserId(year, userId);
        for (int index = 0; index < advCompOffLogList.size(); index++) {
            // Looks up the leave master by the row's leave org id. If none is found the type text
            // stays an empty string instead of failing.
            AdvLeaveMaster advLeaveMaster = advLeaveMasterRepository.getLeaveOrgName(advCompOffLogList.get(index).getLeave_OrgId());
            String leaveOrgName = "";
            if (advLeaveMaster != null) {
                leaveOrgName = advLeaveMaster.getLeave_orgName();
            }
            String fromDate = advCompOffLogList.get(index).getStartDate();
            String toDate = advCompOffLogList.get(index).getEndDate();
            // The count is turned into a String so the row can pass it straight to
            // TextView.setText. An int there would be read as a string resource id.
            String leaveCount = String.valueOf(advCompOffLogList.get(index).getLeave_count());
            String leaveStatus = advCompOffLogList.get(index).getStatus();
            int serverId = advCompOffLogList.get(index).getServerId();
            boolean dirty = advCompOffLogList.get(index).isDirty();

            compOffLeaves.add(new CompOffModel(leaveOrgName, fromDate, toDate, leaveCount, leaveStatus, serverId, dirty));
        }


        return compOffLeaves;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            com.ralmevex.android.util.Log.e(TAG, "---refresh---");
            // Detach and re-attach to refresh the fragment's content
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // Reads from the repository at once, without waiting for the fetch started in onCreate, so
        // cached rows appear first and the delayed rebuild replaces them later.
        progress.setVisibility(View.GONE);
        compOffFragmentAdapter = new CompOffFragmentAdapter(getCompOffModelAdapter());
        recyclerView.setAdapter(compOffFragmentAdapter);
        super.onResume();
    }


    /**
     * Adapter over a fixed list of CompOffModel rows. A change in data is shown by building a new
     * adapter, not by changing this list.
     */
    private class CompOffFragmentAdapter extends RecyclerView.Adapter<CompOffDetailsViewHolder> {

        List<CompOffModel> compOffModelList;

        public CompOffFragmentAdapter(List<CompOffModel> compOffModelList) {

            this.compOffModelList = compOffModelList;
            // Changes the fragment's noDataText and recyclerView, so an adapter can only be built
            // after onViewCreated has assigned them.
            invalidateEmptyRow();

        }

        @Override
        public CompOffDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.compoff_fragmentdetails_row, parent, false);
            return new CompOffDetailsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CompOffDetailsViewHolder holder, final int position) {
            holder.bindCompOffDetails(compOffModelList.get(position));
            // The listener is set again on every bind. The final position it captures picks the
            // row whose server id is sent when the user confirms.
            holder.ivCompOffDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder build = new AlertDialog.Builder(v.getRootView().getContext());
                    build.setMessage("Leave Applied will be Cancelled. Do you wish to continue?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Asks the service to cancel by the row's server id, with
                                    // "Comp Off" as the leave type. Nothing on screen changes
                                    // until the callback arrives.
                                    advLeaveService.cancelPendingLeaves(compOffModelList.get(position).getServerId(), "Comp Off", new LeaveCallBackService() {
                                        @Override
                                        public void onSuccess(Boolean responseMessage) {
                                            final Activity activity = getActivity();
                                            if (activity == null) {
                                                return;
                                            }
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // After a successful cancel the rows are read again
                                                    // from the repository into a new adapter, so the
                                                    // cancelled entry's new state is shown.
                                                    compOffFragmentAdapter = new CompOffFragmentAdapter(getCompOffModelAdapter());
                                                    recyclerView.setAdapter(compOffFragmentAdapter);
                                                    CompOffFragmentAdapter.this.notifyDataSetChanged();
                                                    Toast.makeText(activity,"Leave Cancelled Successfully",Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(String errorMessage) {
                                            final Activity activity = getActivity();
                                            if (activity == null) {
                                                return;
                                            }
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activity,"Error While Cancelling Leave.Check Internet Connection",Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    build.create().show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return compOffModelList.size();
        }

        public CompOffModel getItemAtPosition(int position) {
            return compOffModelList.get(position);
        }

        /**
         * Exactly one of the two views is visible. A size of 0 hides the list and shows the
         * message, and any other size does the reverse.
         */
        private void invalidateEmptyRow() {
            if (compOffModelList.size() == 0) {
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
     * Caches the row's views once per holder so that binding only sets text and visibility.
     */
    public class CompOffDetailsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvCompOffLeaveType;
        private TextView tvCompOffFromDate;
        private TextView tvCompOffStatus;
        private TextView tvCompOffToDate;
        private TextView tvCompOffDays;
        private ImageView ivCompOffDelete;
        private ImageView ivCompOffSyncedIndication, ivCompOffNotSyncedIndication;

        public CompOffDetailsViewHolder(View itemView) {
            super(itemView);

            tvCompOffLeaveType = (TextView) itemView.findViewById(R.id.tv_compOff_type);
            tvCompOffFromDate = (TextView) itemView.findViewById(R.id.tv_compOff_fromDate);
            tvCompOffStatus = (TextView) itemView.findViewById(R.id.tv_compOff_status);
            tvCompOffDays = (TextView) itemView.findViewById(R.id.tv_compOff_days);
            tvCompOffToDate = (TextView) itemView.findViewById(R.id.tv_compOff_toDate);
            ivCompOffDelete = (ImageView) itemView.findViewById(R.id.iv_compOff_delete);
            ivCompOffSyncedIndication = (ImageView) itemView.findViewById(R.id.iv_compOffSynced_indication);
            ivCompOffNotSyncedIndication = (ImageView) itemView.findViewById(R.id.iv_compOffNotSynced_indication);
        }

        private void bindCompOffDetails(CompOffModel model) {
            tvCompOffLeaveType.setText(model.getType());
            tvCompOffFromDate.setText(InvoiceUtil.getDateMonthFormat(model.getFromDate()));
            // Any casing of "approved" is shown as "Approved", and other statuses are shown as
            // stored. getStatus() must not be null, because equalsIgnoreCase is called on it.
            if(model.getStatus().equalsIgnoreCase("approved")){
                tvCompOffStatus.setText("Approved");
            }else{
                tvCompOffStatus.setText(model.getStatus());
            }

            tvCompOffDays.setText(model.getDaysCount());
            tvCompOffToDate.setText(InvoiceUtil.getDateMonthFormat(model.getToDate()));

            // Only a "Pending" status (in any casing) shows the delete icon, so only pending
            // entries can be cancelled from the list.
            if (model.getStatus().equalsIgnoreCase("Pending")) {
                ivCompOffDelete.setVisibility(View.VISIBLE);
            } else {
                ivCompOffDelete.setVisibility(View.GONE);
            }

            // A dirty row shows the not-synced icon and a clean row shows the synced icon, so
            // exactly one of the two is visible.
            if (model.isDirty()) {
                ivCompOffNotSyncedIndication.setVisibility(View.VISIBLE);
                ivCompOffSyncedIndication.setVisibility(View.GONE);
            } else {
                ivCompOffNotSyncedIndication.setVisibility(View.GONE);
                ivCompOffSyncedIndication.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            v.getId();
        }
    }

    /**
     * Display row for one comp-off entry. The day count is already a String and serverId is the
     * key used for cancelling.
     */
    private class CompOffModel {
        String type;
        String fromDate;
        String toDate;
        String daysCount;
        String status;
        int serverId;
        boolean dirty;

        CompOffModel(String type, String fromDate, String toDate, String daysCount, String status, int serverId, boolean dirty) {
            this.type = type;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.daysCount = daysCount;
            this.status = status;
            this.serverId = serverId;
            this.dirty = dirty;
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
            return dirty;
        }
    }
}
