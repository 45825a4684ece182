/*
 * Drives the screen for creating or resubmitting an expense, which is stored locally as a
 * Complaint row under the EXPENSE workflow together with its line items, attachments and tagged
 * calls. onCreate reads the intent extras and loads the workflow and the fixed expense customer.
 * It then fills a collapsible list of tagged calls and a list of line items; onResume rebuilds
 * both lists from the repositories, and is also called directly after a row is deleted. The fields
 * compId and tagCallIds carry state between these steps: the first line item saves a header row
 * and sets compId, and the done action marks that row dirty, saves a schedule and sends the
 * expense through the complaint service. Leaving by back or home asks for confirmation, then
 * either deletes the unsaved header or, on a resubmit, restores the line items and attachments
 * that CommonUtil held when the screen opened.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintScheduleRepository;
import com.ralmevex.android.domain.repository.ComplaintStatusRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.dialogs.ExpenseTagWorkflowChooser;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Working state lives in fields shared by onCreate, onResume, the row click listeners, the menu
 * handler and the back dialog; compId and tagCallIds are the two that every one of these paths
 * reads.
 */
public class CreateExpenseActivity extends AbstractActivity {
    /**
     * Static, so each repository and service is fetched once when the class is initialised and
     * shared by all instances of the activity. compRepository and complaintRepository both come
     * from ComplaintRepository.getInstance(), and complineRepository and compLineItemRep both come
     * from ComplaintLineItemRepository.getInstance().
     */
    private static ComplaintRepository compRepository = ComplaintRepository.getInstance();
    private static ComplaintLineItemRepository complineRepository = ComplaintLineItemRepository.getInstance();
    private static ComplaintLineItemRepository compLineItemRep = ComplaintLineItemRepository.getInstance();
    private static ComplaintAttachmentRepository compAttRepo = ComplaintAttachmentRepository.getInstance();
    
    private static ComplaintScheduleRepository complaintScheduleRepository = ComplaintScheduleRepository.getInstance();
    private static ComplaintStatusRepository complaintStatusRepository = ComplaintStatusRepository.getInstance();
    private static ComplaintService complaintService = ComplaintServiceImpl.getInstance();
    private static ComplaintWorkflowRepository complaintWorkflowRepository = ComplaintWorkflowRepository.getInstance();
    private static UserRepository uRepo = UserRepository.getInstance();
    private static ComplaintService csimpl=ComplaintServiceImpl.getInstance();
    private static final String TAG = "CreateExpenseActivity";
    /**
     * expName is the expense's external id, shown in the header and generated when no extra
     * supplies one. combinedLineItemFormat only decides whether the line item layout is shown.
     * tagCallIds is a comma-separated list of call server ids; it is rewritten when a tag row is
     * deleted and stripped of whitespace before the expense is saved.
     */
    String expDate, expName, combFormWithComma, combinedLineItemFormat, tagCallIds;
    String complaintString;
    /**
     * Local row id of the expense Complaint; 0 means no header row exists yet. It becomes positive
     * from the complaint id extra, from the first line-item click, or from a result delivered to
     * onActivityResult.
     */
    int compId;
    /**
     * Loaded only when compId is positive at creation. The resubmit snapshot and the back dialog's
     * attachment cleanup both read its id.
     */
    Complaint comp;

    User user;

    LinearLayout lineItemLayout, moreLayout;
    RelativeLayout lineItemButtonLayout, addLayout;
    TextView add_line_item, expenseName, plusAdd, noTagText, noTagLineText;



    /**
     * The employee spinner is filled with the logged-in user only; its selected text is looked up
     * by name to find the assignee.
     */
    Spinner employeeNameSpinner, submitToSpinner;

    Date fromDateValue;
    ImageView fromDate, showImage;

    EditText fromDateEditTextView;
    Context context;

    String displayDate, selSpinner;

    Date displayDateValue;
    String exDateForm;

    LinearLayout fragmentContainer, expenseTagLayout;
    LinearLayout fullLayout;

    private ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
    private CustomerService customerService = CustomerServiceImpl.getInstance();

    TextView noDataText;
    private List<ComplaintLineItem> modelList;
    private List<ComplaintDTO> tagCallList;

    private CreateExpenseAdapter rAdapter;

    /**
     * Adapter for the tag list, while rAdapter serves the line item list. Both lists are reached
     * through rView, which points at whichever list was looked up last.
     */
    private CreateTagExpenseAdapter rAdapter1;
    private RecyclerView rView;

    /**
     * The entries of tagCallIds split on commas, kept untrimmed; every use trims an entry before
     * parsing or comparing it. Stays null when no tag ids were given.
     */
    List<String> myList;
    TextView moreText;

    // 0 while the tagged call list is collapsed, 1 while it is expanded
    static int tap = 0;
    /**
     * Full height of the tagged call list with every row measured; dividing it by the number of
     * ids gives the collapsed height of one row.
     */
    int listHeight;

    private Customer customer;
    List<String> allItemName = new ArrayList<>();
    private ComplaintWorkflow complaintWorkflow;
    private boolean isResubmit;
    private boolean fromExpDetail;
    /**
     * One ComplaintDTO per tag id, in the order of the ids. Deleting a tag sets this to null, and
     * onResume rebuilds it only while tagCallIds is not empty, so null stands for no tagged calls
     * being left.
     */
    private List<ComplaintDTO> allTagList = new ArrayList<>();
    private List<ComplaintAttachment> compAttExp;

    List<String> allExpenseName = new ArrayList<>();
    List<String> allCustomerName = new ArrayList<>();
    Set<String> uniqueGas = new HashSet<>(allCustomerName);
    List<Complaint> allExpense;
    private List<User> allExpenselList;
    /**
     * Header row saved by the first line-item click when compId is 0; the back dialog's listener
     * captures its id when the dialog is built.
     */
    Complaint newComplaint = new Complaint();

