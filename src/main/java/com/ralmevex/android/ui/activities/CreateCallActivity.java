/*
 * Builds the form that creates a complaint record, or edits a stored one in EDIT mode, with fields
 * laid out from the entity labels of the process picked in the workflow spinner. onCreate reads
 * the launch extras and prefills the shared Complaint `c` from a customer row, a cached customer,
 * an asset or a stored complaint. Each spinner selection rebuilds both layouts through
 * addCustomerItems and then addCallItems. Saving validates the built items, copies every view into
 * `c` with populateComplaint, stores it with saveComplaint and opens the next screen. Static
 * LabelUtil fields, the static dropdown pair, AttachmentListActivity's static lists and the
 * `count` guard carry state between these steps.
 */
package com.ralmevex.android.ui.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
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
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.dto.CustomItemDTO;
import com.ralmevex.android.domain.dto.ScheduledComplaintDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintAsset;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.model.WorkLocation;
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
import com.ralmevex.android.util.IntentUtil;
import com.ralmevex.android.util.InternalStorage;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.android.util.ValidatorUtil;
import com.ralmevex.mobile.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Screen that holds one complaint under construction. The view fields below are filled by
 * addCallItems and addCustomerItems and read back by populateComplaint and retainCompValues. A new
 * form field therefore needs a view field, a build block, a line in removeViews or
 * removeCustomerViews, and a copy line in both populateComplaint and retainCompValues, or its
 * value is lost on save or on a rebuild.
 */
public class CreateCallActivity extends AbstractActivity {

    private static final String TAG = "CreateCallActivity";
    /**
     * complaintService and cs both take ComplaintServiceImpl.getInstance(). cs does the loads and
     * saveToServer, while complaintService fetches the DTO used to open the details screen after a
     * create.
     */
    private static ComplaintService complaintService = ComplaintServiceImpl.getInstance();
    private static ComplaintService cs = ComplaintServiceImpl.getInstance();
    /**
     * csr.getFirstStatus(workflowId) decides whether a process has any step at all. Every save
     * path stops with a popup when it returns null, and create mode copies the status text and id
     * of that first status onto the new complaint.
     */
    private static ComplaintStatusRepository csr = ComplaintStatusRepository.getInstance();
    private static ComplaintScheduleService scheduleService = ComplaintScheduleServiceImpl.getInstance();
    private static ComplaintLineItemService complaintLineItemService = ComplaintLineItemServiceImpl.getInstance();
    private ComplaintLineItemRepository complaintLineItemRepository = ComplaintLineItemRepository.getInstance();
    private static WorkLocationRepository workLocationRepository = WorkLocationRepository.getInstance();
    private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
    private static LocationService locationService = LocationServiceImpl.getInstance();
    private static CustomerService customerService = CustomerServiceImpl.getInstance();
    private LocationStoreRepository locationStoreRepository = LocationStoreRepository.getInstance();
    private static ComplaintAttachmentRepository attachmentRepository = ComplaintAttachmentRepository.getInstance();
    private static ComplaintAttachmentService attachmentService = ComplaintAttachmentServiceImpl.getInstance();
    private static ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
    private static AssetLineItemRepository assetLineItemRepository = AssetLineItemRepository.getInstance();
    Button lineItemButton;


    /**
     * Compared with the resultCode, not the requestCode, in onActivityResult. The picker screen
     * must therefore return 4657 as its result code for its selection to be applied, whatever
     * request code it was started with.
     */
    private static int DROPDOWN_SELECT_RESULT = 4657;
    /**
     * Pending picker result: the attribute name, such as "Complaint.attribute3", and the chosen
     * value. addCallItems consumes it for complaint fields and clears it, addCustomerItems applies
     * it without clearing, and onActivityResult clears both after the rebuild so a later rebuild
     * does not apply it again.
     */
    private static String dropDownAttributeName = null;
    private static String dropDownValue = null;
    /**
     * While true, the line item button's worker thread sleeps in one-second steps before it saves.
     * This class only reads the flag; volatile makes a write from another thread visible to that
     * polling loop without locking.
     */
    public static volatile boolean HOLD = false;

    private TextView titleSelect;

    /**
     * View fields for complaint attributes. Each holds the view of the CustomItemDTO built for the
     * current workflow, or null when the workflow has no label for that attribute or after
     * removeViews, and CommonUtil.getValue reads them when values are copied into `c`.
     */
    private View workLocation;
    private View productName;
    private View modelName;
    private View problemDescription;
    private View customerContactNo;
    private View customerContact;
    Spinner workflowSpinner;
    TextView workflowSpinnerLabel;
    private View productSerialNo;
    private View productWarrantyType;
    private View specialInstructions;
    private View remarks;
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

    /**
     * Complaint edited on this screen. It starts empty, takes customer and asset values in
     * onCreate, is replaced by the stored complaint in EDIT mode, receives picker values and form
     * values, and is the object handed to saveComplaint and to the next screen's intent.
     */
    Complaint c = new Complaint();
    /**
     * First workflow returned for the entity name. It is read only by the FMCG checks that show
     * the line item button and hide the menu items; the process actually used for saving comes
     * from LabelUtil.getWorkflow().
     */
    private ComplaintWorkflow workflow;
    /**
     * Set by WorkflowChangeListener to the spinner's current item. The navigation after a
     * synchronous save passes its typeOfWorkflow to the details screen.
     */
    public ComplaintWorkflow selectedWorkflow;
    /**
     * Customer backing the Customer.* fields. It is set from the customer row, the cache, the
     * stored complaint, an autocomplete selection or retainCompValues, is created empty by
     * addCustomerItems when null, and supplies coordinates in populateComplaint when the form's
     * customer has none.
     */
    private Customer customer;
    private Complaint complaint;

    public LinearLayout layout;
    public LinearLayout customerLayout;
    /**
     * Parent complaint ids from the extras. When present they are stored on the new complaint, and
     * the external id also selects the parent whose serial number and location feed the special
     * external id format.
     */
    private String parentComplaintExternalId;
    private int parentComplaintServerId;
    /**
     * Static flags set to 1 when the matching date field is left editable because no time came in
     * the extras. This class never sets them back to 0, so a value of 1 can remain from an earlier
     * screen.
     */
    public static int startedit = 0;
    public static int endedit = 0;
    private String startTime;
    private String endTime;
    /**
     * "createCall" by default and "Customer" once a customer row was found in onCreate.
     * addCustomerItems shows the full customer field set for "createCall", and for "Customer" only
     * while show is 1.
     */
    private String from;
    Spinner assigneesSpinner;
    /**
     * "EDIT" loads and updates an existing complaint; null or empty means create, which gets a new
     * external id, the first status and the last stored location. extras.getString replaces the ""
     * default with null when the key is absent.
     */
    private String mode = "";
    /**
     * Row id of the complaint to edit. getInt gives 0 when the key is absent, which skips the EDIT
     * load, and 0 is also what the attachments menu passes while creating.
     */
    private int complaintId;
    private String complaintCurrentStatus;
    private EditText mStartDateET, mEndDateET;
    /**
     * True only after the "Home" menu entry, so the discard dialog in EDIT mode also opens the
     * home page; back, up and the app title set it false.
     */
    private boolean homeButtonClick;
    /**
     * Asset external id from the extras, "-2" when the key is missing. It loads the asset whose
     * values prefill the complaint on a customer-started screen.
     */
    private String assetsId;
    ComplaintAsset complaintAsset;
    Button submit;
    ImageView seeMoreImage;
    Button seeMoreButton;
    public LinearLayout seeMoreMainLayout;
    EntityLabel etl = new EntityLabel();
    /**
     * Items checked by ValidatorUtil.validate before any save: complaint items from addCallItems,
     * plus customer items appended after the rebuilds in onActivityResult and the spinner
     * listener. removeViews empties it, customer items included.
     */
    private List<CustomItemDTO> lstItem = new ArrayList<CustomItemDTO>(0);
    /**
     * Customer items from addCustomerItems, kept apart so removeCustomerViews can clear them
     * without touching the complaint items, and so a handler can remove entries before they are
     * merged into lstItem.
     */
    private List<CustomItemDTO> customerListItem = new ArrayList<CustomItemDTO>(0);
    private CustomerRepository customerRepository = CustomerRepository.getInstance();
    private UserService userService = UserServiceImpl.getInstance();
    /**
     * -1 means the screen was not opened for a customer. Any other value, 0 included, runs the
     * customer-row lookup in onCreate and the FMCG line item setup.
     */
    private int customerRowId = -1;

