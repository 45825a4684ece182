/*
 * Lets the logged-in user review subordinates' leave requests, filter them by subordinate and by
 * status, and approve or reject a pending one by swiping its row. Rows are read from the local
 * leave-log repository into advLeaveLogList, turned into ApproveLeaveModel display objects, and
 * given to a freshly built ApproveLeaveAdapter each time a filter changes or the screen resumes.
 * Because models are built in list order, a RecyclerView position is also an index into
 * advLeaveLogList, which the swipe and click handlers rely on. onCreate also asks the leave
 * service to fetch subordinates' logs from the server, reacting only to failure. Approving sends a
 * copy of the chosen log marked "approved" and then recreates the screen, while rejecting hands
 * the log to RejectLeave.
 */
package com.ralmevex.android.ui.advanceLeave;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.ralmevex.android.AdvLeaveAPI.AdvLeaveService;
import com.ralmevex.android.AdvLeaveAPI.AdvLeaveServiceImpl;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveLogRepository;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveMasterRepository;
import com.ralmevex.android.AdvLeaveAPI.handlers.LeaveCallBackService;
import com.ralmevex.android.AdvLeaveAPI.handlers.SaveLeaveAppliedCallBackService;
import com.ralmevex.android.domain.model.AdvLeaveLog;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.InvoiceUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvApproveLeaveActivity extends AbstractActivity{

    private Toolbar mToolbar;
    private RecyclerView rView;
    private Spinner sp_leaveUser;
    private Spinner sp_leaveStatus;
    private TextView noDataText;

    private UserService userService = UserServiceImpl.getInstance();
    /**
     * Rows currently shown, in adapter order; each reload replaces the whole list instead of
     * changing it, and handlers index it by RecyclerView position.
     */
    private List<AdvLeaveLog> advLeaveLogList ;
    private AdvLeaveService advLeaveService = AdvLeaveServiceImpl.getInstance();
    private AdvLeaveMasterRepository advLeaveMasterRepository = AdvLeaveMasterRepository.getInstance();
    private AdvLeaveLogRepository advLeaveLogRepository = AdvLeaveLogRepository.getInstance();
    private ApproveLeaveAdapter approveLeaveAdapter;
    private ArrayAdapter<String> leaveUserAdapter;
    private ProgressDialog progressDialog;
    /**
     * Kept as a field because the status spinner listener turns swiping on or off after onCreate
     * has built it.
     */
    RecyclerTouchListener onTouchListener;



    /**
     * setSpinnerViews must run before the first query, because that query reads the status
     * spinner's selection, which is only set once its adapter is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv_approve_leave);
        mToolbar = addSupportToolbar(this,"Approve Leave ",true, false);
        addSupportStatusBar(this);

        sp_leaveUser = (Spinner)findViewById(R.id.sp_filter_leaveUser);
        sp_leaveStatus = (Spinner)findViewById(R.id.sp_filter_leaveStatus);
        setSpinnerViews();
        // A spinner with a new adapter starts at position 0, so the first load is "Pending" leaves
        // of all subordinates, matching the "All" user selection made in setSpinnerViews.
        advLeaveLogList = advLeaveLogRepository.getLeavesSubOrdinate(sp_leaveStatus.getSelectedItem().toString());


        //empty-list message
        noDataText = (TextView)findViewById(R.id.noDataMessage);

        //RecyclerView view
        rView = (RecyclerView)findViewById(R.id.approveLeave_details_recyclerView);
        // noDataText and rView are looked up before the adapter is built because the adapter
        // constructor toggles their visibility.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rView.setLayoutManager(linearLayoutManager);

        approveLeaveAdapter = new ApproveLeaveAdapter(ApplicationContext.getContext(),getApproveLeaveModelAdapter());
        rView.setAdapter(approveLeaveAdapter);


        // onSuccess is empty, so the rows on screen come only from the local repository reads;
        // onError is posted with runOnUiThread so the toast appears on the main thread whatever
        // thread the callback arrives on.
        advLeaveService.getSubOrdinatesLeaveLog(new LeaveCallBackService() {
            @Override
            public void onSuccess(Boolean isSuccess) {

            }

            @Override
            public void onError(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AdvApproveLeaveActivity.this,"Error While Connecting to Server. Check Internet Connection",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        //swipe card event created here
        onTouchListener = new RecyclerTouchListener(this,rView);
        // Swiping slides the foreground layout aside to reveal the approve and reject views;
        // tapping one reports its view id and the row position.
        onTouchListener
                .setSwipeable(R.id.ll_approveListForeground, R.id.ll_approveListBackground, new RecyclerTouchListener.OnSwipeOptionsClickListener() {

                    @Override
                    public void onSwipeOptionClicked(int viewId, int position) {
                        // Approve first checks connectivity and only then opens the confirmation
                        // dialog; reject needs no check here because it only opens another screen.
                        if (viewId == R.id.rl_approveLeave){
                            if (!CommonUtil.checkInternetConnection()){
                                Toast.makeText(AdvApproveLeaveActivity.this, "No data network connection", Toast.LENGTH_SHORT).show();
                            }else {
                                approveLeave(position);
                            }
                        } else if (viewId == R.id.rl_rejectLeave) {

                            Intent intent = new Intent(AdvApproveLeaveActivity.this, RejectLeave.class);
                            // The log is passed whole as an extra, so the cast requires
                            // AdvLeaveLog instances to be Serializable at run time, otherwise this
                            // throws ClassCastException.
                            intent.putExtra("com.fieldez.android.subordinateLeaveDetails", (Serializable) advLeaveLogList.get(position));
                            startActivity(intent);
                        }
                    }
                })

                .setSwipeOptionViews(R.id.rl_approveLeave, R.id.rl_rejectLeave)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                        //not handled
                    }

                    @Override
                    public void onIndependentViewClicked(int independentViewID, int position) {
                        // The icon opens the leave screen in subordinate mode for that row's user
                        // and year; the employee type comes from UserRepository by user id, so the
                        // lookup must find that user because getEmployeeType is called on its
                        // result directly.
                        if (independentViewID == R.id.iv_employee_viewLeave){
                            Intent intent = new Intent(AdvApproveLeaveActivity.this, AdvanceLeaveActivity.class);
                            intent.putExtra("com.fieldez.android.isFromSubordinate", true);
                            intent.putExtra("com.fieldez.android.subordinateYear", advLeaveLogList.get(position).getYear());
                            intent.putExtra("com.fieldez.android.subordinateUserId", advLeaveLogList.get(position).getUsrId());
                            intent.putExtra("com.fieldez.android.subordinateEmployeeType", UserRepository.getInstance().getNameById(advLeaveLogList.get(position).getUsrId()).getEmployeeType());
                            startActivity(intent);
                        }
                    }
                })
                .setIndependentViews(new Integer[]{R.id.iv_employee_viewLeave});
        // The listener is attached to the RecyclerView once, so it keeps working when later
        // reloads swap in new adapters.
        rView.addOnItemTouchListener(onTouchListener);

    }

    /**
     * Builds one display model per log, in the same order, taking the leave type from the leave's
     * organisation name; an empty log list gives an empty model list, which makes the adapter show
     * the no-data message.
     */
    private List<ApproveLeaveModel> getApproveLeaveModelAdapter(){
        List<ApproveLeaveModel> approveLeaveModelList = new ArrayList<>();
        for (int i = 0; i < advLeaveLogList.size(); i++) {
            String name = advLeaveLogList.get(i).getFirstName();
            String org_name = advLeaveLogList.get(i).getLeave_OrgName();
            String str_date = advLeaveLogList.get(i).getStart_date();
            String end_date = advLeaveLogList.get(i).getEnd_date();
            String status = advLeaveLogList.get(i).getStatus();
            int leaveCount = advLeaveLogList.get(i).getLeave_count();

            approveLeaveModelList.add(new ApproveLeaveModel(name, org_name, str_date, end_date, status, leaveCount));
        }
        return approveLeaveModelList;
    }


    /**
     * The user spinner lists every user except the logged-in one, matched by external id, then
     * appends "All" and selects it; for users [A, B] the items become [A, B, All] with position 2
     * selected, and a null result leaves only "All". The status spinner has three fixed entries
     * with "Pending" first. The listeners set here map each item's text back to a User by its
     * "userName" property.
     */
    private void setSpinnerViews(){
        User currentUser = userService.getLoggedInUser();
        List users = UserRepository.getInstance().getUserExceptLoggedIn(currentUser.getExternalId());
        if (users != null) {
            leaveUserAdapter = new ArrayAdapter<String>(this, R.layout.create_call_spinner_item, users);
        } else {
            leaveUserAdapter = new ArrayAdapter<String>(this, R.layout.create_call_spinner_item, new ArrayList<String>());
        }

        // "All" goes after the users, so its position is looked up instead of assumed.
        leaveUserAdapter.add("All");
        leaveUserAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_leaveUser.setAdapter(leaveUserAdapter);
        int spinnerPosition = ((ArrayAdapter<String>) sp_leaveUser.getAdapter()).getPosition("All");
        sp_leaveUser.setSelection(spinnerPosition);

        ArrayList<String> leaveList = new ArrayList<>(Arrays.asList("Pending",
                "Approved", "Rejected"));
        ArrayAdapter<String> leave = new ArrayAdapter<String>(this, R.layout.create_call_spinner_item, leaveList);
        leave.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_leaveStatus.setAdapter(leave);

        // Picking a user reloads with the current status: "All" loads every subordinate's leaves,
        // while any other entry looks up that user and loads only their leaves. A new adapter is
        // created instead of notifying the old one, so the constructor also refreshes the
        // empty-state view.
        sp_leaveUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedItem = adapterView.getItemAtPosition(i).toString();
                if (selectedItem.equalsIgnoreCase("All")){
                    advLeaveLogList = advLeaveLogRepository.getLeavesSubOrdinate(sp_leaveStatus.getSelectedItem().toString());

                    approveLeaveAdapter = new ApproveLeaveAdapter(ApplicationContext.getContext(),getApproveLeaveModelAdapter());
                    rView.setAdapter(approveLeaveAdapter);
                }else {
                    // getId is called on the lookup result directly, so each spinner entry must
                    // match an existing user's userName.
                    User user = UserRepository.getInstance().getSingleEntityByProperty("userName", adapterView.getItemAtPosition(i).toString());
                    advLeaveLogList = advLeaveLogRepository.subOrdinateLeavesByStatus(user.getId(), sp_leaveStatus.getSelectedItem().toString());

                    approveLeaveAdapter = new ApproveLeaveAdapter(ApplicationContext.getContext(),getApproveLeaveModelAdapter());
                    rView.setAdapter(approveLeaveAdapter);
                }
            }

            // Rebuilds the adapter from the list already held, without querying again.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                approveLeaveAdapter = new ApproveLeaveAdapter(ApplicationContext.getContext(),getApproveLeaveModelAdapter());
                rView.setAdapter(approveLeaveAdapter);
            }
        });

        // Does the same reload as the user spinner but reads the selected user from the other
        // spinner, then enables swiping only for "Pending"; picking "Approved", for example, calls
        // setSwipeable(false), so shown rows can no longer be approved or rejected.
        sp_leaveStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedUser = sp_leaveUser.getSelectedItem().toString();
                if (selectedUser.equalsIgnoreCase("All")){
                    advLeaveLogList = advLeaveLogRepository.getLeavesSubOrdinate(sp_leaveStatus.getSelectedItem().toString());

                    approveLeaveAdapter = new ApproveLeaveAdapter(ApplicationContext.getContext(),getApproveLeaveModelAdapter());
                    rView.setAdapter(approveLeaveAdapter);
                }else {
                    User user = UserRepository.getInstance().getSingleEntityByProperty("userName", sp_leaveUser.getSelectedItem().toString());
                    advLeaveLogList = advLeaveLogRepository.subOrdinateLeavesByStatus(user.getId(), sp_leaveStatus.getSelectedItem().toString());

                    approveLeaveAdapter = new ApproveLeaveAdapter(ApplicationContext.getContext(),getApproveLeaveModelAdapter());
                    rView.setAdapter(approveLeaveAdapter);
                }

                // swiping to approve/reject is only enabled for pending leaves
                String currentItemPosition = sp_leaveStatus.getSelectedItem().toString();
                if (!currentItemPosition.equalsIgnoreCase("Pending")){
                    onTouchListener.setSwipeable(false);
                }else {
                    onTouchListener.setSwipeable(true);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                approveLeaveAdapter = new ApproveLeaveAdapter(ApplicationContext.getContext(),getApproveLeaveModelAdapter());
                rView.setAdapter(approveLeaveAdapter);
            }
        });
    }

    /**
     * Holds the display values for one row; type carries the leave's organisation name, and days
     * the leave count.
     */
    private class ApproveLeaveModel {

        ApproveLeaveModel(String name, String org_name, String str_date, String end_date, String status, int leaveCount) {
            this.type = org_name;
            this.fromDate = str_date;
            this.toDate = end_date;
            this.employeeName = name;
            this.status = status;
            this.days = leaveCount;
        }

        String type;
        String fromDate;
        String toDate;

        public String getType() {
            return type;
        }

        public String getFromDate() {
            return fromDate;
        }

        public String getToDate() {
            return toDate;
        }

        public String getEmployeeName() {
            return employeeName;
        }

        public String getStatus() {
            return status;
        }

        public int getDays() {
            return days;
        }

        String employeeName;
        String status;
        int days;
    }

    /**
     * A new instance is built for every reload, and its constructor sets the no-data text and list
     * visibility from the list it gets, so what is shown always follows the latest query.
     */
    public class ApproveLeaveAdapter extends RecyclerView.Adapter<ApproveLeaveAdapter.ApproveLeaveViewHolder> {

        private final LayoutInflater inflater;
        List<ApproveLeaveModel> approveLeaveModelList;

        public ApproveLeaveAdapter(Context context, List<ApproveLeaveModel> approveLeaveModelList) {
            inflater = LayoutInflater.from(context);
            this.approveLeaveModelList = approveLeaveModelList;
            // Must run in the constructor because rows are never added to or removed from an
            // existing adapter.
            invalidateEmptyRow();
        }

        @Override
        public ApproveLeaveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_approveleave_item, null);
            ApproveLeaveViewHolder approveLeaveViewHolder = new ApproveLeaveViewHolder(view);

            return approveLeaveViewHolder;
        }

        @Override
        public void onBindViewHolder(ApproveLeaveViewHolder holder, int position) {
            // The model at a position sits at the same index in advLeaveLogList, since
            // getApproveLeaveModelAdapter keeps list order.
            holder.bindApproveLeaveDetails(approveLeaveModelList.get(position));
        }

        @Override
        public int getItemCount() {
            return approveLeaveModelList.size();
        }

        /**
         * With zero models the message is shown and the list hidden; with, say, three models the
         * message is hidden and the list shown.
         */
        private void invalidateEmptyRow(){
            if (approveLeaveModelList.size() == 0){
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText("No Available Leave Details");
                rView.setVisibility(View.GONE);
            }else {
                noDataText.setVisibility(View.GONE);
                rView.setVisibility(View.VISIBLE);
            }
        }

        public class ApproveLeaveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private TextView tvApproveLeaveEmployee, tvApproveLeaveFromDate, tvApproveLeaveToDate,
                             tvApproveLeaveType, tvApproveLeaveStatus, tvApproveLeaveDays;

            public ApproveLeaveViewHolder(View itemView) {
                super(itemView);
                tvApproveLeaveEmployee = (TextView) itemView.findViewById(R.id.tv_employee_name);
                tvApproveLeaveFromDate = (TextView) itemView.findViewById(R.id.tv_approveLeave_fromDate);
                tvApproveLeaveToDate = (TextView) itemView.findViewById(R.id.tv_approveLeave_toDate);
                tvApproveLeaveType = (TextView) itemView.findViewById(R.id.tv_approveLeave_type);
                tvApproveLeaveStatus = (TextView) itemView.findViewById(R.id.tv_approveLeave_status);
                tvApproveLeaveDays = (TextView)itemView.findViewById(R.id.tv_approveLeave_day_count);
            }

            /**
             * Both dates go through InvoiceUtil.getDateMonthFormat before display. Status
             * "approved" in any letter case is shown as "Approved", while other values such as
             * "Pending" appear as stored. The day count is turned into a String first, because
             * TextView.setText with an int looks up a string resource id.
             */
            private void bindApproveLeaveDetails(ApproveLeaveModel approveLeaveModel){
                tvApproveLeaveEmployee.setText(approveLeaveModel.getEmployeeName());
                tvApproveLeaveFromDate.setText(InvoiceUtil.getDateMonthFormat(approveLeaveModel.getFromDate()));
                tvApproveLeaveToDate.setText(InvoiceUtil.getDateMonthFormat(approveLeaveModel.getToDate()));
                tvApproveLeaveType.setText(approveLeaveModel.getType());
                if (approveLeaveModel.getStatus().equalsIgnoreCase("approved")){
                    tvApproveLeaveStatus.setText("Approved");
                }else {
                    tvApproveLeaveStatus.setText(approveLeaveModel.getStatus());
                }
                tvApproveLeaveDays.setText(String.valueOf(approveLeaveModel.getDays()));
            }

            @Override
            public void onClick(View view) {

            }
        }
    }



    /**
     * The toolbar's home arrow closes this screen; other items fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the screen directly instead of calling the superclass.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    // Confirms and sends the approval of the selected leave
    private void approveLeave(final int position) {
        // The dialog cannot be dismissed by tapping outside it, so the user has to answer Yes or
        // No; position is final so the Yes handler can read the row later, and the row is read
        // from advLeaveLogList as it is when Yes is pressed.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("Are you Sure. you Want to Approve ?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog = new ProgressDialog(AdvApproveLeaveActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                progressDialog.setMessage("Please Wait......");
                progressDialog.show();

                // Only the fields listed here are copied into a new log object, and status is set
                // to "approved"; any other field of the new log keeps its default.
                AdvLeaveLog log = new AdvLeaveLog();
                log.setUsrId(advLeaveLogList.get(position).getUsrId());
                log.setReason(advLeaveLogList.get(position).getReason());
                log.setRejected_remarks(advLeaveLogList.get(position).getRejected_remarks());
                log.setStart_date(advLeaveLogList.get(position).getStart_date());
                log.setEnd_date(advLeaveLogList.get(position).getEnd_date());
                log.setServerId(advLeaveLogList.get(position).getServerId());
                log.setFirstName(advLeaveLogList.get(position).getFirstName());
                log.setLeave_count(advLeaveLogList.get(position).getLeave_count());
                log.setStatus("approved");

                // On success an empty response is replaced by a fixed failure text, and any other
                // response is shown as the dialog title. Pressing OK recreates the activity, so
                // onCreate and onResume reload both spinners, reread the lists and fetch from the
                // server again. On error the progress dialog is dismissed, a toast is shown and
                // the screen is closed.
                advLeaveService.approveOrRejectLeave(log, new SaveLeaveAppliedCallBackService() {
                    @Override
                    public void onSuccess(final String responseMessage) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final String message;
                                if (responseMessage.equalsIgnoreCase("")) {
                                    message = "Failed to Approve CompOff Leave";
                                } else {
                                    message = responseMessage;
                                }
                                Log.i("responseMessage", responseMessage);
                                progressDialog.dismiss();
                                // The result dialog can be cancelled, but only its OK button
                                // recreates the screen.
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AdvApproveLeaveActivity.this);
                                alertDialogBuilder.setTitle(message).setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        AdvApproveLeaveActivity.this.recreate();                                //after leave approved recreate the activity
                                    }
                                });
                                alertDialogBuilder.show();
                            }
                        });
                    }
                    @Override
                    public void onError(String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(),"Error while Connecting Server. Check Internet Connection",Toast.LENGTH_SHORT).show();
                                // Closing the screen on error means the user must reopen it to
                                // retry.
                                finish();
                            }
                        });
                    }
                });

            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        alertDialog.create().show();
    }

    /**
     * Reloads the list with the current spinner values every time the screen comes to the front,
     * so returning from RejectLeave or the subordinate leave screen shows the repository's current
     * data. It also runs right after onCreate, so the first list is read twice. The reload uses
     * the same branches as the spinner listeners: "All" reads every subordinate's leaves, while
     * any other entry finds the user by userName first.
     */
    @Override
    protected void onResume() {
        String selectedUser = sp_leaveUser.getSelectedItem().toString();
        if (selectedUser.equalsIgnoreCase("All")){
            advLeaveLogList = advLeaveLogRepository.getLeavesSubOrdinate(sp_leaveStatus.getSelectedItem().toString());

            approveLeaveAdapter = new ApproveLeaveAdapter(ApplicationContext.getContext(),getApproveLeaveModelAdapter());
            rView.setAdapter(approveLeaveAdapter);
        }else {
            User user = UserRepository.getInstance().getSingleEntityByProperty("userName", sp_leaveUser.getSelectedItem().toString());
            advLeaveLogList = advLeaveLogRepository.subOrdinateLeavesByStatus(user.getId(), sp_leaveStatus.getSelectedItem().toString());

            approveLeaveAdapter = new ApproveLeaveAdapter(ApplicationContext.getContext(),getApproveLeaveModelAdapter());
            rView.setAdapter(approveLeaveAdapter);
        }
        super.onResume();
    }
}
