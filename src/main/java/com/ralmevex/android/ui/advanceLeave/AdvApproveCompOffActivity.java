/*
 * Shows a manager the comp-off requests of their subordinates, read from a local repository, and
 * lets them approve or reject pending requests by swiping a row. Two spinners filter the list: one
 * by subordinate and one by status. Each change reloads the shared advCompOffLogList field, maps
 * it to display rows, and attaches a new ApproveCompOffAdapter. The swipe and click handlers look
 * up the request by adapter position in that same list, so the rows and the list must stay in the
 * same order. Approve and reject copy the chosen log into a new AdvCompOffLog with a new status
 * and send it through advLeaveService. When a response arrives, the screen recreates itself, which
 * reloads everything from the repositories.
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
import android.util.Log;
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
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvCompOffLogRepository;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveMasterRepository;
import com.ralmevex.android.AdvLeaveAPI.handlers.LeaveCallBackService;
import com.ralmevex.android.AdvLeaveAPI.handlers.SaveLeaveAppliedCallBackService;
import com.ralmevex.android.domain.model.AdvCompOffLog;
import com.ralmevex.android.domain.model.AdvLeaveMaster;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.InvoiceUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen for approving or rejecting subordinates' comp-off requests. Its state lives in the fields
 * below and is rebuilt whenever a filter spinner changes or the activity is recreated.
 */
public class AdvApproveCompOffActivity extends AbstractActivity {

