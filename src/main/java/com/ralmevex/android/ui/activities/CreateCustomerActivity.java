/*
 * Screen that builds a customer-entry form from the current workflow's field definitions and turns
 * the entered values into a new Customer. onCreate fills draftComplaint and customer from a stored
 * row or a cached customer when ids are given, loads the workflow spinner, and wires the See More
 * toggle and the submit button. Picking a workflow, toggling See More or returning from a
 * drop-down picker each tear down the field views and rebuild them through addCustomerItems. The
 * form state lives in draftComplaint (complaint-side name and address values), customer
 * (Customer.* values) and the CustomItemDTO lists lstItem and customerListItem that validation
 * reads. Submitting from the button or the done menu item validates the form, then either hands
 * the built Customer to CreateCallActivity or saves it and closes.
 */
package com.ralmevex.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.dto.CustomItemDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintAsset;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.AssetLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintStatusRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.repository.LocationStoreRepository;
import com.ralmevex.android.domain.repository.WorkLocationRepository;
import com.ralmevex.android.domain.service.ComplaintAttachmentService;
import com.ralmevex.android.domain.service.ComplaintLineItemService;
import com.ralmevex.android.domain.service.ComplaintScheduleService;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.LocationService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintAttachmentServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintLineItemServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintScheduleServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.domain.service.impl.LocationServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.customuihandler.CreateCallUIHandler;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.InternalStorage;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.android.util.ValidatorUtil;
import com.ralmevex.mobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * addSupportToolbar, getSessionUser and the session field are inherited from AbstractActivity, as
 * this class doesn't declare them.
 */
public class CreateCustomerActivity extends AbstractActivity {

    private static final String TAG = "CreateCustomerActivity";
    public static volatile boolean HOLD = false;
    /**
     * Service and repository singletons fetched once when the class is loaded and shared by every
     * instance of this activity.
     */
    private static ComplaintService complaintService = ComplaintServiceImpl.getInstance();
    private static ComplaintStatusRepository complaintStatusRepository = ComplaintStatusRepository.getInstance();
    private static ComplaintScheduleService scheduleService = ComplaintScheduleServiceImpl.getInstance();
    private static ComplaintLineItemService complaintLineItemService = ComplaintLineItemServiceImpl.getInstance();
    private static WorkLocationRepository workLocationRepository = WorkLocationRepository.getInstance();
    private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
    private static LocationService locationService = LocationServiceImpl.getInstance();
    private static CustomerService customerService = CustomerServiceImpl.getInstance();
    private static ComplaintAttachmentRepository attachmentRepository = ComplaintAttachmentRepository.getInstance();
    private static ComplaintAttachmentService attachmentService = ComplaintAttachmentServiceImpl.getInstance();
    private static ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
    private static AssetLineItemRepository assetLineItemRepository = AssetLineItemRepository.getInstance();
    /**
     * Compared with the result code, not the request code, in onActivityResult to recognise that a
     * picker screen returned a selected value.
     */
    private static int DROPDOWN_SELECT_RESULT = 4657;
    /**
     * Static and shared by all instances. onActivityResult sets both just before a rebuild and
     * resets them to null after it, so addCustomerItems overwrites at most the one field whose
     * attribute name matches, ignoring case.
     */
    private static String dropDownAttributeName = null;
    private static String dropDownValue = null;
    /**
     * Each is set to 1 in onCreate when its date field has no preset time and is left open to the
     * date picker; this class never sets them back to 0.
     */
    public static int startedit = 0;
    public static int endedit = 0;
    private ComplaintLineItemRepository complaintLineItemRepository = ComplaintLineItemRepository.getInstance();
    private LocationStoreRepository locationStoreRepository = LocationStoreRepository.getInstance();
    /**
     * Workflow last picked in the spinner; WorkflowChangeListener sets it and compares it with
     * LabelUtil's workflow when deciding whether to hide the schedule views.
     */
    public ComplaintWorkflow selectedWorkflow;
    /**
     * Holds the complaint-side values (customer name, middle and last name, address lines, contact
     * fields, asset attributes) used to prefill the form, and is passed to the custom validator on
     * submit.
     */
    Complaint draftComplaint = new Complaint();
    /**
     * Both submit paths go past validation only while this is 0.
     */
    int count = 0;
    EntityLabel entityLabel2 = new EntityLabel();
    ComplaintAsset complaintAsset;
    /**
     * Section holding the See More button; onCreate makes it visible only when a stored customer
     * row is loaded.
     */
    public LinearLayout seeMoreMainLayout;
    ProgressDialog progressDialog;

    Button lineItemButton;
    Button seeMoreButton;
    Button submit;
    Spinner workflowSpinner;
    Spinner assigneesSpinner;
    TextView workflowSpinnerLabel;
    ImageView seeMoreImage;
    Bundle bundle;
    /**
     * layout is the container removeViews detaches complaint-side views from; customerLayout
     * receives the customer field views that addCustomerItems builds, in sorted order.
     */
    public LinearLayout layout;
    public LinearLayout customerLayout;
    /**
     * Items checked by ValidatorUtil.validate on submit; removeViews clears it and the customer
     * items are appended to it again after each rebuild.
     */
    private List<CustomItemDTO> lstItem = new ArrayList<CustomItemDTO>(0);
    /**
     * CustomItemDTOs for the customer fields built by the latest addCustomerItems call;
     * removeCustomerViews clears it.
     */
    private List<CustomItemDTO> customerListItem = new ArrayList<CustomItemDTO>(0);
    private CustomerRepository customerRepository = CustomerRepository.getInstance();
    private UserService userService = UserServiceImpl.getInstance();
    private Complaint complaint;
    /**
     * First workflow returned for the entity name in onCreate, or null when there is none.
     */
    private ComplaintWorkflow workflow;
    /**
     * Source of the Customer.* field values shown in the form. It may come from the repository,
     * the cached list, the autocomplete adapter or the edited complaint; retainCompValues replaces
     * it with a snapshot of the form, and addCustomerItems creates an empty one when it is null.
     */
    private Customer customer;

    /**
     * Selects the edit path when it equals "EDIT" (ignoring case in one check, exact in the
     * other); with the empty default the create path runs.
     */
    private String mode = "";
    /**
     * The value -1 skips the stored-row prefill in onCreate; 0 together with a positive
     * customerServerId makes onCreate search the cached customer list instead.
     */
    private int customerRowId = -1;
    private int customerServerId;
    private int complaintId;
    private String parentComplaintExternalId;
    private int parentComplaintServerId;
    private String assetsId;

    /**
     * Either "createCall" or "Customer". With "createCall" every customer field is built; with
     * "Customer" only the name field is built until See More sets show to 1.
     */
    private String from;
    /**
     * Each view field below holds the view of one form field taken from its CustomItemDTO, or null
     * when that field wasn't built. CommonUtil.getValue reads them in populateComplaint and
     * retainCompValues, and removeViews or removeCustomerViews detach them and set them back to
     * null.
     */
    private View workLocation;

    private View customerContactNo;

    private View customerContact;

    private View modelName;

    private View productName;

    private View productSerialNo;

    private View customerMobileNo;

    private View customerMiddleName;

    private EditText mStartDateET;
    private EditText mEndDateET;

    private TextView titleSelect;
    private View attribute1;

    private View attribute2;

    private View attribute3;

    private View attribute4;

    private View attribute5;

    private View attribute6;

    private View attribute7;

    private View attribute8;

    private View attribute9;

    private View attribute10;

    private View attribute11;

    private View attribute12;

    private View attribute13;

    private View attribute14;

    private View attribute15;

    private View attribute16;

    private View attribute17;

    private View attribute18;

    private View attribute19;

    private View attribute20;

    private View attribute21;

    private View attribute22;

    private View attribute23;

    private View attribute24;

    private View attribute25;

    private View attribute26;
    private View attribute27;

    private View attribute28;

    private View attribute29;

    private View attribute30;

    private View customerName;

    private View customerLastName;

    private View customerAddress1;

    private View customerAddress2;

    private View customerCountry;

    private View customerPinCode;

    private View customerEmail;

    private View customerOrgName;

    private View customerContactNumber;

    private View customerCity;

    private View customerDOB;
    private View customerAttribute1;

    private View customerState;

    private View customerAttribute2;

    private View customerExternalId;

    private View customerAttribute3;

    private View customerGender;

    private View customerAttribute4;

    private View customerAttribute5;

    private View customerAttribute6;

    private View customerAttribute7;

    private View customerAttribute8;

    private View customerAttribute9;

    private View customerAttribute10;

    private View customerAttribute11;

    private View customerAttribute12;

    private View customerAttribute13;

    private View customerAttribute14;

    private View customerAttribute15;

    private View customerAttribute16;

    private View customerAttribute17;

    private View customerAttribute18;

    private View customerAttribute19;

    private View customerAttribute20;

    private View customerType;
    private View customerSubOrg;