    /**
     * Per-rebuild lists sorted with CustomItemDTO's natural order before their views are added, so
     * on-screen order follows the items' compareTo rather than the order of the build blocks in
     * the code.
     */
    private List<CustomItemDTO> displayOrderedList = new ArrayList<CustomItemDTO>(0);
    private List<CustomItemDTO> customerDisplayOrderedList = new ArrayList<CustomItemDTO>(0);
    private View customerMiddleName;
    private View customerName;
    private View customerLastName;
    private View customerAddress1;
    private View customerAddress2;
    private View customerCity;
    private View customerState;
    private View customerCountry;
    private View customerPinCode;
    private View customerDOB;
    private View customerEmail;
    private View customerGender;
    private View customerMobileNo;
    private View customerAttribute1;
    private View customerAttribute2;
    private View customerAttribute3;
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
    private View customerOrgName;
    private View customerExternalId;
    private View customerContactNumber;
    private int customerServerId;
    private View customerSubOrg;
    private View customerType;
    /**
     * 1 shows the full customer field set on a customer-started screen and 0 shows only the name.
     * The see-more button flips it and rebuilds the customer layout with the new value.
     */
    private int show = 1;
    /**
     * Reads the extras, prefills `c`, then builds the process spinner and, inside the
     * non-empty-workflow branch, the assignee spinner, date fields, EDIT load and all three button
     * listeners. If removing the expense process leaves no workflow, none of those buttons get a
     * listener.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_call_layout);

        Bundle extras = getIntent().getExtras();
        // Default for addCustomerItems; switched to "Customer" below when a customer row is found.
        this.from = "createCall";
        lineItemButton=(Button)findViewById(R.id.lineItemButton);
        seeMoreButton=(Button)findViewById(R.id.seeMoreButton);
        seeMoreImage=(ImageView)findViewById(R.id.seeMoreLayoutImage);
        submit=(Button)findViewById(R.id.submitButton);
        seeMoreMainLayout=(LinearLayout)findViewById(R.id.seeMoreMainLayout);
        lineItemButton.setVisibility(View.GONE);
        seeMoreMainLayout.setVisibility(View.GONE);
        // A static value outlives this screen, so it is reset before a customer possibly sets it
        // again below.
        LabelUtil.getCustomerName="";

        TextView customerDetailTextView=(TextView)findViewById(R.id.customerDetailStaticText);
        String label;
        // The heading uses the logged-in user's contact label, falling back to "Customer" when
        // there is no user or the label is empty; a label "Client" gives "Client Detail".
        if(userService.getLoggedInUser()!=null)
         label = userService.getLoggedInUser().getContactLabel();
        else
         label = "Customer";

        customerDetailTextView.setText((StringUtil.isEmpty(label)? "Customer" : label) +" Detail");
        String workflowEntityName = LabelUtil.getWorkflowEntityName();
        // mode is read here, before the full extras block, because the toolbar title needs it; the
        // later read assigns the same value again.
        if(extras != null) mode = extras.getString("com.fieldez.android.mode");

        // The title template gets "{0}" replaced by the workflow entity name, using the update
        // title when mode is "EDIT" in any case and the create title otherwise.
        addSupportToolbar(this, mode!=null && mode.equalsIgnoreCase("EDIT") ?
                getString(R.string.updateTitle).replace("{0}", workflowEntityName)
                : getString(R.string.createTitle).replace("{0}", workflowEntityName), true,false);
        // The int extras default to 0 apart from customerRowId, which defaults to -1; missing
        // strings stay null except assetsId, which defaults to "-2".
        if(extras != null){

            parentComplaintExternalId=extras.getString("com.fieldez.android.parentComplaintExternalId");
            parentComplaintServerId = extras.getInt("com.fieldez.android.parentComplaintServerId");
            mode=extras.getString("com.fieldez.android.mode");
            complaintId = extras.getInt("com.fieldez.android.complaintId");
            this.customerRowId = extras.getInt("com.fieldez.android.customerRowId",-1);
            this.customerServerId = extras.getInt("com.fieldez.android.customerServerId",0);
            startTime = extras.getString("com.fieldez.android.startTime");
            endTime = extras.getString("com.fieldez.android.endTime");
            assetsId=extras.getString("com.fieldez.android.customerAssetsExtId","-2");
        }
        workflowSpinner = (Spinner)findViewById(R.id.workflowSpinner);
        workflowSpinnerLabel = (TextView)findViewById(R.id.workflowSpinnerLabel);
        // Static customer ids are zeroed so values left by an earlier screen do not reach
        // populateComplaint; the branches below set them again only when a customer is found.
        LabelUtil.customerTmpRowId = 0;
        LabelUtil.customerServerId = 0;
        LabelUtil.customerTmpflagId = 0;
        // get(0) needs at least one workflow for the entity name; an empty list throws
        // IndexOutOfBoundsException here, before any view is wired.
        workflow = workflowRepository.getWorkflowsByEntityName(LabelUtil.getWorkflowEntityName()).get(0);

        // Any customerRowId other than -1 marks a customer-started screen. For FMCG processes the
        // line item button becomes visible, labelled "View " plus the configured line item label,
        // or "View Line Items" when none is set.
        if(this.customerRowId != -1){
            if(workflow.getTypeOfWorkflow()!=null&&workflow.getTypeOfWorkflow().equalsIgnoreCase("FMCG")) {
                lineItemButton.setVisibility(View.VISIBLE);
                String label1 = LabelUtil.getWorkflow().getLineItemLabel() != null ? "View " + LabelUtil.getWorkflow().getLineItemLabel() : "View Line Items";
                lineItemButton.setText(label1);
            }
            // Row lookup and asset lookup. A missing customer leaves the static ids at 0 and `c`
            // without customer values, and the asset is applied only when a customer was found.
            customer = customerRepository.getByRowId(customerRowId);
            complaintAsset = assetLineItemRepository.getCustomerAsset(assetsId);
            if(customer!=null) {
                this.from = "Customer";
                LabelUtil.getCustomerName = customer.getCustomerName();
                seeMoreMainLayout.setVisibility(View.GONE);
                c.setCustomerName(customer.getCustomerName());
                c.setCustomerMiddleName(customer.getCustomerMiddleName());
                c.setCustomerLastName(customer.getCustomerLastName());
                c.setCustomerAddress1(customer.getCustomerAddress1());
                c.setCustomerAddress2(customer.getCustomerAddress2());
                c.setCustomerContactNo(customer.getCustomerContactNo());
                c.setCustomerContact(customer.getCustomerContact());
                // Asset values go into complaint attributes 1 to 15, the product name and the
                // serial number, and the asset id is stored on `c` to keep the complaint linked to
                // that asset.
                if(complaintAsset!=null){
                    System.out.print("Asset = "+complaintAsset);
                    c.setAssetId(complaintAsset.getId());
                        c.setAttribute1(complaintAsset.getAttribute1());
                        c.setAttribute2(complaintAsset.getAttribute2());
                        c.setAttribute3(complaintAsset.getAttribute3());
                        c.setAttribute4(complaintAsset.getAttribute4());
                        c.setAttribute5(complaintAsset.getAttribute5());
                        c.setAttribute6(complaintAsset.getAttribute6());
                        c.setAttribute7(complaintAsset.getAttribute7());
                        c.setAttribute8(complaintAsset.getAttribute8());
                        c.setAttribute9(complaintAsset.getAttribute9());
                        c.setAttribute10(complaintAsset.getAttribute10());
                        c.setAttribute11(complaintAsset.getAttribute11());
                        c.setAttribute12(complaintAsset.getAttribute12());
                    // Attributes 13 to 15 pass through DateUtil.formatDateToSend before they are
                    // stored, unlike attributes 1 to 12, which are copied as they are.
                    c.setAttribute13(DateUtil.formatDateToSend(complaintAsset.getAttribute13()));
                    c.setAttribute14(DateUtil.formatDateToSend(complaintAsset.getAttribute14()));
                    c.setAttribute15(DateUtil.formatDateToSend(complaintAsset.getAttribute15()));
                    c.setProductName(complaintAsset.getProductName());
                    c.setProductSerialNo(complaintAsset.getExternalId());
                }
                // The customer's attribute20 holds a work location id: a value like "12" sets
                // location 12, and a non-numeric value is caught and logged, leaving the location
                // at 0.
                try{
                    if(c.getWorklocationId()==0){
                        String locationId1 =customer.getCustomerAttribute20();
                        if(locationId1!=null&&!locationId1.equals(""))
                            c.setWorklocationId(Integer.parseInt(locationId1));
                    }
                }catch (Exception e){
                    ThrowableExtension.printStackTrace(e);
                }
                // These statics are what populateComplaint reads to decide whether the saved
                // complaint links to this customer; the server id and the flag id both take the
                // customer's _id.
                LabelUtil.customerServerId = customer.get_id();
                LabelUtil.customerTmpRowId = customer.getRowId();
                LabelUtil.customerTmpflagId = customer.get_id();
            }else{
                LabelUtil.customerTmpRowId = 0;
                LabelUtil.customerTmpflagId = 0;
            }
        }
        // Row id 0 with a positive server id means the customer is looked up in the "CUSTOMERS"
        // list kept by InternalStorage. Because 0 is not -1, the row lookup above has already run.
        // Example: rowId 0 and serverId 57 scan the cache for _id 57.
        if(customerRowId == 0){
            if(customerServerId > 0)
                try {
                    List<Customer> customers = (List<Customer>) InternalStorage.readObject(getApplicationContext(),
                            "CUSTOMERS");
                    if(customers != null && customers.size() > 0)
                        for(Customer customer : customers){
                            // The first match fills `c` and the statics, then breaks. Each earlier
                            // non-match zeroes the temp ids, so no match at all leaves them at 0.
                            if(customer.get_id()==customerServerId){
                                this.customer = customer;
                                c.setCustomerName(customer.getCustomerName());
                                c.setCustomerMiddleName(customer.getCustomerMiddleName());
                                c.setCustomerLastName(customer.getCustomerLastName());
                                c.setCustomerAddress1(customer.getCustomerAddress1());
                                c.setCustomerAddress2(customer.getCustomerAddress2());
                                c.setCustomerContactNo(customer.getCustomerContactNo());
                                c.setCustomerContact(customer.getCustomerContact());
                                LabelUtil.customerServerId = customer.get_id();
                                LabelUtil.customerTmpRowId = customer.getRowId();
                                LabelUtil.customerTmpflagId = customer.get_id();
                                break;
                            }else{
                                LabelUtil.customerTmpRowId = 0;
                                LabelUtil.customerTmpflagId = 0;
                            }
                        }
                    else{
                        LabelUtil.customerTmpRowId = 0;
                        LabelUtil.customerTmpRowId = 0;
                    }

                } catch (IOException | ClassNotFoundException e) {
                    // Read and class errors are only logged; the screen continues without a
                    // prefilled customer.
                    Log.d(TAG,""+ Arrays.toString(e.getStackTrace()));
                }
        }

        // Fresh list for the spinner, separate from the get(0) call above, so removing the expense
        // process here does not change `workflow`.
        List<ComplaintWorkflow> wf = workflowRepository.getWorkflowsByEntityName(workflowEntityName);

        // Hide the expense process from the list
        ComplaintWorkflow cf = workflowRepository.getByAccType("EXPENSE");
        if(cf != null && wf != null){
            for(ComplaintWorkflow w : wf){
                if(w.getId() == cf.getId()) {
                    // The removal inside the for-each is followed at once by break, so the
                    // iterator is never advanced after the change and no
                    // ConcurrentModificationException is raised.
                    wf.remove(w);
                    break;
                }
            }
        }

        if(wf != null && wf.size() > 0) {
            // ArrayAdapter shows each workflow through its toString, in the order the repository
            // returned them.
            ArrayAdapter<ComplaintWorkflow> wfAdapter = new ArrayAdapter<ComplaintWorkflow>(this, R.layout.create_call_spinner_item, wf);
            wfAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            workflowSpinner.setAdapter(wfAdapter);
            // A Spinner reports its initial selection to this listener after layout, so the form
            // fields are first built there rather than here; EDIT mode also builds them below
            // before that happens.
            workflowSpinner.setOnItemSelectedListener(new WorkflowChangeListener());
        // Shows "Select Process" until a selection arrives; the listener changes it to "Choose
        // Process".
        workflowSpinnerLabel.setText(String.format("Select %s", "Process"));
            final View when_container = findViewById(R.id.when_container);
            final View assigneeSelect = findViewById(R.id.assigneeSelect);
            // R.bool.showScheduleViewOnCreate set to false hides the date and assignee blocks
            // here, though the spinner listener shows them again on each selection unless the
            // process hides its start-time label.
            if (!getResources().getBoolean(R.bool.showScheduleViewOnCreate)) when_container.setVisibility(View.GONE);
            if (!getResources().getBoolean(R.bool.showScheduleViewOnCreate)) assigneeSelect.setVisibility(View.GONE);
            assigneesSpinner = (Spinner) findViewById(R.id.assignees);
            // All users from the user service; populateComplaint reads the selected user's
            // external id as the assignee of the schedule.
            ArrayAdapter<User> assigneesAdapter = new ArrayAdapter<User>(
                    this, R.layout.create_call_spinner_item, userService.getAllUsers()
            );
            assigneesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            assigneesSpinner.setAdapter(assigneesAdapter);
            ImageView clickableImageStart = (ImageView) findViewById(R.id.fromDate);
            ImageView clickableImageEnd = (ImageView) findViewById(R.id.toDate);
            mStartDateET = (EditText) findViewById(R.id.fromDateEditTextView);
            mEndDateET = (EditText) findViewById(R.id.toDateEditTextView);
            // The tag carries the EditText that DateClickListener fills, so a tap on the image and
            // a tap on the text open the picker for the same field.
            clickableImageStart.setTag(mStartDateET);
            clickableImageEnd.setTag(mEndDateET);
            // A start time from the extras is shown fixed and made unclickable; otherwise the
            // picker is attached to both the text and the image and startedit is set. The end time
            // follows the same rule.
            if (!StringUtil.isEmpty(startTime)) {
                mStartDateET.setText(startTime);
                mStartDateET.setClickable(false);
                clickableImageStart.setClickable(false);
            } else {
                startedit = 1;
                mStartDateET.setOnClickListener(new DateClickListener());
                clickableImageStart.setOnClickListener(new DateClickListener());
            }
            if (!StringUtil.isEmpty(endTime)) {
                mEndDateET.setText(endTime);
                mEndDateET.setClickable(false);
                clickableImageEnd.setClickable(false);
            } else {
                endedit = 1;
                mEndDateET.setOnClickListener(new DateClickListener());
                clickableImageEnd.setOnClickListener(new DateClickListener());
            }

            // Keeps the status `c` has at this point, before any EDIT reload replaces `c`.
            if (c != null) {
                this.complaintCurrentStatus = c.getStatus();
            }

            session = new SessionManager(this);
            layout = (LinearLayout) findViewById(R.id.allfieldslinearlayout);
            customerLayout = (LinearLayout) findViewById(R.id.customerfieldslinearlayout);

            // EDIT with a positive id replaces the prefilled `c` with the stored complaint,
            // attaches its schedule, loads its customer by c.getCustomerId() as a row id, and
            // makes its workflow current before building the form.
            if (mode != null && mode.equals("EDIT")) {

                if (complaintId > 0) {

                    c = cs.getComplaintDetailsById(complaintId);

                    // This local ComplaintSchedule named cs hides the static service field cs for
                    // the rest of this block.
                    ComplaintSchedule cs = scheduleService.getByComplaintId(complaintId);
                    this.customer = customerService.getByRowId(c.getCustomerId());
                    c.setSchedule(cs);
                    // Setting the stored complaint's workflow in LabelUtil is what lets the two
                    // build calls below pick the labels of that process.
                    LabelUtil.setWorkflow(workflowRepository.getWorkflowById(c.getWorkflowId()));

                    displayOrderedList.clear();
                    addCustomerItems(layout, customerLayout, this.from, this.show);
                    addCallItems(layout, customerLayout, this.from, this.show);

                    // Each user whose external id equals the schedule's assignee id becomes the
                    // selection; with no break, the last match wins.
                    for (int i = 0; i < assigneesSpinner.getCount(); i++) {
                        if (assigneesSpinner.getItemAtPosition(i) != null && ( (User)assigneesSpinner.getItemAtPosition(i)).getExternalId().equals(c.getSchedule().getAssigneeExternalId())) {
                            assigneesSpinner.setSelection(i);
                        }
                    }
                }
            }
        // Toggles show between 1 and 0 and rebuilds only the customer layout, leaving the
        // complaint fields and their views as they are; the rebuilt customer views take their
        // values from `c` and customer.
        seeMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(show==1){
                    seeMoreImage.setImageResource(R.drawable.arrow_more);
                    seeMoreButton.setText("See  More");
                    show=0;
                    // Views and list entries are removed before rebuilding, otherwise the new
                    // views would be added next to the old ones in customerLayout.
                    removeCustomerViews(customerLayout);
                    customerDisplayOrderedList.clear();
                    addCustomerItems(layout, customerLayout, from,show);
                    // Collapsing moves focus to the name field, the only customer field still
                    // built on a customer-started screen when show is 0.
                    customerName.setFocusable(true);
                    customerName.setFocusableInTouchMode(true);
                    customerName.requestFocus();

                }
                else{
                    seeMoreImage.setImageResource(R.drawable.arrow_less);
                    seeMoreButton.setText("See  Less");
                    show=1;
                    removeCustomerViews(customerLayout);
                    customerDisplayOrderedList.clear();
                    addCustomerItems(layout, customerLayout, from,show);
                    customerName.setFocusable(false);
                    customerName.setFocusableInTouchMode(false);
                }
            }
        });

        // Submit flow: the mandatory-field check on lstItem, a first-step check on the process,
        // populateComplaint, the optional custom validator, then a save guarded by count and by
        // the process's location rule.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StringBuilder sbr = new StringBuilder();
                System.out.println("Save to LineItem Successfully");
                String err = ValidatorUtil.validate(lstItem, null, "create");

                ComplaintWorkflow wc = LabelUtil.getWorkflow();
                // Walks every label of the current workflow and notes, for labels whose attachment
                // is mandatory, those with no attachment stored under the label id.
                for (EntityLabel el : LabelUtil.getWorkflow().getMapEls().values()) {
                    boolean isAttachmentPresent = attachmentRepository.getAttachByEntityId(el.getId());
                    if (el.isAttachmentMandatory() && !isAttachmentPresent) {
                        sbr.append("\n");
                        sbr.append(el.getDisplayLabel() + " Image is Mandatory");
                    }
                }
                // A non-empty err lists the missing mandatory fields from ValidatorUtil.validate
                // and stops the save before `c` is touched.
                if (err.length() > 0) {
                    CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle),
                            getString(R.string.MultipleMandatoryFieldMissingMsg) + "\n" + err, CreateCallActivity.this);
                } else if (csr.getFirstStatus(wc.getId()) == null) {
                    CommonUtil.popupMessage("Doesn't have process step!", "This process doesn't have a process step defined. Please add and try again.", CreateCallActivity.this);
                } else {
                    // Resource string naming a custom validator; an empty name skips it, and a
                    // non-empty result from it blocks the save with that text as the message.
                    String customValidatorName = getString(R.string.CustomCreateCallValidator);
                    // The user must be set before populateComplaint, because create mode reads
                    // c.getUser().getExternalId() for createdBy.
                    c.setUser(getSessionUser());
                    populateComplaint(c);
                    if (customValidatorName.length() > 0) {
                        err = ValidatorUtil.customValidation(c, customValidatorName, mode, CreateCallActivity.this);
                    } else {
                        err = null;
                    }
                    if (err != null && err.length() > 0) {
                        CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle), err, CreateCallActivity.this);
                    } else {
                        // count holds the number of saves started; 0 is the only state that saves,
                        // so further taps after a save started do nothing.
                        if (count == 0) {
                            ComplaintWorkflow cw = LabelUtil.getWorkflow();
                            // check location on
                            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

                            // Both providers start as false, and any exception from
                            // isProviderEnabled leaves them false, which counts as location off.
                            boolean GpsStatus = false;
                            boolean NetworkStatus = false;
                            try {
                                GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            } catch (Exception exception) {
                            }
                            try {
                                NetworkStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                            } catch (Exception exception) {
                            }
                            // With location optional, the save runs here on the main thread.
                            // runOnUiThread called from the main thread runs the Runnable at once,
                            // so navigation and finish happen before the toast line below.
                            if (!cw.isLocationMandatory()) {
                                count++;
                                saveComplaint(c);
                                CreateCallActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Processes with asset mapping "LINE_ITEM_MANDATORY" go to
                                        // line item entry with the new complaint's ids; all others
                                        // go by the next actions of the process's first status.
                                        if(!StringUtil.isEmpty(LabelUtil.getWorkflow().getAssetMappingType()) && LabelUtil.getWorkflow().getAssetMappingType().equalsIgnoreCase("LINE_ITEM_MANDATORY")) {
                                            Intent intent = new Intent(getApplicationContext(), CreateLineItemActivity.class);
                                            intent.putExtra("com.fieldez.android.complaintExternalId", c.getExternalId());
                                            intent.putExtra("com.fieldez.android.complaintId", c.getId());
                                            intent.putExtra("com.fieldez.android.mode", "LINE_ITEM_MANDATORY");
                                            startActivity(intent);
                                            disableExitTransition(true);
                                        }else {
                                            String currentStatus = csr
                                                    .getFirstStatus(LabelUtil.getWorkflow().getId()).getStatus();
                                            // No next action from the first status gives a toast
                                            // and no new screen; otherwise the details screen
                                            // opens with a schedule DTO handed over through
                                            // IntentUtil's static holder.
                                            List<String> actions = LabelUtil.getNextActionFromStatus(currentStatus);
                                            if (currentStatus == null || currentStatus == "" || actions.size() == 0) {
                                                Toast.makeText(getApplicationContext(),
                                                        "No Further Action Required", Toast.LENGTH_SHORT).show();
                                            } else {
                                                {
                                                    // DTO of the just-saved complaint, found by its
                                                    // external id; its start and end times build the
                                                    // schedule passed to the details screen.
                                                    ComplaintDTO dto = complaintService.getDTOForExternalId(c.getExternalId());

                                                    Intent intent = new Intent(CreateCallActivity.this, ShowDetailsActivity.class);
                                                    ScheduledComplaintDTO schedule = new ScheduledComplaintDTO(dto.getStartTime(), dto.getEndTime(), dto);
                                                    IntentUtil.setSchedule(schedule);
                                                    intent.putExtra("com.fieldez.android.complaintId", c.getId());
                                                    intent.putExtra("com.fieldez.android.complaintExternalId", c.getExternalId());
                                                    intent.putExtra("com.fieldez.android.typeOfWorkflow", selectedWorkflow.getTypeOfWorkflow());
                                                    startActivity(intent);

                                                }
                                            }
                                            disableExitTransition(true);
                                        }
                                        finish();
                                    }
                                });
                                // The toast is shown after the Runnable above has already started
                                // the next screen and called finish.
                                Toast.makeText(CreateCallActivity.this, "Please wait..Call should be sync at background.", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (cw.isLocationMandatory()) {
                                // Location required but both providers off: the user is asked to
                                // retry, and count stays 0 so a later tap can still save.
                                // Otherwise SaveDataAsync saves behind a progress dialog; its
                                // empty String[][] argument is not read by doInBackground.
                                if (GpsStatus == false && NetworkStatus == false) {
                                    CommonUtil.popupMessage("No Location", "Please press Submit after 5 seconds.Turn ON Location if not.", CreateCallActivity.this);
                                } else {
                                    new SaveDataAsync().execute(new String[][]{new String[0]});
                                }
                            }
                        }
                    }
                }
            }
        });
        // Same checks as submit except the mandatory-attachment loop, then a worker thread saves,
        // copies the customer's assets into line items and, on customer-started screens, opens the
        // line item list.
        lineItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Save to LineItem Successfully");
                String err = ValidatorUtil.validate(lstItem, null, "create");

                ComplaintWorkflow wc = LabelUtil.getWorkflow();
                if (err.length() > 0) {
                    CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle),
                            getString(R.string.MultipleMandatoryFieldMissingMsg) + "\n" + err, CreateCallActivity.this);

                }else if (csr.getFirstStatus(wc.getId()) == null) {
                    CommonUtil.popupMessage("Doesn't have process step!", "This process doesn't have a process step defined. Please add and try again.", CreateCallActivity.this);
                }else{
                    String customValidatorName = getString(R.string.CustomCreateCallValidator);
                    c.setUser(getSessionUser());
                    populateComplaint(c);
                    if (customValidatorName.length() > 0) {
                        err = ValidatorUtil.customValidation(c, customValidatorName, mode, CreateCallActivity.this);
                    } else {
                        err = null;
                    }
                    if (err != null && err.length() > 0) {
                        CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle), err, CreateCallActivity.this);
                    } else {
                        new Thread() {
                            public void run() {
                                // Waits while HOLD is true, checking once per second; an interrupt
                                // is logged and the wait continues.
                                while (HOLD) {
                                    try {
                                        sleep(1000);
                                    } catch (InterruptedException e) {
                                        com.ralmevex.android.util.Log.e("CreateCallActivity", "Exception", e);
                                    }
                                }
                                boolean first;
                                // The test and the increment of count happen together under the
                                // activity's monitor, so two taps that start two threads lead to a
                                // single save.
                                synchronized (CreateCallActivity.this) {
                                    first = count == 0;
                                    if (first) count++;
                                }
                                if (first) {
                                    saveComplaint(c);
                                    // Needs c.getCustomer(), which populateComplaint sets before
                                    // this point; assets are copied under the new complaint id,
                                    // the customer's _id and the complaint's external id.
                                    complaintLineItemService.copyAssetsToLineItem(c.getId(),c.getCustomer().get_id(),c.getExternalId());
                                    // Only a customer-started screen opens the line item list; the
                                    // intent is started on the main thread, while finish runs from
                                    // this worker thread in both cases.
                                    if(customerRowId!=-1){
                                        CreateCallActivity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                Intent intent2 = new Intent(getApplicationContext(), CallLineItemActivity.class);
                                                intent2.putExtra("com.fieldez.android.externalId", c.getExternalId());
                                                intent2.putExtra("com.fieldez.android.complaintId", c.getId());
                                                startActivity(intent2);
                                            }
                                        });
                                    }
                                    finish();
                                }
                            }
                        }.start();
                    }
                }
            }
        });
        }
    }//end of onCreate method


    protected void onStop() {
        super.onStop();
        // Clears the customer chosen through the autocomplete adapter, so the next screen does not
        // pick it up; the spinner listener reads it only while this activity's customer is null.
        LabelUtil.CustomerAutoTextAdapter.setSelectedCustomerFromAdapter(null);
    }

    /**
     * This method is called when Spinner value is returned
     */

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Applies a picker's choice. retainCompValues first copies every view into `c` and
        // customer, because removeViews and removeCustomerViews drop the views and the rebuild
        // takes its values from those objects; the rebuild then applies the picked value to its
        // one field.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == DROPDOWN_SELECT_RESULT && data!=null) {
            dropDownValue = data.getStringExtra("SELECTED_LIST_VALUE");
            dropDownAttributeName = data.getStringExtra("ATTRIBUTENAME");
            com.ralmevex.android.util.Log.e(TAG,"Value selected :"+dropDownValue);