    /**
     * Requests currently shown. Entry i backs adapter row i, because getApproveCompOffModelAdapter
     * walks this list in order; swipe and click positions index straight into it.
     */
    private List<AdvCompOffLog> advCompOffLogList;
    private Toolbar mToolbar;
    private ArrayAdapter<String> compOffUserAdapter;
    private TextView noDataText;
    private UserService userService = UserServiceImpl.getInstance();
    private AdvLeaveService advLeaveService=AdvLeaveServiceImpl.getInstance();
    private AdvLeaveMasterRepository advLeaveMasterRepository = AdvLeaveMasterRepository.getInstance();
    private AdvCompOffLogRepository advCompOffLogRepository = AdvCompOffLogRepository.getInstance();
    private ApproveCompOffAdapter approveCompOffAdapter;
    /**
     * Replaced on each approve or reject confirmation and dismissed in whichever service callback
     * runs.
     */
    private ProgressDialog progressDialog;
    private Spinner sp_ComOffStatus, sp_compOffUser;
    private RecyclerView rView;
    /**
     * Held as a field so the status spinner listener can turn swiping on or off after onCreate has
     * set it up.
     */
    RecyclerTouchListener onTouchListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv_approve_comp_off);
        mToolbar = addSupportToolbar(this, "Approve CompOff ", true, false);
        addSupportStatusBar(AdvApproveCompOffActivity.this);
        sp_compOffUser = (Spinner) findViewById(R.id.sp_filter_compOffUser);
        sp_ComOffStatus = (Spinner) findViewById(R.id.sp_filter_compOffStatus);
        // Must run before the next line, which reads the status spinner's selected item; that
        // spinner has no adapter until setSpinnerViews sets one. Its first entry is "Pending", so
        // the first load shows pending requests for all subordinates.
        setSpinnerViews();
        advCompOffLogList = advCompOffLogRepository.getCompOffSubOrdinate(sp_ComOffStatus.getSelectedItem().toString());
        // noDataText and rView must be found before the adapter is built, because the adapter
        // constructor calls invalidateEmptyRow, which changes the visibility of both.
        noDataText = (TextView) findViewById(R.id.noDataMessage);
        rView = (RecyclerView) findViewById(R.id.approveCompOff_details_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rView.setLayoutManager(linearLayoutManager);
        approveCompOffAdapter = new ApproveCompOffAdapter(ApplicationContext.getContext(), getApproveCompOffModelAdapter());
        rView.setAdapter(approveCompOffAdapter);
        // Asks the server for subordinates' comp-off logs. The success callback leaves the current
        // list as it is. The error callback posts its Toast with runOnUiThread, because the
        // callback may arrive off the main thread.
        advLeaveService.getSubOrdinatesCompOffLog(new LeaveCallBackService() {
            @Override
            public void onSuccess(Boolean status) {

            }

            @Override
            public void onError(String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AdvApproveCompOffActivity.this, "Error While Connecting to Server. Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // Swipe options (approve / reject) and the independently clickable "view" icon on each row
        onTouchListener = new RecyclerTouchListener(this, rView);
        // The foreground layout slides away to reveal the background. In the background, the two
        // option views registered below become the approve and reject targets.
        onTouchListener
                .setSwipeable(R.id.ll_approve_compOff_ListForeground, R.id
                        .ll_approve_compOff_ListBackground, new RecyclerTouchListener
                        .OnSwipeOptionsClickListener() {
                    @Override
                    public void onSwipeOptionClicked(int viewId, int position) {
                        Log.i("idsof",viewId+ "---"+ R.id.rl_approveCompOff + "----" + R.id.rl_rejectCompOff + "---" + position);

                                // Connectivity is checked before the confirmation dialog is shown,
                                // so with no network the user gets only a Toast and no dialog
                                // appears.
                                if (viewId == R.id.rl_approveCompOff) {
                                    if (!CommonUtil.checkInternetConnection()) {
                                        Toast.makeText(AdvApproveCompOffActivity.this, "No data network connection", Toast
                                                .LENGTH_SHORT).show();
                                    } else {
                                        approveCompOff(position);
                                    }
                                } else if (viewId == R.id.rl_rejectCompOff) {
                                    if (!CommonUtil.checkInternetConnection()) {
                                        Toast.makeText(AdvApproveCompOffActivity.this, "No data network connection", Toast
                                                .LENGTH_SHORT).show();
                                    } else {
                                        rejectCompOff(position);
                                    }
                                }
                            }
                        }).setSwipeOptionViews(R.id.rl_approveCompOff, R.id.rl_rejectCompOff).setClickable(new RecyclerTouchListener
                        .OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                    }

                    @Override
                    public void onIndependentViewClicked(int viewId, int position) {
                        // Reads the request at the clicked position before checking which view was
                        // clicked, so the position must be within advCompOffLogList.
                        Log.e("Independent", "--" + viewId + advCompOffLogList.get(position).getStartDate() + advCompOffLogList.size());
                        // The view icon is the only independent view registered, so this opens the
                        // selected subordinate's leave screen.
                        if (viewId==R.id.iv_employee_viewCompOff) {
                            Intent intent = new Intent(AdvApproveCompOffActivity.this, AdvanceLeaveActivity.class);
                            intent.putExtra("com.fieldez.android.isFromSubordinate", true);
                            intent.putExtra("com.fieldez.android.subordinateYear", advCompOffLogList.get(position).getYear());
                            intent.putExtra("com.fieldez.android.subordinateUserId", advCompOffLogList.get(position).getUsrId());
                            // The employee type is not stored on the comp-off log, so it is looked
                            // up from the user repository by the request's user id.
                            intent.putExtra("com.fieldez.android.subordinateEmployeeType", UserRepository.getInstance().getNameById(advCompOffLogList.get(position).getUsrId()).getEmployeeType());
                            startActivity(intent);
                        }
                    }
                }).setIndependentViews(R.id.iv_employee_viewCompOff);
        rView.addOnItemTouchListener(onTouchListener);
    }

    /**
     * Turns each request into a display row, in the same order as the list. The leave type name
     * comes from the leave master matching the request's leave org id. When no master is found,
     * the type shows as an empty string instead of failing. For example, three logs give three
     * rows, and row 1 comes from log 1.
     */
    private List<ApproveCompOffModel> getApproveCompOffModelAdapter() {
        List<ApproveCompOffModel> approveCompOffModels = new ArrayList<>();
        for (int i = 0; i < advCompOffLogList.size(); i++) {
            AdvLeaveMaster advLeaveMaster = advLeaveMasterRepository.getLeaveOrgName(advCompOffLogList.get(i).getLeave_OrgId());
            String compOffType = "";
            if (advLeaveMaster != null) {
                compOffType = advLeaveMaster.getLeave_orgName();
            }
            String provisionEmpName = advCompOffLogList.get(i).getFirstName();
            String fromDate = advCompOffLogList.get(i).getStartDate();
            String toDate = advCompOffLogList.get(i).getEndDate();
            String compOffStatus = advCompOffLogList.get(i).getStatus();
            int daysCount = advCompOffLogList.get(i).getLeave_count();
            approveCompOffModels.add(new ApproveCompOffModel(provisionEmpName, compOffType, fromDate, toDate, compOffStatus, daysCount));
        }
        return approveCompOffModels;
    }

    /**
     * Fills the user spinner with every user except the logged-in one, plus "All", and fills the
     * status spinner with three fixed statuses. It then wires both listeners so that any change
     * reloads the list using the current value of the other spinner.
     */
    private void setSpinnerViews() {
        User loggedInUser = userService.getLoggedInUser();
        // The repository result is used as a raw List. A null result becomes an empty list, so the
        // adapter still builds and the spinner still offers "All".
        List subOrdinateList=UserRepository.getInstance().getUserExceptLoggedIn(loggedInUser.getExternalId());
        if (subOrdinateList == null) {
            subOrdinateList = new ArrayList<String>();
        }
        compOffUserAdapter = new ArrayAdapter<>(this, R.layout.create_call_spinner_item, subOrdinateList);
        // ArrayAdapter.add appends to the end. For subordinates [A, B], the items become [A, B,
        // All], getPosition("All") returns 2, and that entry is selected.
        compOffUserAdapter.add("All");
        compOffUserAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_compOffUser.setAdapter(compOffUserAdapter);
        int spinnerPosition = compOffUserAdapter.getPosition("All");
        sp_compOffUser.setSelection(spinnerPosition);
        // These exact strings are passed to the repository queries as the status filter.
        ArrayAdapter<String> getStatusAdapter = new ArrayAdapter<>(this, R.layout.create_call_spinner_item, new ArrayList<String>(Arrays.asList("Pending", "Approved", "Rejected")));
        getStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_ComOffStatus.setAdapter(getStatusAdapter);
        // "All" queries by status only. Any other entry is treated as a user name, resolved to a
        // user, and queried by that user's id and the selected status. Building a new adapter,
        // instead of updating the old one, reruns the empty-state check each time.
        sp_compOffUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                if (arg0.getItemAtPosition(position).toString().equalsIgnoreCase("All")) {
                     advCompOffLogList = advCompOffLogRepository.getCompOffSubOrdinate(sp_ComOffStatus.getSelectedItem().toString());
                    approveCompOffAdapter = new ApproveCompOffAdapter(ApplicationContext.getContext(), getApproveCompOffModelAdapter());
                    rView.setAdapter(approveCompOffAdapter);
                } else {
                    // Looks the user up by the userName property using the spinner's display text,
                    // so the names in the spinner must match the stored user names.
                    User user = UserRepository.getInstance().getSingleEntityByProperty("userName", arg0.getItemAtPosition(position).toString());
                    advCompOffLogList = advCompOffLogRepository.subOrdinateCompOffByStatus(user.getId(), sp_ComOffStatus.getSelectedItem().toString());
                    approveCompOffAdapter = new ApproveCompOffAdapter(ApplicationContext.getContext(), getApproveCompOffModelAdapter());
                    rView.setAdapter(approveCompOffAdapter);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                approveCompOffAdapter = new ApproveCompOffAdapter(ApplicationContext.getContext(), getApproveCompOffModelAdapter());
                rView.setAdapter(approveCompOffAdapter);
            }
        });

        // Mirrors the user listener, but takes the status from the newly selected item and the
        // user from the other spinner's current selection.
        sp_ComOffStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                int position, long id) {
                if (sp_compOffUser.getSelectedItem().toString().equalsIgnoreCase("All")) {
                    advCompOffLogList = advCompOffLogRepository.getCompOffSubOrdinate(arg0.getItemAtPosition(position).toString());
                    approveCompOffAdapter = new ApproveCompOffAdapter(ApplicationContext.getContext(), getApproveCompOffModelAdapter());
                    rView.setAdapter(approveCompOffAdapter);
                } else {
                    // Same name-to-user lookup as the user listener, so a subordinate filter
                    // survives a status change.
                    User user = UserRepository.getInstance().getSingleEntityByProperty("userName", sp_compOffUser.getSelectedItem().toString());
                    advCompOffLogList = advCompOffLogRepository.subOrdinateCompOffByStatus(user.getId(), arg0.getItemAtPosition(position).toString());
                    approveCompOffAdapter = new ApproveCompOffAdapter(ApplicationContext.getContext(), getApproveCompOffModelAdapter());
                    rView.setAdapter(approveCompOffAdapter);
                }
                // Swipe actions are only enabled for pending requests
                if(!sp_ComOffStatus.getSelectedItem().toString().equalsIgnoreCase("Pending")) {
                    onTouchListener.setSwipeable(false);
                }else{
                    onTouchListener.setSwipeable(true);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                approveCompOffAdapter = new ApproveCompOffAdapter(ApplicationContext.getContext(), getApproveCompOffModelAdapter());
                rView.setAdapter(approveCompOffAdapter);
            }
        });
    }
    /**
     * The toolbar's home arrow closes the screen. The call still falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Back closes this activity directly instead of using the default handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * Displays the mapped rows. A new instance is created for every reload, and its constructor
     * shows or hides the empty-state message.
     */
    public class ApproveCompOffAdapter extends RecyclerView.Adapter<ApproveCompOffAdapter.ApproveCompOffViewHolder> {

        List<ApproveCompOffModel> approveCompOffModelList;
        private final LayoutInflater inflater;

        public ApproveCompOffAdapter(Context context, List<ApproveCompOffModel> approveCompOffModelList) {
            inflater = LayoutInflater.from(context);
            this.approveCompOffModelList = approveCompOffModelList;
            invalidateEmptyRow();
        }

        /**
         * With zero rows, the list is hidden and the "No Available CompOff Details" text is shown;
         * otherwise the text is hidden and the list is shown. It runs only in the constructor,
         * which works because each reload replaces the whole adapter rather than changing its
         * list.
         */
        private void invalidateEmptyRow() {
            if (approveCompOffModelList.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText("No Available CompOff Details");
                rView.setVisibility(View.GONE);
            } else {
                noDataText.setVisibility(View.GONE);
                rView.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public ApproveCompOffViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated without a parent, so the row's own root layout params from the XML are not
            // applied against the RecyclerView.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_approvecompoff_item, null);
            ApproveCompOffViewHolder approveCompOffViewHolder = new ApproveCompOffViewHolder(view);
            return approveCompOffViewHolder;
        }

        @Override
        public void onBindViewHolder(final ApproveCompOffViewHolder holder, int position) {
            holder.bindApproveCompOffDetails(approveCompOffModelList.get(position));
        }

        @Override
        public int getItemCount() {
            return approveCompOffModelList.size();
        }

        /**
         * Caches the six TextViews of a row so binding only sets their text.
         */
        public class ApproveCompOffViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView tvApproveCompOffEmployee, tvApproveCompOffFromDate, tvApproveCompOffToDate, tvApproveCompOffType, tvApproveCompOffStatus, tvApproveCompOffDays;

            public ApproveCompOffViewHolder(View itemView) {
                super(itemView);
                tvApproveCompOffEmployee = (TextView) itemView.findViewById(R.id.tv_compOff_employee_name);
                tvApproveCompOffFromDate = (TextView) itemView.findViewById(R.id.tv_approveCompOff_fromDate);
                tvApproveCompOffToDate = (TextView) itemView.findViewById(R.id.tv_approveCompOff_toDate);
                tvApproveCompOffType = (TextView) itemView.findViewById(R.id.tv_approveCompOff_type);
                tvApproveCompOffStatus = (TextView) itemView.findViewById(R.id.tv_approveCompOff_status);
                tvApproveCompOffDays = (TextView) itemView.findViewById(R.id.tv_approveCompOff_day_count);
            }

            /**
             * Dates are reformatted with InvoiceUtil.getDateMonthFormat before display. A status
             * of "approved" in any letter case is shown as "Approved". Every other status is shown
             * exactly as stored, so "APPROVED" shows as "Approved" and "Pending" shows as
             * "Pending".
             */
            private void bindApproveCompOffDetails(ApproveCompOffModel approveCompOffModel) {
                tvApproveCompOffEmployee.setText(approveCompOffModel.getEmployeeName());
                String fromDate = InvoiceUtil.getDateMonthFormat(approveCompOffModel.getFromDate());
                String toDate = InvoiceUtil.getDateMonthFormat(approveCompOffModel.getToDate());
                tvApproveCompOffFromDate.setText(fromDate);
                tvApproveCompOffToDate.setText(toDate);
                tvApproveCompOffType.setText(approveCompOffModel.getType());
                if(approveCompOffModel.getStatus().equalsIgnoreCase("approved"))
                    tvApproveCompOffStatus.setText("Approved");
                else
                    tvApproveCompOffStatus.setText(approveCompOffModel.getStatus());
                // setText(int) would be read as a string resource id, so the count is converted to
                // a String first.
                tvApproveCompOffDays.setText(String.valueOf(approveCompOffModel.getDays()));
            }

            @Override
            public void onClick(View v) {

            }
        }
    }

    /**
     * Plain holder for one display row. The constructor takes employeeName first, matching the
     * argument order used in getApproveCompOffModelAdapter.
     */
    private class ApproveCompOffModel {
        String type, fromDate, toDate, employeeName, status;
        int days;

        ApproveCompOffModel(String employeeName, String type, String fromDate, String toDate, String status, int days) {
            this.type = type;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.employeeName = employeeName;
            this.status = status;
            this.days = days;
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

        public String getEmployeeName() {
            return employeeName;
        }

        public String getStatus() {
            return status;
        }

        public int getDays() {
            return days;
        }
    }
    /**
     * Asks for confirmation in a dialog that cannot be dismissed by tapping outside it. On Yes, it
     * sends an approval built from the request at the given position; on No, it only closes the
     * dialog.
     */
    private void approveCompOff(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AdvApproveCompOffActivity.this);
        builder.setMessage("Are you Sure. you Want to Approve ?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                progressDialog = new ProgressDialog(AdvApproveCompOffActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                progressDialog.setMessage("Please Wait......");
                progressDialog.show();
                // Sends a new object instead of the listed one, copying the identifying fields,
                // including the server id, and setting only the new status.
                AdvCompOffLog advCompOffLog = new AdvCompOffLog();
                advCompOffLog.setUsrId(advCompOffLogList.get(position).getUsrId());
                advCompOffLog.setReason(advCompOffLogList.get(position).getReason());
                advCompOffLog.setServerId(advCompOffLogList.get(position).getServerId());
                advCompOffLog.setFirstName(advCompOffLogList.get(position).getFirstName());
                advCompOffLog.setLeave_OrgId(advCompOffLogList.get(position).getLeave_OrgId());
                advCompOffLog.setYear(advCompOffLogList.get(position).getYear());
                advCompOffLog.setLeave_count(advCompOffLogList.get(position).getLeave_count());
                // The status is sent in lower case, which matches the case-insensitive "approved"
                // check when rows are bound.
                advCompOffLog.setStatus("approved");
                advLeaveService.approveOrRejectCompOff(advCompOffLog, new SaveLeaveAppliedCallBackService() {
                    @Override
                    public void onSuccess(final String responseMessage) {
                        AdvApproveCompOffActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty response message is treated as a failure. For example,
                                // "" gives the title "Failed to Approve CompOff Leave", while any
                                // other text is shown unchanged.
                                String message = responseMessage.equalsIgnoreCase("") ? "Failed to Approve CompOff Leave" : responseMessage;
                                com.ralmevex.android.util.Log.i("responseMessage", responseMessage);
                                progressDialog.dismiss();
                                new AlertDialog.Builder(AdvApproveCompOffActivity.this).setTitle(message).setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // Recreating reruns onCreate, which reloads the list from
                                        // the repositories and resets the filters to "All" and
                                        // "Pending".
                                        recreate();
                                    }
                                }).show();
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMsg) {
                        AdvApproveCompOffActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Error while Connecting Server. Check Internet Connection", Toast.LENGTH_SHORT).show();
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
        builder.create().show();

    }
    /**
     * Same confirm, send and recreate flow as approveCompOff, but the request is sent with status
     * "Rejected".
     */
    private void rejectCompOff(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AdvApproveCompOffActivity.this);
        builder.setMessage("Are you Sure. you Want to Reject?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                progressDialog = new ProgressDialog(AdvApproveCompOffActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                progressDialog.setMessage("Please Wait......");
                progressDialog.show();
                AdvCompOffLog advCompOffLog = new AdvCompOffLog();
                advCompOffLog.setUsrId(advCompOffLogList.get(position).getUsrId());
                advCompOffLog.setReason(advCompOffLogList.get(position).getReason());
                advCompOffLog.setServerId(advCompOffLogList.get(position).getServerId());
                advCompOffLog.setFirstName(advCompOffLogList.get(position).getFirstName());
                advCompOffLog.setLeave_OrgId(advCompOffLogList.get(position).getLeave_OrgId());
                advCompOffLog.setYear(advCompOffLogList.get(position).getYear());
                advCompOffLog.setLeave_count(advCompOffLogList.get(position).getLeave_count());
                // Sent with a capital R; the row binding shows this status unchanged.
                advCompOffLog.setStatus("Rejected");
                advLeaveService.approveOrRejectCompOff(advCompOffLog, new SaveLeaveAppliedCallBackService() {
                    @Override
                    public void onSuccess(final String responseMessage) {
                        AdvApproveCompOffActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty response becomes "Failed to Reject CompOff Leave"; any
                                // other message is shown as the dialog title.
                                String message = responseMessage.equalsIgnoreCase("") ? "Failed to Reject CompOff Leave" : responseMessage;
                                com.ralmevex.android.util.Log.i("responseMessage", responseMessage);
                                progressDialog.dismiss();
                                new AlertDialog.Builder(AdvApproveCompOffActivity.this).setTitle(message).setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // Reloads the screen so the rejected request is no longer
                                        // shown under the default "Pending" filter, provided the
                                        // repository reflects the change.
                                        recreate();
                                    }
                                }).show();
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMsg) {
                        AdvApproveCompOffActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Error while Connecting Server. Check Internet Connection", Toast.LENGTH_SHORT).show();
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
        builder.create().show();
    }
}