    /**
     * customerDisplayOrderedList collects the customer DTOs of one build so they can be sorted
     * before being added to customerLayout; it must be empty at the start of each build or old
     * items would be added again.
     */
    private List<CustomItemDTO> displayOrderedList = new ArrayList<CustomItemDTO>(0);
    private List<CustomItemDTO> customerDisplayOrderedList = new ArrayList<CustomItemDTO>(0);
    private View problemDescription;
    private boolean homeButtonClick;
    /**
     * 0 shows the collapsed form and 1 the expanded one; the See More button flips it and passes
     * it to addCustomerItems.
     */
    private int show = 0;
    private View specialInstructions;
    private View remarks;
    private View productWarrantyType;
    /**
     * Read from the intent extras. When true, submit passes the built Customer to
     * CreateCallActivity instead of saving it here.
     */
    private boolean isAddCustomer = false;
    /**
     * When either time is non-empty, onCreate writes it into its date field and makes that field
     * and its icon unclickable; otherwise the date picker is attached.
     */
    private String endTime;
    private String startTime;
    private String complaintCurrentStatus;

    /**
     * Sets up the screen in this order: resets LabelUtil's customer globals, prefills
     * draftComplaint and customer from a stored row, a cached customer or nothing, then loads the
     * workflows. Only if at least one remains after the expense workflow is dropped does it wire
     * the spinners, date fields, edit-mode data, See More toggle and submit button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_customer);

        addSupportToolbar(this, "Create Customer", true, false);

        // Default that makes addCustomerItems build every customer field; changed to "Customer"
        // below when a stored customer row is found.
        from = "createCall";
        bundle = getIntent().getExtras();

        lineItemButton = (Button) findViewById(R.id.lineItemButton);
        seeMoreButton = (Button) findViewById(R.id.seeMoreButton);
        seeMoreImage = (ImageView) findViewById(R.id.seeMoreLayoutImage);
        submit = (Button) findViewById(R.id.submitButton);
        seeMoreMainLayout = (LinearLayout) findViewById(R.id.seeMoreMainLayout);

        // The line-item button and See More section stay hidden unless a stored customer row is
        // loaded below.
        lineItemButton.setVisibility(View.GONE);
        seeMoreMainLayout.setVisibility(View.GONE);

        // LabelUtil keeps this name in a static field, so it is cleared before any customer is
        // loaded; the stored-row branch sets it again.
        LabelUtil.getCustomerName = "";

        if (bundle != null) {
            // The extra is read with getBoolean, so a missing key gives false and the customer is
            // saved here rather than passed on.
            isAddCustomer = bundle.getBoolean("com.fieldez.android.addcustomer");
            Log.e("isAddCustomer", "---" + isAddCustomer);
        }

        TextView cusDetailStaticText = (TextView) findViewById(R.id.customerDetailStaticText);

        // Falls back to "Customer" both when no user is logged in and when the user's contact
        // label is null or empty; e.g. a contact label of "Client" gives the heading "Client
        // Detail".
        String customerLabel = "Customer";
        if (userService.getLoggedInUser() != null) {
            customerLabel = userService.getLoggedInUser().getContactLabel();
        }
        customerLabel = StringUtil.isEmpty(customerLabel) ? "Customer" : customerLabel;
        cusDetailStaticText.setText(customerLabel + " Detail");

        workflowSpinner = (Spinner) findViewById(R.id.workflowSpinner);
        workflowSpinnerLabel = (TextView) findViewById(R.id.workflowSpinnerLabel);
        // The three static customer ids are zeroed so only the prefill steps below can set them.
        LabelUtil.customerTmpRowId = 0;
        LabelUtil.customerServerId = 0;
        LabelUtil.customerTmpflagId = 0;
        List<ComplaintWorkflow> workFlowList = workflowRepository.getWorkflowsByEntityName(LabelUtil.getWorkflowEntityName());
        // The first workflow for the entity name is used. An empty or missing list leaves it
        // null.
        this.workflow = (workFlowList != null && !workFlowList.isEmpty()) ? workFlowList.get(0) : null;
        // Prefills from the stored customer row. The FMCG check reads this.workflow, so this
        // branch expects a workflow to exist for the entity name.
        if (customerRowId != -1) {

            // FMCG workflows show the line-item button, labelled "View " plus the workflow's line
            // item label, or "View Line Items" when that label is null.
            if (this.workflow.getTypeOfWorkflow() != null && this.workflow.getTypeOfWorkflow().equalsIgnoreCase("FMCG")) {
                lineItemButton.setVisibility(View.VISIBLE);
                String viewLineLabel = LabelUtil.getWorkflow().getLineItemLabel() != null ? "View " + LabelUtil.getWorkflow().getLineItemLabel() : "View Line Items";
                lineItemButton.setText(viewLineLabel);
            }
            this.customer = customerRepository.getByRowId(customerRowId);
            // Looks up the asset by assetsId; a null result skips the asset prefill below.
            complaintAsset = assetLineItemRepository.getCustomerAsset(assetsId);

            if (this.customer != null) {

                // Marks the screen as opened for a known customer, so addCustomerItems shows only
                // the name field until See More is pressed.
                from = "Customer";
                LabelUtil.getCustomerName = this.customer.getCustomerName();
                seeMoreMainLayout.setVisibility(View.VISIBLE);
                draftComplaint.setCustomerName(this.customer.getCustomerName());

                draftComplaint.setCustomerMiddleName(this.customer.getCustomerMiddleName());

                draftComplaint.setCustomerLastName(this.customer.getCustomerLastName());

                draftComplaint.setCustomerAddress1(this.customer.getCustomerAddress1());

                draftComplaint.setCustomerAddress2(this.customer.getCustomerAddress2());

                draftComplaint.setCustomerContactNo(this.customer.getCustomerContactNo());

                draftComplaint.setCustomerContact(this.customer.getCustomerContact());
                // Copies the asset onto the draft: attributes 1 to 12 as they are, 13 to 15
                // through DateUtil.formatDateToSend, the product name, and the asset's external id
                // as the product serial number.
                if (complaintAsset != null) {
                    System.out.print("Asset = " + complaintAsset);
                    draftComplaint.setAssetId(complaintAsset.getId());

                    draftComplaint.setAttribute1(complaintAsset.getAttribute1());

                    draftComplaint.setAttribute2(complaintAsset.getAttribute2());

                    draftComplaint.setAttribute3(complaintAsset.getAttribute3());

                    draftComplaint.setAttribute4(complaintAsset.getAttribute4());

                    draftComplaint.setAttribute5(complaintAsset.getAttribute5());

                    draftComplaint.setAttribute6(complaintAsset.getAttribute6());

                    draftComplaint.setAttribute7(complaintAsset.getAttribute7());

                    draftComplaint.setAttribute8(complaintAsset.getAttribute8());

                    draftComplaint.setAttribute9(complaintAsset.getAttribute9());

                    draftComplaint.setAttribute10(complaintAsset.getAttribute10());

                    draftComplaint.setAttribute11(complaintAsset.getAttribute11());

                    draftComplaint.setAttribute12(complaintAsset.getAttribute12());

                    draftComplaint.setAttribute13(DateUtil.formatDateToSend(complaintAsset.getAttribute13()));

                    draftComplaint.setAttribute14(DateUtil.formatDateToSend(complaintAsset.getAttribute14()));

                    draftComplaint.setAttribute15(DateUtil.formatDateToSend(complaintAsset.getAttribute15()));

                    draftComplaint.setProductName(complaintAsset.getProductName());

                    draftComplaint.setProductSerialNo(complaintAsset.getExternalId());

                }

                try {
                    // Customer attribute 20 holds a work location id as text. It is parsed only
                    // when the draft has no work location yet (0); text that isn't a whole number
                    // throws, the exception is logged, and the id stays 0.
                    if (draftComplaint.getWorklocationId() == 0) {

                        String workId = this.customer.getCustomerAttribute20();
                        if (workId != null && !workId.equals("")) {
                            draftComplaint.setWorklocationId(Integer.parseInt(workId));
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                // The row id and server id go into LabelUtil's static fields, where they outlive
                // this activity; the flag id receives the server id too.
                LabelUtil.customerServerId = this.customer.get_id();
                LabelUtil.customerTmpRowId = this.customer.getRowId();
                LabelUtil.customerTmpflagId = this.customer.get_id();
            } else {
                // A row id with no matching customer leaves the row and flag ids at 0.
                LabelUtil.customerTmpRowId = 0;
                LabelUtil.customerTmpflagId = 0;
            }
        }

        // Server-only customer: searched for by server id in the list stored under "CUSTOMERS" in
        // internal storage. The first match fills the draft and the LabelUtil ids and ends the
        // loop; every non-match before it resets the row and flag ids to 0, so with no match they
        // end at 0 and customer is left unchanged.
        if (customerRowId == 0 && customerServerId > 0) {
            try {
                List<Customer> customers = (List<Customer>) InternalStorage.readObject(getApplicationContext(), "CUSTOMERS");
                if (customers != null && customers.size() > 0) {
                    for (Customer cus : customers) {
                        if (cus.get_id() == customerServerId) {
                            this.customer = cus;

                            draftComplaint.setCustomerName(this.customer.getCustomerName());

                            draftComplaint.setCustomerMiddleName(this.customer.getCustomerMiddleName());

                            draftComplaint.setCustomerLastName(this.customer.getCustomerLastName());

                            draftComplaint.setCustomerAddress1(this.customer.getCustomerAddress1());

                            draftComplaint.setCustomerAddress2(this.customer.getCustomerAddress2());

                            draftComplaint.setCustomerContactNo(this.customer.getCustomerContactNo());

                            draftComplaint.setCustomerContact(this.customer.getCustomerContact());
                            LabelUtil.customerServerId = cus.get_id();
                            LabelUtil.customerTmpRowId = cus.getRowId();
                            LabelUtil.customerTmpflagId = cus.get_id();
                            break;
                        } else {
                            LabelUtil.customerTmpRowId = 0;
                            LabelUtil.customerTmpflagId = 0;
                        }
                    }
                } else {
                    LabelUtil.customerTmpRowId = 0;
                    LabelUtil.customerTmpRowId = 0;
                }
            } catch (IOException | ClassNotFoundException e) {
                // A failed read only logs the stack trace, leaving the draft without customer
                // values.
                android.util.Log.d(TAG, "" + Arrays.toString(e.getStackTrace()));
            }
        }

        String entityName = LabelUtil.getWorkflowEntityName();

        if (mode != null && mode.equalsIgnoreCase("EDIT")) {
            getString(R.string.updateTitle).replace("{0}", entityName);
        } else {
            getString(R.string.createTitle).replace("{0}", entityName);
        }

        // A fresh list from the repository; the expense workflow is taken out of it before it
        // feeds the spinner.
        List<ComplaintWorkflow> workflows = workflowRepository.getWorkflowsByEntityName(entityName);

        ComplaintWorkflow expenseWorkFlow = workflowRepository.getByAccType("EXPENSE");

        // The expense workflow is not offered here
        if (expenseWorkFlow != null && workflows != null) {
            // Workflows are matched by id. Removing inside the for-each loop is followed at once
            // by break, so the iterator is never advanced after the change and no
            // ConcurrentModificationException arises.
            for (ComplaintWorkflow wf : workflows) {
                if (wf.getId() == expenseWorkFlow.getId()) {
                    workflows.remove(wf);
                    break;
                }
            }
        }

        // All remaining setup, including the submit and See More listeners, runs only when at
        // least one workflow remains; otherwise no customer fields are built and the submit button
        // gets no listener.
        if (workflows != null && workflows.size() > 0) {

            // ArrayAdapter renders each workflow with its toString. Once laid out, the Spinner
            // reports its initial selection to WorkflowChangeListener, which builds the form for
            // the first workflow without a tap.
            ArrayAdapter<ComplaintWorkflow> arrayAdapter = new ArrayAdapter<ComplaintWorkflow>(this, R.layout.create_call_spinner_item, workflows);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            workflowSpinner.setAdapter(arrayAdapter);

            workflowSpinner.setOnItemSelectedListener(new WorkflowChangeListener());
            workflowSpinnerLabel.setText("Select Process");
            View whenView = findViewById(R.id.when_container);
            View assigneeSelect = findViewById(R.id.assigneeSelect);
            // The boolean resource can hide the schedule and assignee views here, but
            // WorkflowChangeListener makes them visible again on each selection and hides them
            // only by its start-time rule.
            if (!getResources().getBoolean(R.bool.showScheduleViewOnCreate)) {
                whenView.setVisibility(View.GONE);
                assigneeSelect.setVisibility(View.GONE);
            }

            assigneesSpinner = (Spinner) findViewById(R.id.assignees);
            // Every user from userService is offered as an assignee, shown through User's
            // toString.
            ArrayAdapter<User> assignees = new ArrayAdapter<User>(this, R.layout.create_call_spinner_item, userService.getAllUsers());
            assignees.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            assigneesSpinner.setAdapter(assignees);
            ImageView startDateButton = (ImageView) findViewById(R.id.fromDate);
            ImageView endDateButton = (ImageView) findViewById(R.id.toDate);
            mStartDateET = (EditText) findViewById(R.id.fromDateEditTextView);
            mEndDateET = (EditText) findViewById(R.id.toDateEditTextView);
            // The icons carry their EditText as the tag, which DateClickListener reads to know
            // which field to fill.
            startDateButton.setTag(mStartDateET);
            endDateButton.setTag(mEndDateET);
            // A preset start time is shown read-only; without one, startedit is set to 1 and both
            // the field and its icon get the date picker listener. The end time below follows the
            // same rule.
            if (!StringUtil.isEmpty(startTime)) {
                mStartDateET.setText(startTime);
                mStartDateET.setClickable(false);
                startDateButton.setClickable(false);
            } else {
                startedit = 1;
                mStartDateET.setOnClickListener(new DateClickListener());
                startDateButton.setOnClickListener(new DateClickListener());
            }
            if (!StringUtil.isEmpty(endTime)) {
                mEndDateET.setText(endTime);
                mEndDateET.setClickable(false);
                endDateButton.setClickable(false);
            } else {
                endedit = 1;
                mEndDateET.setOnClickListener(new DateClickListener());
                endDateButton.setOnClickListener(new DateClickListener());
            }
            if (draftComplaint != null) {
                // Keeps the draft's status as it stands before any edit-mode load replaces
                // draftComplaint.
                complaintCurrentStatus = draftComplaint.getStatus();
            }
            session = new SessionManager(this);

            layout = (LinearLayout) findViewById(R.id.allfieldslinearlayout);
            customerLayout = (LinearLayout) findViewById(R.id.customerfieldslinearlayout);

            // Edit path: replaces draftComplaint with the stored complaint, attaches its schedule,
            // loads the customer by the complaint's customer id, makes the complaint's workflow
            // current in LabelUtil and builds the fields.
            if (mode != null && mode.equals("EDIT") && complaintId > 0) {

                draftComplaint = complaintService.getComplaintDetailsById(complaintId);
                ComplaintSchedule currentSchedule = scheduleService.getByComplaintId(complaintId);
                customer = customerService.getByRowId(draftComplaint.getCustomerId());
                draftComplaint.setSchedule(currentSchedule);

                LabelUtil.setWorkflow(workflowRepository.getWorkflowById(draftComplaint.getWorkflowId()));

                displayOrderedList.clear();
                addCustomerItems(layout, customerLayout, from, show);
                // Selects the assignee whose external id equals the schedule's assignee external
                // id; the loop doesn't stop at a match, so with duplicates the last one wins.
                for (int i = 0; i < assigneesSpinner.getCount(); i++) {
                    if (assigneesSpinner.getItemAtPosition(i) != null && ((User) assigneesSpinner.getItemAtPosition(i)).getExternalId().equals(draftComplaint.getSchedule().getAssigneeExternalId())) {
                        assigneesSpinner.setSelection(i);
                    }
                }

            }

            // Toggles between the collapsed (show 0) and expanded (show 1) customer form. Each
            // branch removes the old customer views and clears the ordered list before rebuilding,
            // because addCustomerItems appends to that list and would otherwise add stale items to
            // customerLayout again.
            seeMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (show == 1) {

                        seeMoreImage.setImageResource(R.drawable.arrow_more);
                        seeMoreButton.setText("See  More");
                        show = 0;

                        removeCustomerViews(customerLayout);
                        customerDisplayOrderedList.clear();
                        addCustomerItems(layout, customerLayout, from, show);

                        // customerName is rebuilt on every call when its DTO exists, so after
                        // collapsing it can take focus; when expanding it is made unfocusable.
                        customerName.setFocusable(true);
                        customerName.setFocusableInTouchMode(true);
                        customerName.requestFocus();
                    } else {

                        seeMoreImage.setImageResource(R.drawable.arrow_less);
                        seeMoreButton.setText("See  Less");
                        show = 1;
                        removeCustomerViews(customerLayout);
                        customerDisplayOrderedList.clear();
                        addCustomerItems(layout, customerLayout, from, show);

                        customerName.setFocusable(false);
                        customerName.setFocusableInTouchMode(false);
                    }
                }
            });
            // Submit runs its checks in order and stops at the first that fails: field validation
            // of lstItem, a first process status for the current workflow, the optional custom
            // validator, then the location rule. Each failure shows a popup and leaves the screen
            // open.
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuilder mandatoryMessages = new StringBuilder();
                    System.out.println("Save to LineItem Successfully");
                    // A non-empty string lists the missing mandatory fields and blocks submission.
                    String validationError = ValidatorUtil.validate(lstItem, null, "create");
                    ComplaintWorkflow currentWorkFlow = LabelUtil.getWorkflow();
                    // Collects a line for each entity label whose attachment is mandatory but has
                    // none recorded for its id.
                    for (EntityLabel label : LabelUtil.getWorkflow().getMapEls().values()) {
                        boolean isCheckedAttachment = attachmentRepository.getAttachByEntityId(label.getId());
                        if (label.isAttachmentMandatory() && isCheckedAttachment == false) {
                            mandatoryMessages.append("\n");
                            mandatoryMessages.append(label.getDisplayLabel() + " Image is Mandatory");
                        }
                    }
                    if (validationError.length() > 0) {
                        CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle),
                                getString(R.string.MultipleMandatoryFieldMissingMsg) + "\n" + validationError, CreateCustomerActivity.this);
                    } else {
                        // A workflow without a first status has no process step, so nothing is
                        // created.
                        if (complaintStatusRepository.getFirstStatus(currentWorkFlow.getId()) == null) {
                            CommonUtil.popupMessage("Doesn't have process step!", "This process doesn't have a process step defined. Please add and try again.", CreateCustomerActivity.this);
                        } else {
                            // The custom validator is named by a string resource; an empty name
                            // skips it, and a null or empty result counts as passed.
                            String customMethodName = getString(R.string.CustomCreateCallValidator);
                            draftComplaint.setUser(getSessionUser());
                            String customMethodError = null;
                            if (customMethodName.length() > 0) {
                                customMethodError = ValidatorUtil.customValidation(draftComplaint,
                                        customMethodName, mode, CreateCustomerActivity.this);
                            }
                            if (customMethodError != null && customMethodError.length() > 0) {
                                CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle),
                                        customMethodError, CreateCustomerActivity.this);
                            } else {
                                if (count == 0) {
                                    ComplaintWorkflow workFlow = LabelUtil.getWorkflow();
                                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                    // A workflow with mandatory location goes on to build the
                                    // customer only while a location provider is on, as on the
                                    // create-call screen.
                                    if (!workFlow.isLocationMandatory() || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                            || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                        // Disabled before leaving so a second tap can't submit
                                        // again; it stays disabled because finish follows on both
                                        // paths.
                                        submit.setEnabled(false);

                                        // With isAddCustomer the Customer isn't saved here: the
                                        // activity closes and CreateCallActivity receives it as an
                                        // extra with the isAddCreate flag. populateComplaint is
                                        // called once for the log and again for the extra, and
                                        // each call draws a new random id.
                                        if (isAddCustomer) {
                                            Log.e("Create-Customer", "----" + new Gson().toJson(populateComplaint()));

                                            finish();
                                            Intent intent = new Intent(CreateCustomerActivity.this, CreateCallActivity.class);
                                            intent.putExtra("com.fieldez.android.customer", populateComplaint());
                                            intent.putExtra("com.fieldez.android.isAddCreate", true);
                                            startActivity(intent);
                                            Toast.makeText(CreateCustomerActivity.this, "Save", Toast.LENGTH_SHORT).show();

                                        } else {
                                            // Stores the customer locally and on the server
                                            // through saveComplaint, then closes.
                                            saveComplaint(populateComplaint());
                                            finish();
                                        }

                                    } else {
                                        CommonUtil.popupMessage("No Location", "Turn ON Location and press Submit again.", CreateCustomerActivity.this);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the customer held by LabelUtil's autocomplete adapter, which WorkflowChangeListener
     * reads to prefill, so it isn't picked up after this screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LabelUtil.CustomerAutoTextAdapter.setSelectedCustomerFromAdapter(null);
    }

    /**
     * Handles a value returned by a picker screen. retainCompValues must run before the views are
     * removed, since removal nulls the view fields it reads; the rebuild then applies the picked
     * value to the field named by ATTRIBUTENAME. removeViews cleared lstItem, so the rebuilt
     * customer items are appended to it, and the static pick is reset so later rebuilds don't
     * apply it again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == DROPDOWN_SELECT_RESULT && data != null) {
            this.dropDownValue = data.getStringExtra("SELECTED_LIST_VALUE");
            this.dropDownAttributeName = data.getStringExtra("ATTRIBUTENAME");
            Log.e(TAG, "Value selected :" + this.dropDownValue);
            retainCompValues();
            removeViews(layout);
            removeCustomerViews(customerLayout);
            displayOrderedList.clear();
            customerDisplayOrderedList.clear();
            addCustomerItems(layout, customerLayout, from, show);
            if (this.customerListItem != null && this.customerListItem.size() > 0) {
                lstItem.addAll(customerListItem);
            }
            this.dropDownValue = null;
            this.dropDownAttributeName = null;
        }
    }



    /**
     * Android calls this only for configuration changes the activity declares it handles. The
     * keyboard is hidden on a switch to either landscape or portrait; with no focused view a null
     * token is passed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View view = getCurrentFocus();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow((view == null ? null : view.getWindowToken()), 0);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow((view == null ? null : view.getWindowToken()), 0);
        }
    }



    /**
     * Saves the given Customer. If the preCallCreateHandler resource names a class, it is created
     * by reflection, which needs a public no-argument constructor, and may set custom values on
     * the customer; a failure to load it is logged and the save goes on. The customer is then
     * stored locally and sent to the server, in that order.
     */
    private void saveComplaint(Customer customer) {
        // Call Pre Call Create Handler
        String createHandler = getString(R.string.preCallCreateHandler);
        if (createHandler.length() > 0) {
            CreateCallUIHandler uiHandler = null;
            try {
                uiHandler = (CreateCallUIHandler) Class.forName(
                        getString(R.string.preCallCreateHandler)).newInstance();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (uiHandler != null) {
                uiHandler.setCustomObjectValues(customer);
            }
        }
        customerService.saveAddCustomerDetails(customer);
        customerService.saveAddCustomerToServer(customer);

    }

    /**
     * Detaches the complaint-side field views from the given layout and sets each field to null,
     * so the next build starts with none of them. It also clears lstItem, which is why callers
     * append customerListItem to it after rebuilding.
     */
    public void removeViews(LinearLayout layout) {


        layout.removeView(workLocation);
        workLocation = null;

        layout.removeView(customerContactNo);
        customerContactNo = null;

        layout.removeView(customerContact);
        customerContact = null;

        layout.removeView(modelName);
        modelName = null;

        layout.removeView(productName);
        productName = null;

        layout.removeView(productSerialNo);
        productSerialNo = null;

        layout.removeView(productWarrantyType);
        productWarrantyType = null;

        layout.removeView(remarks);
        remarks = null;

        layout.removeView(specialInstructions);
        specialInstructions = null;

        layout.removeView(problemDescription);
        problemDescription = null;

        layout.removeView(attribute1);
        attribute1 = null;

        layout.removeView(attribute2);
        attribute2 = null;

        layout.removeView(attribute3);
        attribute3 = null;

        layout.removeView(attribute4);
        attribute4 = null;

        layout.removeView(attribute5);
        attribute5 = null;

        layout.removeView(attribute6);
        attribute6 = null;

        layout.removeView(attribute7);
        attribute7 = null;

        layout.removeView(attribute8);
        attribute8 = null;

        layout.removeView(attribute9);
        attribute9 = null;

        layout.removeView(attribute10);
        attribute10 = null;

        layout.removeView(attribute11);
        attribute11 = null;

        layout.removeView(attribute12);
        attribute12 = null;

        layout.removeView(attribute13);
        attribute13 = null;

        layout.removeView(attribute14);
        attribute14 = null;

        layout.removeView(attribute15);
        attribute15 = null;

        layout.removeView(attribute16);
        attribute16 = null;

        layout.removeView(attribute17);
        attribute17 = null;

        layout.removeView(attribute18);
        attribute18 = null;

        layout.removeView(attribute19);
        attribute19 = null;

        layout.removeView(attribute20);
        attribute20 = null;

        layout.removeView(attribute21);
        attribute21 = null;

        layout.removeView(attribute22);
        attribute22 = null;

        layout.removeView(attribute23);
        attribute23 = null;

        layout.removeView(attribute24);
        attribute24 = null;

        layout.removeView(attribute25);
        attribute25 = null;

        layout.removeView(attribute26);
        attribute26 = null;

        layout.removeView(attribute27);
        attribute27 = null;

        layout.removeView(attribute28);
        attribute28 = null;

        layout.removeView(attribute29);
        attribute29 = null;

        layout.removeView(attribute30);
        attribute30 = null;

        lstItem.clear();
    }


    /**
     * Customer-side counterpart of removeViews: detaches every customer field view from the given
     * layout, nulls its field, and clears customerListItem so the next addCustomerItems call
     * starts from an empty list.
     */
    public void removeCustomerViews(LinearLayout customerLayout) {
        customerLayout.removeView(customerName);
        customerName = null;

        customerLayout.removeView(customerMiddleName);
        customerMiddleName = null;

        customerLayout.removeView(customerLastName);
        customerLastName = null;

        customerLayout.removeView(customerAddress1);
        customerAddress1 = null;

        customerLayout.removeView(customerAddress2);
        customerAddress2 = null;

        customerLayout.removeView(customerCountry);
        customerCountry = null;

        customerLayout.removeView(customerMobileNo);
        customerMobileNo = null;

        customerLayout.removeView(customerOrgName);
        customerOrgName = null;

        customerLayout.removeView(customerEmail);
        customerEmail = null;

        customerLayout.removeView(customerCity);
        customerCity = null;

        customerLayout.removeView(customerDOB);
        customerDOB = null;

        customerLayout.removeView(customerState);
        customerState = null;

        customerLayout.removeView(customerExternalId);
        customerExternalId = null;

        customerLayout.removeView(customerGender);
        customerGender = null;

        customerLayout.removeView(customerContactNumber);
        customerContactNumber = null;

        customerLayout.removeView(customerPinCode);
        customerPinCode = null;

        customerLayout.removeView(customerAttribute1);
        customerAttribute1 = null;

        customerLayout.removeView(customerAttribute2);
        customerAttribute2 = null;

        customerLayout.removeView(customerAttribute3);
        customerAttribute3 = null;

        customerLayout.removeView(customerAttribute4);
        customerAttribute4 = null;

        customerLayout.removeView(customerAttribute5);
        customerAttribute5 = null;

        customerLayout.removeView(customerAttribute6);
        customerAttribute6 = null;

        customerLayout.removeView(customerAttribute7);
        customerAttribute7 = null;

        customerLayout.removeView(customerAttribute8);
        customerAttribute8 = null;

        customerLayout.removeView(customerAttribute9);
        customerAttribute9 = null;

        customerLayout.removeView(customerAttribute10);
        customerAttribute10 = null;

        customerLayout.removeView(customerAttribute11);
        customerAttribute11 = null;

        customerLayout.removeView(customerAttribute12);
        customerAttribute12 = null;

        customerLayout.removeView(customerAttribute13);
        customerAttribute13 = null;

        customerLayout.removeView(customerAttribute14);
        customerAttribute14 = null;

        customerLayout.removeView(customerAttribute15);
        customerAttribute15 = null;

        customerLayout.removeView(customerAttribute16);
        customerAttribute16 = null;

        customerLayout.removeView(customerAttribute17);
        customerAttribute17 = null;

        customerLayout.removeView(customerAttribute18);
        customerAttribute18 = null;

        customerLayout.removeView(customerAttribute19);
        customerAttribute19 = null;

        customerLayout.removeView(customerAttribute20);
        customerAttribute20 = null;

        customerLayout.removeView(customerType);
        customerType = null;
        customerLayout.removeView(customerSubOrg);
        customerSubOrg = null;
        customerListItem.clear();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_customer, menu);
        return true;
    }

