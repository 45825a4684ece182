/*
 * Records one status update, a ComplaintActivity, for a complaint and saves it through
 * ComplaintActivityService. onCreate reads the complaint id, target action, mode and activity id
 * from the intent. It then builds a form of up to fifty flex attribute fields and remarks, with
 * signature, payment and fingerprint controls chosen by the action and by resource flags. Save
 * checks attachments, mandatory fields and the signature, copies the views into the shared ca
 * object, confirms, and then saves either at once or after attaching a location. Afterwards the
 * form is rebuilt in place, or the screen moves to the details or status list screen.
 */
package com.ralmevex.android.ui.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnSuccessListener;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.biometric.BluetoothConnector;
import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.dto.CustomItemDTO;
import com.ralmevex.android.domain.dto.ScheduledComplaintDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.model.WorkLocation;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintScheduleRepository;
import com.ralmevex.android.domain.repository.ComplaintStatusRepository;
import com.ralmevex.android.domain.repository.EntityLabelRepository;
import com.ralmevex.android.domain.repository.LocationRepository;
import com.ralmevex.android.domain.repository.LocationStoreRepository;
import com.ralmevex.android.domain.repository.WorkLocationRepository;
import com.ralmevex.android.domain.service.AttendanceService;
import com.ralmevex.android.domain.service.ComplaintActivityService;
import com.ralmevex.android.domain.service.ComplaintAttachmentService;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.LocationService;
import com.ralmevex.android.domain.service.LocationStoreService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.AttendanceServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintActivityServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintAttachmentServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.domain.service.impl.LocationServiceImpl;
import com.ralmevex.android.domain.service.impl.LocationStoreServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ezepay.FieldPayment;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.ConvertMetrics;
import com.ralmevex.android.util.DistanceTravelledWrapper;
import com.ralmevex.android.util.IntentUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.LocationUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.android.util.ValidatorUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Implements the Google API client callbacks so that locationSettingsRequest can register this
 * activity on its client; all three callback bodies are empty. Most state lives in instance fields
 * shared by the form builders, the save path and the asynchronous location callbacks. Because of
 * that, ca, selectedAction, count and the attribute views must be read and written in the order
 * the Save flow sets out.
 */