            retainCompValues();
            removeViews(layout);
            removeCustomerViews(customerLayout);
            displayOrderedList.clear();
            customerDisplayOrderedList.clear();
            addCustomerItems(layout, customerLayout, this.from, this.show);
            addCallItems(layout, customerLayout, from,show);
            // Rebuilt customer items go into lstItem, which removeViews emptied, so they are
            // validated together with the complaint items.
            if(customerListItem!=null&&customerListItem.size()>0)
                lstItem.addAll(customerListItem);
            // Set Attribute name and Complaint value to null

            dropDownValue = null;
            dropDownAttributeName = null;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View view=this.getCurrentFocus();
        // Hides the soft keyboard when the device turns to landscape or portrait; with no focused
        // view, a null token is passed.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow((view != null)? view.getWindowToken() : null, 0);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow((view != null)? view.getWindowToken() : null, 0);
        }
    }


    /**
     * Lets an optional handler adjust `c`, saves it through the service in the current mode, then
     * links the attachments collected before the complaint had an id.
     */
    private void saveComplaint(Complaint c) {
        String preCallCreateHandlerFQCN = getString(R.string.preCallCreateHandler);
        if (preCallCreateHandlerFQCN.length() > 0) {
            CreateCallUIHandler customObjectHandler = null;
            try {
                // The class named in R.string.preCallCreateHandler is created by reflection, which
                // needs a public no-argument constructor; any failure is logged and the save
                // continues without the handler.
                customObjectHandler = (CreateCallUIHandler) Class.forName(getString(R.string.preCallCreateHandler)).newInstance();
            } catch (Exception exception) {
                ThrowableExtension.printStackTrace(exception);
            }
            if (customObjectHandler != null) {
                customObjectHandler.setCustomObjectValues(c);
            }
        }
        cs.saveToServer(c,mode);
        // The attachments kept for a call without an id are stored with it, saved and dirty, so
        // the attachment sync sends them.
        for (ComplaintAttachment attachment : AttachmentListActivity.attachments) {
            attachment.setComplaintId(c.getId());
            attachment.setDirty(true);
            attachment.setCallSaved(1);
            attachmentRepository.saveOrUpdate(attachment);
        }
    }

    /**
     * Detaches every complaint view and nulls its field, so CommonUtil.getValue gives nothing for
     * fields the next workflow lacks; lstItem is emptied with them, customer items appended
     * earlier included.
     */
    public void removeViews(LinearLayout lh) {

        lh.removeView(workLocation); workLocation = null;
        lh.removeView(customerContactNo); customerContactNo = null;
        lh.removeView(customerContact); customerContact = null;

        lh.removeView(this.modelName); this.modelName = null;
        lh.removeView(this.productName); this.productName = null;

        lh.removeView(this.productSerialNo); this.productSerialNo = null;
        lh.removeView(this.productWarrantyType); this.productWarrantyType = null;
        lh.removeView(this.remarks); this.remarks = null;
        lh.removeView(this.specialInstructions); this.specialInstructions = null;
        lh.removeView(this.problemDescription); this.problemDescription = null;
        lh.removeView(this.attribute1); this.attribute1 = null;
        lh.removeView(this.attribute2); this.attribute2 = null;
        lh.removeView(this.attribute3); this.attribute3 = null;
        lh.removeView(this.attribute4); this.attribute4 = null;
        lh.removeView(this.attribute5); this.attribute5 = null;
        lh.removeView(this.attribute6); this.attribute6 = null;
        lh.removeView(this.attribute7); this.attribute7 = null;
        lh.removeView(this.attribute8); this.attribute8 = null;
        lh.removeView(this.attribute9); this.attribute9 = null;
        lh.removeView(this.attribute10); this.attribute10 = null;
        lh.removeView(this.attribute11); this.attribute11 = null;
        lh.removeView(this.attribute12); this.attribute12 = null;
        lh.removeView(this.attribute13); this.attribute13 = null;
        lh.removeView(this.attribute14); this.attribute14 = null;
        lh.removeView(this.attribute15); this.attribute15 = null;
        lh.removeView(this.attribute16); this.attribute16 = null;
        lh.removeView(this.attribute17); this.attribute17 = null;
        lh.removeView(this.attribute18); this.attribute18 = null;
        lh.removeView(this.attribute19); this.attribute19 = null;
        lh.removeView(this.attribute20); this.attribute20 = null;
        lh.removeView(this.attribute21); this.attribute21 = null;
        lh.removeView(this.attribute22); this.attribute22 = null;
        lh.removeView(this.attribute23); this.attribute23 = null;
        lh.removeView(this.attribute24); this.attribute24 = null;
        lh.removeView(this.attribute25); this.attribute25 = null;
        lh.removeView(this.attribute26); this.attribute26 = null;
        lh.removeView(this.attribute27); this.attribute27 = null;
        lh.removeView(this.attribute28); this.attribute28 = null;
        lh.removeView(this.attribute29); this.attribute29 = null;
        lh.removeView(this.attribute30); this.attribute30 = null;

        lstItem.clear();
    }

    /**
     * Customer counterpart of removeViews; it empties customerListItem, while lstItem keeps
     * whatever customer items were merged into it.
     */
    public void removeCustomerViews(LinearLayout customerLayout) {

        customerLayout.removeView(customerName); customerName = null;
        customerLayout.removeView(customerMiddleName); customerMiddleName = null;
        customerLayout.removeView(customerLastName); customerLastName = null;
        customerLayout.removeView(customerAddress1); customerAddress1 = null;
        customerLayout.removeView(customerAddress2); customerAddress2 = null;
        customerLayout.removeView(customerCountry); customerCountry = null;
        customerLayout.removeView(customerMobileNo); customerMobileNo = null;
        customerLayout.removeView(customerOrgName); customerOrgName = null;
        customerLayout.removeView(customerEmail); customerEmail = null;
        customerLayout.removeView(customerCity); customerCity = null;
        customerLayout.removeView(customerDOB); customerDOB = null;
        customerLayout.removeView(customerState); customerState = null;
        customerLayout.removeView(customerExternalId); customerExternalId = null;
        customerLayout.removeView(customerGender); customerGender = null;
        customerLayout.removeView(customerContactNumber); customerContactNumber = null;
        customerLayout.removeView(customerPinCode); customerPinCode = null;
        customerLayout.removeView(customerAttribute1); customerAttribute1 = null;
        customerLayout.removeView(customerAttribute2); customerAttribute2 = null;
        customerLayout.removeView(customerAttribute3); customerAttribute3 = null;
        customerLayout.removeView(customerAttribute4); customerAttribute4 = null;
        customerLayout.removeView(customerAttribute5); customerAttribute5 = null;
        customerLayout.removeView(customerAttribute6); customerAttribute6 = null;
        customerLayout.removeView(customerAttribute7); customerAttribute7 = null;
        customerLayout.removeView(customerAttribute8); customerAttribute8 = null;
        customerLayout.removeView(customerAttribute9); customerAttribute9 = null;
        customerLayout.removeView(customerAttribute10); customerAttribute10 = null;
        customerLayout.removeView(customerAttribute11); customerAttribute11 = null;
        customerLayout.removeView(customerAttribute12); customerAttribute12 = null;
        customerLayout.removeView(customerAttribute13); customerAttribute13 = null;
        customerLayout.removeView(customerAttribute14); customerAttribute14 = null;
        customerLayout.removeView(customerAttribute15); customerAttribute15 = null;
        customerLayout.removeView(customerAttribute16); customerAttribute16 = null;
        customerLayout.removeView(customerAttribute17); customerAttribute17 = null;
        customerLayout.removeView(customerAttribute18); customerAttribute18 = null;
        customerLayout.removeView(customerAttribute19); customerAttribute19 = null;
        customerLayout.removeView(customerAttribute20); customerAttribute20 = null;
        customerLayout.removeView(customerType); customerType = null;
        customerLayout.removeView(customerSubOrg); customerSubOrg = null;
        customerListItem.clear();
    }

    /**
     * Copies the form into `c` just before a save, then adds what the form does not hold: the
     * linked customer, the work location name, the workflow, parent ids, the schedule and, in
     * create mode, the external id, first status and last stored location.
     */
    private void populateComplaint(Complaint c) {

        c.setCreatedDate(new Date());

        // An empty or missing work location gives 0; any other text is passed to Integer.parseInt,
        // whose NumberFormatException is not caught in this method.
        c.setWorklocationId(CommonUtil.getValue(workLocation)!=null && !CommonUtil.getValue(workLocation).equals("")?Integer.parseInt(CommonUtil.getValue(workLocation)):0);
        if (this.mode == null || this.mode.equals("")) {
            c.setExternalId(CommonUtil.generateExternalId());
            // For one customization code, a Ticket with a parent gets an external id built from
            // the parent's serial number, the current time and the parent's work location name,
            // replacing the generated one.
            if(getString(R.string.customizationCode).equalsIgnoreCase("ScienceAdda") && LabelUtil.getWorkflowEntityName().equalsIgnoreCase("Ticket") && this.parentComplaintExternalId != null) {
                Complaint parentC = cs.getComplaintDetailsByExternalId(this.parentComplaintExternalId);
                StringBuilder sbr = new StringBuilder("SA");
                if (parentC.getProductSerialNo() != null) {
                    sbr.append("-");
                    sbr.append(parentC.getProductSerialNo());
                }
                sbr.append("-");
                // "HH" is the 24-hour clock, so 14:07:09 gives "140709" in the time part, which
                // follows the ddMMyyyy date part. For a parent with serial X100 created at
                // 14:07:09, the result is "SA-X100-<ddMMyyyy>140709-<location name>".
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
                sbr.append(sdf.format(new Date()));
                if (parentC.getWorklocationId() > 0) {
                    WorkLocation wc = workLocationRepository.getById(parentC.getWorklocationId());
                    sbr.append("-");
                    sbr.append(wc.getName());
                }
                c.setExternalId(sbr.toString());
            }
        }

        c.setCustomerName(CommonUtil.getValue(customerName));
        c.setCustomerMiddleName(CommonUtil.getValue(customerMiddleName));
        c.setCustomerLastName(CommonUtil.getValue(customerLastName));
        c.setCustomerAddress1(CommonUtil.getValue(customerAddress1));
        c.setCustomerAddress2(CommonUtil.getValue(customerAddress2));
        c.setProblemDescription(CommonUtil.getValue(problemDescription));
        c.setCustomerContactNo(CommonUtil.getValue(customerContactNo));
        c.setCustomerContact(CommonUtil.getValue(customerContact));


        // Customer built only from the form. It is compared with the stored customer and becomes
        // the complaint's customer when the form differs or no stored one exists.
        Customer customer1 = new Customer(c.getCustomerName(), c.getCustomerMiddleName(),
                c.getCustomerLastName(), c.getCustomerAddress1(), c.getCustomerAddress2(),
                CommonUtil.getValue(customerCity), CommonUtil.getValue(customerState),
                CommonUtil.getValue(customerCountry), CommonUtil.getValue(customerPinCode),
                CommonUtil.getValue(customerDOB), CommonUtil.getValue(customerEmail),
                CommonUtil.getValue(customerGender), CommonUtil.getValue(customerExternalId),
                CommonUtil.getValue(customerOrgName), CommonUtil.getValue(customerMobileNo),
                CommonUtil.getValue(customerContactNumber), CommonUtil.getValue(customerAttribute1),
                CommonUtil.getValue(customerAttribute2), CommonUtil.getValue(customerAttribute3),
                CommonUtil.getValue(customerAttribute4), CommonUtil.getValue(customerAttribute5),
                CommonUtil.getValue(customerAttribute6), CommonUtil.getValue(customerAttribute7),
                CommonUtil.getValue(customerAttribute8), CommonUtil.getValue(customerAttribute9),
                CommonUtil.getValue(customerAttribute10), CommonUtil.getValue(customerAttribute11),
                CommonUtil.getValue(customerAttribute12), CommonUtil.getValue(customerAttribute13),
                CommonUtil.getValue(customerAttribute14),CommonUtil.getValue(customerAttribute15),
                CommonUtil.getValue(customerAttribute16),CommonUtil.getValue(customerAttribute17),
                CommonUtil.getValue(customerAttribute18),CommonUtil.getValue(customerAttribute19),
                CommonUtil.getValue(customerAttribute20), CommonUtil.getValue(customerSubOrg),
                CommonUtil.getValue(customerType));


        Customer cust = null;

        // A positive server id in LabelUtil means a known customer was selected; the stored copy
        // is looked up by server id first and then by the temp row id.
        if(LabelUtil.customerServerId > 0) {
            cust = customerService.getByServerId(LabelUtil.customerServerId);

            if(cust == null && LabelUtil.customerTmpRowId > 0)
                cust = customerService.getByRowId(LabelUtil.customerTmpRowId);


            // With a stored customer and a temp row id, an unchanged form links the complaint by
            // row id only, and a changed form attaches the form's customer under the known server
            // id, carrying the edited values.
            if(cust != null && LabelUtil.customerTmpRowId > 0){
                if(customer1.equalsByAttribs(cust)){
                    customer1.set_id(LabelUtil.customerServerId);
                    c.setCustomerId(LabelUtil.customerTmpRowId);
                }else{
                    customer1.set_id(LabelUtil.customerServerId);
                    c.setCustomer(customer1);
                }

                if(c.getWorklocationId() == 0 && !StringUtil.isEmpty(cust.getCustomerAttribute20()))
                    c.setWorklocationId(Integer.parseInt(cust.getCustomerAttribute20()));
            }else{
                // Stored customer missing or no temp row id: the cached "CUSTOMERS" list is
                // searched for the server id and the cached customer is attached as it is, without
                // the form's values.
                try {
                    List<Customer> customers = (List<Customer>) InternalStorage.readObject(getApplicationContext(),
                            "CUSTOMERS");
                    if(customers != null && customers.size() > 0)
                        for(Customer customer : customers){
                            if(customer.get_id()==LabelUtil.customerServerId){
                                c.setCustomer(customer);
                                if(c.getWorklocationId() == 0){
                                    String locId = customer.getCustomerAttribute20();
                                    if(!StringUtil.isEmpty(locId))
                                        c.setWorklocationId(Integer.parseInt(locId));
                                }
                                if(c.getWorklocationId() == 0 && !StringUtil.isEmpty(customer.getCustomerAttribute20()))
                                    c.setWorklocationId(Integer.parseInt(customer.getCustomerAttribute20()));

                            }
                        }
                } catch (IOException e) {
                    com.ralmevex.android.util.Log.e(TAG,"IOException", e);
                } catch (ClassNotFoundException e) {
                    com.ralmevex.android.util.Log.e(TAG,"ClassNotFoundException", e);
                } }
        }else
            c.setCustomer(customer1);

        // Ensures `c` holds a customer object, including after the unchanged case that set only
        // the row id and after a cache search that found nothing or failed.
        if(c.getCustomer() == null)
            c.setCustomer(customer1);

        // When the form's customer fails CommonUtil.hasValidLatLong but the activity's customer
        // passes it, attributes 16 and 17 are copied from the activity's customer onto the
        // attached one.
        if(!CommonUtil.hasValidLatLong(customer1) && CommonUtil.hasValidLatLong(this.customer)){
            c.getCustomer().setCustomerAttribute16(this.customer.getCustomerAttribute16());
            c.getCustomer().setCustomerAttribute17(this.customer.getCustomerAttribute17());
        }
        c.setModelName(CommonUtil.getValue(modelName));
        c.setProductName(CommonUtil.getValue(productName));
        c.setProductSerialNo(CommonUtil.getValue(productSerialNo));
        c.setProductWarrantyType(CommonUtil.getValue(productWarrantyType));
        c.setRemarks(CommonUtil.getValue(remarks));
        c.setSpecialInstructions(CommonUtil.getValue(specialInstructions));
        c.setAttribute1(CommonUtil.getValue(attribute1));
        c.setAttribute2(CommonUtil.getValue(attribute2));
        c.setAttribute3(CommonUtil.getValue(attribute3));
        c.setAttribute4(CommonUtil.getValue(attribute4));
        c.setAttribute5(CommonUtil.getValue(attribute5));
        c.setAttribute6(CommonUtil.getValue(attribute6));
        c.setAttribute7(CommonUtil.getValue(attribute7));
        c.setAttribute8(CommonUtil.getValue(attribute8));
        c.setAttribute9(CommonUtil.getValue(attribute9));
        c.setAttribute10(CommonUtil.getValue(attribute10));
        c.setAttribute11(CommonUtil.getValue(attribute11));
        c.setAttribute12(CommonUtil.getValue(attribute12));
        c.setAttribute13(CommonUtil.getValue(attribute13));
        c.setAttribute14(CommonUtil.getValue(attribute14));
        c.setAttribute15(CommonUtil.getValue(attribute15));
        c.setAttribute16(CommonUtil.getValue(attribute16));
        c.setAttribute17(CommonUtil.getValue(attribute17));
        c.setAttribute18(CommonUtil.getValue(attribute18));
        c.setAttribute19(CommonUtil.getValue(attribute19));
        c.setAttribute20(CommonUtil.getValue(attribute20));
        c.setAttribute21(CommonUtil.getValue(attribute21));
        c.setAttribute22(CommonUtil.getValue(attribute22));
        c.setAttribute23(CommonUtil.getValue(attribute23));
        c.setAttribute24(CommonUtil.getValue(attribute24));
        c.setAttribute25(CommonUtil.getValue(attribute25));
        c.setAttribute26(CommonUtil.getValue(attribute26));
        c.setAttribute27(CommonUtil.getValue(attribute27));
        c.setAttribute28(CommonUtil.getValue(attribute28));
        c.setAttribute29(CommonUtil.getValue(attribute29));
        c.setAttribute30(CommonUtil.getValue(attribute30));
        try{

            // Falls back to the stored customer's attribute20 location when no location came from
            // the form or the steps above; a non-numeric value is caught by the surrounding try.
            if(c.getWorklocationId() == 0 && cust != null){
                String locId = cust.getCustomerAttribute20();
                if(!StringUtil.isEmpty(locId))
                    c.setWorklocationId(Integer.parseInt(locId));
            }

            // A location id with no stored row makes wc null, and the call on it throws inside
            // this try, which only logs, leaving the name unset.
            if(c.getWorklocationId() > 0){
                WorkLocation wc = workLocationRepository.getById(c.getWorklocationId());
                c.setWorkLocationName(wc.getName());
            }

        }catch(Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        ComplaintWorkflow cw =  LabelUtil.getWorkflow();
        c.setWorkflowName(cw.getName());
        c.setWorkflowId(cw.getId());
        c.setDirty(true);
        // Must run after the attribute copy above, because it rewrites the copied location ids
        // into names.
        setWorkLocationDataForFlexField(cw, c);

        // This timestamp replaces the one set at the top of the method.
        c.setCreatedDate(new Date());

        if(this.parentComplaintExternalId != null){
            c.setParentExternalId(this.parentComplaintExternalId);
        }
        if(this.parentComplaintServerId > 0){
            c.setParentId(this.parentComplaintServerId);
        }

        // Dates are parsed with DateUtil.stringToLongDate only when the text is non-empty; empty
        // fields give a null start or end for the schedule.
        Date startDate = null;
        if(mStartDateET != null && mStartDateET.getText() != null && !mStartDateET.getText().toString().equals(""))
            startDate = DateUtil.stringToLongDate(mStartDateET.getText().toString());
        Date endDate = null;
        if(mEndDateET != null && mEndDateET.getText() != null && !mEndDateET.getText().toString().equals(""))
            endDate = DateUtil.stringToLongDate(mEndDateET.getText().toString());

        // Create mode only: the status and its id come from the process's first status, createdBy
        // from `c`'s user, and latitude and longitude from the last stored location row when one
        // exists.
        if (this.mode == null || this.mode.equals("")) {
            ComplaintStatus cs = csr.getFirstStatus(cw.getId());
            c.setStatus(cs.getStatus());
            c.setClientCreateTime(new Date());
            c.setComplaintStatusId(cs.getId());
            c.setCreatedBy(c.getUser().getExternalId());

            LocationStore ll = locationStoreRepository.getLastRowLocation();
            if (ll != null) {
                c.setLatitude(ll.getLatitude());
                c.setLongitude(ll.getLongitude());
            }
        }

        // The schedule uses the dates above and the selected assignee's external id, so the
        // assignee spinner needs a selected user at this point.
        c.createSchedule(startDate, endDate, ((User) assigneesSpinner.getSelectedItem()).getExternalId());
        // Marks `c` actionable when the workflow has an action after the status `c` now holds.
        c.setActionable(workflowRepository.hasNextAction(c.getStatus(),c.getWorkflowId()));
    }

    /**
     * For labels whose data source is "workLocation" and that map to a "Complaint.attributeN"
     * field, replaces the stored location id with the location name, reaching the field by
     * reflection.
     */
    private void setWorkLocationDataForFlexField(ComplaintWorkflow cw, Complaint c) {
        for(EntityLabel label : cw.getMapEls().values()){
            if(label.getDataSource() != null && label.getDataSource().equals("workLocation")) {
                if(label.getAttributeName().startsWith("Complaint.attribute")) {
                    String field=label.getAttributeName();
                    // Drops the class prefix: in "Complaint.attribute7" the dot is at index 9, so
                    // the substring from 10 is "attribute7", the name of the Complaint field.
                    String actualField = field.substring(field.indexOf(".")+1,field.length());
                    Class complaintClass = c.getClass();
                    try {
                        // getDeclaredField finds only fields declared on `c`'s own runtime class,
                        // and setAccessible lets a private field be read and written.
                        Field mField = complaintClass.getDeclaredField(actualField);
                        mField.setAccessible(true);
                        String value = (String) mField.get(c);
                        // A value "12" becomes the name of location 12. A value that is null or
                        // already a name makes parseInt throw, which is caught below, so the field
                        // keeps its value and a second pass changes nothing.
                        WorkLocation wc = workLocationRepository.getById(Integer.parseInt(value));
                        if(wc!=null)
                            mField.set(c,wc.getName());
                    } catch (Exception e1) {
                        ThrowableExtension.printStackTrace(e1);
                    }
                }
            }
        }
    }

    /**
     * Same copying as populateComplaint without the status, schedule, workflow and time steps,
     * used to keep typed values across a picker rebuild. The form's customer replaces
     * this.customer, so addCustomerItems shows the typed customer values.
     */
    private void retainCompValues() {
        c.setCreatedDate(new Date());

        c.setWorklocationId(CommonUtil.getValue(workLocation) != null && !CommonUtil.getValue(workLocation).equals("") ? Integer.parseInt(CommonUtil.getValue(workLocation)) : 0);
        // In create mode each call assigns a fresh external id, and populateComplaint assigns
        // another at save time, so only the last one reaches the saved complaint.
        if (this.mode == null || this.mode.equals("")) {
            c.setExternalId(CommonUtil.generateExternalId());
            if(getString(R.string.customizationCode).equalsIgnoreCase("ScienceAdda") && LabelUtil.getWorkflowEntityName().equalsIgnoreCase("Ticket") && this.parentComplaintExternalId != null) {
                Complaint parentC = cs.getComplaintDetailsByExternalId(this.parentComplaintExternalId);
                StringBuilder sbr = new StringBuilder("SA");
                if (parentC.getProductSerialNo() != null) {
                    sbr.append("-");
                    sbr.append(parentC.getProductSerialNo());
                }
                sbr.append("-");
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyhhmmss");
                sbr.append(sdf.format(new Date()));
                if (parentC.getWorklocationId() > 0) {
                    WorkLocation wc = workLocationRepository.getById(parentC.getWorklocationId());
                    sbr.append("-");
                    sbr.append(wc.getName());
                }
                c.setExternalId(sbr.toString());
            }
        }


        c.setCustomerName(CommonUtil.getValue(customerName));
        c.setCustomerMiddleName(CommonUtil.getValue(customerMiddleName));
        c.setCustomerLastName(CommonUtil.getValue(customerLastName));
        c.setCustomerAddress1(CommonUtil.getValue(customerAddress1));
        c.setCustomerAddress2(CommonUtil.getValue(customerAddress2));
        c.setProblemDescription(CommonUtil.getValue(problemDescription));
        c.setCustomerContactNo(CommonUtil.getValue(customerContactNo));
        c.setCustomerContact(CommonUtil.getValue(customerContact));

        this.customer = new Customer(c.getCustomerName(), c.getCustomerMiddleName(),
                c.getCustomerLastName(), c.getCustomerAddress1(), c.getCustomerAddress2(),
                CommonUtil.getValue(customerCity), CommonUtil.getValue(customerState),
                CommonUtil.getValue(customerCountry), CommonUtil.getValue(customerPinCode),
                CommonUtil.getValue(customerDOB), CommonUtil.getValue(customerEmail),
                CommonUtil.getValue(customerGender), CommonUtil.getValue(customerExternalId),
                CommonUtil.getValue(customerOrgName), CommonUtil.getValue(customerMobileNo),
                CommonUtil.getValue(customerContactNumber), CommonUtil.getValue(customerAttribute1),
                CommonUtil.getValue(customerAttribute2), CommonUtil.getValue(customerAttribute3),
                CommonUtil.getValue(customerAttribute4), CommonUtil.getValue(customerAttribute5),
                CommonUtil.getValue(customerAttribute6), CommonUtil.getValue(customerAttribute7),
                CommonUtil.getValue(customerAttribute8), CommonUtil.getValue(customerAttribute9),
                CommonUtil.getValue(customerAttribute10), CommonUtil.getValue(customerAttribute11),
                CommonUtil.getValue(customerAttribute12), CommonUtil.getValue(customerAttribute13),
                CommonUtil.getValue(customerAttribute14),CommonUtil.getValue(customerAttribute15),
                CommonUtil.getValue(customerAttribute16),CommonUtil.getValue(customerAttribute17),
                CommonUtil.getValue(customerAttribute18),CommonUtil.getValue(customerAttribute19),
                CommonUtil.getValue(customerAttribute20), CommonUtil.getValue(customerSubOrg),
                CommonUtil.getValue(customerType));

        // Same linking rules as populateComplaint, applied to this.customer instead of a local
        // copy.
        if(LabelUtil.customerServerId > 0) {
            Customer cust = customerService.getByServerId(LabelUtil.customerServerId);

            if(cust == null && LabelUtil.customerTmpRowId > 0)
                cust = customerService.getByRowId(LabelUtil.customerTmpRowId);


            if(cust != null && LabelUtil.customerTmpRowId > 0){
                // An unchanged customer sets only the row id on `c`; the null check after this
                // block then attaches this.customer as well.
                if(this.customer.equalsByAttribs(cust)){
                    this.customer.set_id(LabelUtil.customerServerId);
                    c.setCustomerId(LabelUtil.customerTmpRowId);
                }else{
                    this.customer.set_id(LabelUtil.customerServerId);
                    c.setCustomer(this.customer);
                }

                if(c.getWorklocationId() == 0 && !StringUtil.isEmpty(cust.getCustomerAttribute20()))
                    c.setWorklocationId(Integer.parseInt(cust.getCustomerAttribute20()));
            }else{
                try {
                    List<Customer> customers = (List<Customer>) InternalStorage.readObject(getApplicationContext(),
                            "CUSTOMERS");
                    if(customers != null && customers.size() > 0)
                        for(Customer customer : customers){
                            if(customer.get_id()==LabelUtil.customerServerId){

                                c.setCustomer(customer);
                                if(c.getWorklocationId() == 0) {
                                    String locId = customer.getCustomerAttribute20();
                                    if(!StringUtil.isEmpty(locId))
                                        c.setWorklocationId(Integer.parseInt(locId));
                                }
                                if(c.getWorklocationId() == 0 && !StringUtil.isEmpty(customer.getCustomerAttribute20()))
                                    c.setWorklocationId(Integer.parseInt(customer.getCustomerAttribute20()));

                            }
                        }
                } catch (IOException e) {
                    com.ralmevex.android.util.Log.e(TAG,"IOException", e);
                } catch (ClassNotFoundException e) {
                    com.ralmevex.android.util.Log.e(TAG,"ClassNotFoundException", e);
                } }
        }else
            c.setCustomer(this.customer);

        if(c.getCustomer() == null)
            c.setCustomer(this.customer);

        if(!CommonUtil.hasValidLatLong(this.customer) && CommonUtil.hasValidLatLong(this.customer)) {
            c.getCustomer().setCustomerAttribute16(this.customer.getCustomerAttribute16());
            c.getCustomer().setCustomerAttribute17(this.customer.getCustomerAttribute17());
        }

        c.setModelName(CommonUtil.getValue(modelName));
        c.setProductName(CommonUtil.getValue(productName));
        c.setProductSerialNo(CommonUtil.getValue(productSerialNo));
        c.setProductWarrantyType(CommonUtil.getValue(productWarrantyType));
        c.setRemarks(CommonUtil.getValue(remarks));
        c.setSpecialInstructions(CommonUtil.getValue(specialInstructions));
        c.setAttribute1(CommonUtil.getValue(attribute1));
        c.setAttribute2(CommonUtil.getValue(attribute2));
        c.setAttribute3(CommonUtil.getValue(attribute3));
        c.setAttribute4(CommonUtil.getValue(attribute4));
        c.setAttribute5(CommonUtil.getValue(attribute5));
        c.setAttribute6(CommonUtil.getValue(attribute6));
        c.setAttribute7(CommonUtil.getValue(attribute7));
        c.setAttribute8(CommonUtil.getValue(attribute8));
        c.setAttribute9(CommonUtil.getValue(attribute9));
        c.setAttribute10(CommonUtil.getValue(attribute10));
        c.setAttribute11(CommonUtil.getValue(attribute11));
        c.setAttribute12(CommonUtil.getValue(attribute12));
        c.setAttribute13(CommonUtil.getValue(attribute13));
        c.setAttribute14(CommonUtil.getValue(attribute14));
        c.setAttribute15(CommonUtil.getValue(attribute15));
        c.setAttribute16(CommonUtil.getValue(attribute16));
        c.setAttribute17(CommonUtil.getValue(attribute17));
        c.setAttribute18(CommonUtil.getValue(attribute18));
        c.setAttribute19(CommonUtil.getValue(attribute19));
        c.setAttribute20(CommonUtil.getValue(attribute20));
        c.setAttribute21(CommonUtil.getValue(attribute21));
        c.setAttribute22(CommonUtil.getValue(attribute22));
        c.setAttribute23(CommonUtil.getValue(attribute23));
        c.setAttribute24(CommonUtil.getValue(attribute24));
        c.setAttribute25(CommonUtil.getValue(attribute25));
        c.setAttribute26(CommonUtil.getValue(attribute26));
        c.setAttribute27(CommonUtil.getValue(attribute27));
        c.setAttribute28(CommonUtil.getValue(attribute28));
        c.setAttribute29(CommonUtil.getValue(attribute29));
        c.setAttribute30(CommonUtil.getValue(attribute30));

    }

    /**
     * Builds the complaint items for the current workflow in a fixed sequence. Each block first
     * applies a matching pending picker value to `c`, then asks LabelUtil.getCustomItem for a view
     * holding `c`'s value; null means the workflow has no such field.
     */
    private void addCallItems(LinearLayout layout, LinearLayout customerLayout, String from, int show) {

        // Work location is shown by name although `c` stores its id; a picked location name
        // replaces it before the item is built.
        String value = "";

        if(c != null){
            WorkLocation wc = workLocationRepository.getById(c.getWorklocationId());
            if(wc != null)
                value = wc.getName();
        }
        // Consuming the pending pair here means the later blocks see null, so only the matching
        // field takes the value.
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.workLocation") && dropDownValue != null){
            value = dropDownValue;
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        CustomItemDTO customItem = LabelUtil.getCustomItem("Complaint.workLocation", this, value);
        // The work location item is laid out but not put in lstItem, so ValidatorUtil.validate
        // does not check it.
        if (customItem != null) {
            this.workLocation = customItem.getView();
            displayOrderedList.add(customItem);
        }

        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.problemDescription") && dropDownValue != null){
            c.setProblemDescription(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.problemDescription", this, c.getProblemDescription());
        if (customItem != null) {
            this.problemDescription = customItem.getView();
            // Each item goes into both lists: lstItem for validation and displayOrderedList for
            // layout.
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }

        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.customerContactNo") && dropDownValue != null){
            c.setCustomerContactNo(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.customerContactNo", this, c.getCustomerContactNo());
        if (customItem != null) {
            this.customerContactNo = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }

        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.customerContact") && dropDownValue != null){
            c.setCustomerContact(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.customerContact", this, c.getCustomerContact());
        if (customItem != null) {
            this.customerContact = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }

        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.productName") && dropDownValue != null){
            c.setProductName(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.productName", this, c.getProductName());
        if (customItem != null) {
            this.productName = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }

        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.modelName") && dropDownValue != null){
            c.setModelName(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.modelName", this, c.getModelName());
        if (customItem != null) {
            this.modelName = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.productSerialNo") && dropDownValue != null){
            c.setProductSerialNo(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.productSerialNo", this, c.getProductSerialNo());
        if (customItem != null) {
            this.productSerialNo = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.productWarrantyType") && dropDownValue != null){
            c.setProductWarrantyType(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.productWarrantyType", this, c.getProductWarrantyType());
        if (customItem != null) {
            this.productWarrantyType = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.specialInstructions") && dropDownValue != null){
            c.setSpecialInstructions(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.specialInstructions", this, c.getSpecialInstructions());
        if (customItem != null) {
            this.specialInstructions = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.remarks") && dropDownValue != null){
            c.setRemarks(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.remarks", this, c.getRemarks());
        if (customItem != null) {
            this.remarks = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute1") && dropDownValue != null){
            c.setAttribute1(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute1", this, c.getAttribute1());
        if (customItem != null) {
            this.attribute1 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute2") && dropDownValue != null){
            c.setAttribute2(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute2", this, c.getAttribute2());
        if (customItem != null) {
            this.attribute2 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute3") && dropDownValue != null){
            c.setAttribute3(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute3", this, c.getAttribute3());
        if (customItem != null) {
            this.attribute3 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute4") && dropDownValue != null){
            c.setAttribute4(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute4", this, c.getAttribute4());
        if (customItem != null) {
            this.attribute4 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute5") && dropDownValue != null){
            c.setAttribute5(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute5", this, c.getAttribute5());
        if (customItem != null) {
            this.attribute5 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute6") && dropDownValue != null){
            c.setAttribute6(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute6", this, c.getAttribute6());
        if (customItem != null) {
            this.attribute6 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute7") && dropDownValue != null){
            c.setAttribute7(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute7", this, c.getAttribute7());
        if (customItem != null) {
            this.attribute7 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute8") && dropDownValue != null){
            c.setAttribute8(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute8", this, c.getAttribute8());
        if (customItem != null) {
            this.attribute8 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute9") && dropDownValue != null){
            c.setAttribute9(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute9", this, c.getAttribute9());
        if (customItem != null) {
            this.attribute9 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute10") && dropDownValue != null){
            c.setAttribute10(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute10", this, c.getAttribute10());
        if (customItem != null) {
            this.attribute10 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute11") && dropDownValue != null){
            c.setAttribute11(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute11", this, c.getAttribute11());
        if (customItem != null) {
            this.attribute11 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute12") && dropDownValue != null){
            c.setAttribute12(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute12", this, c.getAttribute12());
        if (customItem != null) {
            this.attribute12 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute13") && dropDownValue != null){
            c.setAttribute13(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute13", this, c.getAttribute13());
        if (customItem != null) {
            this.attribute13 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute14") && dropDownValue != null){
            c.setAttribute14(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute14", this, c.getAttribute14());
        if (customItem != null) {
            this.attribute14 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute15") && dropDownValue != null){
            c.setAttribute15(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute15", this, c.getAttribute15());
        if (customItem != null) {
            this.attribute15 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute16") && dropDownValue != null){
            c.setAttribute16(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute16", this, c.getAttribute16());
        if (customItem != null) {
            this.attribute16 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute17") && dropDownValue != null){
            c.setAttribute17(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute17", this, c.getAttribute17());
        if (customItem != null) {
            this.attribute17 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute18") && dropDownValue != null){
            c.setAttribute18(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute18", this, c.getAttribute18());
        if (customItem != null) {
            this.attribute18 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute19") && dropDownValue != null){
            c.setAttribute19(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute19", this, c.getAttribute19());
        if (customItem != null) {
            this.attribute19 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute20") && dropDownValue != null){
            c.setAttribute20(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute20", this, c.getAttribute20());
        if (customItem != null) {
            this.attribute20 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute21") && dropDownValue != null){
            c.setAttribute21(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute21", this, c.getAttribute21());
        if (customItem != null) {
            this.attribute21 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute22") && dropDownValue != null){
            c.setAttribute22(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute22", this, c.getAttribute22());
        if (customItem != null) {
            this.attribute22 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute23") && dropDownValue != null){
            c.setAttribute23(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute23", this, c.getAttribute23());
        if (customItem != null) {
            this.attribute23 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute24") && dropDownValue != null){
            c.setAttribute24(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute24", this, c.getAttribute24());
        if (customItem != null) {
            this.attribute24 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute25") && dropDownValue != null){
            c.setAttribute25(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute25", this, c.getAttribute25());
        if (customItem != null) {
            this.attribute25 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute26") && dropDownValue != null){
            c.setAttribute26(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute26", this, c.getAttribute26());
        if (customItem != null) {
            this.attribute26 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute27") && dropDownValue != null){
            c.setAttribute27(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute27", this, c.getAttribute27());
        if (customItem != null) {
            this.attribute27 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute28") && dropDownValue != null){
            c.setAttribute28(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute28", this, c.getAttribute28());
        if (customItem != null) {
            this.attribute28 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute29") && dropDownValue != null){
            c.setAttribute29(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute29", this, c.getAttribute29());
        if (customItem != null) {
            this.attribute29 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.attribute30") && dropDownValue != null){
            c.setAttribute30(dropDownValue);
            dropDownAttributeName = null;
            dropDownValue = null;
        }
        customItem = LabelUtil.getCustomItem("Complaint.attribute30", this, c.getAttribute30());
        if (customItem != null) {
            this.attribute30 = customItem.getView();
            lstItem.add(customItem);
            displayOrderedList.add(customItem);
        }

        // Sorted, then appended to layout, which removeViews emptied of these views beforehand.
        Collections.sort(displayOrderedList);
        for(int i = 0; i < displayOrderedList.size(); i++)
            layout.addView(displayOrderedList.get(i).getView());



    }

    /**
     * Builds the customer block. Complaint.* entries read and write `c`, Customer.* entries read
     * and write customer, created empty when null so the getters have an object. The pending
     * picker pair is applied but not cleared here; callers run this before addCallItems.
     */
    private void addCustomerItems(LinearLayout layout,LinearLayout customerLayout, String from, int show) {
    if(customer == null)
            customer = new Customer();
        // The name field is built for every value of from and show; the fields below depend on
        // them.
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.customerName") && dropDownValue != null)
            c.setCustomerName(dropDownValue);

            CustomItemDTO customItem = LabelUtil.getCustomItem("Complaint.customerName", this, c.getCustomerName());

        if (customItem != null) {
            this.customerName = customItem.getView();
            customerListItem.add(customItem);
            customerDisplayOrderedList.add(customItem);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.customerMiddleName") && dropDownValue != null)
            c.setCustomerMiddleName(dropDownValue);
        // && binds tighter than ||, so every field shows for "createCall" whatever show is, and
        // for "Customer" only when show is 1; otherwise only the name field is built.
        if(from.equals("createCall") || from.equals("Customer") && show==1) {
            customItem = LabelUtil.getCustomItem("Complaint.customerMiddleName", this, c.getCustomerMiddleName());
            if (customItem != null) {
                this.customerMiddleName = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.customerLastName") && dropDownValue != null)
                c.setCustomerLastName(dropDownValue);
            customItem = LabelUtil.getCustomItem("Complaint.customerLastName", this, c.getCustomerLastName());
            if (customItem != null) {
                this.customerLastName = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.customerAddress1") && dropDownValue != null)
                c.setCustomerAddress1(dropDownValue);
            customItem = LabelUtil.getCustomItem("Complaint.customerAddress1", this, c.getCustomerAddress1());
            if (customItem != null) {
                this.customerAddress1 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Complaint.customerAddress2") && dropDownValue != null)
                c.setCustomerAddress2(dropDownValue);
            customItem = LabelUtil.getCustomItem("Complaint.customerAddress2", this, c.getCustomerAddress2());
            if (customItem != null) {
                this.customerAddress2 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            // From here the entries belong to the Customer object rather than the complaint, so
            // picked values change customer and reach `c` only through populateComplaint's
            // customer handling.
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.city") && dropDownValue != null)
                customer.setCustomerCity(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.city", this, customer.getCustomerCity());
            if (customItem != null) {
                this.customerCity = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.state") && dropDownValue != null)
                customer.setCustomerState(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.state", this, customer.getCustomerState());
            if (customItem != null) {
                this.customerState = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.country") && dropDownValue != null)
                customer.setCustomerCountry(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.country", this, customer.getCustomerCountry());
            if (customItem != null) {
                this.customerCountry = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.pincode") && dropDownValue != null)
                customer.setCustomerPinCode(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.pincode", this, customer.getCustomerPinCode());
            if (customItem != null) {
                this.customerPinCode = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.contactNo") && dropDownValue != null)
                customer.setCustomerContactNo(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.contactNo", this, customer.getCustomerContactNo());
            if (customItem != null) {
                this.customerContactNumber = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.emailId") && dropDownValue != null)
                customer.setCustomerEmail(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.emailId", this, customer.getCustomerEmail());
            if (customItem != null) {
                this.customerEmail = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.customerExternalId") && dropDownValue != null)
                customer.setCustomerExternalId(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.customerExternalId", this, customer.getCustomerExternalId());
            if (customItem != null) {
                this.customerExternalId = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.organizationName") && dropDownValue != null)
                customer.setCustomerOrganization(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.organizationName", this, customer.getCustomerOrganization());
            if (customItem != null) {
                this.customerOrgName = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.gender") && dropDownValue != null)
                customer.setCustomerGender(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.gender", this, customer.getCustomerGender());
            if (customItem != null) {
                this.customerGender = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.dateOfBirth") && dropDownValue != null)
                customer.setCustomerDOB(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.dateOfBirth", this, customer.getCustomerDOB());
            if (customItem != null) {
                this.customerDOB = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.mobileNo") && dropDownValue != null)
                customer.setCustomerMobileNo(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.mobileNo", this, customer.getCustomerMobileNo());
            if (customItem != null) {
                this.customerMobileNo = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute1") && dropDownValue != null)
                customer.setCustomerAttribute1(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute1", this, customer.getCustomerAttribute1());
            if (customItem != null) {
                this.customerAttribute1 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute2") && dropDownValue != null)
                customer.setCustomerAttribute2(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute2", this, customer.getCustomerAttribute2());
            if (customItem != null) {
                this.customerAttribute2 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute3") && dropDownValue != null)
                customer.setCustomerAttribute3(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute3", this, customer.getCustomerAttribute3());
            if (customItem != null) {
                this.customerAttribute3 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute4") && dropDownValue != null)
                customer.setCustomerAttribute4(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute4", this, customer.getCustomerAttribute4());
            if (customItem != null) {
                this.customerAttribute4 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute5") && dropDownValue != null)
                customer.setCustomerAttribute5(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute5", this, customer.getCustomerAttribute5());
            if (customItem != null) {
                this.customerAttribute5 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute6") && dropDownValue != null)
                customer.setCustomerAttribute6(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute6", this, customer.getCustomerAttribute6());
            if (customItem != null) {
                this.customerAttribute6 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute7") && dropDownValue != null)
                customer.setCustomerAttribute7(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute7", this, customer.getCustomerAttribute7());
            if (customItem != null) {
                this.customerAttribute7 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute8") && dropDownValue != null)
                customer.setCustomerAttribute8(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute8", this, customer.getCustomerAttribute8());
            if (customItem != null) {
                this.customerAttribute8 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute9") && dropDownValue != null)
                customer.setCustomerAttribute9(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute9", this, customer.getCustomerAttribute9());
            if (customItem != null) {
                this.customerAttribute9 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute10") && dropDownValue != null)
                customer.setCustomerAttribute10(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute10", this, customer.getCustomerAttribute10());
            if (customItem != null) {
                this.customerAttribute10 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute11") && dropDownValue != null)
                customer.setCustomerAttribute11(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute11", this, customer.getCustomerAttribute11());
            if (customItem != null) {
                this.customerAttribute11 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute12") && dropDownValue != null)
                customer.setCustomerAttribute12(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute12", this, customer.getCustomerAttribute12());
            if (customItem != null) {
                this.customerAttribute12 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute13") && dropDownValue != null)
                customer.setCustomerAttribute13(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute13", this, customer.getCustomerAttribute13());
            if (customItem != null) {
                this.customerAttribute13 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute14") && dropDownValue != null)
                customer.setCustomerAttribute14(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute14", this, customer.getCustomerAttribute14());
            if (customItem != null) {
                this.customerAttribute14 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute15") && dropDownValue != null)
                customer.setCustomerAttribute15(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute15", this, customer.getCustomerAttribute15());
            if (customItem != null) {
                this.customerAttribute15 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute16") && dropDownValue != null)
                customer.setCustomerAttribute16(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute16", this, customer.getCustomerAttribute16());
            if (customItem != null) {
                this.customerAttribute16 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute17") && dropDownValue != null)
                customer.setCustomerAttribute17(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute17", this, customer.getCustomerAttribute17());
            if (customItem != null) {
                this.customerAttribute17 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute18") && dropDownValue != null)
                customer.setCustomerAttribute18(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute18", this, customer.getCustomerAttribute18());
            if (customItem != null) {
                this.customerAttribute18 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute19") && dropDownValue != null)
                customer.setCustomerAttribute19(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute19", this, customer.getCustomerAttribute19());
            if (customItem != null) {
                this.customerAttribute19 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.attribute20") && dropDownValue != null)
                customer.setCustomerAttribute20(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.attribute20", this, customer.getCustomerAttribute20());
            if (customItem != null) {
                this.customerAttribute20 = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.type") && dropDownValue != null)
                customer.setCustomerType(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.type", this, customer.getCustomerType());
            if (customItem != null) {
                this.customerType = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Customer.subOrg") && dropDownValue != null)
                customer.setCustomerSubOrg(dropDownValue);
            customItem = LabelUtil.getCustomItem("Customer.subOrg", this, customer.getCustomerSubOrg());
            if (customItem != null) {
                this.customerSubOrg = customItem.getView();
                customerListItem.add(customItem);
                customerDisplayOrderedList.add(customItem);
            }
        }

        // Sorted and appended to customerLayout; customerListItem collects the same items for the
        // caller to merge into lstItem.
        Collections.sort(customerDisplayOrderedList);
        for (int i = 0; i < customerDisplayOrderedList.size(); i++)
            customerLayout.addView(customerDisplayOrderedList.get(i).getView());
}

    private void addItems(LinearLayout layout, LinearLayout customerLayout, String from, int show) {}

    public boolean onCreateOptionsMenu(Menu menu) {
        // Save sits at order 100 and attachments at order 1, and both are always shown as action
        // icons when visible.
        menu.add(1, R.id.menu_save, 100, "Save")
                .setIcon(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.ic_done_white_24dp))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(1, R.id.menu_attachments, 1, "View Attachments")
                .setIcon(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.ic_attachment_white_24dp))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Attachments are hidden in EDIT mode, and for an FMCG customer-started screen both items
        // are hidden, leaving the line item button as the way to save.
        if(this.mode != null && this.mode.equalsIgnoreCase("EDIT"))
            menu.findItem(R.id.menu_attachments).setVisible(false);
        MenuItem mi = menu.findItem(R.id.menu_save);
        MenuItem mi2 = menu.findItem(R.id.menu_attachments);
        if(workflow.getTypeOfWorkflow()!=null&&workflow.getTypeOfWorkflow().equalsIgnoreCase("FMCG")&&customerRowId != -1 ) {
            mi.setVisible(false);
            mi2.setVisible(false);
        }
        return true;
    }

    /**
     * Handles toolbar up, "Home", the app title, Save and attachments. Up and the app title ask
     * before discarding; "Home" also returns to the home page in EDIT mode.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.homeButtonClick = false;
                ShowAlert();
                return true;
        }

        if (item.getTitle().equals("Home")) {
            this.homeButtonClick = true;
            ShowAlert();
            return true;
        }
        if (item.getTitle().equals(getResources().getString(R.string.app_title))) {
            this.homeButtonClick = false;
            ShowAlert();
        } else if (item.getItemId() == R.id.menu_save) {
            // Save repeats the submit button's checks, and in addition flags EXPENSE processes
            // through LabelUtil.ISEXPENSE, disables this menu item and cleans up unsaved
            // attachments after a save.
            StringBuilder sbr = new StringBuilder();
            System.out.println("Save to LineItem Successfully");
             String err = ValidatorUtil.validate(lstItem, null, "create");

            ComplaintWorkflow wc = LabelUtil.getWorkflow();
            ComplaintWorkflow ww = LabelUtil.getWorkflow();
            if (wc.getAccountType().equalsIgnoreCase("EXPENSE")) {
                LabelUtil.ISEXPENSE = true;
            }
            for (EntityLabel el : ww.getMapEls().values()) {
                boolean isAttachmentPresent = attachmentRepository.getAttachByEntityId(el.getId());
                if (el.isAttachmentMandatory() && !isAttachmentPresent) {
                    sbr.append("\n");
                    sbr.append(el.getDisplayLabel() + " Image is Mandatory");
                }
            }
            if (err.length() > 0) {
                CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle),
                        getString(R.string.MultipleMandatoryFieldMissingMsg) + "\n" + err, this);
            } else if (csr.getFirstStatus(wc.getId()) == null) {
                CommonUtil.popupMessage("Doesn't have process step!", "This process doesn't have a process step defined. Please add and try again.", this);
            } else {
                String customValidatorName = getString(R.string.CustomCreateCallValidator);
                c.setUser(getSessionUser());
                populateComplaint(c);
                if (customValidatorName.length() > 0) {
                    err = ValidatorUtil.customValidation(c, customValidatorName, this.mode, CreateCallActivity.this);
                } else {
                    err = null;
                }
                if (err != null && err.length() > 0) {
                    CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle), err, this);
                } else {
                    // The item is disabled before the save so a second tap is ignored; it is
                    // enabled again only when location is required and off.
                    item.setEnabled(false);
                    if (this.count == 0) {
                        ComplaintWorkflow cw = LabelUtil.getWorkflow();
                        // check location on
                        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

                        boolean GpsStatus = false;
                        boolean NetworkStatus = false;
                        try {
                            GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        } catch (Exception exception) {
                        }
                        try {
                            NetworkStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        } catch (Exception exception) {
                        }
                        if (!cw.isLocationMandatory()) {
                            this.count++;
                            saveComplaint(c);
                            // The submit button is disabled as well, so the other save path cannot
                            // start a second save.
                            submit.setEnabled(false);
                            CreateCallActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    if(!StringUtil.isEmpty(LabelUtil.getWorkflow().getAssetMappingType()) && LabelUtil.getWorkflow().getAssetMappingType().equalsIgnoreCase("LINE_ITEM_MANDATORY")) {
                                        Intent intent = new Intent(getApplicationContext(), CreateLineItemActivity.class);
                                        intent.putExtra("com.fieldez.android.complaintExternalId", c.getExternalId());
                                        intent.putExtra("com.fieldez.android.complaintId", c.getId());
                                        intent.putExtra("com.fieldez.android.mode", "LINE_ITEM_MANDATORY");
                                        startActivity(intent);
                                        disableExitTransition(true);
                                    }else {
                                        String currentStatus = csr
                                                .getFirstStatus(LabelUtil.getWorkflow().getId()).getStatus();
                                        List<String> actions = LabelUtil.getNextActionFromStatus(currentStatus);
                                        // Unlike the submit path, a null action list is also
                                        // treated as no further action here.
                                        if (currentStatus == null || currentStatus == "" || actions == null || actions.size() == 0) {
                                            Toast.makeText(getApplicationContext(),
                                                    "No Further Action Required", Toast.LENGTH_SHORT).show();
                                        } else {
                                            {
                                                ComplaintDTO dto = complaintService.getDTOForExternalId(c.getExternalId());

                                                Intent intent = new Intent(CreateCallActivity.this, ShowDetailsActivity.class);
                                                ScheduledComplaintDTO schedule = new ScheduledComplaintDTO(dto.getStartTime(), dto.getEndTime(), dto);
                                                IntentUtil.setSchedule(schedule);
                                                intent.putExtra("com.fieldez.android.complaintId", c.getId());
                                                intent.putExtra("com.fieldez.android.complaintExternalId", c.getExternalId());
                                                intent.putExtra("com.fieldez.android.typeOfWorkflow", selectedWorkflow.getTypeOfWorkflow());
                                                startActivity(intent);

                                            }
                                        }
                                        disableExitTransition(true);
                                    }
                                    // After navigation, attachment rows not tied to a saved
                                    // complaint are deleted and the static lists emptied. The same
                                    // cleanup repeats below, after this Runnable has already run
                                    // on the main thread.
                                    attachmentRepository.deleteRowWithAttachmentNotSaved();
                                    if (AttachmentListActivity.attachments != null && AttachmentListActivity.newAttachedFileList != null) {
                                        AttachmentListActivity.attachments.clear();
                                        AttachmentListActivity.newAttachedFileList.clear();
                                    }
                                    finish();
                                }
                            });

                            Toast.makeText(CreateCallActivity.this, "Please wait..Call should be sync at background.", Toast.LENGTH_SHORT).show();
                            attachmentRepository.deleteRowWithAttachmentNotSaved();
                            if (AttachmentListActivity.attachments != null && AttachmentListActivity.newAttachedFileList != null) {
                                AttachmentListActivity.attachments.clear();
                                AttachmentListActivity.newAttachedFileList.clear();
                            }
                            finish();
                        } else if (cw.isLocationMandatory()) {
                            if (GpsStatus == false && NetworkStatus == false) {
                                CommonUtil.popupMessage("No Location", "Please press Submit after 5 seconds.Turn ON Location if not.", this);
                                // Re-enabled so the user can retry once location is turned on;
                                // count is still 0.
                                item.setEnabled(true);
                            } else {
                                new SaveDataAsync().execute(new String[][]{new String[0]});
                            }
                        }
                    }
                }

            }
        } else if (item.getItemId() == R.id.menu_attachments) {
            // Opens the attachment list with complaintId (0 while creating) and deletion allowed;
            // saveComplaint later links whatever AttachmentListActivity.attachments holds to the
            // saved complaint.
            Intent intent1 = new Intent(CreateCallActivity.this, AttachmentListActivity.class);
            intent1.putExtra("com.fieldez.android.complaintId", complaintId);
            intent1.putExtra("com.fieldez.android.isComplaint", true);
            intent1.putExtra("com.fieldez.android.isDeleteAttachment", true);
            startActivity(intent1);
        }
        return true;
    }

    /**
     * True when the repository returns at least one dirty line item for the complaint id; a null
     * or empty result gives false.
     */
    public boolean dirtyLineItemList(int compId) {
        List<ComplaintLineItem> cl = complaintLineItemRepository.getDirtyLineItem(compId);
        return (cl == null || cl.size() == 0) ? false : true;
    }

    /**
     * Back asks before discarding, like the toolbar up button, and does not return home.
     */
    public void onBackPressed() {
        this.homeButtonClick = false;
        ShowAlert();
    }

    /**
     * Confirm dialog that back and outside taps cannot dismiss. Yes empties the static attachment
     * lists, deletes unsaved attachment rows and finishes, and in EDIT after "Home" first starts
     * the home page; No only closes the dialog.
     */
    public void ShowAlert() {
        AlertDialog.Builder alt = new AlertDialog.Builder(this);
        alt.setMessage("All form data will be lost. Do you wish to continue?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AttachmentListActivity.attachments.clear();
                        AttachmentListActivity.newAttachedFileList.clear();
                        if (mode != null && mode.equalsIgnoreCase("EDIT")) {
                            if (homeButtonClick) {
                                attachmentRepository.deleteRowWithAttachmentNotSaved();
                                Intent h = new Intent(CreateCallActivity.this, HomePageBrickActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP closes the activities stacked above an
                                // existing home page instance in the task instead of adding
                                // another one.
                                h.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(h);
                                dialog.cancel();
                                finish();
                            } else {
                                attachmentRepository.deleteRowWithAttachmentNotSaved();
                                dialog.cancel();
                                finish();
                            }
                        } else {
                            attachmentRepository.deleteRowWithAttachmentNotSaved();
                            dialog.cancel();
                            finish();
                        }
                    }
                });
        alt.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alt.create().show();
    }

    public void onResume() {
        super.onResume();
        // ValidatorUtil.atachValidate runs on lstItem when the screen resumes, with the same null
        // and "create" arguments as the save check.
        ValidatorUtil.atachValidate(lstItem, null, "create");
    }

    /**
     * The same attachment validation runs again when the screen pauses.
     */
    protected void onPause() {
        super.onPause();
        ValidatorUtil.atachValidate(lstItem, null, "create");
    }

    /**
     * Rebuilds the form whenever a process is picked, including the spinner's first selection
     * after onCreate.
     */
    private class WorkflowChangeListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Customer c = LabelUtil.CustomerAutoTextAdapter.getSelectedCustomerFromAdapter();
            // An autocomplete customer is used only if the activity has none yet; its contact
            // fields go into `c`, and its attribute20 supplies the location when `c` has none.
            if(c!=null&&CreateCallActivity.this.customer==null) {
                customer = c;
                CreateCallActivity.this.c.setCustomerName(c.getCustomerName());
                CreateCallActivity.this.c.setCustomerMiddleName(c.getCustomerMiddleName());
                CreateCallActivity.this.c.setCustomerLastName(c.getCustomerLastName());
                CreateCallActivity.this.c.setCustomerAddress1(c.getCustomerAddress1());
                CreateCallActivity.this.c.setCustomerAddress2(c.getCustomerAddress2());
                CreateCallActivity.this.c.setCustomerContactNo(c.getCustomerContactNo());
                CreateCallActivity.this.c.setCustomerContact(c.getCustomerContact());
                try{
                    if(CreateCallActivity.this.c.getWorklocationId()==0){
                        String locationId =customer.getCustomerAttribute20();
                        if(locationId!=null&&!locationId.equals(""))
                            CreateCallActivity.this.c.setWorklocationId(Integer.parseInt(locationId));
                    }
                }catch (Exception e){
                    ThrowableExtension.printStackTrace(e);
                }
            }
            selectedWorkflow = (ComplaintWorkflow) parent.getItemAtPosition(position);

            // Reloads the workflow by id so LabelUtil holds the repository's copy, whose labels
            // drive the rebuild and populateComplaint.
            LabelUtil.setWorkflow( workflowRepository.getWorkflowById( selectedWorkflow.getId() ) );
            workflowSpinnerLabel.setText(String.format("Choose %s", "Process"));
            // Switching process drops the previous views without calling retainCompValues; the
            // rebuild fills the fields from `c` and customer.
            removeViews(layout);
            removeCustomerViews(customerLayout);
            displayOrderedList.clear();
            customerDisplayOrderedList.clear();
            addCustomerItems(layout, customerLayout, from, show);
            addCallItems(layout, customerLayout, from, show);

            final View when_container = findViewById(R.id.when_container);
            final View assigneeSelect = findViewById(R.id.assigneeSelect);
            // Date and assignee blocks are shown on every selection, then hidden again when the
            // process has a "Complaint.startTime" label that is not displayed.
            when_container.setVisibility(View.VISIBLE);
            assigneeSelect.setVisibility(View.VISIBLE);

            ComplaintWorkflow workflow = LabelUtil.getWorkflow();
            for(EntityLabel label : workflow.getMapEls().values()) {
                // The check also needs the reloaded workflow to equal the spinner's item, as
                // decided by ComplaintWorkflow.equals.
                if((workflow.equals(selectedWorkflow) && label.getAttributeName().startsWith("Complaint.startTime") && !label.isDisplayUi())) {
                    when_container.setVisibility(View.GONE);
                    assigneeSelect.setVisibility(View.GONE);
                }
            }

            // Same optional handler class as in saveComplaint; here it may remove views and
            // entries from the customer and complaint item lists.
            String preCallCreateHandlerFQCN = getString(R.string.preCallCreateHandler);
            if (!StringUtil.isEmpty(preCallCreateHandlerFQCN)) {
                CreateCallUIHandler customObjectHandler = null;
                try {
                    customObjectHandler = (CreateCallUIHandler) Class.forName(getString(R.string.preCallCreateHandler)).newInstance();
                } catch (Exception exception) {
                    ThrowableExtension.printStackTrace(exception);
                }
                if (customObjectHandler != null) {
                    customObjectHandler.removeLayoutViews(CreateCallActivity.this, customerListItem, lstItem);
                }
            }
        // Customer items are merged into lstItem after the handler ran, so removals it made in
        // customerListItem also carry into validation.
        if(customerListItem!=null&&customerListItem.size()>0)
            lstItem.addAll(customerListItem);

            // Attachments chosen under the previous process are dropped from the static list.
            AttachmentListActivity.attachments.clear();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
    private class DateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the date-time picker for the EditText held in the clicked view's tag, with the
            // "CURRENT_AND_FUTURE" option.
            LabelUtil.initDateDialog(CreateCallActivity.this, null, "DateTime", "CURRENT_AND_FUTURE", (EditText) v.getTag());
        }
    }

    /**
     * Progress dialog created in SaveDataAsync's pre step and dismissed in its post step.
     */
    ProgressDialog progressDialog;

    /**
     * Saves when location is required and a provider is on: a non-cancelable dialog blocks input,
     * the save runs on a background thread, and the main thread then navigates and finishes.
     */
    private class SaveDataAsync extends AsyncTask<String[], Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Material light dialog theme from API 21 upward; earlier versions use the default
            // theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(CreateCallActivity.this, android.R.style.Theme_Material_Light_Dialog);
            } else {
                progressDialog = new ProgressDialog(CreateCallActivity.this);
            }
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Saving...");
            progressDialog.setMessage("Creating...");
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String[]... params) {
            // count is raised on the background thread here, not on the click path, so it stays 0
            // until this step starts.
            CreateCallActivity.this.count++;
            saveComplaint(c);
            // The result is unused; onPostExecute receives null.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the Runnable below runs at once, before
            // the finish call after it.
            progressDialog.dismiss();
            CreateCallActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if(!StringUtil.isEmpty(LabelUtil.getWorkflow().getAssetMappingType()) && LabelUtil.getWorkflow().getAssetMappingType().equalsIgnoreCase("LINE_ITEM_MANDATORY")) {
                        Intent intent = new Intent(getApplicationContext(), CreateLineItemActivity.class);
                        intent.putExtra("com.fieldez.android.complaintExternalId", c.getExternalId());
                        intent.putExtra("com.fieldez.android.complaintId", c.getId());
                        intent.putExtra("com.fieldez.android.mode", "LINE_ITEM_MANDATORY");
                        startActivity(intent);
                        disableExitTransition(true);
                    }else {
                        // This local String named cs hides the static service field cs; it holds
                        // the first status text of the process.
                        String cs = csr.getFirstStatus(LabelUtil.getWorkflow().getId()).getStatus();
                        List<String> actions = LabelUtil.getNextActionFromStatus(cs);
                        // No next action from the first status gives a toast; otherwise this path
                        // opens StatusListActivity with the first status, not the details screen
                        // the synchronous path opens.
                        if (cs == null || cs == "" || actions.size() == 0) {
                            Toast.makeText(getApplicationContext(), "No Further Action Required", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(getApplicationContext(), StatusListActivity.class);
                            intent.putExtra("com.fieldez.android.complaintId", c.getId());
                            intent.putExtra("com.fieldez.android.complaintExternalId", c.getExternalId());
                            intent.putExtra("com.fieldez.android.complaintCurrentStatus", cs);
                            startActivity(intent);
                        }
                        disableExitTransition(true);
                    }
                    finish();
                }
            });
            CreateCallActivity.this.finish();
        }

    }

    /**
     * Number of saves started by this instance. Each save path checks or raises it, and the line
     * item thread reads and raises it under the activity's monitor.
     */
    int count = 0;
}