    /**
     * Rebuilds the form whenever a workflow is selected, including the Spinner's initial selection
     * after onCreate.
     */
    private class WorkflowChangeListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // A customer picked in the shared autocomplete adapter fills the draft only when no
            // customer is set yet, so a customer loaded in onCreate isn't replaced.
            Customer selectedCusFromAuto = LabelUtil.CustomerAutoTextAdapter.getSelectedCustomerFromAdapter();
            if (selectedCusFromAuto != null && customer == null) {
                customer = selectedCusFromAuto;
                draftComplaint.setCustomerName(customer.getCustomerName());

                draftComplaint.setCustomerMiddleName(customer.getCustomerMiddleName());

                draftComplaint.setCustomerLastName(customer.getCustomerLastName());

                draftComplaint.setCustomerAddress1(customer.getCustomerAddress1());

                draftComplaint.setCustomerAddress2(customer.getCustomerAddress2());

                draftComplaint.setCustomerContactNo(customer.getCustomerContactNo());

                draftComplaint.setCustomerContact(customer.getCustomerContact());

                try {
                    // Same rule as in onCreate: the customer's attribute 20 becomes the work
                    // location id only when the draft has none, and unparsable text leaves it at
                    // 0.
                    if (draftComplaint.getWorklocationId() == 0) {

                        String workId = customer.getCustomerAttribute20();
                        if (workId != null && !workId.equals("")) {
                            draftComplaint.setWorklocationId(Integer.parseInt(workId));
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            // The chosen workflow is loaded again by id and made current in LabelUtil; both submit
            // paths read it from there.
            selectedWorkflow = (ComplaintWorkflow) parent.getItemAtPosition(position);

            ComplaintWorkflow workflow = workflowRepository.getWorkflowById(selectedWorkflow.getId());
            LabelUtil.setWorkflow(workflow);

            workflowSpinnerLabel.setText(String.format("Choose %s", "Process"));
            // After a selection the spinner and its label are hidden, so the workflow can't be
            // changed again on this screen.
            workflowSpinner.setVisibility(View.GONE);
            workflowSpinnerLabel.setVisibility(View.GONE);
            // Rebuild order: remove both sets of views, clear both ordered lists, then build;
            // lstItem, cleared by removeViews, is refilled further down.
            removeViews(layout);
            removeCustomerViews(customerLayout);
            displayOrderedList.clear();
            customerDisplayOrderedList.clear();
            addCustomerItems(layout, customerLayout, from, show);

            // The schedule and assignee views are shown, then hidden again when the current
            // workflow equals the selected one and has a label whose attribute name starts with
            // "Complaint.startTime" and isn't displayed.
            View whenView = findViewById(R.id.when_container);
            View assigneeSelect = findViewById(R.id.assigneeSelect);
            whenView.setVisibility(View.VISIBLE);
            assigneeSelect.setVisibility(View.VISIBLE);
            ComplaintWorkflow workflow1 = LabelUtil.getWorkflow();
            for (EntityLabel workflowEntityLabel : workflow1.getMapEls().values()) {
                if (workflow1.equals(selectedWorkflow) && workflowEntityLabel.getAttributeName().startsWith("Complaint.startTime") && !workflowEntityLabel.isDisplayUi()) {
                    whenView.setVisibility(View.GONE);
                    assigneeSelect.setVisibility(View.GONE);
                }
            }


            // Call Pre Call Create Handler
            String createHandler = getString(R.string.preCallCreateHandler);
            // The optional handler class may take items out of customerListItem and lstItem before
            // the customer items are appended to lstItem below.
            if (!StringUtil.isEmpty(createHandler)) {
                CreateCallUIHandler uiHandler = null;
                try {
                    uiHandler = (CreateCallUIHandler) Class.forName(
                            getString(R.string.preCallCreateHandler)).newInstance();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (uiHandler != null) {
                    uiHandler.removeLayoutViews(CreateCustomerActivity.this, customerListItem, lstItem);
                }
            }

            if (customerListItem != null && customerListItem.size() > 0) {
                lstItem.addAll(customerListItem);
            }
            // Empties the static attachment list in AttachmentListActivity whenever the workflow
            // changes.
            AttachmentListActivity.attachments.clear();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Builds a new Customer from the current form. CommonUtil.getValue is given each view field,
     * including null ones for fields not built; the arguments are positional, so their order must
     * match the Customer constructor. The customer is marked dirty, dated now, and given one
     * random id from 0 to 99999 for both id and _id; e.g. a draw of "00731" parses to 731.
     */
    private Customer populateComplaint() {

        Customer customer = new Customer(CommonUtil.getValue(customerName), CommonUtil.getValue(customerMiddleName),
                CommonUtil.getValue(customerLastName), CommonUtil.getValue(customerAddress1), CommonUtil.getValue(customerAddress2),
                CommonUtil.getValue(customerCity), CommonUtil.getValue(customerState), CommonUtil.getValue(customerCountry),
                CommonUtil.getValue(customerPinCode), CommonUtil.getValue(customerDOB), CommonUtil.getValue(customerEmail),
                CommonUtil.getValue(customerGender), CommonUtil.getValue(customerExternalId), CommonUtil.getValue(customerOrgName),
                CommonUtil.getValue(customerMobileNo), CommonUtil.getValue(customerContactNumber),
                CommonUtil.getValue(customerAttribute1), CommonUtil.getValue(customerAttribute2), CommonUtil.getValue(customerAttribute3),
                CommonUtil.getValue(customerAttribute4), CommonUtil.getValue(customerAttribute5), CommonUtil.getValue(customerAttribute6),
                CommonUtil.getValue(customerAttribute7), CommonUtil.getValue(customerAttribute8), CommonUtil.getValue(customerAttribute9),
                CommonUtil.getValue(customerAttribute10), CommonUtil.getValue(customerAttribute11),
                CommonUtil.getValue(customerAttribute12), CommonUtil.getValue(customerAttribute13),
                CommonUtil.getValue(customerAttribute14), CommonUtil.getValue(customerAttribute15),
                CommonUtil.getValue(customerAttribute16), CommonUtil.getValue(customerAttribute17),
                CommonUtil.getValue(customerAttribute18), CommonUtil.getValue(customerAttribute19),
                CommonUtil.getValue(customerAttribute20), CommonUtil.getValue(customerSubOrg),
                CommonUtil.getValue(customerType));

        int tempId = Integer.parseInt(getRandomNumber());
        customer.setDirty(true);
        customer.setId(tempId);
        customer.set_id(tempId);
        customer.setCreatedDate(new Date());
        return customer;
    }

    /**
     * Snapshots the form into a new Customer held in this.customer and copies the name and address
     * values into draftComplaint, so the next addCustomerItems call shows what was typed. Ids from
     * any earlier customer are not carried over.
     */
    private void retainCompValues() {

        customer = new Customer(CommonUtil.getValue(customerName), CommonUtil.getValue(customerMiddleName),
                CommonUtil.getValue(customerLastName), CommonUtil.getValue(customerAddress1), CommonUtil.getValue(customerAddress2),
                CommonUtil.getValue(customerCity), CommonUtil.getValue(customerState), CommonUtil.getValue(customerCountry),
                CommonUtil.getValue(customerPinCode), CommonUtil.getValue(customerDOB), CommonUtil.getValue(customerEmail),
                CommonUtil.getValue(customerGender), CommonUtil.getValue(customerExternalId), CommonUtil.getValue(customerOrgName),
                CommonUtil.getValue(customerMobileNo), CommonUtil.getValue(customerContactNumber),
                CommonUtil.getValue(customerAttribute1), CommonUtil.getValue(customerAttribute2), CommonUtil.getValue(customerAttribute3),
                CommonUtil.getValue(customerAttribute4), CommonUtil.getValue(customerAttribute5), CommonUtil.getValue(customerAttribute6),
                CommonUtil.getValue(customerAttribute7), CommonUtil.getValue(customerAttribute8), CommonUtil.getValue(customerAttribute9),
                CommonUtil.getValue(customerAttribute10), CommonUtil.getValue(customerAttribute11),
                CommonUtil.getValue(customerAttribute12), CommonUtil.getValue(customerAttribute13),
                CommonUtil.getValue(customerAttribute14), CommonUtil.getValue(customerAttribute15),
                CommonUtil.getValue(customerAttribute16), CommonUtil.getValue(customerAttribute17),
                CommonUtil.getValue(customerAttribute18), CommonUtil.getValue(customerAttribute19),
                CommonUtil.getValue(customerAttribute20), CommonUtil.getValue(customerSubOrg),
                CommonUtil.getValue(customerType));

        int tempId = Integer.parseInt(getRandomNumber());
        customer.setDirty(true);
        customer.setCreatedDate(new Date());
        draftComplaint.setCustomerName(CommonUtil.getValue(customerName));
        draftComplaint.setCustomerMiddleName(CommonUtil.getValue(customerMiddleName));
        draftComplaint.setCustomerLastName(CommonUtil.getValue(customerLastName));
        draftComplaint.setCustomerAddress1(CommonUtil.getValue(customerAddress1));
        draftComplaint.setCustomerAddress2(CommonUtil.getValue(customerAddress2));
    }


    /**
     * Builds the customer field views and adds them to customerLayout in sorted order. Each field
     * takes the same steps: if the pending drop-down pick names that attribute (ignoring case),
     * the value is written into the model first; then LabelUtil.getCustomItem builds a DTO from
     * the model value. A null DTO means the field isn't built and its view field keeps its current
     * value.
     */
    private void addCustomerItems(LinearLayout layout, LinearLayout customerLayout, String from, int show) {

        // Gives the Customer.* getters and setters below an object to work on.
        if (this.customer == null) {
            this.customer = new Customer();
        }

        // Complaint.* attributes read and write draftComplaint; the Customer.* attributes further
        // down use customer.
        if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Complaint.customerName")
                && this.dropDownValue != null) {
            draftComplaint.setCustomerName(dropDownValue);
        }

        // The name field is built in every mode, so it is the one field shown when the form is
        // collapsed.
        CustomItemDTO customerNameDTO = LabelUtil.getCustomItem("Complaint.customerName", this
                , draftComplaint.getCustomerName());
        if (customerNameDTO != null) {
            customerName = customerNameDTO.getView();
            customerListItem.add(customerNameDTO);
            customerDisplayOrderedList.add(customerNameDTO);
        }


        if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Complaint.customerMiddleName")
                && this.dropDownValue != null) {
            draftComplaint.setCustomerMiddleName(dropDownValue);
        }


        // Apart from the name, fields are built when the screen was opened for a new call, or for
        // a known customer with See More expanded; e.g. from "Customer" with show 0 builds only
        // the name.
        if ((from.equals("createCall") ||
                (from.equals("Customer") && show == 1))) {

            CustomItemDTO customerMiddleNameDTO = LabelUtil.getCustomItem("Complaint.customerMiddleName", this
                    , draftComplaint.getCustomerMiddleName());
            if (customerMiddleNameDTO != null) {
                customerMiddleName = customerMiddleNameDTO.getView();
                customerListItem.add(customerMiddleNameDTO);
                customerDisplayOrderedList.add(customerMiddleNameDTO);
            }

            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Complaint.customerLastName")
                    && this.dropDownValue != null) {
                draftComplaint.setCustomerLastName(dropDownValue);
            }

            CustomItemDTO customerLastNameDTO = LabelUtil.getCustomItem("Complaint.customerLastName", this
                    , draftComplaint.getCustomerLastName());
            if (customerLastNameDTO != null) {
                customerLastName = customerLastNameDTO.getView();
                customerListItem.add(customerLastNameDTO);
                customerDisplayOrderedList.add(customerLastNameDTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Complaint.customerAddress1")
                    && this.dropDownValue != null) {
                draftComplaint.setCustomerAddress1(dropDownValue);
            }

            CustomItemDTO customerAddress1DTO = LabelUtil.getCustomItem("Complaint.customerAddress1", this
                    , draftComplaint.getCustomerAddress1());
            if (customerAddress1DTO != null) {
                customerAddress1 = customerAddress1DTO.getView();
                customerListItem.add(customerAddress1DTO);
                customerDisplayOrderedList.add(customerAddress1DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Complaint.customerAddress2")
                    && this.dropDownValue != null) {
                draftComplaint.setCustomerAddress2(dropDownValue);
            }

            CustomItemDTO customerAddress2DTO = LabelUtil.getCustomItem("Complaint.customerAddress2", this
                    , draftComplaint.getCustomerAddress2());
            if (customerAddress2DTO != null) {
                customerAddress2 = customerAddress2DTO.getView();
                customerListItem.add(customerAddress2DTO);
                customerDisplayOrderedList.add(customerAddress2DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.city")
                    && this.dropDownValue != null) {
                customer.setCustomerCity(dropDownValue);
            }

            CustomItemDTO customerCityDTO = LabelUtil.getCustomItem("Customer.city", this
                    , customer.getCustomerCity());
            if (customerCityDTO != null) {
                customerCity = customerCityDTO.getView();
                customerListItem.add(customerCityDTO);
                customerDisplayOrderedList.add(customerCityDTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.state")
                    && this.dropDownValue != null) {
                customer.setCustomerState(dropDownValue);
            }

            CustomItemDTO customerStateDTO = LabelUtil.getCustomItem("Customer.state", this
                    , customer.getCustomerState());
            if (customerStateDTO != null) {
                customerState = customerStateDTO.getView();
                customerListItem.add(customerStateDTO);
                customerDisplayOrderedList.add(customerStateDTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.country")
                    && this.dropDownValue != null) {
                customer.setCustomerCountry(dropDownValue);
            }

            CustomItemDTO customerCountryDTO = LabelUtil.getCustomItem("Customer.country", this
                    , customer.getCustomerCountry());
            if (customerCountryDTO != null) {
                customerCountry = customerCountryDTO.getView();
                customerListItem.add(customerCountryDTO);
                customerDisplayOrderedList.add(customerCountryDTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.pincode")
                    && this.dropDownValue != null) {
                customer.setCustomerPinCode(dropDownValue);
            }

            CustomItemDTO customerPinCodeDTO = LabelUtil.getCustomItem("Customer.pincode", this
                    , customer.getCustomerPinCode());
            if (customerPinCodeDTO != null) {
                customerPinCode = customerPinCodeDTO.getView();
                customerListItem.add(customerPinCodeDTO);
                customerDisplayOrderedList.add(customerPinCodeDTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.contactNo")
                    && this.dropDownValue != null) {
                customer.setCustomerContactNo(dropDownValue);
            }

            // The Customer.contactNo item is kept in customerContactNumber, which
            // populateComplaint reads, not in customerContactNo, a complaint-side view handled by
            // removeViews.
            CustomItemDTO customerContactNoDTO = LabelUtil.getCustomItem("Customer.contactNo", this
                    , customer.getCustomerContactNo());
            if (customerContactNoDTO != null) {
                customerContactNumber = customerContactNoDTO.getView();
                customerListItem.add(customerContactNoDTO);
                customerDisplayOrderedList.add(customerContactNoDTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.emailId")
                    && this.dropDownValue != null) {
                customer.setCustomerEmail(dropDownValue);
            }

            CustomItemDTO customerEmailDTO = LabelUtil.getCustomItem("Customer.emailId", this
                    , customer.getCustomerEmail());
            if (customerEmailDTO != null) {
                customerEmail = customerEmailDTO.getView();
                customerListItem.add(customerEmailDTO);
                customerDisplayOrderedList.add(customerEmailDTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.customerExternalId")
                    && this.dropDownValue != null) {
                customer.setCustomerExternalId(dropDownValue);
            }

            CustomItemDTO customerExternalIdDTO = LabelUtil.getCustomItem("Customer.customerExternalId", this
                    , customer.getCustomerExternalId());
            if (customerExternalIdDTO != null) {
                customerExternalId = customerExternalIdDTO.getView();
                customerListItem.add(customerExternalIdDTO);
                customerDisplayOrderedList.add(customerExternalIdDTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.organizationName")
                    && this.dropDownValue != null) {
                customer.setCustomerOrganization(dropDownValue);
            }

            CustomItemDTO customerOrganizationDTO = LabelUtil.getCustomItem("Customer.organizationName", this
                    , customer.getCustomerOrganization());
            if (customerOrganizationDTO != null) {
                customerOrgName = customerOrganizationDTO.getView();
                customerListItem.add(customerOrganizationDTO);
                customerDisplayOrderedList.add(customerOrganizationDTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.gender")
                    && this.dropDownValue != null) {
                customer.setCustomerGender(dropDownValue);
            }

            CustomItemDTO customerGenderDTO = LabelUtil.getCustomItem("Customer.gender", this
                    , customer.getCustomerGender());
            if (customerGenderDTO != null) {
                customerGender = customerGenderDTO.getView();
                customerListItem.add(customerGenderDTO);
                customerDisplayOrderedList.add(customerGenderDTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.dateOfBirth")
                    && this.dropDownValue != null) {
                customer.setCustomerDOB(dropDownValue);
            }

            CustomItemDTO customerDOBDTO = LabelUtil.getCustomItem("Customer.dateOfBirth", this
                    , customer.getCustomerDOB());
            if (customerDOBDTO != null) {
                customerDOB = customerDOBDTO.getView();
                customerListItem.add(customerDOBDTO);
                customerDisplayOrderedList.add(customerDOBDTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.mobileNo")
                    && this.dropDownValue != null) {
                customer.setCustomerMobileNo(dropDownValue);
            }

            CustomItemDTO customerMobileNoDTO = LabelUtil.getCustomItem("Customer.mobileNo", this
                    , customer.getCustomerMobileNo());
            if (customerMobileNoDTO != null) {
                customerMobileNo = customerMobileNoDTO.getView();
                customerListItem.add(customerMobileNoDTO);
                customerDisplayOrderedList.add(customerMobileNoDTO);
            }


            // Customer attributes 1 to 20 follow the same pick-then-build steps, each bound to its
            // own getter, setter and view field.
            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute1")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute1(dropDownValue);
            }

            CustomItemDTO customerAttribute1DTO = LabelUtil.getCustomItem("Customer.attribute1", this
                    , customer.getCustomerAttribute1());
            if (customerAttribute1DTO != null) {
                customerAttribute1 = customerAttribute1DTO.getView();
                customerListItem.add(customerAttribute1DTO);
                customerDisplayOrderedList.add(customerAttribute1DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute2")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute2(dropDownValue);
            }

            CustomItemDTO customerAttribute2DTO = LabelUtil.getCustomItem("Customer.attribute2", this
                    , customer.getCustomerAttribute2());
            if (customerAttribute2DTO != null) {
                customerAttribute2 = customerAttribute2DTO.getView();
                customerListItem.add(customerAttribute2DTO);
                customerDisplayOrderedList.add(customerAttribute2DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute3")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute3(dropDownValue);
            }

            CustomItemDTO customerAttribute3DTO = LabelUtil.getCustomItem("Customer.attribute3", this
                    , customer.getCustomerAttribute3());
            if (customerAttribute3DTO != null) {
                customerAttribute3 = customerAttribute3DTO.getView();
                customerListItem.add(customerAttribute3DTO);
                customerDisplayOrderedList.add(customerAttribute3DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute4")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute4(dropDownValue);
            }

            CustomItemDTO customerAttribute4DTO = LabelUtil.getCustomItem("Customer.attribute4", this
                    , customer.getCustomerAttribute4());
            if (customerAttribute4DTO != null) {
                customerAttribute4 = customerAttribute4DTO.getView();
                customerListItem.add(customerAttribute4DTO);
                customerDisplayOrderedList.add(customerAttribute4DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute5")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute5(dropDownValue);
            }

            CustomItemDTO customerAttribute5DTO = LabelUtil.getCustomItem("Customer.attribute5", this
                    , customer.getCustomerAttribute5());
            if (customerAttribute5DTO != null) {
                customerAttribute5 = customerAttribute5DTO.getView();
                customerListItem.add(customerAttribute5DTO);
                customerDisplayOrderedList.add(customerAttribute5DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute6")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute6(dropDownValue);
            }

            CustomItemDTO customerAttribute6DTO = LabelUtil.getCustomItem("Customer.attribute6", this
                    , customer.getCustomerAttribute6());
            if (customerAttribute6DTO != null) {
                customerAttribute6 = customerAttribute6DTO.getView();
                customerListItem.add(customerAttribute6DTO);
                customerDisplayOrderedList.add(customerAttribute6DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute7")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute7(dropDownValue);
            }

            CustomItemDTO customerAttribute7DTO = LabelUtil.getCustomItem("Customer.attribute7", this
                    , customer.getCustomerAttribute7());
            if (customerAttribute7DTO != null) {
                customerAttribute7 = customerAttribute7DTO.getView();
                customerListItem.add(customerAttribute7DTO);
                customerDisplayOrderedList.add(customerAttribute7DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute8")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute8(dropDownValue);
            }

            CustomItemDTO customerAttribute8DTO = LabelUtil.getCustomItem("Customer.attribute8", this
                    , customer.getCustomerAttribute8());
            if (customerAttribute8DTO != null) {
                customerAttribute8 = customerAttribute8DTO.getView();
                customerListItem.add(customerAttribute8DTO);
                customerDisplayOrderedList.add(customerAttribute8DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute9")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute9(dropDownValue);
            }

            CustomItemDTO customerAttribute9DTO = LabelUtil.getCustomItem("Customer.attribute9", this
                    , customer.getCustomerAttribute9());
            if (customerAttribute9DTO != null) {
                customerAttribute9 = customerAttribute9DTO.getView();
                customerListItem.add(customerAttribute9DTO);
                customerDisplayOrderedList.add(customerAttribute9DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute10")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute10(dropDownValue);
            }

            CustomItemDTO customerAttribute10DTO = LabelUtil.getCustomItem("Customer.attribute10", this
                    , customer.getCustomerAttribute10());
            if (customerAttribute10DTO != null) {
                customerAttribute10 = customerAttribute10DTO.getView();
                customerListItem.add(customerAttribute10DTO);
                customerDisplayOrderedList.add(customerAttribute10DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute11")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute11(dropDownValue);
            }

            CustomItemDTO customerAttribute11DTO = LabelUtil.getCustomItem("Customer.attribute11", this
                    , customer.getCustomerAttribute11());
            if (customerAttribute11DTO != null) {
                customerAttribute11 = customerAttribute11DTO.getView();
                customerListItem.add(customerAttribute11DTO);
                customerDisplayOrderedList.add(customerAttribute11DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute12")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute12(dropDownValue);
            }

            CustomItemDTO customerAttribute12DTO = LabelUtil.getCustomItem("Customer.attribute12", this
                    , customer.getCustomerAttribute12());
            if (customerAttribute12DTO != null) {
                customerAttribute12 = customerAttribute12DTO.getView();
                customerListItem.add(customerAttribute12DTO);
                customerDisplayOrderedList.add(customerAttribute12DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute13")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute13(dropDownValue);
            }

            CustomItemDTO customerAttribute13DTO = LabelUtil.getCustomItem("Customer.attribute13", this
                    , customer.getCustomerAttribute13());
            if (customerAttribute13DTO != null) {
                customerAttribute13 = customerAttribute13DTO.getView();
                customerListItem.add(customerAttribute13DTO);
                customerDisplayOrderedList.add(customerAttribute13DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute14")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute14(dropDownValue);
            }

            CustomItemDTO customerAttribute14DTO = LabelUtil.getCustomItem("Customer.attribute14", this
                    , customer.getCustomerAttribute14());
            if (customerAttribute14DTO != null) {
                customerAttribute14 = customerAttribute14DTO.getView();
                customerListItem.add(customerAttribute14DTO);
                customerDisplayOrderedList.add(customerAttribute14DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute15")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute15(dropDownValue);
            }

            CustomItemDTO customerAttribute15DTO = LabelUtil.getCustomItem("Customer.attribute15", this
                    , customer.getCustomerAttribute15());
            if (customerAttribute15DTO != null) {
                customerAttribute15 = customerAttribute15DTO.getView();
                customerListItem.add(customerAttribute15DTO);
                customerDisplayOrderedList.add(customerAttribute15DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute16")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute16(dropDownValue);
            }

            CustomItemDTO customerAttribute16DTO = LabelUtil.getCustomItem("Customer.attribute16", this
                    , customer.getCustomerAttribute16());
            if (customerAttribute16DTO != null) {
                customerAttribute16 = customerAttribute16DTO.getView();
                customerListItem.add(customerAttribute16DTO);
                customerDisplayOrderedList.add(customerAttribute16DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute17")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute17(dropDownValue);
            }

            CustomItemDTO customerAttribute17DTO = LabelUtil.getCustomItem("Customer.attribute17", this
                    , customer.getCustomerAttribute17());
            if (customerAttribute17DTO != null) {
                customerAttribute17 = customerAttribute17DTO.getView();
                customerListItem.add(customerAttribute17DTO);
                customerDisplayOrderedList.add(customerAttribute17DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute18")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute18(dropDownValue);
            }

            CustomItemDTO customerAttribute18DTO = LabelUtil.getCustomItem("Customer.attribute18", this
                    , customer.getCustomerAttribute18());
            if (customerAttribute18DTO != null) {
                customerAttribute18 = customerAttribute18DTO.getView();
                customerListItem.add(customerAttribute18DTO);
                customerDisplayOrderedList.add(customerAttribute18DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute19")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute19(dropDownValue);
            }

            CustomItemDTO customerAttribute19DTO = LabelUtil.getCustomItem("Customer.attribute19", this
                    , customer.getCustomerAttribute19());
            if (customerAttribute19DTO != null) {
                customerAttribute19 = customerAttribute19DTO.getView();
                customerListItem.add(customerAttribute19DTO);
                customerDisplayOrderedList.add(customerAttribute19DTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.attribute20")
                    && this.dropDownValue != null) {
                customer.setCustomerAttribute20(dropDownValue);
            }

            CustomItemDTO customerAttribute20DTO = LabelUtil.getCustomItem("Customer.attribute20", this
                    , customer.getCustomerAttribute20());
            if (customerAttribute20DTO != null) {
                customerAttribute20 = customerAttribute20DTO.getView();
                customerListItem.add(customerAttribute20DTO);
                customerDisplayOrderedList.add(customerAttribute20DTO);
            }


            // Type and sub-organisation are built last but take their place in customerLayout from
            // the sort below.
            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.type")
                    && this.dropDownValue != null) {
                customer.setCustomerType(dropDownValue);
            }

            CustomItemDTO customerTypeDTO = LabelUtil.getCustomItem("Customer.type", this
                    , customer.getCustomerType());
            if (customerTypeDTO != null) {
                customerType = customerTypeDTO.getView();
                customerListItem.add(customerTypeDTO);
                customerDisplayOrderedList.add(customerTypeDTO);
            }


            if (this.dropDownAttributeName != null && this.dropDownAttributeName.equalsIgnoreCase("Customer.subOrg")
                    && this.dropDownValue != null) {
                customer.setCustomerSubOrg(dropDownValue);
            }

            CustomItemDTO customerSubOrgDTO = LabelUtil.getCustomItem("Customer.subOrg", this
                    , customer.getCustomerSubOrg());
            if (customerSubOrgDTO != null) {
                customerSubOrg = customerSubOrgDTO.getView();
                customerListItem.add(customerSubOrgDTO);
                customerDisplayOrderedList.add(customerSubOrgDTO);
            }

        }

        // CustomItemDTO's natural ordering decides the order on screen, not the order of building;
        // callers clear the list (or it is still empty) before this call, so each view is added
        // once.
        Collections.sort(customerDisplayOrderedList);
        for (int i = 0; i < customerDisplayOrderedList.size(); i++) {
            customerLayout.addView(customerDisplayOrderedList.get(i).getView());
        }
    }

    /**
     * Handles the up arrow, which asks for confirmation before leaving, and the done item, which
     * runs the same checks as the submit button. Differences: an EXPENSE account type sets
     * LabelUtil.ISEXPENSE, and the menu item is disabled before the location check and enabled
     * again if it fails. Every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id;

        final int menu_hamburger_id = android.R.id.home;
        id = item.getItemId();

        if (id == menu_hamburger_id) {
            homeButtonClick = false;
            ShowAlert();
        }

        if (id == R.id.menu_customer_done) {
            StringBuilder mandatoryMessages = new StringBuilder();
            System.out.println("Save to LineItem Successfully");
            String validationError = ValidatorUtil.validate(lstItem, null, "create");
            ComplaintWorkflow currentWorkFlow = LabelUtil.getWorkflow();
            ComplaintWorkflow workflow1 = LabelUtil.getWorkflow();
            // Sets the static ISEXPENSE flag for expense workflows; nothing in this class sets it
            // back to false.
            if (currentWorkFlow.getAccountType().equalsIgnoreCase("EXPENSE")) {
                LabelUtil.ISEXPENSE = true;
            }

            for (EntityLabel label : workflow1.getMapEls().values()) {
                boolean isCheckedAttachment = attachmentRepository.getAttachByEntityId(label.getId());
                if (label.isAttachmentMandatory() && isCheckedAttachment == false) {
                    mandatoryMessages.append("\n");
                    mandatoryMessages.append(label.getDisplayLabel() + " Image is Mandatory");
                }
            }
            if (validationError.length() > 0) {
                CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle),
                        getString(R.string.MultipleMandatoryFieldMissingMsg) + "\n" + validationError, CreateCustomerActivity.this);
            } else {
                if (complaintStatusRepository.getFirstStatus(currentWorkFlow.getId()) == null) {
                    CommonUtil.popupMessage("Doesn't have process step!", "This process doesn't have a process step defined. Please add and try again.", CreateCustomerActivity.this);
                } else {
                    String customMethodName = getString(R.string.CustomCreateCallValidator);
                    draftComplaint.setUser(getSessionUser());
                    String customMethodError = null;
                    if (customMethodName.length() > 0) {
                        customMethodError = ValidatorUtil.customValidation(draftComplaint,
                                customMethodName, mode, CreateCustomerActivity.this);
                    }
                    if (customMethodError != null && customMethodError.length() > 0) {
                        CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle),
                                customMethodError, CreateCustomerActivity.this);
                    } else {
                        // Disabled before the location check so the save can't run twice;
                        // re-enabled only when location is missing.
                        item.setEnabled(false);
                        if (count == 0) {
                            ComplaintWorkflow workFlow = LabelUtil.getWorkflow();
                            final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            if (!workFlow.isLocationMandatory() || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                                if (isAddCustomer) {
                                    Log.e("Create-Customer", "----" + new Gson().toJson(populateComplaint()));
                                    finish();
                                    Intent intent = new Intent(CreateCustomerActivity.this, CreateCallActivity.class);
                                    intent.putExtra("com.fieldez.android.customer", populateComplaint());
                                    intent.putExtra("com.fieldez.android.isAddCreate", true);
                                    startActivity(intent);
                                    Toast.makeText(CreateCustomerActivity.this, "Save", Toast.LENGTH_SHORT).show();
                                } else {
                                    saveComplaint(populateComplaint());
                                    // The on-screen submit button is disabled too before the
                                    // activity closes.
                                    submit.setEnabled(false);
                                    finish();
                                }

                            } else {
                                // The item is enabled again so that Submit can be pressed once
                                // location is on.
                                item.setEnabled(true);
                                CommonUtil.popupMessage("No Location", "Turn ON Location and press Submit again.", CreateCustomerActivity.this);
                            }
                        }
                    }
                }
            }

        }
        return true;
    }

    /**
     * Back asks for confirmation through ShowAlert instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        homeButtonClick = false;
        ShowAlert();
    }


    /**
     * Confirms discarding the form. Yes clears both static attachment lists of
     * AttachmentListActivity and finishes; No only dismisses. setCancelable(false) means the back
     * key and taps outside don't dismiss it.
     */
    public void ShowAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                CreateCustomerActivity.this);
        builder.setMessage("All form data will be lost. Do you wish to continue?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AttachmentListActivity.attachments.clear();
                        AttachmentListActivity.newAttachedFileList.clear();
                        dialog.cancel();
                        CreateCustomerActivity.this.finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * ValidatorUtil.atachValidate runs over lstItem in create mode both when the screen resumes
     * and when it pauses.
     */
    @Override
    public void onResume() {
        super.onResume();
        ValidatorUtil.atachValidate(lstItem, null, "create");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ValidatorUtil.atachValidate(lstItem, null, "create");

    }

    /**
     * Returns a random whole number from 0 to 99999 as five zero-padded digits, e.g. 42 becomes
     * "00042"; a new Random is created per call. Callers parse it back with Integer.parseInt,
     * which drops the padding.
     */
    public static String getRandomNumber() {
        Random rnd = new Random();
        String randomNumber = String.format("%05d", rnd.nextInt(100000));
        return randomNumber;
    }

    /**
     * Opens LabelUtil's date dialog in "DateTime" mode with the "CURRENT_AND_FUTURE" option for
     * the EditText stored in the clicked view's tag.
     */
    private class DateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            LabelUtil.initDateDialog(CreateCustomerActivity.this, null, "DateTime",
                    "CURRENT_AND_FUTURE", (EditText) v.getTag());
        }
    }
}