public class StatusActivity extends AbstractActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = StatusActivity.class.getSimpleName();
    /**
     * Repositories and services here are process-wide singletons obtained from getInstance and
     * held in static fields, so every instance of this screen works with the same objects.
     */
    private static WorkLocationRepository workLocationRepository = WorkLocationRepository.getInstance();
    private static ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
    private static ComplaintAttachmentRepository attachmentRepository = ComplaintAttachmentRepository.getInstance();
    private static EntityLabelRepository entityLabelRepository = EntityLabelRepository.getInstance();
    private static LocationStoreRepository locationStoreRepository = LocationStoreRepository.getInstance();
    private static ComplaintAttachmentService attachmentService = ComplaintAttachmentServiceImpl.getInstance();
    private static LocationRepository locationRepository = LocationRepository.getInstance();
    private static LocationService locationService = LocationServiceImpl.getInstance();
    /**
     * Request code for the location settings resolution dialog. The switch in onActivityResult
     * handles only codes 1 and 2, so this result skips both cases. It is then compared as a result
     * code against DROPDOWN_SELECT_RESULT, and the method ends by clearing the dropdown state.
     */
    private static final int GPS_FAILED = 1274;
    /**
     * Compared with the result code, not the request code, in onActivityResult. A picker screen
     * returns 4657 together with the SELECTED_LIST_VALUE and ATTRIBUTENAME extras to hand a chosen
     * value back to a flex field.
     */
    private static int DROPDOWN_SELECT_RESULT = 4657;
    /**
     * Static dropdown hand-off. onActivityResult sets both fields just before it calls addItems,
     * addItems copies the value into the matching ca attribute, and onActivityResult clears both
     * afterwards, so they are non-null only during that one rebuild. Because they are static,
     * every instance of the screen shares them.
     */
    private static String dropDownAttributeName = null;
    private static String dropDownValue = null;
    /**
     * Public static flags. In this class HOLD is only set to false at the start of Save. DISMISSED
     * is only set to true when an action is applied or when the screen opens in VIEW or EDIT mode.
     * Neither flag is read here.
     */
    public static volatile boolean HOLD = false;
    public static volatile boolean DISMISSED = false;
    /**
     * Complaint loaded by id in onCreate; it drives the closed or deleted check and the header
     * fields. saveNonLocationStatus and SaveDataAsync reload their own copy after saving, because
     * this one was loaded before the update.
     */
    Complaint comp;
    private boolean homeButtonClick;
    /**
     * A second load of the same complaint. It is passed to every LabelUtil field builder as
     * context for the fields that builder creates.
     */
    private Complaint complaintDetails;
    private TextView customerStaticText;
    /**
     * Workflow type taken from cw. It is forwarded as the typeOfWorkflow extra when the screen
     * moves on after a save, and stays null when cw is null.
     */
    String selectedWorkflow;
    private TextInputLayout signTiLayout;
    private EditText signatureEditText;
    private TextView updateStaticText;
    private Button signBtn;
    private Button paymentBtn;
    private Button fingerPrintBtn;
    private LinearLayout signatureLayout;
    private LinearLayout chooseActionLayout;
    private ComplaintActivityService cas;
    private ComplaintStatusRepository csr;
    ComplaintService cs;
    private LinearLayout dynamicLayout;
    /**
     * Descriptors of the fields currently on the form, appended in attribute order with configured
     * remarks last. Save's attachment check and ValidatorUtil iterate this list, and removeViews
     * clears it. A fallback remarks view is never added, so validation does not see it.
     */
    private List<CustomItemDTO> lstItem = new ArrayList<>();
    /**
     * Action name that keys every field, status and signature lookup. It comes from the nextStatus
     * extra via StatusChangesListener, from the spinner via StatusChangeListener, or, in EDIT and
     * VIEW, from the stored activity's status.
     */
    private String selectedAction;
    /**
     * Status text. It starts as the complaintCurrentStatus extra. It is replaced by the stored
     * activity's status in EDIT or VIEW, and by the status of the just-saved action when the form
     * is rebuilt in place.
     */
    private String currentStatus;
    /**
     * Status name extra. When present, onCreate looks up complaintStatus by this status name
     * instead of by the nextStatus action name.
     */
    private String statusId;
    private EditText chooseActionEditText;
    /**
     * Action to perform, from the complaintNextStatus extra. populateActivityAttributes treats
     * null as nothing to build. It treats an empty string as no further action, showing a toast
     * and finishing. Any other value becomes the action for the form.
     */
    private String nextStatus;
    /**
     * Stored activity id from the intent. A non-zero value together with EDIT or VIEW mode loads
     * that activity, switches the title to history and decides whether Save is visible.
     */
    private int activityId = 0;
    /**
     * The single activity being built. It is refilled from the form on Save and replaced by a
     * fresh object when the confirmation is declined, except in EDIT mode.
     */
    private ComplaintActivity ca = new ComplaintActivity();
    /**
     * Same ComplaintServiceImpl singleton as cs; different methods use the two names.
     */
    ComplaintService complaintService;
    private AttendanceService attendanceService = AttendanceServiceImpl.getInstance();
    private CoordinatorLayout coordinatorLayout;
    private LocationStoreService locationStoreService = LocationStoreServiceImpl.getInstance();
    private UserService userService;
    private ComplaintScheduleRepository scheduleRepository = ComplaintScheduleRepository.getInstance();
    private DistanceTravelledWrapper distanceWrapper = DistanceTravelledWrapper.getInstance();
    private CustomerService customerService = CustomerServiceImpl.getInstance();
    private ComplaintStatusRepository complaintStatusRepository = ComplaintStatusRepository.getInstance();
    /**
     * attribute1 to attribute50 each hold the view built for flex field Activity.attributeN, or
     * null when the selected action defines no such field. addItems assigns them and removeViews
     * detaches and nulls them. populateActivity and retainActivityValues read them through
     * CommonUtil.getValue.
     */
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
    private View attribute31;
    private View attribute32;
    private View attribute33;
    private View attribute34;
    private View attribute35;
    private View attribute36;
    private View attribute37;
    private View attribute38;
    private View attribute39;
    private View attribute40;
    private View attribute41;
    private View attribute42;
    private View attribute43;
    private View attribute44;
    private View attribute45;
    private View attribute46;
    private View attribute47;
    private View attribute48;
    private View attribute49;
    private View attribute50;
    /**
     * Remarks view: either the configured remarks item's view or a fallback Alphanumeric field.
     * Its shape varies, which is why the payment result in onActivityResult probes it for an
     * EditText.
     */
    private View remarks;
    private String complaintExternalId;
    private String complaintCustomerName;
    private int complaintId;
    private Complaint complaint;
    private View status;
    /**
     * One dialog shared by the location fetch in populateLocationRecord, the fused location
     * callbacks and SaveDataAsync. Each user resets its message before showing it.
     */
    ProgressDialog progressDialog;
    /**
     * Assigned in populateLocationRecord. It holds a runnable that builds a network location
     * callback and schedules the last-known-location fallback five seconds later.
     */
    Runnable progressRunnableforNW;
    /**
     * Set to true once getLastLocation reports back, whether or not it returned a location.
     */
    boolean isSuccessCalled;
    /**
     * Set to true by the network location callback once it has copied a location into ca. The
     * last-known-location fallback does its work only while this is false.
     */
    boolean isSuccessCalledFromNetwork;
    /**
     * Status looked up in onCreate by statusId or by nextStatus. It is used only to pass
     * isCameraAttachment to the attachment list. Methods that need the status for selectedAction
     * look it up again into local variables of the same name.
     */
    ComplaintStatus complaintStatus;
    boolean isSuccessCalledFromGPS;
    /**
     * Workflow captured when the activity object is constructed. SaveDataAsync's rebuild uses it,
     * while most other methods call LabelUtil.getWorkflow again.
     */
    final ComplaintWorkflow cw = LabelUtil.getWorkflow();
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Number of saves started since the last reset. The confirm dialog's Yes proceeds only when it
     * is 0. saveNonLocationStatus and SaveDataAsync increment it, and only the rebuild-in-place
     * path sets it back to 0. Example: Yes starts a save and count becomes 1, so a second Yes
     * before the screen closes does nothing.
     */
    int count = 0;
    /**
     * Counts the re-entries of populateLocationRecord made by the last-known-location fallback;
     * that runnable compares it with 2.
     */
    public Integer retry = 0;

    /**
     * Builds the screen from intent extras: complaint id, current and next status, activity id,
     * status name and mode. The complaint must exist, because comp is dereferenced straight away,
     * and the intent must carry extras. populateActivityAttributes builds the form before the EDIT
     * and VIEW branch loads the stored activity and refills the fields through addItems.
     */
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.create_layout);
        // The workflow and entity name returned here are discarded; the log line and later code
        // call LabelUtil again.
        LabelUtil.getWorkflow();
        LabelUtil.getWorkflowEntityName();
        android.util.Log.d("VIVZ", "STATUS: " + LabelUtil.getWorkflow() + ",  " + LabelUtil.getWorkflowEntityName());
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        // Fused location client that populateLocationRecord uses for the last known location.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);



        new android.os.Handler().postDelayed(progressRunnableforNW, 7000);

        // Uses the Material light dialog theme from Lollipop on, and the default theme below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog);
        } else {
            progressDialog = new ProgressDialog(this);
        }
        if (cw != null)
            selectedWorkflow = cw.getTypeOfWorkflow();

        // The status repository, complaint service, location service and user service are taken
        // from their singletons here. cs and complaintService are the same instance.
        csr = ComplaintStatusRepository.getInstance();
        cs = ComplaintServiceImpl.getInstance();
        complaintService = ComplaintServiceImpl.getInstance();
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        // Extras are read without a null check, so every caller must start this screen with
        // extras. getInt returns 0 when the id is missing.
        complaintId = extras.getInt("com.fieldez.android.complaintId");
        locationService = LocationServiceImpl.getInstance();
        userService = UserServiceImpl.getInstance();
        comp = cs.getComplaintDetailsById(complaintId);
        Customer customer = null;
        // The customer is loaded only for a positive customer id. Otherwise it stays null and the
        // header falls back to the complaint's own name.
        if (comp.getCustomerId() > 0)
            customer = customerService.getByRowId(comp.getCustomerId());
        complaintExternalId = comp.getExternalId();
        complaintCustomerName = comp.getCustomerName();
        // Extras read here are complaintCurrentStatus, complaintNextStatus, activityId,
        // complaintStatus and mode. A missing activityId reads as 0. A missing mode reads as null,
        // which the rest of the class treats as a new update.
        currentStatus = extras.getString("com.fieldez.android.complaintCurrentStatus");
        nextStatus = extras.getString("com.fieldez.android.complaintNextStatus");
        activityId = extras.getInt("com.fieldez.android.activityId");
        statusId = extras.getString("com.fieldez.android.complaintStatus");
        mode = extras.getString("com.fieldez.android.mode");
        complaintDetails = complaintService.getComplaintDetailsById(complaintId);
        Log.e("Camera-status", "----" + nextStatus + "-----" + LabelUtil.getWorkflow().getId() + currentStatus);
        // The status lookup is scoped to the current workflow id. A status name extra takes
        // precedence over the next action name.
        if (statusId != null) {
            complaintStatus = complaintStatusRepository.getComplaintStatusFromStatusName(statusId, LabelUtil.getWorkflow().getId());
        } else {
            complaintStatus = complaintStatusRepository.getComplaintStatusFromActionName(nextStatus, LabelUtil.getWorkflow().getId());
        }

        // A closed or deleted complaint may only be viewed; in any other mode the screen shows a
        // toast and asks the activity to finish.
        if ((comp.isClosed() || comp.isDeleted()) && (mode == null || !mode.equals("VIEW"))) {
            Toast.makeText(this, "No Further Action Required", Toast.LENGTH_SHORT).show();
            finish();
        }
        updateStaticText = (TextView) findViewById(R.id.updateStaticText);
        customerStaticText = (TextView) findViewById(R.id.customerStaticText);
        updateStaticText.setText("Update");
        // The section label uses the logged-in user's contact label; a label of Client gives
        // Client Details, and with no label it reads Customer Details.
        customerStaticText.setText((userService.getLoggedInUser().getContactLabel() != null) ? userService.getLoggedInUser().getContactLabel() + " Details" : "Customer Details");
        String updateString = getString(R.string.updateTitle);
        // Each {0} in the updateTitle string is replaced by the workflow entity name, or removed
        // when that name is null.
        updateString = updateString.replace("{0}", (LabelUtil.getWorkflowEntityName() != null) ? LabelUtil.getWorkflowEntityName() : "");
        // The history title is used only when an activity id and EDIT or VIEW mode are both
        // present; otherwise the update title built above is used.
        String actionBarTitle = (mode != null && activityId != 0 && (mode.equals("EDIT") || mode.equals("VIEW"))) ? LabelUtil.getWorkflowEntityName() + " History" : updateString;
        addSupportToolbar(this, actionBarTitle, true, false);
        TextView customerNameTextView = (TextView) findViewById(R.id.customerNameTextView);
        TextView orgNameTextView = (TextView) findViewById(R.id.orgNameTextView);
        // Header rule. When the customer has a non-empty organisation and the complaint has a
        // name, the organisation and the person's name go in separate views. With a name only, the
        // name goes in the organisation view and the name view is hidden. With no name, both views
        // keep their layout text.
        if (customer != null && customer.getCustomerOrganization() != null && !StringUtil.isEmpty(customer.getCustomerOrganization()) && !StringUtil.isEmpty(CommonUtil.getCustomerFullName(comp))) {
            orgNameTextView.setText(customer.getCustomerOrganization().trim());
            customerNameTextView.setText(CommonUtil.getCustomerFullName(comp).trim());
        } else if (!StringUtil.isEmpty(CommonUtil.getCustomerFullName(comp))) {
            orgNameTextView.setText(CommonUtil.getCustomerFullName(comp).trim());
            customerNameTextView.setVisibility(View.GONE);
        }
        TextView customerContactNoTextView = (TextView) findViewById(R.id.customerContactNoTextView);
        // The complaint's external id is shown in the contact number view, which is hidden when
        // the id is empty.
        if (!StringUtil.isEmpty(comp.getExternalId())) {
            customerContactNoTextView.setText(comp.getExternalId());
        } else {
            customerContactNoTextView.setVisibility(View.GONE);
        }
        TextView productNameTextView = (TextView) findViewById(R.id.productNameTextView);
        // The product line shows the complaint's workflow name.
        productNameTextView.setText(comp.getWorkflowName());
        // session is an inherited field, created here for this activity.
        session = new SessionManager(this);
        // Controls created in code and added to dynamicLayout later by StatusChangesListener,
        // StatusChangeListener and enableFingerPrint. Keeping one instance of each lets those
        // methods remove and re-add them without duplicates.
        signBtn = new Button(this);
        paymentBtn = new Button(this);
        fingerPrintBtn = new Button(this);
        signatureLayout = new LinearLayout(this);
        chooseActionLayout = new LinearLayout(this);
        signatureLayout.setOrientation(LinearLayout.HORIZONTAL);
        chooseActionLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        signatureLayout.setLayoutParams(lp);
        chooseActionLayout.setLayoutParams(lp);
        // Inherited tick mark view, kept hidden; in this class it is only ever removed from the
        // layout.
        tickMark = new ImageView(this);
        tickMark.setVisibility(View.GONE);
        cas = ComplaintActivityServiceImpl.getInstance();
        dynamicLayout = (LinearLayout) findViewById(R.id.allfieldslinearlayout);
        // For a new update this builds the action box and the action's fields. For EDIT and VIEW
        // it adds nothing to the layout, and the branch below fills it instead.
        populateActivityAttributes(dynamicLayout, mode);
        // EDIT or VIEW of a stored activity. ca is replaced with the stored record, and
        // selectedAction is derived from its status within the current workflow. addItems then
        // builds the fields pre-filled from ca. Signature, payment and fingerprint controls are
        // not built on this path.
        if (mode != null && activityId != 0 && (mode.equals("EDIT") || mode.equals("VIEW"))) {

            ca = cas.getById(activityId);
            selectedAction = csr.getActionFromStatus(ca.getStatus(), LabelUtil.getWorkflow().getId());
            currentStatus = ca.getStatus();
            addItems(dynamicLayout);

        }
    }

    /**
     * Copies the current on-screen values back into ca so that addItems, which pre-fills each
     * field from ca, rebuilds the form without losing what the user typed. Unlike populateActivity
     * it strips no special characters and sets no action, status, dates or actor. It sets only the
     * fifty attributes, remarks and the complaint identifiers.
     */
    private void retainActivityValues(ComplaintActivity ca) {
        ca.setAttribute1(CommonUtil.getValue(attribute1));
        ca.setAttribute2(CommonUtil.getValue(attribute2));
        ca.setAttribute3(CommonUtil.getValue(attribute3));
        ca.setAttribute4(CommonUtil.getValue(attribute4));
        ca.setAttribute5(CommonUtil.getValue(attribute5));
        ca.setAttribute6(CommonUtil.getValue(attribute6));
        ca.setAttribute7(CommonUtil.getValue(attribute7));
        ca.setAttribute8(CommonUtil.getValue(attribute8));
        ca.setAttribute9(CommonUtil.getValue(attribute9));
        ca.setAttribute10(CommonUtil.getValue(attribute10));
        ca.setAttribute11(CommonUtil.getValue(attribute11));
        ca.setAttribute12(CommonUtil.getValue(attribute12));
        ca.setAttribute13(CommonUtil.getValue(attribute13));
        ca.setAttribute14(CommonUtil.getValue(attribute14));
        ca.setAttribute15(CommonUtil.getValue(attribute15));
        ca.setAttribute16(CommonUtil.getValue(attribute16));
        ca.setAttribute17(CommonUtil.getValue(attribute17));
        ca.setAttribute18(CommonUtil.getValue(attribute18));
        ca.setAttribute19(CommonUtil.getValue(attribute19));
        ca.setAttribute20(CommonUtil.getValue(attribute20));
        ca.setAttribute21(CommonUtil.getValue(attribute21));
        ca.setAttribute22(CommonUtil.getValue(attribute22));
        ca.setAttribute23(CommonUtil.getValue(attribute23));
        ca.setAttribute24(CommonUtil.getValue(attribute24));
        ca.setAttribute25(CommonUtil.getValue(attribute25));
        ca.setAttribute26(CommonUtil.getValue(attribute26));
        ca.setAttribute27(CommonUtil.getValue(attribute27));
        ca.setAttribute28(CommonUtil.getValue(attribute28));
        ca.setAttribute29(CommonUtil.getValue(attribute29));
        ca.setAttribute30(CommonUtil.getValue(attribute30));
        ca.setAttribute31(CommonUtil.getValue(attribute31));
        ca.setAttribute32(CommonUtil.getValue(attribute32));
        ca.setAttribute33(CommonUtil.getValue(attribute33));
        ca.setAttribute34(CommonUtil.getValue(attribute34));
        ca.setAttribute35(CommonUtil.getValue(attribute35));
        ca.setAttribute36(CommonUtil.getValue(attribute36));
        ca.setAttribute37(CommonUtil.getValue(attribute37));
        ca.setAttribute38(CommonUtil.getValue(attribute38));
        ca.setAttribute39(CommonUtil.getValue(attribute39));
        ca.setAttribute40(CommonUtil.getValue(attribute40));
        ca.setAttribute41(CommonUtil.getValue(attribute41));
        ca.setAttribute42(CommonUtil.getValue(attribute42));
        ca.setAttribute43(CommonUtil.getValue(attribute43));
        ca.setAttribute44(CommonUtil.getValue(attribute44));
        ca.setAttribute45(CommonUtil.getValue(attribute45));
        ca.setAttribute46(CommonUtil.getValue(attribute46));
        ca.setAttribute47(CommonUtil.getValue(attribute47));
        ca.setAttribute48(CommonUtil.getValue(attribute48));
        ca.setAttribute49(CommonUtil.getValue(attribute49));
        ca.setAttribute50(CommonUtil.getValue(attribute50));
        ca.setRemarks(CommonUtil.getValue(remarks));
        ca.setComplaintExternalId(complaintExternalId);
        ca.setComplaintCustomerName(complaintCustomerName);
    }


    /**
     * The four state save and restore overrides only call the superclass and log. ca,
     * selectedAction and the flex field values are neither written to nor read from a bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        android.util.Log.d("VIVZ", "STATUS :onSaveInstanceState2: ");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        android.util.Log.d("VIVZ", "STATUS :onSaveInstanceState: ");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        android.util.Log.d("VIVZ", "STATUS :onSaveInstanceState: ");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        android.util.Log.d("VIVZ", "STATUS :onSaveInstanceState2: ");

    }

    /**
     * Second stage of Save, run after the attachment, field and signature checks in
     * onOptionsItemSelected. It picks a custom validator resource, fills ca from the form and runs
     * ValidatorUtil.customValidation. On success it shows the confirmation whose Yes starts the
     * save. The item parameter is passed through from the menu.
     */
    private void saveAfterValidation(final MenuItem item) {
        String customValidator = getString(R.string.CustomActivityValidator);
        // The logged-in user's organisation id and the workflow id choose between validator string
        // resources. For that organisation, the listed workflow ids select one alternate resource.
        // Outside it, a different list of ids selects another. All other cases use
        // CustomActivityValidator.
        if (userService != null && userService.getLoggedInUser().getOrgId().equalsIgnoreCase("2640")) {
            ComplaintWorkflow workflow = LabelUtil.getWorkflow();
            if (workflow != null && workflow.getId() == 5106 || workflow.getId() == 5107 || workflow.getId() == 5108)
                customValidator = getString(R.string.RalmevexActivityValidatorWipro);
            else
                customValidator = getString(R.string.CustomActivityValidator);

        } else {
            ComplaintWorkflow workflow = LabelUtil.getWorkflow();
            if (workflow != null && workflow.getId() == 3284 ||
                    workflow.getId() == 3285 ||
                    workflow.getId() == 3278 ||
                    workflow.getId() == 3288 ||
                    workflow.getId() == 3291)
                customValidator = getString(R.string.CustomActivityValidatorWipro);
            else
                customValidator = getString(R.string.CustomActivityValidator);
        }

        // ca must be filled before validation, because customValidation reads the values from ca
        // rather than from the views.
        populateActivity(ca);
        ca.setUser(getSessionUser());
        String validationMessage = null;
        // An empty validator resource skips the custom check and leaves validationMessage null, so
        // the confirmation is shown.
        if (customValidator.length() > 0)
            validationMessage = ValidatorUtil.customValidation(ca, customValidator, mode, this);


        // A failed check shows the message and returns. ca keeps the populated values, and the
        // next Save repopulates it anyway.
        if (validationMessage != null && validationMessage.length() > 0) {
            CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle), validationMessage, this);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // EDIT asks to update and other modes ask to confirm; Html.fromHtml renders the action
            // name in bold.
            Spanned message = (mode != null && mode.equals("EDIT")) ? Html.fromHtml("Update \"<b>" + ca.getAction() + "</b>\"?") : Html.fromHtml("Confirm \"<b>" + ca.getAction() + "</b>\"?");
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            // The toast appears as soon as Yes is tapped, before either save path
                            // runs.
                            Toast.makeText(StatusActivity.this, "Please Wait...Status should be sync at background", Toast.LENGTH_SHORT).show();
                            dialog.cancel();

                            // Guards against a second save. count is non-zero from the moment a
                            // save starts until the form is rebuilt in place, so a repeated Yes in
                            // that window does nothing.
                            if (count == 0) {
                                // Whether the action's status requires a location decides between
                                // saving at once and fetching a location first.
                                ComplaintStatus complaintStatus = LabelUtil.getWorkflow().getComplaintStatusFromAction(selectedAction);
                                // Location not required: ca gets zero coordinates, an empty
                                // address and an empty LocationStore, and saveNonLocationStatus
                                // saves it synchronously.
                                if (!complaintStatus.isLocationMandatory()) {
                                    LocationStore locationStore = new LocationStore();

                                    ca.setLatitude(0.0);
                                    ca.setLongitude(0.0);
                                    ca.setLocation("");
                                    ca.setLocationStore(locationStore);
                                    saveNonLocationStatus();
                                } else if (complaintStatus.isLocationMandatory()) {

                                    // Location required. With network or GPS on and the platform
                                    // location mode at 3, the high-accuracy setting,
                                    // populateLocationRecord fetches a location and then saves. In
                                    // every other case locationSettingsRequest only asks the user
                                    // to change settings. Nothing is saved in this tap, so Save
                                    // has to be pressed again.
                                    if (CommonUtil.isNetworkOn() || CommonUtil.isGPSOn()) {
                                        //check gps/Network is ON
                                        if (getLocationSettingMode(ApplicationContext.getContext()) == 3) {

                                            populateLocationRecord(ca, true);

                                        } else {
                                            //gps on but mode not set with high accuracy
                                            locationSettingsRequest();

                                        }
                                    } else {
                                        //neither network nor gps on
                                        locationSettingsRequest();
                                    }
                                }
                            }


                        }
                    });
            builder.setNegativeButton("No", new OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Declining discards the populated activity of a new update. The next Save
                    // rebuilds it from the on-screen fields. EDIT keeps the stored activity.
                    if (mode == null || !mode.equals("EDIT"))
                        ca = new ComplaintActivity();
                    dialog.cancel();
                }
            });

            builder.create().show();
        }
    }

    /**
     * Reads Settings.Secure.LOCATION_MODE through the application context, not the argument. A
     * missing setting is logged and returns 0, which the caller treats like any mode other than 3,
     * so it asks for a settings change.
     */
    private int getLocationSettingMode(Context context) {
        int gpsStatus = 0;
        try {
            gpsStatus = Settings.Secure.getInt(ApplicationContext.getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return gpsStatus;
    }

    /**
     * Saves ca synchronously on the calling thread, which is the UI thread when called from the
     * confirm dialog, and then decides where to go next. count is raised before the save so that a
     * second confirmation cannot start another one.
     */
    private void saveNonLocationStatus() {
        count++;
        saveActivity(ca);

        // runOnUiThread called on the UI thread runs the runnable immediately, so the navigation
        // below happens before this method returns.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // When returnToActivityAfterCreate is true the screen stays open and rebuilds the
                // form for the action just saved. count goes back to 0 and every view in
                // dynamicLayout is removed. currentStatus becomes the status of the saved action,
                // and populateActivityAttributes rebuilds the form from nextStatus.
                if (StatusActivity.this.getResources().getBoolean(R.bool.returnToActivityAfterCreate)) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            count = 0;
                            removeActivityAttributes(dynamicLayout);
                            ComplaintStatus status = LabelUtil.getWorkflow().getComplaintStatusFromAction(selectedAction);
                            currentStatus = status.getStatus();
                            populateActivityAttributes(dynamicLayout, mode);
                        }

                    });
                } else {
                    // Otherwise the complaint is reloaded by external id to see the status the
                    // save produced. A closed or deleted complaint, or a status whose next action
                    // list is empty, opens the details screen. A status with next actions reopens
                    // the status list with that status as the current one.
                    complaint = complaintRepository.getByExternalId(complaintExternalId);
                    Complaint comp = cs.getComplaintDetailsById(complaintId);
                    List<String> nextActionList = LabelUtil.getNextActionFromStatus(complaint.getStatus());
                    if (comp.isClosed() || comp.isDeleted() || nextActionList == null || nextActionList.size() == 0) {
                        Intent i = new Intent(getApplicationContext(), ShowDetailsActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("com.fieldez.android.complaintExternalId", complaintExternalId);
                        i.putExtra("com.fieldez.android.complaintId", complaintId);
                        i.putExtra("com.fieldez.android.fromStatusActivity", "fromStatus");
                        i.putExtra("com.fieldez.android.typeOfWorkflow", selectedWorkflow);
                        // A live status list screen is closed so the details screen replaces it
                        // rather than stacking on top.
                        if (StatusListActivity.getInstance() != null)
                            StatusListActivity.getInstance().finish();
                        startActivity(i);
                        disableExitTransition(true);
                        finish();
                    } else {
                        Intent i = new Intent(getApplicationContext(), StatusListActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("com.fieldez.android.complaintId", complaintId);
                        i.putExtra("com.fieldez.android.complaintExternalId", complaintExternalId);
                        i.putExtra("com.fieldez.android.complaintCurrentStatus", complaint.getStatus());
                        startActivity(i);
                        disableExitTransition(true);
                        finish();
                    }
                }
                if (!StatusActivity.this.getResources().getBoolean(R.bool.returnToActivityAfterCreate))
                    finish();
            }

        });
        if (!getResources().getBoolean(R.bool.returnToActivityAfterCreate))
            finish();
    }

    /**
     * Fetches a location for ca and then saves. It tries, in turn, the fused provider's last
     * location, the location store's last row, and a fresh single update from getFusedCurrentLoc.
     * Without either location permission it only requests both with request code 1010 and returns.
     * The caller has already passed the count guard.
     */
    private void populateLocationRecord(ComplaintActivity ca, boolean fromSaveButton) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    1010);
        } else {

            LocationRequest.create();
            // Show progress dialog while the location is fetched
            if (fromSaveButton) {
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Fetching Location...");
                progressDialog.show();

            } else {
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Fetching...");
                progressDialog.show();
            }

            // Fallback runnable. Unless the network callback has already succeeded, it reads the
            // GPS provider's last known location from LocationManager. It writes that location's
            // coordinates into ca, with a LocationStore holding only latitude and longitude. The
            // branches after that handle the dialog and retry against its limit of 2. In the final
            // branch the coordinates are replaced with zeros.
            final Runnable progressRunnableforLastLocation = new Runnable() {
                @Override
                public void run() {
                    if (!isSuccessCalledFromNetwork) {

                        LocationManager mlocManager = (LocationManager) ApplicationContext.getContext()
                                .getSystemService(Context.LOCATION_SERVICE);
                        if (ContextCompat.checkSelfPermission(ApplicationContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(ApplicationContext.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


                            Location location = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            LocationStore locationStore = new LocationStore();
                            if (location != null) {
                                ca.setLatitude(location.getLatitude());
                                ca.setLongitude(location.getLongitude());

                                locationStore.setLatitude(location.getLatitude());
                                locationStore.setLongitude(location.getLongitude());
                                ca.setLocationStore(locationStore);
                                if (progressDialog != null && !progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog.cancel();
                                } else if (retry < 2) {
                                    if (progressDialog != null && !progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        progressDialog.cancel();
                                        populateLocationRecord(ca, fromSaveButton);
                                        retry++;
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    progressDialog.cancel();
                                    LocationStore store = new LocationStore();

                                    ca.setLatitude(0.0);
                                    ca.setLongitude(0.0);
                                    ca.setLocation("");
                                    ca.setLocationStore(store);

                                }
                            }
                        } // end of location permission check
                    }
                }
            }; // end of progressdialog runnable for last location


            // When run, it builds a network location callback that copies the first non-null
            // location into ca, sets isSuccessCalledFromNetwork and closes the dialog. It also
            // schedules progressRunnableforLastLocation five seconds later. It does nothing once
            // isSuccessCalledFromGPS is true.
            progressRunnableforNW = new Runnable() {//check for location for network
                @Override
                public void run() {

                    if (!isSuccessCalledFromGPS) {
                        LocationCallback mLocationCallback = new LocationCallback() {
                            @Override
                            public void onLocationResult(LocationResult locationResult) {
                                if (locationResult != null) {
                                    for (Location location : locationResult.getLocations()) {
                                        LocationStore locationStore = new LocationStore();
                                        if (location != null) {
                                            ca.setLatitude(location.getLatitude());
                                            ca.setLongitude(location.getLongitude());
                                            ca.setLatitude(location.getLatitude());
                                            ca.setLongitude(location.getLongitude());
                                            locationStore.setLatitude(location.getLatitude());
                                            locationStore.setLongitude(location.getLongitude());
                                            ca.setLocationStore(locationStore);

                                            isSuccessCalledFromNetwork = true;
                                            progressDialog.dismiss();
                                            progressDialog.cancel();
                                            return;
                                        }
                                    }
                                } else {
                                    isSuccessCalledFromNetwork = false;
                                }
                            }
                        };

                        new Handler().postDelayed(progressRunnableforLastLocation, 5000);
                    }
                }
            };

            //check for last location
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Success with a location. LocationUtil.saveLocationRecord first
                            // writes the location to the location store. The store's last row is
                            // then read back, so ca receives the coordinates and the stored
                            // address together. If that read returns null, ca gets no location and
                            // nothing is saved.
                            isSuccessCalled = true;
                            if (location != null) {

                                Log.e(TAG, "Location : Lat" + location.getLatitude() + " Long:" + location.getLongitude() + "");
                                if (progressDialog != null && !progressDialog.isShowing())
                                    progressDialog.dismiss();
                                LocationUtil.saveLocationRecord(location, StatusActivity.this,
                                        true,
                                        "3");
                                LocationStore locationStore = locationStoreRepository.getLastRowLocation();
                                if (locationStore != null) {
                                    ca.setLatitude(locationStore.getLatitude());
                                    ca.setLongitude(locationStore.getLongitude());
                                    ca.setLocation(locationStore.getAddress());
                                    ca.setLocationStore(locationStore);
                                    // From Save, the activity goes through SaveDataAsync; the
                                    // other path saves synchronously with saveNonLocationStatus.
                                    if (fromSaveButton) {
                                        new SaveDataAsync().execute(new String[0]);
                                    } else {
                                        saveNonLocationStatus();
                                    }
                                }

                            } else {
                                // No last location from the provider, so the code falls back to
                                // the last row of the location store. If the repository returns
                                // null, the log line throws, the catch logs it, and locationStore
                                // stays null.
                                LocationStore locationStore = null;

                                try {

                                    locationStore = locationStoreRepository.getLastRowLocation();
                                    Log.e(TAG, "got from db -> Location : Lat" + locationStore.getLatitude() + " Long:" + locationStore.getLongitude() + "");
                                } catch (Exception e) {
                                    Log.e("got exception", e.toString());
                                }
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // A stored location is used as it is, including its address. When
                                // there is none, Save asks for a fresh location through
                                // getFusedCurrentLoc, and the other path saves without a location.
                                if (locationStore != null) {

                                    ca.setLatitude(locationStore.getLatitude());
                                    ca.setLongitude(locationStore.getLongitude());
                                    ca.setLocation(locationStore.getAddress());
                                    ca.setLocationStore(locationStore);
                                    if (fromSaveButton) {
                                        new SaveDataAsync().execute(new String[0]);
                                    } else {
                                        saveNonLocationStatus();
                                    }

                                } else {
                                    if (fromSaveButton) {
                                        getFusedCurrentLoc(fromSaveButton);
                                    } else {
                                        saveNonLocationStatus();
                                    }
                                }

                            }
                        }

                    }); //end of getlastLocation

        } // end of location permission check

    }

    /**
     * Asks LocationUtil for one network location update. The first non-null location in the result
     * is written to the location store and read back into ca. It is then saved through
     * SaveDataAsync when save is true. A result with no non-null location shows the error Snackbar
     * only for a save, and a null result shows it in every case; neither saves.
     */
    private void getFusedCurrentLoc(final boolean save) {
        Log.e(TAG, "geting fresh from fusedclient");
        LocationUtil.getSingleLocUpdateFromNetwork(this, new LocationCallback() {

            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult != null) {
                    for (Location location : locationResult.getLocations()) {
                        if (location != null) {
                            Log.e(TAG, "got from db -> Location : Lat" + location.getLatitude() + " Long:" + location.getLongitude() + "");
                            if (save && progressDialog != null && !progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            LocationUtil.saveLocationRecord(location, StatusActivity.this,
                                    true,
                                    "3");
                            LocationStore locationStore = locationStoreRepository.getLastRowLocation();
                            if (locationStore != null) {

                                ca.setLatitude(locationStore.getLatitude());
                                ca.setLongitude(locationStore.getLongitude());
                                ca.setLocation(locationStore.getAddress());
                                ca.setLocationStore(locationStore);
                                if (save) {
                                    new SaveDataAsync().execute(new String[0]);
                                }
                            }
                            return;
                        }
                    }
                    if (save) {
                        Snackbar.make(coordinatorLayout, "Please try again..Location Error!", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(coordinatorLayout, "Please try again..Location Error!", Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds the flex fields of selectedAction in attribute order 1 to 50, then remarks. Each view
     * is appended to dynamicLayout and each descriptor to lstItem. Each field is pre-filled from
     * the matching ca attribute, so callers must bring ca up to date first. Attributes the action
     * does not define return null and are skipped, and their view field is left as it was.
     */
    private void addItems(LinearLayout dynamicLayout) {
        // A value just returned by the dropdown picker overrides ca for the matching attribute
        // before its view is built. For example, ATTRIBUTENAME Activity.attribute1 with value A
        // sets attribute1 to A, and the new view shows A. The same check comes before every
        // attribute below.
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute1")) {
            if (dropDownValue != null)
                ca.setAttribute1(dropDownValue);
        }
        CustomItemDTO item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute1", this, ca.getAttribute1(), complaintDetails);
        if (item != null) {
            attribute1 = item.getView();
            dynamicLayout.addView(attribute1);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute2")) {
            if (dropDownValue != null)
                ca.setAttribute2(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute2", this, ca.getAttribute2(), complaintDetails);
        if (item != null) {
            attribute2 = item.getView();
            dynamicLayout.addView(attribute2);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute3")) {
            if (dropDownValue != null)
                ca.setAttribute3(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute3", this, ca.getAttribute3(), complaintDetails);
        if (item != null) {
            attribute3 = item.getView();
            dynamicLayout.addView(attribute3);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute4")) {
            if (dropDownValue != null)
                ca.setAttribute4(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute4", this, ca.getAttribute4(), complaintDetails);
        if (item != null) {
            attribute4 = item.getView();
            dynamicLayout.addView(attribute4);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute5")) {
            if (dropDownValue != null)
                ca.setAttribute5(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute5", this, ca.getAttribute5(), complaintDetails);
        if (item != null) {
            attribute5 = item.getView();
            dynamicLayout.addView(attribute5);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute6")) {
            if (dropDownValue != null)
                ca.setAttribute6(dropDownValue);

        }

        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute6", this, ca.getAttribute6(), complaintDetails);
        if (item != null) {
            attribute6 = item.getView();
            dynamicLayout.addView(attribute6);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute7")) {
            if (dropDownValue != null)
                ca.setAttribute7(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute7", this, ca.getAttribute7(), complaintDetails);
        if (item != null) {
            attribute7 = item.getView();
            dynamicLayout.addView(attribute7);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute8")) {
            if (dropDownValue != null)
                ca.setAttribute8(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute8", this, ca.getAttribute8(), complaintDetails);
        if (item != null) {
            attribute8 = item.getView();
            dynamicLayout.addView(attribute8);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute9")) {
            if (dropDownValue != null)
                ca.setAttribute9(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute9", this, ca.getAttribute9(), complaintDetails);
        if (item != null) {
            attribute9 = item.getView();
            dynamicLayout.addView(attribute9);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute10")) {
            if (dropDownValue != null)
                ca.setAttribute10(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute10", this, ca.getAttribute10(), complaintDetails);
        if (item != null) {
            attribute10 = item.getView();
            dynamicLayout.addView(attribute10);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute11")) {
            if (dropDownValue != null)
                ca.setAttribute11(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute11", this, ca.getAttribute11(), complaintDetails);
        if (item != null) {
            attribute11 = item.getView();
            dynamicLayout.addView(attribute11);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute12")) {
            if (dropDownValue != null)
                ca.setAttribute12(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute12", this, ca.getAttribute12(), complaintDetails);
        if (item != null) {
            attribute12 = item.getView();
            dynamicLayout.addView(attribute12);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute13")) {
            if (dropDownValue != null)
                ca.setAttribute13(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute13", this, ca.getAttribute13(), complaintDetails);
        if (item != null) {
            attribute13 = item.getView();
            dynamicLayout.addView(attribute13);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute14")) {
            if (dropDownValue != null)
                ca.setAttribute14(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute14", this, ca.getAttribute14(), complaintDetails);
        if (item != null) {
            attribute14 = item.getView();
            dynamicLayout.addView(attribute14);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute15")) {
            if (dropDownValue != null)
                ca.setAttribute15(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute15", this, ca.getAttribute15(), complaintDetails);
        if (item != null) {
            // Logs the display label for attribute15 only; getEntityLabel must be non-null here.
            Log.e("Entity", "----" + item.getEntityLabel().getDisplayLabel());
            attribute15 = item.getView();
            dynamicLayout.addView(attribute15);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute16")) {
            if (dropDownValue != null)
                ca.setAttribute16(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute16", this, ca.getAttribute16(), complaintDetails);
        if (item != null) {
            attribute16 = item.getView();
            dynamicLayout.addView(attribute16);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute17")) {
            if (dropDownValue != null)
                ca.setAttribute17(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute17", this, ca.getAttribute17(), complaintDetails);
        if (item != null) {
            attribute17 = item.getView();
            dynamicLayout.addView(attribute17);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute18")) {
            if (dropDownValue != null)
                ca.setAttribute18(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute18", this, ca.getAttribute18(), complaintDetails);
        if (item != null) {
            attribute18 = item.getView();
            dynamicLayout.addView(attribute18);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute19")) {
            if (dropDownValue != null)
                ca.setAttribute19(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute19", this, ca.getAttribute19(), complaintDetails);
        if (item != null) {
            attribute19 = item.getView();
            dynamicLayout.addView(attribute19);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute20")) {
            if (dropDownValue != null)
                ca.setAttribute20(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute20", this, ca.getAttribute20(), complaintDetails);
        if (item != null) {
            attribute20 = item.getView();
            dynamicLayout.addView(attribute20);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute21")) {
            if (dropDownValue != null)
                ca.setAttribute21(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute21", this, ca.getAttribute21(), complaintDetails);
        if (item != null) {
            attribute21 = item.getView();
            dynamicLayout.addView(attribute21);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute22")) {
            if (dropDownValue != null)
                ca.setAttribute22(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute22", this, ca.getAttribute22(), complaintDetails);
        if (item != null) {
            attribute22 = item.getView();
            dynamicLayout.addView(attribute22);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute23")) {
            if (dropDownValue != null)
                ca.setAttribute23(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute23", this, ca.getAttribute23(), complaintDetails);
        if (item != null) {
            attribute23 = item.getView();
            dynamicLayout.addView(attribute23);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute24")) {
            if (dropDownValue != null)
                ca.setAttribute24(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute24", this, ca.getAttribute24(), complaintDetails);
        if (item != null) {
            attribute24 = item.getView();
            dynamicLayout.addView(attribute24);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute25")) {
            if (dropDownValue != null)
                ca.setAttribute25(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute25", this, ca.getAttribute25(), complaintDetails);
        if (item != null) {
            attribute25 = item.getView();
            dynamicLayout.addView(attribute25);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute26")) {
            if (dropDownValue != null)
                ca.setAttribute26(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute26", this, ca.getAttribute26(), complaintDetails);
        if (item != null) {
            attribute26 = item.getView();
            dynamicLayout.addView(attribute26);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute27")) {
            if (dropDownValue != null)
                ca.setAttribute27(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute27", this, ca.getAttribute27(), complaintDetails);
        if (item != null) {
            attribute27 = item.getView();
            dynamicLayout.addView(attribute27);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute28")) {
            if (dropDownValue != null)
                ca.setAttribute28(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute28", this, ca.getAttribute28(), complaintDetails);
        if (item != null) {
            attribute28 = item.getView();
            dynamicLayout.addView(attribute28);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute29")) {
            if (dropDownValue != null)
                ca.setAttribute29(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute29", this, ca.getAttribute29(), complaintDetails);
        if (item != null) {
            attribute29 = item.getView();
            dynamicLayout.addView(attribute29);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute30")) {
            if (dropDownValue != null)
                ca.setAttribute30(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute30", this, ca.getAttribute30(), complaintDetails);
        if (item != null) {
            attribute30 = item.getView();
            dynamicLayout.addView(attribute30);
            lstItem.add(item);
        }

        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute31")) {
            if (dropDownValue != null)
                ca.setAttribute31(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute31", this, ca.getAttribute31(), complaintDetails);
        if (item != null) {
            attribute31 = item.getView();
            dynamicLayout.addView(attribute31);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute32")) {
            if (dropDownValue != null)
                ca.setAttribute32(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute32", this, ca.getAttribute32(), complaintDetails);
        if (item != null) {
            attribute32 = item.getView();
            dynamicLayout.addView(attribute32);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute33")) {
            if (dropDownValue != null)
                ca.setAttribute33(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute33", this, ca.getAttribute33(), complaintDetails);
        if (item != null) {
            attribute33 = item.getView();
            dynamicLayout.addView(attribute33);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute34")) {
            if (dropDownValue != null)
                ca.setAttribute34(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute34", this, ca.getAttribute34(), complaintDetails);
        if (item != null) {
            attribute34 = item.getView();
            dynamicLayout.addView(attribute34);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute35")) {
            if (dropDownValue != null)
                ca.setAttribute35(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute35", this, ca.getAttribute35(), complaintDetails);
        if (item != null) {
            attribute35 = item.getView();
            dynamicLayout.addView(attribute35);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute36")) {
            if (dropDownValue != null)
                ca.setAttribute36(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute36", this, ca.getAttribute36(), complaintDetails);
        if (item != null) {
            attribute36 = item.getView();
            dynamicLayout.addView(attribute36);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute37")) {
            if (dropDownValue != null)
                ca.setAttribute37(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute37", this, ca.getAttribute37(), complaintDetails);
        if (item != null) {
            attribute37 = item.getView();
            dynamicLayout.addView(attribute37);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute38")) {
            if (dropDownValue != null)
                ca.setAttribute38(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute38", this, ca.getAttribute38(), complaintDetails);
        if (item != null) {
            attribute38 = item.getView();
            dynamicLayout.addView(attribute38);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute39")) {
            if (dropDownValue != null)
                ca.setAttribute39(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute39", this, ca.getAttribute39(), complaintDetails);
        if (item != null) {
            attribute39 = item.getView();
            dynamicLayout.addView(attribute39);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute40")) {
            if (dropDownValue != null)
                ca.setAttribute40(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute40", this, ca.getAttribute40(), complaintDetails);
        if (item != null) {
            attribute40 = item.getView();
            dynamicLayout.addView(attribute40);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute41")) {
            if (dropDownValue != null)
                ca.setAttribute41(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute41", this, ca.getAttribute41(), complaintDetails);
        if (item != null) {
            attribute41 = item.getView();
            dynamicLayout.addView(attribute41);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute42")) {
            if (dropDownValue != null)
                ca.setAttribute42(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute42", this, ca.getAttribute42(), complaintDetails);
        if (item != null) {
            attribute42 = item.getView();
            dynamicLayout.addView(attribute42);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute43")) {
            if (dropDownValue != null)
                ca.setAttribute43(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute43", this, ca.getAttribute43(), complaintDetails);
        if (item != null) {
            attribute43 = item.getView();
            dynamicLayout.addView(attribute43);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute44")) {
            if (dropDownValue != null)
                ca.setAttribute44(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute44", this, ca.getAttribute44(), complaintDetails);
        if (item != null) {
            attribute44 = item.getView();
            dynamicLayout.addView(attribute44);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute45")) {
            if (dropDownValue != null)
                ca.setAttribute45(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute45", this, ca.getAttribute45(), complaintDetails);
        if (item != null) {
            attribute45 = item.getView();
            dynamicLayout.addView(attribute45);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute46")) {
            if (dropDownValue != null)
                ca.setAttribute46(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute46", this, ca.getAttribute46(), complaintDetails);
        if (item != null) {
            attribute46 = item.getView();
            dynamicLayout.addView(attribute46);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute47")) {
            if (dropDownValue != null)
                ca.setAttribute47(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute47", this, ca.getAttribute47(), complaintDetails);
        if (item != null) {
            attribute47 = item.getView();
            dynamicLayout.addView(attribute47);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute48")) {
            if (dropDownValue != null)
                ca.setAttribute48(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute48", this, ca.getAttribute48(), complaintDetails);
        if (item != null) {
            attribute48 = item.getView();
            dynamicLayout.addView(attribute48);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute49")) {
            if (dropDownValue != null)
                ca.setAttribute49(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute49", this, ca.getAttribute49(), complaintDetails);
        if (item != null) {
            attribute49 = item.getView();
            dynamicLayout.addView(attribute49);
            lstItem.add(item);
        }
        if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("Activity.attribute50")) {
            if (dropDownValue != null)
                ca.setAttribute50(dropDownValue);
        }
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute50", this, ca.getAttribute50(), complaintDetails);
        if (item != null) {
            attribute50 = item.getView();
            dynamicLayout.addView(attribute50);
            lstItem.add(item);
        }
        // Remarks always close the form: the action's configured remarks field, or otherwise a
        // fallback field.
        item = LabelUtil.getCustomItemForRemarks(selectedAction, this, ca.getRemarks());
        if (item != null) {
            remarks = item.getView();
            dynamicLayout.addView(remarks);
            lstItem.add(item);
        } else {
            // Fallback remarks field, labelled from the customRemarksLabel string with data type
            // Alphanumeric. It is not added to lstItem, so ValidatorUtil and the attachment check
            // skip it, but populateActivity still reads it.
            EntityLabel label = new EntityLabel("", getString(R.string.customRemarksLabel), "Alphanumeric", false, true, 0);
            View remarksView = LabelUtil.getView(label, this, false, complaintDetails, "");
            remarks = remarksView;
            dynamicLayout.addView(remarks);
        }
    }

    /**
     * Removes every child of dynamicLayout, including the action box and the payment, signature
     * and fingerprint controls. The attribute view fields and lstItem are left as they are.
     * removeViews inside StatusChangesListener clears them when populateActivityAttributes gets
     * that far.
     */
    private void removeActivityAttributes(LinearLayout dynamicLayout) {
        dynamicLayout.removeAllViews();

    }

    /**
     * Spinner listener that applies a newly chosen action. It repeats the steps of
     * StatusChangesListener, keyed on the chosen item's text, so a change to one belongs in the
     * other.
     */
    private class StatusChangeListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent,
                                   View view, int pos, long id) {
            DISMISSED = true;
            selectedAction = parent.getItemAtPosition(pos).toString();
            // An action with flex attributes gets the full rebuild, in which addItems also adds
            // remarks. An action without them gets only the remarks field. In both cases
            // removeViews first clears the previous action's fields and lstItem.
            if (LabelUtil.hasActivityAttributes(selectedAction)) {
                removeViews(dynamicLayout);
                addItems(dynamicLayout);
            } else {
                removeViews(dynamicLayout);
                CustomItemDTO item = LabelUtil.getCustomItemForRemarks(selectedAction, StatusActivity.this, ca.getRemarks());
                if (item != null) {
                    remarks = item.getView();
                    dynamicLayout.addView(remarks);
                    lstItem.add(item);
                } else {
                    EntityLabel label = new EntityLabel("", getString(R.string.customRemarksLabel), "Alphanumeric", false, true, 0);
                    View remarksView = LabelUtil.getView(label, StatusActivity.this, false, complaintDetails, "");
                    remarks = remarksView;
                    dynamicLayout.addView(remarks);
                }
            }


            // With enableEzePay on, the single payment button is removed and re-added so that it
            // appears once, after the fields. Tapping it opens FieldPayment with request code 2,
            // and onActivityResult writes that result into remarks.
            if (getResources().getBoolean(R.bool.enableEzePay)) {
                dynamicLayout.removeView(paymentBtn);
                paymentBtn.setText(getString(R.string.paymentBtnLabel));
                paymentBtn.setTextSize(15);
                paymentBtn.setBackgroundResource(R.drawable.layout_button_bg);
                paymentBtn.setCompoundDrawablePadding(10);
                paymentBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_ico_pay), null, null, null);
                paymentBtn.setPadding(15, 5, 15, 5);
                paymentBtn.setTextColor(Color.WHITE);
                paymentBtn.setTypeface(null, Typeface.BOLD);
                LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                buttonLayoutParams.setMargins(0, 10, 0, 10);
                paymentBtn.setLayoutParams(buttonLayoutParams);
                dynamicLayout.addView(paymentBtn);
                paymentBtn.setVisibility(View.VISIBLE);
                paymentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "Bill payment clicked");
                        try {
                            Intent paymentIntent = new Intent(getApplicationContext(), FieldPayment.class);
                            startActivityForResult(paymentIntent, 2);
                        } catch (Exception e) {
                            Log.d(TAG, "Payment activity failed" + e.getMessage());
                        }
                    }

                });
            } else {
                dynamicLayout.removeView(paymentBtn);

            }

            // When the action's status captures a customer signature, the signature row is
            // cleared, re-inflated and added after the fields. Tapping the icon or the read-only
            // text opens SignatureActivity with request code 1. The edit text is clickable but not
            // focusable, so no keyboard appears.
            if (isSignatureMandatory(selectedAction)) {

                dynamicLayout.removeView(signatureLayout);
                signatureLayout.removeAllViews();
                RelativeLayout editTextLayout = (RelativeLayout)
                        getLayoutInflater().inflate(R.layout.create_call_textview, null);
                signTiLayout = (TextInputLayout) editTextLayout.findViewById(R.id.create_call_tiLayout);
                signatureEditText = (EditText) editTextLayout.findViewById(R.id.create_call_edittext);
                ImageView imageView = (ImageView) editTextLayout.findViewById(R.id.selectorIcon);
                signatureEditText.setClickable(true);
                signatureEditText.setFocusable(false);
                signTiLayout.setClickable(false);
                signTiLayout.setFocusable(false);
                imageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_pencil_black_36dp));

                signTiLayout.setHint(getString(R.string.signatureBtnLabel));
                imageView.setVisibility(View.VISIBLE);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "Signature capture clicked, about to launch signature pad");
                        try {
                            Intent signatureActivityLauncher = new Intent(getApplicationContext(), SignatureActivity.class);
                            startActivityForResult(signatureActivityLauncher, 1);
                        } catch (Exception e) {
                            Log.d(TAG, "Signature capture pad launch failed" + e.getMessage());
                        }
                    }
                };
                imageView.setOnClickListener(clickListener);
                signatureEditText.setOnClickListener(clickListener);

                signatureLayout.addView(editTextLayout);
                dynamicLayout.addView(signatureLayout);
            } else {
                dynamicLayout.removeView(signBtn);
                dynamicLayout.removeView(tickMark);
                dynamicLayout.removeView(signatureLayout);
            }

            // Cleared on every action change so that a signature taken for a previous action is
            // not saved with this one; populateActivity attaches it only when it is non-null.
            signatureFile = null;

            // The fingerprint button follows the enableFingerPrint resource flag and is placed
            // last.
            if (getResources().getBoolean(R.bool.enableFingerPrint)) {
                enableFingerPrint(true);

            } else {
                enableFingerPrint(false);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }

    }

    /**
     * Returns the status's captureCustomerSign flag, which decides whether the signature row is
     * offered. Whether a missing signature blocks Save is decided by customerSignatureRequired.
     * VIEW mode returns false, so no signature row is built for viewing.
     */
    private boolean isSignatureMandatory(String action) {
        if (mode != null && mode.equals("VIEW"))
            return false;
        return csr.getComplaintStatus(action, LabelUtil.getWorkflow().getId())
                .isCaptureCustomerSign();
    }

    /**
     * Returns the status's customerSignatureMandatory value. Save treats 2 as blocking, with an
     * error popup and no save. Any other value gives a warning toast and the save continues.
     */
    private int customerSignatureRequired(String action) {
        return csr.getComplaintStatus(action, LabelUtil.getWorkflow().getId())
                .getCustomerSignatureMandatory();
    }

    /**
     * Handles the signature result (request 1) and the payment result (request 2). Separately, it
     * treats result code 4657 from any request as a dropdown pick. The dropdown state is cleared
     * at the end for every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1: {
                // The signature text changes only when signatureFile is set and the signature row
                // exists. OK marks the signature as captured and cancel clears the text.
                if (signatureFile != null && signatureEditText != null) {
                    if (resultCode == RESULT_OK) {
                        signatureEditText.setText("Signature Captured");
                    } else if (resultCode == RESULT_CANCELED) {
                        signatureEditText.setText("");
                    }
                }
                break;
            }
            case 2: {
                Log.d(TAG, "Payment Confirmation Ok recd");
                if (resultCode == RESULT_OK) {
                    // A successful payment must carry extras, because getExtras is dereferenced;
                    // the processed details text replaces the remarks.
                    String responseText = data.getExtras().getString("com.fieldez.mobile.PaymentProcessedDetails");
                    // Remarks is either the EditText itself or a LinearLayout whose first child
                    // is the TextInputLayout around it, or whose second child is the EditText.
                    // That depends on which remarks view was built.
                    if (remarks instanceof EditText) {
                        ((EditText) remarks).setText(responseText);
                    } else if (remarks instanceof LinearLayout) {
                        LinearLayout remarksLayout = (LinearLayout) remarks;
                        if (remarksLayout.getChildAt(0) instanceof TextInputLayout) {
                            ((TextInputLayout) remarksLayout.getChildAt(0)).getEditText().setText(responseText);
                        } else if (remarksLayout.getChildCount() >= 2) {
                            View remarksEditText = remarksLayout.getChildAt(1);
                            if (remarksEditText != null) {
                                if (remarksEditText instanceof EditText)
                                    ((EditText) remarksEditText).setText(responseText);
                            }
                        }
                    }
                    // Remarks is made non-clickable once a payment is recorded.
                    remarks.setClickable(false);
                    Log.d(TAG, "Payment Confirmation Message received");
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, getString(R.string.paymentCancelMsg), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }

        // Dropdown pick. retainActivityValues must run before removeViews, because removeViews
        // nulls the view fields and the copy would then read nothing. addItems then rebuilds every
        // field from ca with the picked value applied. A null data intent leaves the form
        // unchanged.
        if (resultCode == DROPDOWN_SELECT_RESULT) {
            if (data == null) { // Nothing is selected
            } else {
                dropDownValue = data.getStringExtra("SELECTED_LIST_VALUE");
                dropDownAttributeName = data.getStringExtra("ATTRIBUTENAME");
                Log.e(TAG, "Value selected :" + dropDownValue);
                retainActivityValues(ca);
                removeViews(dynamicLayout);
                addItems(dynamicLayout);
            }
        }
        // Cleared for every result, so a later rebuild from another path cannot reapply an old
        // pick.
        dropDownValue = null;
        dropDownAttributeName = null;
    }

    /**
     * Enables/ disabled the control of the layout and its child controls
     */
    private void disableEnableControls(boolean enable, ViewGroup layout) {
        // Recurses into nested groups and enables or disables only the leaf views; the groups
        // themselves keep their state. onCreateOptionsMenu calls it with false in VIEW mode to
        // make the form read-only.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            } else {
                child.setEnabled(enable);
            }
        }

    }

    /**
     * Builds the menu from create_activity_menu, then adds Save and a hidden Force item in code.
     * The schedule item is hidden outside VIEW mode and for users without the complaint.schedule
     * permission.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater()
                .inflate(R.menu.create_activity_menu, menu);
        if (mode != null && mode.equals("VIEW")) {
            MenuItem scheduleItem = menu.findItem(R.id.menu_schedule);
            scheduleItem.setVisible(true);
            if (mode != null && (mode.equalsIgnoreCase("VIEW") || mode.equalsIgnoreCase("EDIT")))
                scheduleItem.setVisible(false);
            if (userService.getLoggedInUser() != null && !userService.getLoggedInUser().hasPermission("complaint.schedule"))
                scheduleItem.setVisible(false);
        } else {
            menu.findItem(R.id.menu_schedule).setVisible(false);
        }

        // Save is added in code with order 100 and is always shown in the action bar; it is then
        // found again by its id to set its visibility.
        MenuItem item = menu.add(1, R.id.menu_save, 100, "Save").setIcon(ContextCompat.getDrawable(this, R.drawable.ic_done_white_24dp));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem saveItem = menu.findItem(R.id.menu_save);

        // For a stored activity, VIEW hides Save and disables every field, while EDIT keeps Save.
        // Without an activity id, Save stays visible.
        if (mode != null && activityId != 0 && (mode.equals("EDIT") || mode.equals("VIEW"))) {
            if (mode.equals("VIEW")) {
                saveItem.setVisible(false);
                disableEnableControls(false, dynamicLayout);
            } else {
                saveItem.setVisible(true);
            }
        }
        // Hidden Force item with id 1231; onOptionsItemSelected handles that id by recording a
        // fresh network location.
        MenuItem forceItem = menu.add(1231, 1231, 1231, "Force").setIcon(ContextCompat.getDrawable(this, R.drawable.ic_call_white_24dp));
        forceItem.setVisible(false);
        forceItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Dispatches menu actions. Save runs its checks in a fixed order. It checks
     * attachment-mandatory labels first, then, for a new update, the minimum attachment count,
     * mandatory fields and the signature rule. Only then does it call saveAfterValidation. Every
     * branch returns true, so the event is always consumed.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // Force item: requests one network location and writes the first non-null location into
        // the location store with LocationUtil.saveLocationRecord. ca is not touched and no
        // activity is saved.
        if (id == 1231) {
            LocationUtil.getSingleLocUpdateFromNetwork(StatusActivity.this, new LocationCallback() {

                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult != null) {

                        for (Location location : locationResult.getLocations()) {
                            if (location != null) {
                                LocationUtil.saveLocationRecord(location, StatusActivity.this,
                                        true,
                                        "3");
                                return;
                            }
                        }

                    }
                }
            } );

        }

        // Opens the attachment list for this complaint and activity, with deletion allowed. The
        // camera flag comes from complaintStatus when onCreate found one.
        if (id == R.id.activity_attachment) {
            Intent attachmentIntent = new Intent(this, AttachmentListActivity.class);
            attachmentIntent.putExtra("com.fieldez.android.complaintId", complaintId);
            attachmentIntent.putExtra("com.fieldez.android.isActivity", true);
            attachmentIntent.putExtra("com.fieldez.android.activityId", activityId);
            attachmentIntent.putExtra("com.fieldez.android.isDeleteAttachment", true);
            if (complaintStatus != null) {
                attachmentIntent.putExtra("com.fieldez.android.isCameraAttachment", complaintStatus.isCameraAttachment());

            }

            startActivity(attachmentIntent);
        } else if (id == android.R.id.home) {
            homeButtonClick = false;
            ShowAlert();
        } else if (id == R.id.menu_schedule) {
            ComplaintSchedule sch = scheduleRepository.getComplaintSchedule(complaintId);
            Intent i = new Intent(this, ScheduleActivity.class);
            ComplaintDTO complaintDTO = new ComplaintDTO(complaintExternalId, complaintId, sch);
            i.putExtra("IS_FROM_LIST", true);
            ScheduledComplaintDTO dto = new ScheduledComplaintDTO(sch.getStartTime(), sch.getEndTime(), complaintDTO);
            IntentUtil.setSchedule(dto);
            startActivity(i);
            finish();
        } else if (id == R.id.menu_save) {


            // Save starts by collecting a message for each form field whose label requires an
            // attachment but has none.
            HOLD = false;
            // The workflow's label collection and lstItem are only printed to standard output.
            Collection<EntityLabel> els = LabelUtil.getWorkflow().getMapEls().values();
            System.out.print("els = " + els);
            System.out.print("lstItem = " + lstItem);
            ComplaintWorkflow c = LabelUtil.getWorkflow();
            ComplaintStatus cStatus = c.getComplaintStatusFromAction(selectedAction);
            int numberAttachments = cStatus.getNumberAttachment();
            StringBuilder sbleAttachmentsMsg = new StringBuilder();
            // The loop covers every descriptor in lstItem, so only fields currently on the form
            // are checked.
            for (int i = 0; i < lstItem.size(); i++) {
                EntityLabel el = lstItem.get(i).getEntityLabel();
                System.out.print("c= " + c.getId() + " el= " + el.getId() + "cStatus= " + cStatus.getId());
                // The label row is looked up again by workflow id, display label and status id.
                // Its id is the entity id the attachment repository checks. Remarks is excluded
                // from the check.
                EntityLabel entity = entityLabelRepository.getAttRowbyDiffId(el.getWorkflowId(), el.getDisplayLabel(), el.getStatusId());
                if (!el.getAttributeName().equalsIgnoreCase("Activity.remarks") && el.isAttachmentMandatory() && !attachmentRepository.getAttachByEntityId(entity.getId())) {
                    sbleAttachmentsMsg.append("\n");
                    sbleAttachmentsMsg.append(el.getDisplayLabel() + " Image is Mandatory");


                }
            }
            // EDIT and VIEW skip the minimum attachment count and the signature rule. The
            // attachment messages are appended to the popup together with the mandatory-field
            // message.
            if (mode != null && (mode.equals("EDIT") || mode.equals("VIEW"))) {
                // An empty string from validate lets the save continue; non-empty text lists what
                // is missing and blocks it.
                String validationMessage = ValidatorUtil.validate(lstItem, null, "status");
                if (validationMessage.length() > 0) {
                    CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle), getString(R.string.MultipleMandatoryFieldMissingMsg) + "\n" + validationMessage + sbleAttachmentsMsg.toString(), this);
                } else {
                    saveAfterValidation(item);
                }
            } else {
                // New update: the number of pending attachments in
                // AttachmentListActivity.attachments must reach the status's numberAttachment.
                // Example: with 2 required and 1 attached, the popup reports 1 found and asks for
                // a minimum of 2, and no further checks run.
                if (AttachmentListActivity.attachments.size() >= numberAttachments) {
                    String validationMessage = ValidatorUtil.validate(lstItem, null, "status");
                    if (validationMessage.length() > 0) {
                        CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle), getString(R.string.MultipleMandatoryFieldMissingMsg) + "\n" + validationMessage, this);
                    } else {

                        // Signature rule when the status captures a signature and none was taken.
                        // A customerSignatureMandatory value of 2 stops Save with an error, and
                        // any other value shows a warning and continues. Example: a value of 1
                        // with no signature warns and saves.
                        if (isSignatureMandatory(selectedAction)) {
                            if (signatureFile == null || signatureFile.equals("")) {
                                if (customerSignatureRequired(selectedAction) == 2) {
                                    CommonUtil.popupMessage("Error", getString(R.string.signNotCapturedErrorMsg), this);
                                } else {
                                    Toast.makeText(this, getString(R.string.signNotCapturedWarningMsg), Toast.LENGTH_SHORT).show();
                                    saveAfterValidation(item);
                                }
                            } else {
                                saveAfterValidation(item);
                            }
                        } else {
                            saveAfterValidation(item);
                        }
                    }
                } else {
                    Spanned spanMsg = Html.fromHtml("<b>" + AttachmentListActivity.attachments.size() + "</b> attachments found.<br>Please attach a minimum of <b>" + numberAttachments + "</b> attachments");
                    CommonUtil.popupMessage(getString(R.string.NumberofAttachmentTitle), spanMsg, this);
                }
            }
        }
        return true;
    }

    /**
     * Back behaves like the toolbar home button.
     */
    @Override
    public void onBackPressed() {

        homeButtonClick = false;
        ShowAlert();
    }

    /**
     * Copies the form into ca for saving. Each attribute's descriptor is looked up again for
     * selectedAction. An Alphanumeric field passes through CommonUtil.removeSpecialCharacter, and
     * any other type is stored as read. A field the action does not define is also read from its
     * view field. After the attributes come the action, remarks, identifiers, dates, status and
     * actor, and finally work location names replace ids.
     */
    protected void populateActivity(ComplaintActivity ca) {
        // The pattern shown for attribute1 repeats for attributes 2 to 50.
        CustomItemDTO item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute1", this, ca.getAttribute1(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute1(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute1)));
            }
            else
                ca.setAttribute1(CommonUtil.getValue(attribute1));
        }
        else
            ca.setAttribute1(CommonUtil.getValue(attribute1));

        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute2", this, ca.getAttribute2(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute2(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute2)));
            }
            else
                ca.setAttribute2(CommonUtil.getValue(attribute2));
        }
        else
            ca.setAttribute2(CommonUtil.getValue(attribute2));

        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute3", this, ca.getAttribute3(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute3(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute3)));
            }
            else
                ca.setAttribute3(CommonUtil.getValue(attribute3));
        }
        else
            ca.setAttribute3(CommonUtil.getValue(attribute3));

        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute4", this, ca.getAttribute4(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute4(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute4)));
            }
            else
                ca.setAttribute4(CommonUtil.getValue(attribute4));
        }
        else
            ca.setAttribute4(CommonUtil.getValue(attribute4));

        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute5", this, ca.getAttribute5(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute5(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute5)));
            }
            else
                ca.setAttribute5(CommonUtil.getValue(attribute5));
        }
        else
            ca.setAttribute5(CommonUtil.getValue(attribute5));

        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute6", this, ca.getAttribute6(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute6(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute6)));
            }
            else
                ca.setAttribute6(CommonUtil.getValue(attribute6));
        }
        else
            ca.setAttribute6(CommonUtil.getValue(attribute6));

        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute7", this, ca.getAttribute7(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute7(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute7)));
            }
            else
                ca.setAttribute7(CommonUtil.getValue(attribute7));
        }
        else
            ca.setAttribute7(CommonUtil.getValue(attribute7));

        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute8", this, ca.getAttribute8(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute8(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute8)));
            }
            else
                ca.setAttribute8(CommonUtil.getValue(attribute8));
        }
        else
            ca.setAttribute8(CommonUtil.getValue(attribute8));


        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute9", this, ca.getAttribute9(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute9(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute9)));
            }
            else
                ca.setAttribute9(CommonUtil.getValue(attribute9));
        }
        else
            ca.setAttribute9(CommonUtil.getValue(attribute9));

        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute10", this, ca.getAttribute10(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute10(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute10)));
            }
            else
                ca.setAttribute10(CommonUtil.getValue(attribute10));
        }
        else
            ca.setAttribute10(CommonUtil.getValue(attribute10));

        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute11", this, ca.getAttribute11(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute11(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute11)));
            }
            else
                ca.setAttribute11(CommonUtil.getValue(attribute11));
        }
        else
            ca.setAttribute11(CommonUtil.getValue(attribute11));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute12", this, ca.getAttribute12(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute12(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute12)));
            }
            else
                ca.setAttribute12(CommonUtil.getValue(attribute12));
        }
        else
            ca.setAttribute12(CommonUtil.getValue(attribute12));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute13", this, ca.getAttribute13(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute13(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute13)));
            }
            else
                ca.setAttribute13(CommonUtil.getValue(attribute13));
        }
        else
            ca.setAttribute13(CommonUtil.getValue(attribute13));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute14", this, ca.getAttribute14(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute14(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute14)));
            }
            else
                ca.setAttribute14(CommonUtil.getValue(attribute14));
        }
        else
            ca.setAttribute14(CommonUtil.getValue(attribute14));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute15", this, ca.getAttribute15(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute15(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute15)));
            }
            else
                ca.setAttribute15(CommonUtil.getValue(attribute15));
        }
        else
            ca.setAttribute15(CommonUtil.getValue(attribute15));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute16", this, ca.getAttribute16(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute16(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute16)));
            }
            else
                ca.setAttribute16(CommonUtil.getValue(attribute16));
        }
        else
            ca.setAttribute16(CommonUtil.getValue(attribute16));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute17", this, ca.getAttribute17(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute17(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute17)));
            }
            else
                ca.setAttribute17(CommonUtil.getValue(attribute17));
        }
        else
            ca.setAttribute17(CommonUtil.getValue(attribute17));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute18", this, ca.getAttribute18(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute18(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute18)));
            }
            else
                ca.setAttribute18(CommonUtil.getValue(attribute18));
        }
        else
            ca.setAttribute18(CommonUtil.getValue(attribute18));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute19", this, ca.getAttribute19(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute19(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute19)));
            }
            else
                ca.setAttribute19(CommonUtil.getValue(attribute19));
        }
        else
            ca.setAttribute19(CommonUtil.getValue(attribute19));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute20", this, ca.getAttribute20(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute20(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute20)));
            }
            else
                ca.setAttribute20(CommonUtil.getValue(attribute20));
        }
        else
            ca.setAttribute20(CommonUtil.getValue(attribute20));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute21", this, ca.getAttribute21(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute21(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute21)));
            }
            else
                ca.setAttribute21(CommonUtil.getValue(attribute21));
        }
        else
            ca.setAttribute21(CommonUtil.getValue(attribute21));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute22", this, ca.getAttribute22(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute22(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute22)));
            }
            else
                ca.setAttribute22(CommonUtil.getValue(attribute22));
        }
        else
            ca.setAttribute22(CommonUtil.getValue(attribute22));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute23", this, ca.getAttribute23(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute23(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute23)));
            }
            else
                ca.setAttribute23(CommonUtil.getValue(attribute23));
        }
        else
            ca.setAttribute23(CommonUtil.getValue(attribute23));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute24", this, ca.getAttribute24(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute24(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute24)));
            }
            else
                ca.setAttribute24(CommonUtil.getValue(attribute24));
        }
        else
            ca.setAttribute24(CommonUtil.getValue(attribute24));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute25", this, ca.getAttribute25(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute25(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute25)));
            }
            else
                ca.setAttribute25(CommonUtil.getValue(attribute25));
        }
        else
            ca.setAttribute25(CommonUtil.getValue(attribute25));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute26", this, ca.getAttribute26(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute26(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute26)));
            }
            else
                ca.setAttribute26(CommonUtil.getValue(attribute26));
        }
        else
            ca.setAttribute26(CommonUtil.getValue(attribute26));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute27", this, ca.getAttribute27(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute27(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute27)));
            }
            else
                ca.setAttribute27(CommonUtil.getValue(attribute27));
        }
        else
            ca.setAttribute27(CommonUtil.getValue(attribute27));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute28", this, ca.getAttribute28(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute28(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute28)));
            }
            else
                ca.setAttribute28(CommonUtil.getValue(attribute28));
        }
        else
            ca.setAttribute28(CommonUtil.getValue(attribute28));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute29", this, ca.getAttribute29(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute29(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute29)));
            }
            else
                ca.setAttribute29(CommonUtil.getValue(attribute29));
        }
        else
            ca.setAttribute29(CommonUtil.getValue(attribute29));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute30", this, ca.getAttribute30(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute30(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute30)));
            }
            else
                ca.setAttribute30(CommonUtil.getValue(attribute30));
        }
        else
            ca.setAttribute30(CommonUtil.getValue(attribute30));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute31", this, ca.getAttribute31(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute31(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute31)));
            }
            else
                ca.setAttribute31(CommonUtil.getValue(attribute31));
        }
        else
            ca.setAttribute31(CommonUtil.getValue(attribute31));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute32", this, ca.getAttribute32(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute32(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute32)));
            }
            else
                ca.setAttribute32(CommonUtil.getValue(attribute32));
        }
        else
            ca.setAttribute32(CommonUtil.getValue(attribute32));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute33", this, ca.getAttribute33(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute33(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute33)));
            }
            else
                ca.setAttribute33(CommonUtil.getValue(attribute33));
        }
        else
            ca.setAttribute33(CommonUtil.getValue(attribute33));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute34", this, ca.getAttribute34(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute34(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute34)));
            }
            else
                ca.setAttribute34(CommonUtil.getValue(attribute34));
        }
        else
            ca.setAttribute34(CommonUtil.getValue(attribute34));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute35", this, ca.getAttribute35(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute35(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute35)));
            }
            else
                ca.setAttribute35(CommonUtil.getValue(attribute35));
        }
        else
            ca.setAttribute35(CommonUtil.getValue(attribute35));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute36", this, ca.getAttribute36(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute36(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute36)));
            }
            else
                ca.setAttribute36(CommonUtil.getValue(attribute36));
        }
        else
            ca.setAttribute36(CommonUtil.getValue(attribute36));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute37", this, ca.getAttribute37(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute37(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute37)));
            }
            else
                ca.setAttribute37(CommonUtil.getValue(attribute37));
        }
        else
            ca.setAttribute37(CommonUtil.getValue(attribute37));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute38", this, ca.getAttribute38(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute38(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute38)));
            }
            else
                ca.setAttribute38(CommonUtil.getValue(attribute38));
        }
        else
            ca.setAttribute38(CommonUtil.getValue(attribute38));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute39", this, ca.getAttribute39(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute39(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute39)));
            }
            else
                ca.setAttribute39(CommonUtil.getValue(attribute39));
        }
        else
            ca.setAttribute39(CommonUtil.getValue(attribute39));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute40", this, ca.getAttribute40(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute40(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute40)));
            }
            else
                ca.setAttribute40(CommonUtil.getValue(attribute40));
        }
        else
            ca.setAttribute40(CommonUtil.getValue(attribute40));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute41", this, ca.getAttribute41(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute41(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute41)));
            }
            else
                ca.setAttribute41(CommonUtil.getValue(attribute41));
        }
        else
            ca.setAttribute41(CommonUtil.getValue(attribute41));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute42", this, ca.getAttribute42(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute42(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute42)));
            }
            else
                ca.setAttribute42(CommonUtil.getValue(attribute42));
        }
        else
            ca.setAttribute42(CommonUtil.getValue(attribute42));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute43", this, ca.getAttribute43(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute43(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute43)));
            }
            else
                ca.setAttribute43(CommonUtil.getValue(attribute43));
        }
        else
            ca.setAttribute43(CommonUtil.getValue(attribute43));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute44", this, ca.getAttribute44(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute44(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute44)));
            }
            else
                ca.setAttribute44(CommonUtil.getValue(attribute44));
        }
        else
            ca.setAttribute44(CommonUtil.getValue(attribute44));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute45", this, ca.getAttribute45(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute45(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute45)));
            }
            else
                ca.setAttribute45(CommonUtil.getValue(attribute45));
        }
        else
            ca.setAttribute45(CommonUtil.getValue(attribute45));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute46", this, ca.getAttribute46(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute46(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute46)));
            }
            else
                ca.setAttribute46(CommonUtil.getValue(attribute46));
        }
        else
            ca.setAttribute46(CommonUtil.getValue(attribute46));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute47", this, ca.getAttribute47(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute47(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute47)));
            }
            else
                ca.setAttribute47(CommonUtil.getValue(attribute47));
        }
        else
            ca.setAttribute47(CommonUtil.getValue(attribute47));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute48", this, ca.getAttribute48(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute48(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute48)));
            }
            else
                ca.setAttribute48(CommonUtil.getValue(attribute48));
        }
        else
            ca.setAttribute48(CommonUtil.getValue(attribute48));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute49", this, ca.getAttribute49(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute49(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute49)));
            }
            else
                ca.setAttribute49(CommonUtil.getValue(attribute49));
        }
        else
            ca.setAttribute49(CommonUtil.getValue(attribute49));
        item = LabelUtil.getCustomItemFromAction(selectedAction, "Activity.attribute50", this, ca.getAttribute50(), complaintDetails);
        if (item != null) {
            if(item.getEntityLabel().getDataType().equalsIgnoreCase("Alphanumeric")) {
                ca.setAttribute50(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(attribute50)));
            }
            else
                ca.setAttribute50(CommonUtil.getValue(attribute50));
        }
        else
            ca.setAttribute50(CommonUtil.getValue(attribute50));
        // Remarks are always stripped of special characters, whatever the field type.
        ca.setAction(selectedAction);
        ca.setRemarks(CommonUtil.removeSpecialCharacter(CommonUtil.getValue(remarks)));
        ca.setDirty(true);
        // The signature path is set only when a signature exists, so an EDIT without a new
        // signature keeps whatever path the stored activity carries.
        if (signatureFile != null) {
            ca.setCustomerSignPath(signatureFile);
        }
        ca.setComplaintId(complaintId);
        ca.setComplaintExternalId(complaintExternalId);
        ca.setComplaintCustomerName(complaintCustomerName);
        // The device number and mobile number from CommonUtil are recorded with each activity.
        ca.setActorDeviceNo(CommonUtil.getIMEINumber());
        ca.setActorMobileNumber(CommonUtil.getMobileNumber());
        Date activityDate = new java.util.Date();
        // Created and activity times are stamped only outside EDIT, so editing keeps the original
        // times.
        if (mode == null || !mode.equals("EDIT")) {
            ca.setCreatedDate(activityDate);
            ca.setActivityTime(activityDate);
        }
        ComplaintWorkflow c = LabelUtil.getWorkflow();
        // selectedAction must match a status in the current workflow, because the result is
        // dereferenced for the status name and id.
        ComplaintStatus status = c.getComplaintStatusFromAction(selectedAction);
        ca.setStatus(status.getStatus());
        ca.setStatusId(status.getId());
        // The actor is the session user's external id; ca also carries the user object set in
        // saveAfterValidation.
        ca.setActorExternalId(getSessionUser().getExternalId());

        // Must run after the attributes are set, because it converts the stored id values in
        // place.
        setWorkLocationDataForFlexField(c, ca);
    }

    /**
     * Replaces work location ids in activity flex fields with the work location names.
     */
    private void setWorkLocationDataForFlexField(ComplaintWorkflow workFlow, ComplaintActivity ca) {
        for (EntityLabel label : workFlow.getMapEls().values()) {
            // Walks every label in the workflow, not only those of the selected action, and
            // converts labels sourced from workLocation and named Activity.attributeN. The field
            // name is the text after the dot, so Activity.attribute12 gives attribute12, which is
            // read by reflection. A value of 17 is parsed and replaced by the name of work
            // location 17. A non-numeric or null value, an unknown location or a missing field
            // leaves the value unchanged, and any exception is printed.
            if (label.getDataSource() != null && label.getDataSource().equals("workLocation") && label.getAttributeName().startsWith("Activity.attribute")) {
                String attrName = label.getAttributeName();
                String fieldName = attrName.substring(attrName.indexOf(".") + 1, attrName.length());
                Class<?> classs = ca.getClass();
                try {
                    Field field = classs.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    WorkLocation location = workLocationRepository.getById(Integer.parseInt((String) field.get(ca)));
                    if (location != null) {
                        field.set(ca, location.getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the payload to the log file, ignoring any failure there, then hands ca and mode to
     * saveToServer. It runs on the caller's thread: the UI thread from saveNonLocationStatus, or a
     * background thread from SaveDataAsync.
     */
    private void saveActivity(ComplaintActivity ca) {
        try {
            CommonUtil.writeLogToFile("Calling Status payload in saveActivity method------" + CommonUtil.getPayloadString(ca));
        } catch (Exception e) {
            e.printStackTrace();
        }

        cas.saveToServer(ca, mode);

    }

    /**
     * Detaches every attribute view and remarks from the given layout and nulls their fields, so
     * later reads through CommonUtil.getValue see null; it also clears lstItem. The action box and
     * the payment, signature and fingerprint controls stay, and callers remove those themselves.
     */
    public void removeViews(LinearLayout dynamicLayout2) {
        dynamicLayout2.removeView(attribute1);
        attribute1 = null;
        dynamicLayout2.removeView(attribute2);
        attribute2 = null;
        dynamicLayout2.removeView(attribute3);
        attribute3 = null;
        dynamicLayout2.removeView(attribute4);
        attribute4 = null;
        dynamicLayout2.removeView(attribute5);
        attribute5 = null;
        dynamicLayout2.removeView(attribute6);
        attribute6 = null;
        dynamicLayout2.removeView(attribute7);
        attribute7 = null;
        dynamicLayout2.removeView(attribute8);
        attribute8 = null;
        dynamicLayout2.removeView(attribute9);
        attribute9 = null;
        dynamicLayout2.removeView(attribute10);
        attribute10 = null;
        dynamicLayout2.removeView(attribute11);
        attribute11 = null;
        dynamicLayout2.removeView(attribute12);
        attribute12 = null;
        dynamicLayout2.removeView(attribute13);
        attribute13 = null;
        dynamicLayout2.removeView(attribute14);
        attribute14 = null;
        dynamicLayout2.removeView(attribute15);
        attribute15 = null;
        dynamicLayout2.removeView(attribute16);
        attribute16 = null;
        dynamicLayout2.removeView(attribute17);
        attribute17 = null;
        dynamicLayout2.removeView(attribute18);
        attribute18 = null;
        dynamicLayout2.removeView(attribute19);
        attribute19 = null;
        dynamicLayout2.removeView(attribute20);
        attribute20 = null;
        dynamicLayout2.removeView(attribute21);
        attribute21 = null;
        dynamicLayout2.removeView(attribute22);
        attribute22 = null;
        dynamicLayout2.removeView(attribute23);
        attribute23 = null;
        dynamicLayout2.removeView(attribute24);
        attribute24 = null;
        dynamicLayout2.removeView(attribute25);
        attribute25 = null;
        dynamicLayout2.removeView(attribute26);
        attribute26 = null;
        dynamicLayout2.removeView(attribute27);
        attribute27 = null;
        dynamicLayout2.removeView(attribute28);
        attribute28 = null;
        dynamicLayout2.removeView(attribute29);
        attribute29 = null;
        dynamicLayout2.removeView(attribute30);
        attribute30 = null;

        dynamicLayout2.removeView(attribute31);
        attribute31 = null;
        dynamicLayout2.removeView(attribute32);
        attribute32 = null;
        dynamicLayout2.removeView(attribute33);
        attribute33 = null;

        dynamicLayout2.removeView(attribute34);
        attribute34 = null;
        dynamicLayout2.removeView(attribute35);
        attribute35 = null;
        dynamicLayout2.removeView(attribute36);
        attribute36 = null;

        dynamicLayout2.removeView(attribute37);
        attribute37 = null;
        dynamicLayout2.removeView(attribute38);
        attribute38 = null;
        dynamicLayout2.removeView(attribute39);
        attribute39 = null;

        dynamicLayout2.removeView(attribute40);
        attribute40 = null;
        dynamicLayout2.removeView(attribute41);
        attribute41 = null;
        dynamicLayout2.removeView(attribute42);
        attribute42 = null;

        dynamicLayout2.removeView(attribute43);
        attribute43 = null;
        dynamicLayout2.removeView(attribute44);
        attribute44 = null;
        dynamicLayout2.removeView(attribute45);
        attribute45 = null;

        dynamicLayout2.removeView(attribute46);
        attribute46 = null;
        dynamicLayout2.removeView(attribute47);
        attribute47 = null;

        dynamicLayout2.removeView(attribute48);
        attribute48 = null;
        dynamicLayout2.removeView(attribute49);
        attribute49 = null;
        dynamicLayout2.removeView(attribute50);
        attribute50 = null;
        // Remarks is removed and nulled along with the attributes, so every caller must build a
        // remarks view again; both action listeners and addItems do so.
        dynamicLayout2.removeView(remarks);
        remarks = null;
        dynamicLayout.removeView(signBtn);
        dynamicLayout.removeView(tickMark);
        // Clearing lstItem stops validation from seeing the previous action's fields.
        lstItem.clear();

    }

    /**
     * Saves ca off the UI thread behind the shared progress dialog; this is the path used when a
     * location was required. onPostExecute repeats the navigation of saveNonLocationStatus and
     * also passes typeOfWorkflow to the status list.
     */
    private class SaveDataAsync extends AsyncTask<String[], Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Saving...");
            progressDialog.setMessage("Updating...");
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String[]... paramVarArgs) {
            // Raises count and saves on the background thread; the returned value is not used.
            count++;
            StatusActivity.this.saveActivity(ca);
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // onPostExecute already runs on the UI thread, so these runOnUiThread calls execute
            // immediately.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (StatusActivity.this.getResources().getBoolean(R.bool.returnToActivityAfterCreate)) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                count=0;
                                removeActivityAttributes(dynamicLayout);
                                // The rebuild uses cw, the workflow captured at construction, to
                                // find the saved action's status.
                                ComplaintStatus status = cw.getComplaintStatusFromAction(selectedAction);
                                currentStatus = status.getStatus();
                                populateActivityAttributes(dynamicLayout, mode);
                            }

                        });
                    } else {
                        // Same destination rule as saveNonLocationStatus: a closed or deleted
                        // complaint, or no next actions, opens the details screen, and otherwise
                        // the status list opens with the new current status.
                        complaint = complaintRepository.getByExternalId(complaintExternalId);
                        Complaint comp = cs.getComplaintDetailsById(complaintId);
                        List<String> nextActionList = LabelUtil.getNextActionFromStatus(complaint.getStatus());
                        if (comp.isClosed() || comp.isDeleted() || nextActionList == null || nextActionList.size() == 0) {
                            Intent i = new Intent(getApplicationContext(), ShowDetailsActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("com.fieldez.android.complaintExternalId", complaintExternalId);
                            i.putExtra("com.fieldez.android.complaintId", complaintId);
                            i.putExtra("com.fieldez.android.fromStatusActivity", "fromStatus");
                            i.putExtra("com.fieldez.android.typeOfWorkflow", selectedWorkflow);
                            if (StatusListActivity.getInstance() != null)
                                StatusListActivity.getInstance().finish();
                            startActivity(i);
                            disableExitTransition(true);
                            finish();
                        } else {
                            Intent i = new Intent(getApplicationContext(), StatusListActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("com.fieldez.android.complaintId", complaintId);
                            i.putExtra("com.fieldez.android.complaintExternalId", complaintExternalId);
                            i.putExtra("com.fieldez.android.complaintCurrentStatus", complaint.getStatus());
                            i.putExtra("com.fieldez.android.typeOfWorkflow", selectedWorkflow);
                            startActivity(i);
                            disableExitTransition(true);
                            finish();
                        }
                    }
                    if (!StatusActivity.this.getResources().getBoolean(R.bool.returnToActivityAfterCreate))
                        finish();
                }

            });
            if (!StatusActivity.this.getResources().getBoolean(R.bool.returnToActivityAfterCreate))
                finish();

        }

    }

    /**
     * Prepares the top of the form. In VIEW and EDIT it only sets DISMISSED and leaves the fields
     * to addItems in onCreate. Otherwise, a non-empty nextStatus adds a disabled Current Action
     * box and applies that action through StatusChangesListener. An empty nextStatus finishes the
     * screen with a toast, and a null one builds nothing.
     */
    private void populateActivityAttributes(LinearLayout dynamicLayout2, String mode) {
        TextView status = new TextView(this);
        if (mode != null && (mode.equals("VIEW") || mode.equals("EDIT"))) {
            status.setText(currentStatus);
            DISMISSED = true;
        } else {
            RelativeLayout editTextLayout =
                    null;
            status.setText("Choose Action");
            status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            status.setPadding(ConvertMetrics.dpToPx(this, 3), 0, 0, 0);

            if (nextStatus != null && (mode == null || (!mode.equals("VIEW") && !mode.equals("EDIT")))) {
                if (nextStatus.length() > 0) {
                    editTextLayout =
                            (RelativeLayout) getLayoutInflater().inflate(R.layout.create_call_textview, null);

                    chooseActionEditText = (EditText) editTextLayout.findViewById(R.id.create_call_edittext);
                    chooseActionEditText.setText(nextStatus);
                    chooseActionEditText.setEnabled(false);
                    TextInputLayout chooseActionTextInputLayout = (TextInputLayout) editTextLayout.findViewById(R.id.create_call_tiLayout);
                    chooseActionTextInputLayout.setHint("Current Action");
                    // The read-only Current Action box is added first, and the action's fields and
                    // controls follow it in dynamicLayout.
                    dynamicLayout.addView(editTextLayout);

                    StatusChangesListener(nextStatus);
                } else {
                    Toast.makeText(this, "No Further Action Required", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Handles leaving the screen. For a new update (empty mode) the user must confirm discarding.
     * Yes deletes attachments saved without an activity id and clears the static attachment lists
     * before finishing. With a mode set and homeButtonClick true, those attachments are deleted
     * and the home page opens with CLEAR_TOP; otherwise the screen just finishes.
     */
    public void ShowAlert() {
        attachmentRepository.attachmentWithNoActivityId();
        if (StringUtil.isEmpty(mode)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("The attachments and changes made in this update will be lost. Do you wish to continue?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new OnClickListener() {

                        public void onClick(
                                DialogInterface dialog, int id) {
                            attachmentRepository.deleteAttachmentWithNoActivityId();
                            AttachmentListActivity.attachments.clear();
                            AttachmentListActivity.newAttachedFileList.clear();
                            finish();
                        }
                    });
            builder.setNegativeButton("No", new OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        } else if (homeButtonClick) {
            attachmentRepository.deleteAttachmentWithNoActivityId();
            Intent i = new Intent(this, HomePageBrickActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Runs ValidatorUtil.atachValidate over the current items each time the screen returns to the
     * foreground, for example after the attachment list closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ValidatorUtil.atachValidate(lstItem, null, "status");
    }

    /**
     * Runs the same attachment validation over lstItem when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        ValidatorUtil.atachValidate(lstItem, null, "status");
    }

    /**
     * Applies an action given as text, as populateActivityAttributes does with nextStatus. It
     * rebuilds the fields or remarks, then the payment button, the signature row and the
     * fingerprint button, in the order they appear below the fields. StatusChangeListener repeats
     * these steps for spinner picks.
     */
    private void StatusChangesListener(String nextStatus) {

        DISMISSED = true;
        selectedAction = nextStatus;
        if (LabelUtil.hasActivityAttributes(selectedAction)) {
            removeViews(dynamicLayout);
            addItems(dynamicLayout);
        } else {
            removeViews(dynamicLayout);
            CustomItemDTO item = LabelUtil.getCustomItemForRemarks(selectedAction, StatusActivity.this, ca.getRemarks());
            if (item != null) {
                remarks = item.getView();
                dynamicLayout.addView(remarks);
                lstItem.add(item);
            } else {
                EntityLabel label = new EntityLabel("", getString(R.string.customRemarksLabel), "Alphanumeric", false, true, 0);
                View remarksView = LabelUtil.getView(label, StatusActivity.this, false, complaintDetails, "");
                remarks = remarksView;
                dynamicLayout.addView(remarks);
            }
        }


        // Payment button handling matches the spinner listener: the button is removed and re-added
        // once, and it opens FieldPayment with request code 2.
        if (getResources().getBoolean(R.bool.enableEzePay)) {
            dynamicLayout.removeView(paymentBtn);
            paymentBtn.setText(getString(R.string.paymentBtnLabel));
            paymentBtn.setTextSize(15);
            paymentBtn.setBackgroundResource(R.drawable.layout_button_bg);
            paymentBtn.setCompoundDrawablePadding(10);
            paymentBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_ico_pay), null, null, null);
            paymentBtn.setPadding(15, 5, 15, 5);
            paymentBtn.setTextColor(Color.WHITE);
            paymentBtn.setTypeface(null, Typeface.BOLD);
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.setMargins(0, 10, 0, 10);
            paymentBtn.setLayoutParams(buttonLayoutParams);
            dynamicLayout.addView(paymentBtn);
            paymentBtn.setVisibility(View.VISIBLE);
            paymentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Bill payment clicked");
                    try {
                        Intent paymentIntent = new Intent(getApplicationContext(), FieldPayment.class);
                        startActivityForResult(paymentIntent, 2);
                    } catch (Exception e) {
                        Log.d(TAG, "Payment activity failed" + e.getMessage());
                    }
                }

            });
        } else {
            dynamicLayout.removeView(paymentBtn);

        }

        // The signature row is rebuilt as in the spinner listener; request code 1 returns to
        // onActivityResult.
        if (isSignatureMandatory(selectedAction)) {

            dynamicLayout.removeView(signatureLayout);
            signatureLayout.removeAllViews();
            RelativeLayout editTextLayout = (RelativeLayout)
                    getLayoutInflater().inflate(R.layout.create_call_textview, null);
            signTiLayout = (TextInputLayout) editTextLayout.findViewById(R.id.create_call_tiLayout);
            signatureEditText = (EditText) editTextLayout.findViewById(R.id.create_call_edittext);
            ImageView imageView = (ImageView) editTextLayout.findViewById(R.id.selectorIcon);
            signatureEditText.setClickable(true);
            signatureEditText.setFocusable(false);
            signTiLayout.setClickable(false);
            signTiLayout.setFocusable(false);
            imageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_pencil_black_36dp));

            signTiLayout.setHint(getString(R.string.signatureBtnLabel));
            imageView.setVisibility(View.VISIBLE);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Signature capture clicked, about to launch signature pad");
                    try {
                        Intent signatureActivityLauncher = new Intent(getApplicationContext(), SignatureActivity.class);
                        startActivityForResult(signatureActivityLauncher, 1);
                    } catch (Exception e) {
                        Log.d(TAG, "Signature capture pad launch failed" + e.getMessage());
                    }
                }
            };
            imageView.setOnClickListener(clickListener);
            signatureEditText.setOnClickListener(clickListener);

            signatureLayout.addView(editTextLayout);
            dynamicLayout.addView(signatureLayout);
        } else {
            dynamicLayout.removeView(signBtn);
            dynamicLayout.removeView(tickMark);
            dynamicLayout.removeView(signatureLayout);
        }

        // Cleared so that no earlier signature is attached to this action's save.
        signatureFile = null;

        if (getResources().getBoolean(R.bool.enableFingerPrint)) {
            enableFingerPrint(true);

        } else {
            enableFingerPrint(false);
        }
    }

    /**
     * Adds the single fingerprint button at the end of the form, removing it first so repeated
     * calls leave one copy, or just removes it when disabled. The button opens BluetoothConnector
     * with the complaint id. It passes the external id under the key ending in
     * complaintExternalID, with a capital ID, and the receiving screen must use that spelling.
     */
    private void enableFingerPrint(boolean enableFP) {
        if (enableFP) {
            dynamicLayout.removeView(fingerPrintBtn);
            fingerPrintBtn.setText(getString(R.string.fingerPrintBtnLabel));
            fingerPrintBtn.setTextSize(15);
            fingerPrintBtn.setBackgroundResource(R.drawable.layout_button_bg);
            fingerPrintBtn.setCompoundDrawablePadding(10);
            fingerPrintBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_finger_print), null, null, null);
            fingerPrintBtn.setPadding(15, 5, 15, 5);
            fingerPrintBtn.setTextColor(Color.WHITE);
            fingerPrintBtn.setTypeface(null, Typeface.BOLD);
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.setMargins(0, 10, 0, 10);
            fingerPrintBtn.setLayoutParams(buttonLayoutParams);
            fingerPrintBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent launcherActivityLauncher = new Intent(getApplicationContext(), BluetoothConnector.class);
                    launcherActivityLauncher.putExtra("com.fieldez.android.complaintId", complaintId);
                    launcherActivityLauncher.putExtra("com.fieldez.android.complaintExternalID", complaintExternalId);
                    startActivity(launcherActivityLauncher);
                }
            });
            dynamicLayout.addView(fingerPrintBtn);
            fingerPrintBtn.setVisibility(View.VISIBLE);
        } else {
            dynamicLayout.removeView(fingerPrintBtn);
        }
    }

    /**
     * The three connection callbacks are empty; they exist because locationSettingsRequest
     * registers this activity on its client.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    /**
     * Asks Google Play services whether the device settings satisfy a high-accuracy location
     * request. If they do not but the problem is resolvable, it shows the system dialog to change
     * them. The updates flag is a constant false, so the body always runs. Nothing is saved here;
     * after changing settings the user has to press Save again.
     */
    public void locationSettingsRequest() {
        final boolean updates = false;
        if (!updates) {
            // A new client is built and connected on each call, and it is disconnected in the
            // result callback.
            final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Interval of 30 × 1000 = 30 000 ms and fastest interval of 5 × 1000 = 5 000 ms. The
            // request only describes the settings needed; it is never used to receive updates.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // setAlwaysShow makes the resolution dialog appear without the option to decline it
            // permanently.
            settingsBuilder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, settingsBuilder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    googleApiClient.disconnect();
                    result.getLocationSettingsStates();
                    // SUCCESS and SETTINGS_CHANGE_UNAVAILABLE only log. RESOLUTION_REQUIRED starts
                    // the system dialog with request code GPS_FAILED, and a failure to start it is
                    // ignored.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            Log.e("GPS_Status", "Successful");
                            // All location settings are satisfied. The client can initialize location
                            // requests here.
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            Log.e("GPS_Status", "RESOLUTION_REQUIRED");
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                status.startResolutionForResult(StatusActivity.this, GPS_FAILED);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Log.e("GPS_Status", "SETTINGS_CHANGE_UNAVAILABLE");
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            break;
                    }
                }
            });
        }
    }



}