    Calendar calendar = Calendar.getInstance();
    UserService userService = UserServiceImpl.getInstance();
    private boolean homeButtonClick = false;
    String format = null;
    private ComplaintDTO complaintDto;
    CallSearchDTO searchDTO = new CallSearchDTO();
    private RecyclerTouchListener onTouchListener;
    /**
     * Number of tagged calls beyond the first, shown as "+count" or "-count". onCreate counts
     * commas and onResume sets it to the entry count minus one, which gives the same value for ids
     * without stray commas.
     */
    int count = 0;
    int totalExpense;

    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_expense_layout);


        // Missing extras keep the field defaults: null strings, compId 0, and false for the two
        // flags that are read with explicit defaults.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            expName = b.getString("com.fieldez.android.expenseName");
            compId = b.getInt("com.fieldez.android.complaintId");
            expDate = b.getString("com.fieldez.android.expenseDate");
            combinedLineItemFormat = b.getString("com.fieldez.android.eachFormat");
            tagCallIds = b.getString("com.fieldez.android.tagCallId");
            exDateForm = b.getString("com.fieldez.android.exDateForm");
            selSpinner = b.getString("com.fieldez.android.selSpinner");
            isResubmit = b.getBoolean("com.fieldez.android.reSubmit", false);
            fromExpDetail = b.getBoolean("com.fieldez.android.FromExpDetail", false);

        }
        // Only the toolbar title depends on the resubmit flag at this point; the date lock and the
        // snapshot follow later in onCreate.
        if (isResubmit) {
            addSupportToolbar(this, "Resubmit Expense", true, false);
        } else {
            addSupportToolbar(this, "Add Expense", true, false);

        }
        // The workflow is found by account type and then reloaded by its id before it is handed to
        // LabelUtil. The same three calls are repeated before this activity opens the line item
        // and attachment screens.
        complaintWorkflow = complaintWorkflowRepository.getByAccType("EXPENSE");
        ComplaintWorkflow workflow = complaintWorkflowRepository.getWorkflowById(complaintWorkflow.getId());
        LabelUtil.setWorkflow(workflow);
        LabelUtil.setWorkflowEntityName(complaintWorkflow.getEntityNames());

        // Every expense saved here gets this customer, so its row id and name are copied onto the
        // header row and again onto the complaint at submit. The second lookup reloads the row by
        // the id found through the name.
        customer = this.customerService.getCustomerByName("Expense_System");
        customer = this.customerService.getRowById(customer.getId());
        expenseTagLayout = (LinearLayout) findViewById(R.id.expenseTagLayout);
        addLayout = (RelativeLayout) findViewById(R.id.addLayout);
        moreLayout = (LinearLayout) findViewById(R.id.moreLayout);
        lineItemLayout = (LinearLayout) findViewById(R.id.lineItemLayout);
        lineItemButtonLayout = (RelativeLayout) findViewById(R.id.lineItemButtonLayout);
        fullLayout = (LinearLayout) findViewById(R.id.fullLayout);
        plusAdd = (TextView) findViewById(R.id.plusAdd);
        moreText = (TextView) findViewById(R.id.moreText);
        showImage = (ImageView) findViewById(R.id.showImage);
        noTagText = (TextView) findViewById(R.id.noTagText);
        noTagLineText = (TextView) findViewById(R.id.noTagLineText);
        // Counts commas, which is one fewer than the number of ids: for "12, 15, 20" count becomes
        // 2 and the label later reads "+2".
        if (!StringUtil.isEmpty(tagCallIds)) {
            for (int i = 0; i < tagCallIds.length(); i++) {
                if (tagCallIds.charAt(i) == ',') {
                    count++;
                }
            }
        }
        // Each entry is trimmed and parsed with Integer.valueOf, so an entry that is not a whole
        // number throws NumberFormatException and stops onCreate. Only the DTO from
        // getDTOByServerId is added to allTagList.
        if (!StringUtil.isEmpty(tagCallIds)) {
            myList = new ArrayList<String>(Arrays.asList(tagCallIds.split(",")));
            for (int i = 0; i < myList.size(); i++) {
                tagCallList = complaintRepository.getExpenseTagByComplaintServerId(Integer.valueOf(myList.get(i).trim()));
                complaintDto = complaintRepository.getDTOByServerId(Integer.valueOf(myList.get(i).trim()));
                allTagList.add(complaintDto);

            }
        }

        // With no tag ids, allTagList is still the empty list from its initialiser, so the else
        // branch shows the "no tag" text.
        if (allTagList != null) {

            if (allTagList.size() > 0) {
                noDataText = (TextView) findViewById(R.id.noDataMessage);
                rView = (RecyclerView) findViewById(R.id.listTagCall);
                rAdapter1 = new CreateTagExpenseAdapter(this, allTagList);
                rView.setAdapter(rAdapter1);


                rView.setVisibility(View.VISIBLE);
                rAdapter1.notifyItemRangeChanged(0, rAdapter1.getItemCount());

                // Vertical scrolling is switched off so that the list's layout height alone
                // decides how many rows show; the collapse and expand toggle works by changing
                // that height.
                rView.setLayoutManager(new LinearLayoutManager(context) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });

                onTouchListener = new RecyclerTouchListener(this, rView);
            } else {
                noTagText.setVisibility(View.VISIBLE);
            }

        }

        if (rView != null) {

            // Measuring with an unspecified height makes the list report the height of all its
            // rows, not the height it is laid out with. Both the collapsed and the expanded sizes
            // are worked out from this figure. The list is not laid out yet, so its rows are
            // measured at the screen's width rather than at a width of 0.
            rView.measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // For example, three rows each measured at 120 px give a listHeight of 360.
            listHeight = rView.getMeasuredHeight();
        }

        if (allTagList == null) {
            noTagText.setVisibility(View.VISIBLE);
        }

        // The same view as the tag list; this local reference is used only for the collapse step
        // below.
        final RecyclerView tagCallView = (RecyclerView) findViewById(R.id.listTagCall);


        if (myList != null) {

            // The more/hide control is made visible only when there are two or more tagged calls.
            if (myList.size() > 1) {

                moreLayout.setVisibility(View.VISIBLE);
            }
            if (myList.size() > 0) {
                // collapse the tagged call list to a single row
                ViewGroup.LayoutParams layoutParams = tagCallView.getLayoutParams();
                // This is integer division: three ids and a measured 360 px give 120 px, which is
                // one row tall; seven ids and 500 px give 71 px, and the remainder is dropped.
                layoutParams.height = listHeight / myList.size();
                tagCallView.setLayoutParams(layoutParams);
                plusAdd.setText("+" + count);
            }

            // String.split drops trailing empty strings, so a value made only of commas, such as
            // ",", yields an empty list and reaches this branch.
            if (myList.size() == 0) {
                noTagLineText.setVisibility(View.VISIBLE);
            }
        }
        if (myList == null) {
            noTagLineText.setVisibility(View.VISIBLE);
        }

        // Toggles the tag list between one row and all of its rows; tap records which of the two
        // states is showing.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With one tag or fewer the click does nothing; the control is made visible only
                // for two or more.
                if (myList.size() > 1) {
                    RecyclerView rView = (RecyclerView) findViewById(R.id.listTagCall);
                    int size = myList.size();


                    ViewGroup.LayoutParams layoutParams = rView.getLayoutParams();

                    if (tap == 0) {
                        // The expanded height is the id count times rowHeight, which holds the
                        // layout height of the last bound tag row; four ids at 120 px give 480 px.
                        // rowHeight is 0 until a row has been bound.
                        layoutParams.height = size * rowHeight;
                        rView.setLayoutParams(layoutParams);
                        // tap is static, so the expanded or collapsed state is shared by every
                        // instance of this activity and outlives this one. onResume resets it to 0
                        // only when exactly one tag is left.
                        tap = 1;
                        plusAdd.setText("-" + count);
                        moreText.setText("hide call");
                        showImage.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp);
                    } else if (tap == 1) {
                        // Collapses the list using the same figure as onCreate: listHeight divided
                        // by the id count.
                        layoutParams.height = listHeight / myList.size();
                        rView.setLayoutParams(layoutParams);
                        tap = 0;
                        plusAdd.setText("+" + count);
                        moreText.setText("add calls");
                        showImage.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
                    }
                }

            }
        });
        // An existing expense is being edited, so its stored line items are loaded and the tag
        // section is shown.
        if (compId > 0 && !StringUtil.isEmpty(expName)) {
            modelList = compLineItemRep.getByComplaintLineItem(compId);
            Complaint complaint = compRepository.getComplaintByExternalId(expName);
            expenseTagLayout.setVisibility(View.VISIBLE);
        }
        if (!StringUtil.isEmpty(combinedLineItemFormat)) {

            lineItemLayout.setVisibility(View.VISIBLE);
        }

        add_line_item = (TextView) findViewById(R.id.add_line_item);
        expenseName = (TextView) findViewById(R.id.expenseName);
        employeeNameSpinner = (Spinner) findViewById(R.id.employeeNameSpinner);


        fromDate = (ImageView) findViewById(R.id.fromDate);


        fromDateEditTextView = (EditText) findViewById(R.id.fromDateEditTextView);

        // comp stays null when compId is 0, so every later read of comp depends on the expense
        // already existing.
        if (compId > 0) {
            comp = compRepository.getSingleEntityByProperty("id", compId);
        }
        // The date comes first from the stored appointment time of an existing expense, otherwise
        // from the exDateForm extra parsed and reformatted, and otherwise the field stays empty.
        if (compId > 0) {
            fromDateEditTextView.setText(DateUtil.getDisplayDate(comp.getAppointmentTime()));
        } else if (!StringUtil.isEmpty(exDateForm)) {
            Date date = DateUtil.stringToDate(exDateForm);
            fromDateEditTextView.setText(DateUtil.getDisplayDate(date));
        }


        // The tag holds the EditText to fill, so one DateClickListener serves both the field and
        // the calendar icon; both views point at the same EditText.
        fromDateEditTextView.setTag(fromDateEditTextView);
        fromDateEditTextView.setOnClickListener(new DateClickListener());


        fromDate.setTag(fromDateEditTextView);
        fromDate.setOnClickListener(new DateClickListener());
        // Holds the parsed initial date, taken from whatever text the field was given above.
        fromDateValue = DateUtil.stringToDate(fromDateEditTextView.getText().toString());

        String dateText = fromDateEditTextView.getText().toString();
        // The "Select Date" hint is cleared when a date is already present.
        fromDateEditTextView.setHint("Select Date");
        if (!StringUtil.isEmpty(dateText)) {

            fromDateEditTextView.setHint("");
        }


        // A new expense with no name gets "Exp" followed by the current time in milliseconds.
        if (StringUtil.isEmpty(expName)) {
            expName = "Exp" + System.currentTimeMillis();
        }
        expenseName.setText(expName);
        // The employee list holds only the logged-in user. Names pass through a HashSet to drop
        // duplicates, which also discards their order before the adapter sees them.
        allExpenselList = new ArrayList<User>();
        allExpenselList.add(this.userService.getLoggedInUser());


        for (int i = 0; i < allExpenselList.size(); i++) {
            allItemName.add(allExpenselList.get(i).toString());
        }

        Set<String> s = new HashSet<>(allItemName);

        ArrayList<String> oldDate = new ArrayList<String>(s);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.create_call_spinner_item, oldDate);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        employeeNameSpinner.setAdapter(adapter);

        String selectedEmployeeName = employeeNameSpinner.getSelectedItem().toString();
        // For an existing expense, the user whose id is stored in attribute2 is looked up and that
        // user's name is selected; getPosition returns -1 when the name is not in the adapter. In
        // both branches the spinner is then locked.
        if (compId > 0) {
            String defaultCustomer = uRepo.getSingleEntityByProperty("id", comp.getAttribute2()).getUserName();

            int spinnerPosition = adapter.getPosition(defaultCustomer);
            employeeNameSpinner.setSelection(spinnerPosition);
            employeeNameSpinner.setEnabled(false);
        } else if (!StringUtil.isEmpty(selSpinner)) {
            int spinnerPosition = adapter.getPosition(selSpinner);
            employeeNameSpinner.setSelection(spinnerPosition);
            employeeNameSpinner.setEnabled(false);
        }

        // This runs after both branches, so the first entry ends up selected in every case; with
        // only the logged-in user listed, that entry is the one choice.
        employeeNameSpinner.setSelection(0);

        // Opening a resubmit from the detail screen records a snapshot in CommonUtil: the tag id
        // entries, the stored line items and the stored attachments. The back dialog compares
        // against this snapshot to undo changes. comp.getId() needs compId to have been positive.
        if (fromExpDetail) {
            if (isResubmit) {
                // keep a snapshot of the expense so that a cancelled resubmit can restore it
                CommonUtil.clearAllExpenseObj();
                CommonUtil.setTaggedCalls(myList);
                CommonUtil.setExpenseLineitems(modelList);
                List<ComplaintAttachment> existingCompAttachments = compAttRepo.getByComplaintByComplaintId(comp.getId());
                if (existingCompAttachments != null) {

                    CommonUtil.setOldAttachments(existingCompAttachments);
                }

            }
        }
        // The date of a resubmitted expense cannot be changed, because both the field and the
        // calendar icon are disabled.
        if (isResubmit) {
            fromDateEditTextView.setEnabled(false);
            fromDate.setEnabled(false);
        }

        user = userService.getLoggedInUser();


        // The row click callbacks are empty, so the touch listener is attached without any click
        // behaviour.
        if (modelList != null && modelList.size() > 0) {
            noDataText = (TextView) findViewById(R.id.noDataMessage);
            rView = (RecyclerView) findViewById(R.id.list);


            rAdapter = new CreateExpenseAdapter(this, modelList);
            rView.setVisibility(View.VISIBLE);
            rView.setAdapter(rAdapter);
            rAdapter.notifyItemRangeChanged(0, rAdapter.getItemCount());

            rView.setLayoutManager(new LinearLayoutManager(this));
            onTouchListener = new RecyclerTouchListener(this, rView);


            onTouchListener.setClickable(new RecyclerTouchListener.OnRowClickListener() {

                @Override
                public void onRowClicked(int pos) {
                }

                @Override
                public void onIndependentViewClicked(int independentViewID, int pos) {
                }
            });

            rView.addOnItemTouchListener(onTouchListener);


        }


        // Checks that a date and an employee are present, then passes the current expense state
        // and the employee's external id to the tag workflow chooser dialog. Otherwise it shows
        // the text built by ValidateExpense.
        addLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String employeeName = employeeNameSpinner.getSelectedItem().toString();

                        String fromDate1 = fromDateEditTextView.getText().toString();

                        if ((!StringUtil.isEmpty(fromDateEditTextView.getText().toString()))
                                && (!StringUtil.isEmpty(employeeName))) {
                            User userWithExternalId = uRepo.getNameByName(employeeName);
                            String externalIdString = userWithExternalId.getExternalId();

                            ExpenseTagWorkflowChooser expenseTagWorkflowChooser = new ExpenseTagWorkflowChooser();
                            expenseTagWorkflowChooser.setData(compId, expName, expDate, combinedLineItemFormat,
                                    tagCallIds, fromDate1, employeeName, externalIdString);
                            expenseTagWorkflowChooser.show(
                                    getSupportFragmentManager(), "workflowDialog");
                        } else {
                            CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle), ValidateExpense(), CreateExpenseActivity.this);
                        }


                    }
                });
        // Adds a line item. Before opening the line item screen it makes sure a header row exists,
        // so every line item has a complaint id to belong to.
        lineItemButtonLayout.setOnClickListener(

                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        String employeeName = employeeNameSpinner.getSelectedItem().toString();
                        User userWithExternalId = uRepo.getNameByName(employeeName);

                        // Stays null when no user has the selected name.
                        String externalIdString = null;
                        if (userWithExternalId != null) {
                            externalIdString = String.valueOf(userWithExternalId.getId());
                        }
                        String date = fromDateEditTextView.getText().toString();

                        // The entered date is parsed here and becomes the header's appointment
                        // time when the header is created below.
                        Date dateValue = DateUtil.stringToDate(date);
                        String da = DateUtil.datesToString(dateValue);
                        displayDate = DateUtil.getDisplayDates(displayDateValue);
                        System.out.print("dis = " + displayDate);
                        // The EXPENSE workflow is reloaded on every click, which refreshes the
                        // field that the header below reads.
                        complaintWorkflow = complaintWorkflowRepository.getByAccType("EXPENSE");
                        ComplaintWorkflow workflow = complaintWorkflowRepository.getWorkflowById(complaintWorkflow.getId());
                        LabelUtil.setWorkflow(workflow);
                        LabelUtil.setWorkflowEntityName(complaintWorkflow.getEntityNames());
                        if ((!StringUtil.isEmpty(fromDateEditTextView.getText().toString()))
                                && (!StringUtil.isEmpty(employeeName))) {
                            if (compId == 0) {
                                // first line item: store the expense header locally
                                newComplaint.setExternalId(expName);
                                newComplaint.setAppointmentTime(dateValue);
                                // attribute1 is set to "0", and attribute2 holds the user's id as
                                // a string; attribute2 is what onCreate reads back to select the
                                // employee when the expense is reopened.
                                newComplaint.setAttribute1("0");
                                newComplaint.setAttribute2(String.valueOf(userWithExternalId.getId()));

                                newComplaint.setCustomerId(customer.getRowId());
                                newComplaint.setCustomer(customer);
                                newComplaint.setCustomerName(customer.getCustomerName());
                                newComplaint.setWorkflowName(complaintWorkflow.getName());
                                newComplaint.setWorkflowId(complaintWorkflow.getId());
                                // The header is saved as not dirty; the done action sets dirty to
                                // true just before it hands the expense to the complaint service.
                                newComplaint.setDirty(Boolean.FALSE);
                                // saveOrUpdate returns the row id, which becomes compId. A second
                                // click therefore skips this block, and all later steps use the
                                // same row.
                                newComplaint.setId(compRepository.saveOrUpdate(newComplaint));
                                compId = newComplaint.getId();
                            }

                            Intent intent = new Intent(CreateExpenseActivity.this, CreateLineItemActivity.class);

                            intent.putExtra("com.fieldez.android.complaintExternalId", expenseName.getText().toString());
                            // After the block above, compId is already the new row's id, so both
                            // branches pass the same value.
                            intent.putExtra("com.fieldez.android.complaintId", compId == 0 ? newComplaint.getId() : compId);
                            intent.putExtra("com.fieldez.android.isDeleteAttach", "true");
                            CreateExpenseActivity.this.startActivity(intent);
                        } else {
                            CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle), ValidateExpense(), CreateExpenseActivity.this);
                        }


                    }
                });
        // The CommonUtil snapshot is read here only to write it to the log.
        List<String> taggedCallsList = CommonUtil.getTaggedCalls();
        List<ComplaintLineItem> expenseLineitems = CommonUtil.getExpenseLineitems();

        if (taggedCallsList != null) {
            Log.e(TAG, "Debug TaggedCalls :" + taggedCallsList.toString());
        }
        if (expenseLineitems != null) {
            Log.e(TAG, "Debug Lineitems :" + expenseLineitems.toString());
        }
    }

    /**
     * Shows the tagged calls. The constructor copies the list it is given, so later reassignment
     * or changes to allTagList itself do not reach the adapter; onResume builds a new adapter
     * instead.
     */
    public class CreateTagExpenseAdapter extends
            RecyclerView.Adapter<CreateTagExpenseAdapter.CreateTagDetailHolder> {
        private final int OPEN = 6;
        private final LayoutInflater inflater;
        List<ComplaintDTO> modelList;
        private int CLOSED = 4;

        private CreateTagExpenseAdapter(Context context, List<ComplaintDTO> modelList) {
            inflater = LayoutInflater.from(context);
            this.modelList = new ArrayList<ComplaintDTO>(modelList);
            invalidateEmptyRow();
        }

        /**
         * The steps run in this order: removals leave only the items that are kept, additions
         * insert the missing ones at their target positions, and moves then reorder what is left.
         * Each step sends its own change notice.
         */
        public void animateTo(List<ComplaintDTO> complaints) {
            applyAndAnimateRemovals(complaints);
            applyAndAnimateAdditions(complaints);
            applyAndAnimateMovedItems(complaints);
        }

        /**
         * Walks from the end so that removing an item does not shift the indices still to be
         * visited. Membership is tested with ComplaintDTO's equals.
         */
        private void applyAndAnimateRemovals(List<ComplaintDTO> newModels) {
            for (int i = modelList.size() - 1; i >= 0; i--) {
                final ComplaintDTO model = modelList.get(i);
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        /**
         * Inserts each new item at its index in the target list; the loop's local count shadows
         * the activity field of the same name.
         */
        private void applyAndAnimateAdditions(List<ComplaintDTO> newModels) {
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final ComplaintDTO model = newModels.get(i);
                if (!modelList.contains(model)) {
                    addItem(i, model);
                }
            }
        }

        /**
         * Walks backwards from the last target position and moves each item whose current index
         * differs, notifying each move.
         */
        private void applyAndAnimateMovedItems(List<ComplaintDTO> newModels) {
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final ComplaintDTO model = newModels.get(toPosition);
                final int fromPosition = modelList.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

        /**
         * Removes the item and notifies the view of that single position.
         */
        public void removeItem(int position) {
            final ComplaintDTO model = modelList.remove(position);
            notifyItemRemoved(position);
        }

        public void addItem(int position, ComplaintDTO model) {
            modelList.add(position, model);
            notifyItemInserted(position);
        }

        public void moveItem(int fromPosition, int toPosition) {
            final ComplaintDTO model = modelList.remove(fromPosition);
            modelList.add(toPosition, model);
            notifyItemMoved(fromPosition, toPosition);
        }

        public ComplaintDTO getItemAtPosition(int position) {
            return modelList.get(position);
        }

        /**
         * Replaces every row and redraws the whole list.
         */
        public void changeAdapterData(List<ComplaintDTO> complaintList) {
            modelList.clear();
            modelList.addAll(complaintList);
            notifyDataSetChanged();
            invalidateEmptyRow();
        }

        @Override
        public CreateTagDetailHolder onCreateViewHolder(ViewGroup parent
                , int viewType) {
            View view = inflater.inflate(R.layout.expense_tag_list_row, parent, false);
            return new CreateTagDetailHolder(view);
        }

        @Override
        public void onBindViewHolder(CreateTagDetailHolder holder, int position) {
            holder.bindData(modelList.get(position));
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }

        public void invalidateEmptyRow() {
        }

        /**
         * Holds one tagged call row. tagCallLayout is assigned twice, and the second assignment
         * wins, so the click handler and rowHeight use the callListForeground view.
         */
        class CreateTagDetailHolder extends RecyclerView.ViewHolder {
            private TextView complaintId;
            private TextView custAddress;
            private TextView orgName;
            Complaint complaint;
            ImageView edit, deleteImage;
            LinearLayout callListForeground;
            LinearLayout tagCallLayout;

            private CreateTagDetailHolder(final View itemView) {
                super(itemView);
                custAddress = (TextView) itemView.findViewById(R.id.custAddress);
                complaintId = (TextView) itemView.findViewById(R.id.complaintId);
                orgName = (TextView) itemView.findViewById(R.id.orgName);
                deleteImage = (ImageView) itemView.findViewById(R.id.deleteImage);
                tagCallLayout = (LinearLayout) itemView.findViewById(R.id.tagCallLayout);
                tagCallLayout = (LinearLayout) itemView.findViewById(R.id.callListForeground);


            }

            /**
             * Fills the row from the DTO and from the Complaint it points to by row id, showing
             * null fields as empty text. The click and delete listeners are set even when the DTO
             * is null.
             */
            private void bindData(final ComplaintDTO clDto) {
                if (clDto != null) {
                    complaint = complaintRepository.getComplaintByRowId(clDto.getComplaintId());

                    custAddress.setText(complaint.getProblemDescription() != null ? complaint.getProblemDescription() : "");
                    complaintId.setText(clDto.getExternalId() != null ? clDto.getExternalId() : "");
                    orgName.setText(clDto.getCustomerName() != null ? clDto.getCustomerName() : "");

                }

                tagCallLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        // Opens the call's details, keyed by its local complaint id and its
                        // external id.
                        Intent intent = new Intent(getApplicationContext(),
                                ShowDetailsActivity.class);
                        intent.putExtra("com.fieldez.android.complaintId", clDto.getComplaintId());
                        intent.putExtra("com.fieldez.android.complaintExternalId", clDto.getExternalId());

                        startActivity(intent);
                    }
                });

                // Asks for confirmation, then removes the call's id from the tag entries and
                // rebuilds the screen.
                deleteImage.setOnClickListener(
                        new View.OnClickListener() {

                            public void onClick(View view) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        CreateExpenseActivity.this);
                                builder.setMessage("This Tag call will be lost. Do you wish to continue?")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog, int id) {
                                                        // An entry is removed when its trimmed text is the
                                                        // server id of the call shown in this row.
                                                        for (int i = 0; i < myList.size(); i++) {
                                                            if (myList.get(i).trim().equals(String.valueOf(clDto.getComplaintServerId()).trim())) {
                                                                myList.remove(i--);
                                                            }
                                                        }
                                                        // The list is joined back through its toString form:
                                                        // removing "15" from [12, 15, 20] gives "[12, 20]",
                                                        // and stripping the brackets leaves "12, 20". With
                                                        // no entries left the result is an empty string.
                                                        tagCallIds = null;
                                                        tagCallIds = myList.toString();
                                                        tagCallIds = tagCallIds.replace("[", "");
                                                        tagCallIds = tagCallIds.replace("]", "");
                                                        // Clearing allTagList makes onResume either rebuild
                                                        // it from the remaining ids or, when none remain,
                                                        // hide the tag list and the more control.
                                                        allTagList = null;
                                                        onResume();

                                                    }
                                                }).setNegativeButton(
                                                "No", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {

                                                        dialog.cancel();
                                                    }
                                                });

                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        });
                // Records this row's layout height for the expand step of the more control; when
                // several rows are bound, the value from the last one is kept.
                rowHeight = tagCallLayout.getLayoutParams().height;
            }
        }
    }

    /**
     * Layout height of the last bound tag row, read when the tag list is expanded; 0 until a row
     * is bound.
     */
    private int rowHeight = 0;

    /**
     * A result for request code 1 carries the expense's complaint id as a string, and
     * Integer.parseInt throws if that string is missing or not a number. Other request codes and
     * results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {

            if (resultCode == android.app.Activity.RESULT_OK) {
                String result = data.getStringExtra("com.fieldez.android.complaintId");
                compId = Integer.parseInt(result);
            }

        }
    }

    /**
     * Only the done action is shown; the shared menu's search item is hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.call_lineitem_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);

        MenuItem saveItem = menu.findItem(R.id.menu_done);


        searchItem.setVisible(false);
        saveItem.setVisible(true);
        return true;
    }

    public CallSearchDTO getSearchDTO() {
        return searchDTO;
    }


    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    /**
     * Home shows the same leave confirmation as back. Done submits the expense: it needs at least
     * one stored line item and a date, then saves a schedule, updates the complaint, saves it
     * locally and sends it to the server.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Complaint complaint = new Complaint();

        if (id == android.R.id.home) {
            homeButtonClick = false;
            ShowAlertForBack();


        } else if (id == R.id.menu_done) {
            List<ComplaintLineItem> complaintlineItemList = complineRepository.getByComplaintLineItem(compId);


            if (!StringUtil.isEmpty(tagCallIds)) {
                // Removes all whitespace from the ids, so "12, 20" is stored in attribute3 as
                // "12,20".
                tagCallIds = tagCallIds.replaceAll("\\s", "");
            }

            // Only a null result counts as having no line items here.
            if (complaintlineItemList == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Create Atleast one Expense Item!").setCancelable(false)

                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog alertDialog = builder.create();


                alertDialog.show();
            } else {

                if (StringUtil.isEmpty(fromDateEditTextView.getText().toString())) {

                    CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle), ValidateExpense(), CreateExpenseActivity.this);
                } else {

                    // The stored row is reloaded by compId and updated in place, so saveOrUpdate
                    // below writes over that same row.
                    complaint = compRepository.getById(compId);
                    ComplaintWorkflow complaintWorkflow = complaintWorkflowRepository.getByAccType("EXPENSE");
                    String date = fromDateEditTextView.getText().toString();

                    Date dateValue = DateUtil.stringToDate(date);
                    String employeeName = employeeNameSpinner.getSelectedItem().toString();
                    User userWithExternalId = uRepo.getNameByName(employeeName);
                    String externalIdString = null;
                    if (userWithExternalId != null) {
                        externalIdString = String.valueOf(userWithExternalId.getId());
                    }

                    // A schedule row links the expense, by local id and external id, to the
                    // selected user as assignee. userWithExternalId is dereferenced here, so a
                    // user with the spinner's name must exist.
                    ComplaintSchedule complaintSchedule = new ComplaintSchedule();
                    complaintSchedule.setComplaintId(compId);
                    complaintSchedule.setComplaintExternalId(expName);

                    complaintSchedule.setAssigneeExternalId(userWithExternalId.getExternalId());
                    complaintSchedule.setAssigneeId(userWithExternalId.getId());


                    complaintScheduleRepository.saveOrUpdate(complaintSchedule);


                    complaint.setCustomerId(customer.getRowId());
                    complaint.setCustomer(customer);
                    complaint.setCustomerName(customer.getCustomerName());
                    complaint.setAppointmentTime(dateValue);
                    complaint.setWorkflowName(complaintWorkflow.getName());
                    complaint.setWorkflowId(complaintWorkflow.getId());
                    complaint.setExternalId(expName);
                    complaint.setAssignee(userWithExternalId);
                    // The status starts as "Pending". A resubmit replaces it with the workflow's
                    // "Resubmitted" status when that status exists, and clears the remarks.
                    complaint.setStatus("Pending");

                    ComplaintStatus resubmitStatus = complaintStatusRepository.getIdByWorkflowAndStatus("Resubmitted", complaintWorkflow.getId());


                    if (isResubmit) {
                        if (resubmitStatus != null) {
                            complaint.setStatus(resubmitStatus.getStatus());
                        }
                        complaint.setRemarks("");
                    }
                    // The expense is marked dirty and given the tag ids before the local save,
                    // then sent to the server. The activity then returns to the expense list,
                    // where CLEAR_TOP closes activities above an existing list instance.
                    complaint.setDirty(Boolean.valueOf(true));
                    complaint.setAttribute3(tagCallIds);

                    compRepository.saveOrUpdate(complaint);
                    complaintService.saveExpenseToServer(complaint);
                    Intent intent = new Intent(getApplicationContext(), ExpenseListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }
            }
        }

        // The superclass handler runs for every item, including after the done action has started
        // the list screen.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the message for the mandatory-field popup. Only a missing date adds text, so the
     * message is empty when the date is set.
     */
    private String ValidateExpense() {
        String errorMessage = "";

        String employeeName = employeeNameSpinner.getSelectedItem().toString();


        if (StringUtil.isEmpty(fromDateEditTextView.getText().toString())) {
            errorMessage += "Date is Mandatory \n";
        }


        if (StringUtil.isEmpty(employeeName) || employeeNameSpinner.getSelectedItemPosition() == 0) {
        }
        return errorMessage;
    }

    /**
     * Back never closes the screen directly; it goes through the same confirmation as the toolbar
     * home button.
     */
    @Override
    public void onBackPressed() {
        ShowAlertForBack();


    }

    /**
     * Asks before leaving; on confirmation it undoes the unsaved work and finishes. The line item
     * query here only feeds the log.
     */
    public void ShowAlertForBack() {
        Complaint complaint = compRepository.getSingleEntityByProperty("id", compId);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        List<ComplaintLineItem> complaintlineItemList = complineRepository.getAllLineItemComplaint(compId);
        if (complaintlineItemList != null) {
            Log.e(TAG, "Debug Lineitems size: " + complaintlineItemList.size() + " --  :" + complaintlineItemList.toString());
        }

        builder.setMessage("All the form data will be lost. Do you wish to continue?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    // Captured when the dialog is built, before any confirmation.
                    int complaintId = newComplaint.getId();

                    public void onClick(DialogInterface dialog, int id) {
                        // On a resubmit, the snapshot in CommonUtil is written back, and then
                        // stored items and attachments that are not in it are removed.
                        if (isResubmit) {
                            // restore the line items saved before the resubmit started
                            List<ComplaintLineItem> modelList = CommonUtil.getExpenseLineitems();
                            if (modelList != null) {
                                Log.e(TAG, "Debug Lineitems size: " + modelList.size() + " --  :" + modelList.toString());
                                for (ComplaintLineItem complaintLineItem1 : modelList) {
                                    // Writing each snapshot item back restores its saved values.
                                    // For snapshot ids 4 and 5 and stored ids 4, 5 and 7, only
                                    // item 7 is then deleted.
                                    compLineItemRep.saveOrUpdate(complaintLineItem1);
                                }
                                List<ComplaintLineItem> newComplaintLineItemList = compLineItemRep.getByComplaintLineItem(compId);
                                // Any stored item whose id is not in the snapshot was added during
                                // the resubmit, so it is deleted. The repository returns null when
                                // no item is stored, and then there is nothing to delete.
                                if (newComplaintLineItemList != null)
                                for (ComplaintLineItem oldLineItem : newComplaintLineItemList) {
                                    boolean isDeleted = true;
                                    for (ComplaintLineItem complaintLineItem : modelList) {
                                        if (complaintLineItem.getId() == oldLineItem.getId()) {
                                            isDeleted = false;
                                        }
                                    }
                                    if (isDeleted) {
                                        Log.e(TAG, "Debug Deleting Line : " + oldLineItem.getId());
                                        complineRepository.deleteExpenseLineItem(compId, oldLineItem.getId());
                                        Log.e(TAG, "Debug Deleted Line : " + oldLineItem.getId());
                                    }
                                }

                            }
                            // drop attachments added during the cancelled resubmit
                            List<ComplaintAttachment> newComplaintAttachmentList = compAttRepo.getByComplaintByComplaintId(comp.getId());
                            // The old attachment ids come from the snapshot. With old ids 10 and
                            // 11 and stored ids 10, 11 and 12, attachment 12 is deleted; when the
                            // snapshot holds no attachment list, nothing is deleted.
                            List<Integer> existingAttachmentIds = CommonUtil.getOldAttachments();
                            if (newComplaintAttachmentList != null) {
                                for (ComplaintAttachment newAttachment : newComplaintAttachmentList) {
                                    if (existingAttachmentIds != null) {
                                        boolean isNewAttachment = true;
                                        for (int existingAttachmentId : existingAttachmentIds) {
                                            if (newAttachment.getId() == existingAttachmentId) {
                                                isNewAttachment = false;
                                            }
                                        }
                                        if (isNewAttachment) {
                                            compAttRepo.deleteById(newAttachment.getId());
                                        }
                                    }
                                }
                            }


                        } else {
                            // For a new expense, the header row and all its line items are
                            // deleted, but only when a row with a positive id is found for compId.
                            Complaint toRemoveComplaint = compRepository.getSingleEntityByProperty("id", compId);
                            if (toRemoveComplaint != null && toRemoveComplaint.getId() > 0) {
                                compRepository.deleteComplaintNotSavedInExpense(toRemoveComplaint.getExternalId());
                                compLineItemRep.deleteExpenseAllLineItem(toRemoveComplaint.getId());
                            }
                        }
                        // The snapshot is cleared on every confirmed exit, so the next expense
                        // starts without it.
                        CommonUtil.clearAllExpenseObj();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Rebuilds both lists from storage each time the screen comes back to the front, and each time
     * a row delete calls it directly.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences("complaintData", MODE_PRIVATE);
        // complaintString is read from the "complaintData" preferences, defaulting to "0".
        complaintString = sharedPreferences.getString("com.fieldez.android.complaintId", "0");

        // Null and empty results both show the "no line" text; only a null result also detaches
        // the list's adapter.
        modelList = compLineItemRep.getByComplaintLineItem(compId);

        if (modelList != null) {
            if (modelList.size() > 0) {
                noTagLineText.setVisibility(View.GONE);
                noDataText = (TextView) findViewById(R.id.noDataMessage);
                rView = (RecyclerView) findViewById(R.id.list);


                // A new adapter is built on each pass, because the adapter holds its own copy of
                // the list.
                rAdapter = new CreateExpenseAdapter(this, modelList);
                rView.setVisibility(View.VISIBLE);
                rView.setAdapter(rAdapter);
                rAdapter.notifyItemRangeChanged(0, rAdapter.getItemCount());
                rAdapter.notifyDataSetChanged();
                rView.setLayoutManager(new LinearLayoutManager(this));
            } else {
                noTagLineText.setVisibility(View.VISIBLE);
            }


        } else {

            noTagLineText.setVisibility(View.VISIBLE);
            rView = (RecyclerView) findViewById(R.id.list);
            rView.setAdapter(null);
        }

        // Uses a fresh list on each pass so that ids are not added twice. count is reset inside
        // the loop and ends at the number of ids minus one.
        if (!StringUtil.isEmpty(tagCallIds)) {
            noTagText.setVisibility(View.GONE);
            allTagList = new ArrayList<>();
            myList = new ArrayList<String>(Arrays.asList(tagCallIds.split(",")));
            for (int i = 0; i < myList.size(); i++) {
                tagCallList = complaintRepository.getExpenseTagByComplaintServerId(Integer.valueOf(myList.get(i).trim()));
                complaintDto = complaintRepository.getDTOByServerId(Integer.valueOf(myList.get(i).trim()));
                allTagList.add(complaintDto);
                count = myList.size() - 1;

                plusAdd.setText("+" + count);
            }
        }
        // allTagList is an empty list, not null, when tagCallIds was empty at creation and no
        // delete has happened; that case shows only the "no tag" text.
        if (allTagList != null) {

            if (allTagList.size() > 0) {
                noDataText = (TextView) findViewById(R.id.noDataMessage);
                rView = (RecyclerView) findViewById(R.id.listTagCall);
                rView.setVisibility(View.VISIBLE);
                rAdapter1 = new CreateTagExpenseAdapter(this, allTagList);
                rView.setAdapter(rAdapter1);


                rAdapter1.notifyItemRangeChanged(0, rAdapter1.getItemCount());
                rAdapter1.notifyDataSetChanged();

                // The same non-scrolling layout manager as in onCreate, so the height set below
                // still limits how many rows are shown.
                rView.setLayoutManager(new LinearLayoutManager(context) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
            } else {
                noTagText.setVisibility(View.VISIBLE);
            }


        } else {
            // Reached after a tag delete has set allTagList to null with no ids left; the tag list
            // and the more control are hidden.
            noTagText.setVisibility(View.VISIBLE);
            rView = (RecyclerView) findViewById(R.id.listTagCall);
            rView.setAdapter(null);
            rView.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
        }


        if (allTagList != null) {
            // With a single tag left, the list is measured again and set to that one row's height,
            // and the toggle returns to its collapsed label and arrow.
            if (allTagList.size() == 1) {

                RecyclerView rView = (RecyclerView) findViewById(R.id.listTagCall);
                if (rView != null) {
                    // On the first resume the list is not laid out yet either; see onCreate.
                    rView.measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    listHeight = rView.getMeasuredHeight();
                }

                int size = myList.size();

                ViewGroup.LayoutParams layoutParams = rView.getLayoutParams();
                layoutParams.height = listHeight / allTagList.size();
                rView.setLayoutParams(layoutParams);
                tap = 0;
                plusAdd.setText("+" + count);
                moreText.setText("add calls");
                showImage.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
            }


        }


        // The last call disables the spinner whatever the checks before it decided, so after any
        // resume the employee cannot be changed.
        employeeNameSpinner.setEnabled(true);
        if (modelList != null && modelList.size() > 0) {
            employeeNameSpinner.setEnabled(false);
        }
        if (allTagList != null) {

            if (allTagList.size() > 0) {
                employeeNameSpinner.setEnabled(false);
            }
        } else if (modelList == null && allTagList == null) {

            employeeNameSpinner.setEnabled(true);
        }
        employeeNameSpinner.setEnabled(false);
    }

    /**
     * Lists the expense's line items, using the same copy-on-construct, diff and notify methods as
     * the tag adapter.
     */
    public class CreateExpenseAdapter extends
            RecyclerView.Adapter<CreateExpenseAdapter.CreateDetailHolder> {
        private final int OPEN = 6;
        private final LayoutInflater inflater;
        List<ComplaintLineItem> modelList;
        private int CLOSED = 4;

        private CreateExpenseAdapter(Context context, List<ComplaintLineItem> modelList) {
            inflater = LayoutInflater.from(context);
            this.modelList = new ArrayList<ComplaintLineItem>(modelList);
            invalidateEmptyRow();
        }

        public void animateTo(List<ComplaintLineItem> complaints) {
            applyAndAnimateRemovals(complaints);
            applyAndAnimateAdditions(complaints);
            applyAndAnimateMovedItems(complaints);
        }

        private void applyAndAnimateRemovals(List<ComplaintLineItem> newModels) {
            for (int i = modelList.size() - 1; i >= 0; i--) {
                final ComplaintLineItem model = modelList.get(i);
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        private void applyAndAnimateAdditions(List<ComplaintLineItem> newModels) {
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final ComplaintLineItem model = newModels.get(i);
                if (!modelList.contains(model)) {
                    addItem(i, model);
                }
            }
        }

        private void applyAndAnimateMovedItems(List<ComplaintLineItem> newModels) {
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final ComplaintLineItem model = newModels.get(toPosition);
                final int fromPosition = modelList.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

        public void removeItem(int position) {
            final ComplaintLineItem model = modelList.remove(position);
            notifyItemRemoved(position);
        }

        public void addItem(int position, ComplaintLineItem model) {
            modelList.add(position, model);
            notifyItemInserted(position);
        }

        public void moveItem(int fromPosition, int toPosition) {
            final ComplaintLineItem model = modelList.remove(fromPosition);
            modelList.add(toPosition, model);
            notifyItemMoved(fromPosition, toPosition);
        }

        public ComplaintLineItem getItemAtPosition(int position) {
            return modelList.get(position);
        }

        public void changeAdapterData(List<ComplaintLineItem> complaintList) {
            modelList.clear();
            modelList.addAll(complaintList);
            notifyDataSetChanged();
            invalidateEmptyRow();
        }

        @Override
        public CreateDetailHolder onCreateViewHolder(ViewGroup parent
                , int viewType) {
            View view = inflater.inflate(R.layout.expense_lineitem_list_row, parent, false);
            return new CreateDetailHolder(view);
        }

        @Override
        public void onBindViewHolder(CreateDetailHolder holder, int position) {
            holder.bindData(modelList.get(position));
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }

        public void invalidateEmptyRow() {
        }

        class CreateDetailHolder extends RecyclerView.ViewHolder {
            private TextView expensePaidByValue, expenseLineItemAmountValue,
                    expenseDescriptionValue, expenseNumberOfAttachment, expenseTypeValue,
                    expenseShowAttachment, currencyTv;
            private LinearLayout rowLayout, mainLayout, editLayout;

            private RelativeLayout attachmentLayout;

            private ImageView edit, delete;
            /**
             * The currency is read from the logged-in user each time a holder is created.
             */
            String currency = userService.getLoggedInUser().getCurrency();

            private CreateDetailHolder(final View itemView) {
                super(itemView);
                expenseTypeValue = (TextView) itemView.findViewById(R.id.expenseTypeValue);
                rowLayout = (LinearLayout) itemView.findViewById(R.id.line_main_row_layout);
                expenseLineItemAmountValue = (TextView) itemView.findViewById(R.id.expenseLineItemAmountValue);
                expenseDescriptionValue = (TextView) itemView.findViewById(R.id.expenseDescriptionValue);
                expenseNumberOfAttachment = (TextView) itemView.findViewById(R.id.expenseNumberOfAttachment);
                expenseShowAttachment = (TextView) itemView.findViewById(R.id.expenseShowAttachment);
                attachmentLayout = (RelativeLayout) itemView.findViewById(R.id.attachmentLayout);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.mainLayout);

                edit = (ImageView) itemView.findViewById(R.id.edit);
                delete = (ImageView) itemView.findViewById(R.id.delete);

                currencyTv = (TextView) itemView.findViewById(R.id.currency);

            }

            /**
             * Fills a line item row: attribute1 is shown as the type, attribute8 as the
             * description ("-" when blank) and attribute7 as the amount.
             */
            private void bindData(final ComplaintLineItem clDto) {
                if (clDto != null) {
                    try {
                        edit.setVisibility(View.VISIBLE);
                        attachmentLayout.setVisibility(View.VISIBLE);
                    /* Attachment */
                        List<ComplaintAttachment> attachmentList = null;
                        // Items not yet on the server, with server id 0, match attachments by
                        // local line item id; synced items match them by server id.
                        if (clDto.getServerId() == 0) {
                            attachmentList = compAttRepo.getAttachmentsWithLineItemId(clDto.getComplaintId(), clDto.getId());
                        } else {
                            attachmentList = compAttRepo.getAttachmentsWithLineItemServerId(clDto.getComplaintId(), clDto.getServerId());
                        }
                        if (attachmentList != null && attachmentList.size() > 0) {
                            expenseNumberOfAttachment.setText(String.valueOf(attachmentList.size()));
                            expenseNumberOfAttachment.setVisibility(View.VISIBLE);
                            expenseShowAttachment.setVisibility(View.VISIBLE);
                        } else {
                            expenseShowAttachment.setVisibility(View.GONE);
                            expenseNumberOfAttachment.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // An exception from the attachment lookup is printed, and the row still
                        // gets its text fields below.
                        e.printStackTrace();
                    }
                    /* END Attachment */

                    expenseTypeValue.setText(clDto.getAttribute1());
                    if (clDto.getAttribute8() != null && clDto.getAttribute8().trim().length() > 0) {
                        expenseDescriptionValue.setText(clDto.getAttribute8());
                    } else {
                        expenseDescriptionValue.setText("-");
                    }
                    if (currency != null) {
                        currencyTv.setText(currency + " ");
                    }

                    expenseLineItemAmountValue.setText(clDto.getAttribute7());
                }

                // Opens the attachment list for this line in edit mode, refreshing the workflow
                // labels first; the server id extra is added only for synced items.
                expenseShowAttachment.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ComplaintWorkflow workflow = complaintWorkflowRepository.getWorkflowById(complaintWorkflow.getId());
                        LabelUtil.setWorkflow(workflow);
                        LabelUtil.setWorkflowEntityName(complaintWorkflow.getEntityNames());
                        Intent intent = new Intent(CreateExpenseActivity.this,
                                AttachmentListActivity.class);
                        intent.putExtra("com.fieldez.android.complaintId", clDto.getComplaintId());
                        intent.putExtra("com.fieldez.android.lineItemId", clDto.getId());
                        intent.putExtra("com.fieldez.android.lineItemExtId", clDto.getExternalId());
                        intent.putExtra("com.fieldez.android.isLineAttach", 1);
                        intent.putExtra("com.fieldez.android.isExpense", true);
                        intent.putExtra("com.fieldez.android.modeLine", "EDIT");
                        intent.putExtra("com.fieldez.android.isDeleteAttach", "true");
                        intent.putExtra("com.fieldez.android.reSubmit", isResubmit);
                        if (clDto.getServerId() != 0) {
                            intent.putExtra("com.fieldez.android.lineItemServerId", clDto.getServerId());
                        }
                        startActivity(intent);
                    }
                });

                // Opens the line item screen in edit mode, after refreshing the workflow labels
                // and setting LabelUtil.ISEXPENSE to true.
                edit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        ComplaintWorkflow workflow = complaintWorkflowRepository.getWorkflowById(complaintWorkflow.getId());
                        LabelUtil.setWorkflow(workflow);
                        LabelUtil.setWorkflowEntityName(complaintWorkflow.getEntityNames());
                        LabelUtil.ISEXPENSE = true;
                        Intent intent = new Intent(getApplicationContext(),
                                CreateLineItemActivity.class);
                        intent.putExtra("com.fieldez.android.lineItemId", clDto.getId());
                        intent.putExtra("com.fieldez.android.complaintId", clDto.getComplaintId());
                        intent.putExtra("com.fieldez.android.mode", "EDIT");
                        intent.putExtra("com.fieldez.android.isDeleteAttach", "true");
                        intent.putExtra("com.fieldez.android.complaintExternalId", clDto.getComplaintExternalId());
                        intent.putExtra("com.fieldez.android.reSubmit", isResubmit);
                        startActivity(intent);

                    }
                });
                // Asks for confirmation, deletes the item by its local id, then calls onResume to
                // reload the list and the no-data text.
                delete.setOnClickListener(
                        new View.OnClickListener() {

                            public void onClick(View view) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        CreateExpenseActivity.this);
                                builder.setMessage("Are you sure? Do you wish to continue?")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog, int id) {

                                                        compLineItemRep.deleteById(clDto.getId());
                                                        onResume();

                                                    }
                                                }).setNegativeButton(
                                                "No", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {

                                                        dialog.cancel();
                                                    }
                                                });

                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        });

            }
        }
    }

    /**
     * Reads the target EditText from the clicked view's tag and opens LabelUtil's date dialog for
     * it, passing the "Date" label and the "CURRENT_AND_PAST" mode.
     */
    private class DateClickListener implements View.OnClickListener {
        public void onClick(View v) {
            EditText editText = (EditText) v.getTag();
            LabelUtil.initDateDialog(CreateExpenseActivity.this, null, "Date",
                    "CURRENT_AND_PAST", editText);
        }
    }

}
