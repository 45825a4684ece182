/*
 * Shows one of four detail screens inside a single fragment, chosen by the mode integer passed to
 * newInstance: complaint fields, product name and serial, a customer card with a map, or stored
 * asset fields. For purchase-order workflows the customer mode shows an editable cart instead.
 * onCreate reads the hosting activity's intent extras to resolve the complaint, the customer row
 * id and the customer id. renderDetails then runs from both onViewCreated and onResume, and each
 * run clears and rebuilds the dynamic layout. In the cart, subtotal, discount, tax and grand total
 * live in fields that are recomputed on every quantity, discount or tax edit; SavePOCallTask
 * writes them back into the complaint and sends the line items and the complaint to the server.
 */
package com.ralmevex.android.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.ralmevex.android.domain.dto.CustomItemDTO;
import com.ralmevex.android.domain.dto.ProductDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintAsset;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.CustomerWorkflow;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.Location;
import com.ralmevex.android.domain.model.WorkLocation;
import com.ralmevex.android.domain.repository.AssetLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintStatusRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.repository.EntityLabelRepository;
import com.ralmevex.android.domain.repository.WorkLocationRepository;
import com.ralmevex.android.domain.service.ComplaintLineItemService;
import com.ralmevex.android.domain.service.ComplaintScheduleService;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.DependentListService;
import com.ralmevex.android.domain.service.LocationService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintLineItemServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintScheduleServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.domain.service.impl.DependentListServiceImpl;
import com.ralmevex.android.domain.service.impl.LocationServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.ui.activities.CustomerDetailsActivity;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.ConvertMetrics;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.InternalStorage;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment state is split in two. Ids and the resolved customer are set once in onCreate. Views,
 * totals and the line-item list are reassigned on every render, so none of them may be cached
 * across an onResume.
 */
public class CallDetailsFragment extends Fragment {
    private static final String TAG = CallDetailsFragment.class.getSimpleName();
    /**
     * Mode values stored under the fragment arguments and compared in renderDetails. CUSTOMER_FRAG
     * shows the cart when the workflow type from the extras is a purchase order, and the customer
     * card otherwise.
     */
    public static final int CALL_FRAG = 3412;
    public static final int CUSTOMER_FRAG = 2592;
    public static final int PROD_DETAILS = 2593;
    public static final int ASSET_FRAG = 2594;
    /**
     * These static singletons are fetched once when the class loads, and every instance of this
     * fragment shares them.
     */
    private static WorkLocationRepository locationRepository = WorkLocationRepository.getInstance();
    private static CustomerService customerService = CustomerServiceImpl.getInstance();
    private static EntityLabelRepository entityLabelRepository = EntityLabelRepository.getInstance();
    private static AssetLineItemRepository assetLineItemRepository = AssetLineItemRepository.getInstance();
    private static LocationService locationService = LocationServiceImpl.getInstance();

    String mobileNumber = "";

    /**
     * Built in renderDetails only while it is still empty, from the complaint's or the customer's
     * two address lines. renderCustomerDetails replaces it with the formatted customer address.
     * getFullAddress hands it to callers.
     */
    private String fullAddress = "";
    private ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
    private ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
    private LinearLayout layout;
    private DependentListService dependentListService = DependentListServiceImpl.getInstance();
    private Map<Integer, View> dependentDisplayMap = new HashMap<>();
    private Context _context;
    private Complaint complaint;

    private String complaintExternalId;
    /**
     * Local complaint id from the intent extras. The cart uses it to load line items and the save
     * task uses it to send them, while the complaint itself is looked up by external id.
     */
    private int complaintId;
    private String customerName;
    private String complaintCurrentStatus;
    private List<Map<Integer, String>> listOfParents = new ArrayList<>();
    /**
     * Labelled rows are collected here and sorted before they are added to the layout.
     * renderDetails clears both lists first, so re-rendering in onResume does not append a second
     * copy.
     */
    private List<CustomItemDTO> displayOrderedList = new ArrayList<>(0);
    private List<CustomItemDTO> customerDisplayOrderedList = new ArrayList<>(0);
    /**
     * customer_id holds the customer's get_id value and customerRowId holds its local row id.
     * getCustomer prefers the row id and falls back to matching customer_id in the cached customer
     * list.
     */
    private int customer_id;
    private int assetCusomerRowId;
    /**
     * Read from the extras and passed to assetLineItemRepository.getComplaintAssetById in
     * renderAssetDetails. assetCusomerRowId is passed to customerRepository.getById in onCreate.
     */
    private int assetId;
    private String assetType;
    private ComplaintAttachmentRepository attachmentRepository = ComplaintAttachmentRepository.getInstance();
    private CustomerRepository customerRepository = CustomerRepository.getInstance();
    private Customer customer;
    private ComplaintAsset complaintAsset;

    /**
     * The same ComplaintRepository singleton as complaintRepository, assigned in onCreate.
     * renderDetails and the save task reload the complaint through it.
     */
    private ComplaintRepository repository;
    private ComplaintScheduleService css;
    private ComplaintLineItemService complaintLineItemService = ComplaintLineItemServiceImpl.getInstance();
    /**
     * When set, onResume puts this workflow, and saverWorkflow as the entity name, back into
     * LabelUtil before re-rendering, so labels resolve against them.
     */
    private ComplaintWorkflow saverComplaintWorkflow;
    private String entityName;
    private CardView customerLocationCard;
    private Button doneButton;
    private Button printButton;
    private TextView closedOrDeletedMsg;
    private TextView tvSubtotal;
    private TextView tvGrandTotal;
    private TextView tvDiscount;
    private TextView tvTax;
    private EditText etDiscount;
    private EditText etTaxPercentage;
    /**
     * Mutable Date objects. The date picker changes them in place through setTime, and the save
     * task reads deliveryDate and poDate when it writes the complaint.
     */
    private Date deliveryDate;
    private Date poDate;
    private TextView tvDeliveryDate;
    private TextView tvPoDate;
    /**
     * Static, so it is shared by every instance and readable from outside. setCartEdited keeps it
     * in step with the Save button's visibility.
     */
    public static boolean cartEdited = false;
    private List<ComplaintLineItem> lineItems;
    private String externalId;
    private TextView discountTypeText;
    /**
     * Index into the discount type array built in renderCartItems: 0 means the discount field
     * holds an amount and 1 means it holds a percentage of the subtotal.
     */
    private int selectedDiscountType;
    /**
     * Created in renderCartItems. CartViewHolder reads its modelList in the constructor and in
     * every click handler, so it must be assigned before the RecyclerView creates any holder.
     */
    private CartAdapter cartAdapter;
    private EditText etRemarks;
    private String saverWorkflow;
    private CoordinatorLayout coordinatorLayout;
    private String fromView;
    private Complaint expComplaint;
    private int customerRowId;
    /**
     * Sum of the cart rows' total prices. It is first parsed from complaint attribute1 and then
     * recomputed by CartAdapter.computeSubTotalValue after any quantity change or removal.
     * Discount percentages and tax are both taken against it.
     */
    private double subTotal;
    private String complaintWorkflowType;
    /**
     * Stays 0 when the fragment has no arguments. 0 matches none of the mode constants, so
     * renderDetails then only builds the address.
     */
    private int fragMode;
    /**
     * Compared, ignoring case, with the activity action type of the complaint's current status. A
     * match makes the cart read-only in both renderCartItems and CartViewHolder.
     */
    private static final String GOODS_RECEIVED = "GR";
    private LinearLayout main_layout;
    private EntityLabel ProductSerialNo;
    private EntityLabel productName;
    /**
     * The mode goes into the arguments Bundle rather than a field, so it survives the fragment
     * being recreated; onCreate reads it back.
     */
    public static CallDetailsFragment newInstance(int mode) {
        Bundle args = new Bundle();
        args.putInt("com.fieldez.android.fragmode", mode);
        CallDetailsFragment fragment = new CallDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private UserService userService;

    /**
     * The hosting activity's intent must carry extras, because parameters is used without a null
     * check. The customer ids have to be settled before getCustomer runs at the end, since
     * getCustomer chooses between a repository lookup and the cached list based on customerRowId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _context = getActivity();
        userService = UserServiceImpl.getInstance();
        Bundle parameters = getActivity().getIntent().getExtras();
        assetType = parameters.getString("com.fieldez.asset.type");
        assetCusomerRowId = parameters.getInt("com.fieldez.asset.customerId");
        assetId = parameters.getInt("com.fieldez.asset.customerRowId");
        complaintExternalId = parameters.getString("com.fieldez.android.complaintExternalId");
        externalId = parameters.getString("com.fieldez.android.externalId");
        // The complaint is looked up early only to test its workflow name. renderDetails loads its
        // own copy into the complaint field later.
        if (!StringUtil.isEmpty(complaintExternalId)) {
            expComplaint = complaintRepository.getComplaintByExternalId(complaintExternalId);
        }
        // For an "Expense Management" complaint the customer is the one named "Expense_System".
        // Both customerRowId and customer_id take its get_id value, and getCustomer then copies
        // customer_id into customerRowId again.
        if (expComplaint != null && expComplaint.getWorkflowName().equalsIgnoreCase("Expense Management")) {
            customer = customerRepository.getCustomerByCustomerName("Expense_System");
            customerRowId = customer.get_id();
            customer_id = customer.get_id();
        } else {
            // Screens opened for an asset carry the customer's repository id instead of the two
            // customer ids, so both are read from the customer record.
            if (assetType != null) {
                Customer customer = customerRepository.getById(assetCusomerRowId);
                customerRowId = customer.getRowId();
                customer_id = customer.get_id();
            } else {
                // Bundle.getInt returns 0 for a missing key. getCustomer treats a customerRowId of
                // 0 as unknown and searches the cached list by customer_id instead.
                customerRowId = parameters.getInt("com.fieldez.android.customerRowId");
                customer_id = parameters.getInt("com.fieldez.android.customer_id");
            }
        }
        // Read after the customer branch. Only renderCartItems and the save task use it.
        complaintId = parameters.getInt("com.fieldez.android.complaintId");
        complaintWorkflowType = parameters.getString("com.fieldez.android.typeOfWorkflow");
        // Runs after the three-way customer setup above, so the ids it reads are already final.
        getCustomer();
        repository = ComplaintRepository.getInstance();
        css = ComplaintScheduleServiceImpl.getInstance();
        setHasOptionsMenu(false);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Arguments are only present when the fragment came from newInstance.
        if (getArguments() != null) {
            fragMode = getArguments().getInt("com.fieldez.android.fragmode");
        }
    }

    /**
     * Resolves the customer field. With a positive row id it asks the repository. Otherwise it
     * reads the serialized customer list stored under "CUSTOMERS" and keeps the first entry whose
     * get_id equals customer_id. If nothing matches, or the read fails, customer keeps whatever
     * value it had before.
     */
    private void getCustomer() {
        if (expComplaint != null && expComplaint.getWorkflowName().equalsIgnoreCase("Expense Management")) {
            customerRowId = customer_id;
        }
        // In the Expense Management case, customerRowId now holds the get_id value copied on the
        // line above, and getByRowId is called with it.
        if (customerRowId > 0) {
            customer = customerRepository.getByRowId(customerRowId);
        } else {
            try {
                List<Customer> CUSTOMERS = (List<Customer>) InternalStorage.readObject(getContext(), "CUSTOMERS");
                for (Customer customer1 : CUSTOMERS) {
                    if (customer1.get_id() == customer_id) {
                        customer = customer1;
                        return;
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                // A read or deserialization failure is only printed, and the lookup ends with
                // customer unchanged.
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Only inflates the layout. All views are filled in onViewCreated and onResume through
     * renderDetails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.details_fragment_layout, container, false);
    }

    /**
     * onResume also calls renderDetails, so the first display builds the screen twice. Clearing at
     * the top of renderDetails keeps the rows from doubling.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        renderDetails(view);
    }

    /**
     * Rebuilds the whole screen. It reloads the complaint by external id, fills fullAddress once,
     * sets the header text and hands off to the renderer for fragMode.
     */
    private void renderDetails(View view) {
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        layout = (LinearLayout) view.findViewById(R.id.dynamicDetailsLayout);
        main_layout = (LinearLayout) view.findViewById(R.id.main_layout);
        // Removing every child first is what lets this method run on every onResume without
        // stacking duplicate rows.
        layout.removeAllViews();
        displayOrderedList.clear();
        customerDisplayOrderedList.clear();
        closedOrDeletedMsg = (TextView) view.findViewById(R.id.closedOrDeletedMsg);
        TextView tvHeader = (TextView) view.findViewById(R.id.firstText);
        // A failed lookup is only printed, and complaint keeps the value from the previous render,
        // which may be null.
        if (complaintExternalId != null) {
            try {
                complaint = repository.getByExternalId(complaintExternalId);
                Log.d(TAG, "Got Complaint" + complaint);
            } catch (Exception exp) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exp);
            }
        }
        // entityName and the current status are kept for later use. Address lines come from the
        // complaint when one exists, and from the resolved customer only when it does not.
        if (complaint != null) {
            entityName = workflowRepository.getWorkflowChildEntityName(LabelUtil.getWorkflow(), complaint);
            complaintCurrentStatus = complaint.getStatus();
            // Lines are joined with a bare comma. For example "12 Main St" and "Block B" give "12
            // Main St,Block B", and a missing first line gives ",Block B".
            if (fullAddress.equals("")) {
                if (complaint.getCustomerAddress1() != null) {
                    fullAddress += complaint.getCustomerAddress1();
                }
                if (complaint.getCustomerAddress2() != null) {
                    fullAddress += ",";
                    fullAddress += complaint.getCustomerAddress2();

                }
            }
        } else if (customer != null) {
            // The same joining as for the complaint, applied to the customer when there is no
            // complaint.
            if (fullAddress.equals("")) {
                if (customer.getCustomerAddress1() != null) {
                    fullAddress += customer.getCustomerAddress1();
                }
                if (customer.getCustomerAddress2() != null) {
                    fullAddress += ",";
                    fullAddress += customer.getCustomerAddress2();
                }
            }
        }
        // The modes are tested by separate ifs; they hold distinct values, so at most one renderer
        // runs.
        if (fragMode == CALL_FRAG) {
            tvHeader.setText(LabelUtil.getWorkflowEntityName() + " Details");
            renderCallDetails(view);
        }
        if (fragMode == PROD_DETAILS) {
            tvHeader.setText(userService.getLoggedInUser().getAssetLabel() + " Details");
            renderProdDeatils(view);
        }
        // The workflow type comes from the intent extras, not from the complaint. For a purchase
        // order the customer mode becomes the cart, and the asset mode renders nothing.
        if (complaintWorkflowType != null && complaintWorkflowType.equalsIgnoreCase("PURCHASE ORDER")) {
            if (fragMode == CUSTOMER_FRAG) {
                String contactLabel = "";
                if (StringUtil.isEmpty(contactLabel)) {
                    contactLabel = "Cart";
                }
                tvHeader.setText(contactLabel + " Details");
                renderCartItems(view);
            }
        } else {
            // The header uses the logged-in user's contact label and falls back to "Customer" when
            // there is no user or the label is empty.
            if (fragMode == CUSTOMER_FRAG) {
                String contactLabel;
                if (userService.getLoggedInUser() != null) {
                    contactLabel = userService.getLoggedInUser().getContactLabel();
                } else {
                    contactLabel = "Customer";
                }
                if (StringUtil.isEmpty(contactLabel)) {
                    contactLabel = "Customer";
                }
                tvHeader.setText(contactLabel + " Details");
                renderCustomerDetails(view);
            } else if (fragMode == ASSET_FRAG) {
                tvHeader.setText("Asset Details");
                renderAssetDetails(view);
            }
        }
    }

    /**
     * Lists the asset's fields in a fixed order, unsorted and with fixed captions. The asset found
     * under assetId must exist, because its getters are called without a null check.
     */
    private void renderAssetDetails(View view) {
        TextView moreButton = (TextView) view.findViewById(R.id.moreButton);
        moreButton.setVisibility(View.GONE);
        View moreDivider = view.findViewById(R.id.moreDivider);
        moreDivider.setVisibility(View.GONE);
        // The value is logged before use, so the logcat output shows what was loaded for assetId.
        complaintAsset = assetLineItemRepository.getComplaintAssetById(assetId);
        Log.i("complaintAsset", "----" + complaintAsset);
        layout.addView(LabelUtil.getView("Product Name", complaintAsset.getProductName(), null, _context));
        layout.addView(LabelUtil.getView("Customer Name", complaintAsset.getCustomerName(), null, _context));
        layout.addView(LabelUtil.getView("Category", complaintAsset.getCategoryName(), null, _context));
        layout.addView(LabelUtil.getView("Attribute_1", complaintAsset.getAttribute1(), null, _context));
        layout.addView(LabelUtil.getView("Serial Number", complaintAsset.getAttribute2(), null, _context));
        layout.addView(LabelUtil.getView("Type of Service", complaintAsset.getAttribute3(), null, _context));
        // Dates use the "dd-MMM-yyyy " pattern, trailing space included. A null date shows as an
        // empty value rather than a placeholder.
        String fromDate = "";
        if (complaintAsset.getAttribute13() != null) {
            fromDate = DateFormat.format("dd-MMM-yyyy ", complaintAsset.getAttribute13()).toString();
        }
        layout.addView(LabelUtil.getView("Date of Manufacture", fromDate, null, _context));
        String attribute15Date = "";
        if (complaintAsset.getAttribute15() != null) {
            attribute15Date = DateFormat.format("dd-MMM-yyyy ", complaintAsset.getAttribute15()).toString();
        }
        layout.addView(LabelUtil.getView("Attribute_15", attribute15Date, null, _context));
        layout.addView(LabelUtil.getView("External Id", complaintAsset.getExternalId(), null, _context));
    }

    /**
     * Needs a non-null complaint and a current workflow in LabelUtil. The captions come from
     * entity labels of the current workflow, and the values come from the complaint.
     */
    private void renderProdDeatils(View view) {
        TextView moreButton = (TextView) view.findViewById(R.id.moreButton);
        moreButton.setVisibility(View.GONE);
        View moreDivider = view.findViewById(R.id.moreDivider);
        moreDivider.setVisibility(View.GONE);
        int customOrangeColor = ContextCompat.getColor(_context, R.color.text_light);
        // Inflated without a parent, so the layout's own root params apply once it is added to the
        // dynamic layout.
        LinearLayout productNameLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.product_asset_call, null);
        if (productNameLayout != null) {
            layout.addView(productNameLayout);
        }
        LinearLayout productNameLayout1 = productNameLayout;
        TextView productName = (TextView) productNameLayout1.findViewById(R.id.productNameText);
        TextView productNameText = (TextView) productNameLayout1.findViewById(R.id.productNameValue);

        TextView productSerial = (TextView) productNameLayout1.findViewById(R.id.productSerailText);
        TextView productSerialText = (TextView) productNameLayout1.findViewById(R.id.productSerailValue);

        ComplaintWorkflow workflow = LabelUtil.getWorkflow();

        // Every label row for "Complaint.productName" is scanned and the last one whose workflow
        // id equals the current workflow's id wins. For example, rows for workflows 3, 5 and 5
        // with current workflow 5 give the third row's display label.
        ArrayList<EntityLabel> productlabels = (ArrayList<EntityLabel>) entityLabelRepository.getEntityByProperty("attributeName", "Complaint.productName");
        String productNameValue = null;

        // The serial caption uses the same last-match rule for "Complaint.productSerialNo".
        if (productlabels != null && productlabels.size() > 0) {
            for (EntityLabel productlabel : productlabels) {
                productNameValue = (productlabel.getWorkflowId() == workflow.getId()) ? productlabel.getDisplayLabel() : productNameValue;
            }
        }

        ArrayList<EntityLabel> productSerailLabels = (ArrayList<EntityLabel>) entityLabelRepository.getEntityByProperty("attributeName", "Complaint.productSerialNo");
        String productSerailValue = null;

        if (productSerailLabels != null && productSerailLabels.size() > 0) {
            for (EntityLabel productSerailLabel : productSerailLabels) {
                productSerailValue = (productSerailLabel.getWorkflowId() == workflow.getId()) ? productSerailLabel.getDisplayLabel() : productSerailValue;
            }
        }
        // Without a matching label the caption keeps the text from the inflated layout.
        if (productNameValue != null) {
            productName.setText(productNameValue);
        }
        // Missing values show dotted placeholders instead of an empty line.
        if (complaint.getProductName() != null) {
            productNameText.setText(complaint.getProductName());
        } else {
            productNameText.setText(".....");
        }
        if (productSerailValue != null) {
            productSerial.setText(productSerailValue);
        }
        if (complaint.getProductSerialNo() != null) {
            productSerialText.setText(complaint.getProductSerialNo());
        } else {
            productSerialText.setText("..................");
        }
    }

    /**
     * Fills the customer card and then adds the configured customer attribute rows, sorted. The
     * view argument is only used to find the More button, divider and map card; the card itself
     * always goes into the layout field.
     */
    private void renderCustomerDetails(View view) {
        int customOrangeColor = ContextCompat.getColor(_context, R.color.text_light);
        LinearLayout customerCard = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.customer_card, null);
        TextView customerDetail_text01 = (TextView) customerCard.findViewById(R.id.customerDetail_text01);
        TextView customerDetail_text02 = (TextView) customerCard.findViewById(R.id.customerDetail_text02);
        TextView customerDetail_text03 = (TextView) customerCard.findViewById(R.id.customerDetail_text03);
        TextView customerDetail_text04 = (TextView) customerCard.findViewById(R.id.customerDetail_text04);
        TextView customerDetail_text05 = (TextView) customerCard.findViewById(R.id.customerDetail_text05);
        TextView customerDetail_text07 = (TextView) customerCard.findViewById(R.id.customerDetail_text07);

        TextView customerDetail_text06 = (TextView) customerCard.findViewById(R.id.customerDetail_text06);

        LinearLayout customerDetail_text01_layout = (LinearLayout) customerCard.findViewById(R.id.customerDetail_text01_layout);

        LinearLayout customerDetail_text03_layout = (LinearLayout) customerCard.findViewById(R.id.customerDetail_text03_layout);
        LinearLayout customerDetail_text05_layout = (LinearLayout) customerCard.findViewById(R.id.customerDetail_text05_layout);

        LinearLayout customerDetail_text07_layout = (LinearLayout) customerCard.findViewById(R.id.customerDetail_text07_layout);
        LinearLayout customerDetail_text06_layout = (LinearLayout) customerCard.findViewById(R.id.customerDetail_text06_layout);
        ImageView locationIcon = (ImageView) customerCard.findViewById(R.id.locationIcon);
        // The More button and divider start out visible and are hidden again below when the card
        // has no details screen to open.
        TextView moreButton = (TextView) view.findViewById(R.id.moreButton);
        moreButton.setVisibility(View.VISIBLE);
        final View moreDivider = view.findViewById(R.id.moreDivider);
        moreDivider.setVisibility(View.VISIBLE);
        // && binds tighter than ||, so the card is filled when the complaint has a positive
        // customer id, when a customer is already resolved, or when the screen was opened for an
        // asset.
        if (complaint != null && complaint.getCustomerId() > 0 || customer != null || assetType != null) {
            // Reads the customer field when the user taps, not when the listener is made, so it
            // opens whichever customer is current at that moment.
            final View.OnClickListener openDetails = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), CustomerDetailsActivity.class);

                    intent.putExtra("com.fieldez.android.customerRowId", customer.getRowId());
                    intent.putExtra("com.fieldez.android.customer_id", customer.get_id());
                    startActivity(intent);
                }
            };

            // With a complaint, the card shows the complaint's customer, looked up through
            // customerService by the complaint's customer id. This replaces the customer chosen in
            // onCreate, and the workflow name fills the fourth text.
            if (complaint != null) {
                customer = customerService.getByRowId(complaint.getCustomerId());
                customerDetail_text04.setText(complaint.getWorkflowName());
            } else {
                customerDetail_text04.setVisibility(View.GONE);
            }
            // If no customer is found, the card stays as inflated, but it is still added to the
            // layout below.
            if (customer != null) {
                String customerName = LabelUtil.getCustomerName(customer);
                String customerAddress = LabelUtil.getCustomerAddress(customer);
                // Replaces the address built in renderDetails, so getFullAddress returns the
                // formatted customer address from now on.
                fullAddress = customerAddress;
                // The name row opens customer details only when the screen came from a complaint
                // or an asset. Otherwise the row is made unclickable and the More button and
                // divider are hidden.
                if (complaint != null || assetType != null) {
                    customerDetail_text01_layout.setOnClickListener(openDetails);
                } else {
                    customerDetail_text01_layout.setClickable(false);
                    moreButton.setVisibility(View.GONE);
                    view.findViewById(R.id.moreDivider).setVisibility(View.GONE);
                }
                // The listener is attached even when the button has just been hidden, so it only
                // matters when the button is visible.
                moreButton.setOnClickListener(openDetails);

                // Tapping the address opens the map through the hosting activity, which must be an
                // AbstractActivity or the cast fails at tap time.
                if (!StringUtil.isEmpty(customerAddress)) {
                    customerDetail_text03.setText(customerAddress);
                    customerDetail_text03_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            (((AbstractActivity) getActivity())).showGoogleMaps(customer);
                        }
                    });
                } else {
                    customerDetail_text03.setText("---");
                    customerDetail_text03.setTextColor(customOrangeColor);
                }

                // The contact number is shown only when a label for it is configured and the value
                // is non-empty. Otherwise a "---" placeholder appears in the light text colour.
                // The number is copied into a final local so the click handler dials that value.
                if (LabelUtil.getLabelName("Customer.contactNo") != null && !StringUtil.isEmpty(customer.getCustomerContactNo())) {
                    customerDetail_text05.setText(customer.getCustomerContactNo());
                    final String num = customer.getCustomerContactNo();

                    customerDetail_text05_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            (((AbstractActivity) getActivity())).callNumber(num);
                        }
                    });
                } else {
                    customerDetail_text05.setText("---");
                    customerDetail_text05.setTextColor(customOrangeColor);
                }
                // Unlike the contact number, a missing mobile number hides its whole row instead
                // of showing a placeholder.
                if (LabelUtil.getLabelName("Customer.mobileNo") != null && !StringUtil.isEmpty(customer.getCustomerMobileNo())) {
                    customerDetail_text07.setText(customer.getCustomerMobileNo());
                    final String num = customer.getCustomerMobileNo();
                    customerDetail_text07_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            (((AbstractActivity) getActivity())).callNumber(num);
                        }
                    });
                } else {
                    customerDetail_text07_layout.setVisibility(View.GONE);
                }
                // The organization name counts only when its label is configured. decideTextViews
                // then splits it and the customer name across the first two texts, with "No Name"
                // as the fallback.
                String organizationName = "";
                if (LabelUtil.getLabelName("Customer.organizationName") != null && !StringUtil.isEmpty(customer.getCustomerOrganization())) {
                    organizationName = customer.getCustomerOrganization();
                }
                if (LabelUtil.getLabelName("Customer.emailId") != null && !StringUtil.isEmpty(customer.getCustomerEmail())) {
                    customerDetail_text06.setText(customer.getCustomerEmail());
                    Log.d("Email-Id", "----" + customer.getCustomerEmail() + "--primary-" + customer.getCustomerLastName());
                } else {
                    customerDetail_text06.setText("---");
                    customerDetail_text06.setTextColor(customOrangeColor);
                }
                // Called after the organization check, so an unlabelled organization arrives as an
                // empty string.
                LabelUtil.decideTextViews(customerDetail_text01, customerDetail_text02, organizationName, customerName, "No Name");
                // Each row is added only when LabelUtil has a label for that attribute name. Its
                // position comes from sorting the list below, not from the order of these calls.
                if (LabelUtil.getLabelName("Customer.customerExternalId") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.customerExternalId", customer.getCustomerExternalId(), _context));
                }
                if (LabelUtil.getLabelName("Customer.gender") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.gender", customer.getCustomerGender(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute1") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute1", customer.getCustomerAttribute1(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute2") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute2", customer.getCustomerAttribute2(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute3") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute3", customer.getCustomerAttribute3(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute4") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute4", customer.getCustomerAttribute4(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute5") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute5", customer.getCustomerAttribute5(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute6") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute6", customer.getCustomerAttribute6(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute7") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute7", customer.getCustomerAttribute7(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute8") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute8", customer.getCustomerAttribute8(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute9") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute9", customer.getCustomerAttribute9(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute10") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute10", customer.getCustomerAttribute10(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute11") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute11", customer.getCustomerAttribute11(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute12") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute12", customer.getCustomerAttribute12(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute13") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute13", customer.getCustomerAttribute13(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute14") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute14", customer.getCustomerAttribute14(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute15") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute15", customer.getCustomerAttribute15(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute16") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute16", customer.getCustomerAttribute16(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute17") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute17", customer.getCustomerAttribute17(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute18") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute18", customer.getCustomerAttribute18(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute19") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute19", customer.getCustomerAttribute19(), _context));
                }
                if (LabelUtil.getLabelName("Customer.attribute20") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.attribute20", customer.getCustomerAttribute20(), _context));
                }
                if (LabelUtil.getLabelName("Customer.type") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.type", customer.getCustomerType(), _context));
                }
                if (LabelUtil.getLabelName("Customer.subOrg") != null) {
                    customerDisplayOrderedList.add(LabelUtil.getLabel("Customer.subOrg", customer.getCustomerSubOrg(), _context));
                }
            }
        }
        // The card, a 16dp spacer, and then the sorted attribute rows go into the layout in that
        // order, whether or not the card was filled.
        layout.addView(customerCard);
        View view1 = new View(_context);
        view1.setMinimumHeight(ConvertMetrics.dpToPx(_context, 16));
        layout.addView(view1);
        // Sorted by CustomItemDTO's natural ordering, so the configured labels decide the
        // on-screen order.
        Collections.sort(customerDisplayOrderedList);
        for (int i1 = 0; i1 < customerDisplayOrderedList.size(); i1++) {
            layout.addView(customerDisplayOrderedList.get(i1).getView());
        }
        // refreshMap needs this field, so it must be set by this method before any refreshMap
        // call.
        customerLocationCard = (CardView) view.findViewById(R.id.customerLocationCard);
        refreshMap(false);
    }

    /**
     * Shows or hides the map card for the current customer. Passing true re-runs getCustomer first
     * so a changed customer is picked up. It relies on customerLocationCard having been found by
     * renderCustomerDetails.
     */
    public void refreshMap(boolean isFromActivityResive) {
        if (isFromActivityResive) {
            getCustomer();
        }
        // Expense Management complaints always map the "Expense_System" customer, whatever
        // getCustomer resolved.
        if (expComplaint != null && expComplaint.getWorkflowName().equalsIgnoreCase("Expense Management")) {
            customer = customerRepository.getCustomerByCustomerName("Expense_System");
        }
        // The card is hidden when there is no customer or CommonUtil finds no valid coordinates.
        if (customer == null || !CommonUtil.hasValidLatLong(customer)) {
            customerLocationCard.setVisibility(View.GONE);
        } else {
            customerLocationCard.setVisibility(View.VISIBLE);
            // The map comes from the child fragment with id map, and is filled only once the map
            // is ready.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Latitude comes from customer attribute16 and longitude from attribute17.
                    // Both are parsed when the map becomes ready, using the customer field at that
                    // time. Clearing first leaves a single marker after repeated refreshes.
                    LatLng cityLatLng = new LatLng(Double.valueOf(customer.getCustomerAttribute16()), Double.valueOf(customer.getCustomerAttribute17()));
                    googleMap.clear();
                    googleMap.addMarker(new MarkerOptions().position(cityLatLng).title(LabelUtil.getCustomerName(customer)));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(cityLatLng));
                }
            });
        }
    }

    /**
     * Needs a non-null complaint, since its getters are called directly. Schedule times and the
     * process row are added to the layout immediately. Every labelled field goes into
     * displayOrderedList and is appended after them, sorted.
     */
    private void renderCallDetails(View view) {
        TextView moreButton = (TextView) view.findViewById(R.id.moreButton);
        moreButton.setVisibility(View.GONE);
        View moreDivider = view.findViewById(R.id.moreDivider);
        moreDivider.setVisibility(View.GONE);
        // Purchase orders also get the customer card. main_layout is passed only to scope the More
        // button lookup; the card still lands in the layout field ahead of the complaint rows.
        if (complaintWorkflowType != null && complaintWorkflowType.equalsIgnoreCase("PURCHASE ORDER")) {
            renderCustomerDetails(main_layout);
        }
        // The schedule may be null. The start and end rows are then skipped.
        ComplaintSchedule byComplaintId = null;
        byComplaintId = css.getByComplaintId(complaint.getId());
        if (LabelUtil.getLabelName("Complaint.callNo") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.callNo", complaint.getExternalId(), _context));
        }
        // Start and end times are shown only when the workflow type is known and is not a purchase
        // order.
        if (byComplaintId != null) {
            if (complaintWorkflowType != null && !complaintWorkflowType.equalsIgnoreCase("PURCHASE ORDER")) {
                layout.addView(LabelUtil.getView("Start Time", DateUtil.getDisplayDateTime(byComplaintId.getStartTime()), null, _context));
                layout.addView(LabelUtil.getView("End Time", DateUtil.getDisplayDateTime(byComplaintId.getEndTime()), null, _context));
            }
        }
        if (LabelUtil.getLabelName("Complaint.status") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.status", complaint.getStatus(), _context));
        }
        // When LabelUtil returns no label DTO for the workflow field, the process row falls back
        // to the fixed caption "Process".
        CustomItemDTO process = LabelUtil.getLabel("Complaint.workflow", complaint.getWorkflowName(), _context);
        if (process != null) {
            layout.addView(process.getView());
        } else {
            layout.addView(LabelUtil.getView("Process", complaint.getWorkflowName(), null, _context));
        }
        // The work location row needs a configured label, a positive id, and a location record
        // that exists. Any missing piece skips the row.
        if (LabelUtil.getLabelName("Complaint.workLocation") != null && complaint.getWorklocationId() > 0) {
            WorkLocation location = locationRepository.getById(complaint.getWorklocationId());
            if (location != null) {
                displayOrderedList.add(LabelUtil.getLabel("Complaint.workLocation", location.getName(), _context));
            }
        }
        if (LabelUtil.getLabelName("Complaint.customerContact") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.customerContact", complaint.getCustomerMiddleName(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.customerContactNo") != null) {
            CustomItemDTO customItemDTO = LabelUtil.getLabel("Complaint.customerContactNo", complaint.getCustomerContactNo(), _context);
            displayOrderedList.add(customItemDTO);
        }
        if (LabelUtil.getLabelName("Complaint.productName") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.productName", complaint.getProductName(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.modelName") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.modelName", complaint.getModelName(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.productSerialNo") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.productSerialNo", complaint.getProductSerialNo(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.productWarrantyType") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.productWarrantyType", complaint.getProductWarrantyType(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.problemDescription") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.problemDescription", complaint.getProblemDescription(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.specialInstructions") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.specialInstructions", complaint.getSpecialInstructions(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.remarks") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.remarks", complaint.getRemarks(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute1") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute1", complaint.getAttribute1(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute2") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute2", complaint.getAttribute2(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute3") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute3", complaint.getAttribute3(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute4") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute4", complaint.getAttribute4(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute5") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute5", complaint.getAttribute5(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute6") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute6", complaint.getAttribute6(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute7") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute7", complaint.getAttribute7(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute8") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute8", complaint.getAttribute8(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute9") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute9", complaint.getAttribute9(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute10") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute10", complaint.getAttribute10(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute11") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute11", complaint.getAttribute11(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute12") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute12", complaint.getAttribute12(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute13") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute13", complaint.getAttribute13(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute14") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute14", complaint.getAttribute14(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute15") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute15", complaint.getAttribute15(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute16") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute16", complaint.getAttribute16(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute17") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute17", complaint.getAttribute17(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute18") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute18", complaint.getAttribute18(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute19") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute19", complaint.getAttribute19(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute20") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute20", complaint.getAttribute20(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute21") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute21", complaint.getAttribute21(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute22") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute22", complaint.getAttribute22(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute23") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute23", complaint.getAttribute23(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute24") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute24", complaint.getAttribute24(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute25") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute25", complaint.getAttribute25(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute26") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute26", complaint.getAttribute26(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute27") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute27", complaint.getAttribute27(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute28") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute28", complaint.getAttribute28(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute29") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute29", complaint.getAttribute29(), _context));
        }
        if (LabelUtil.getLabelName("Complaint.attribute30") != null) {
            displayOrderedList.add(LabelUtil.getLabel("Complaint.attribute30", complaint.getAttribute30(), _context));
        }
        // The rows collected above are added after the schedule and process rows, in their natural
        // order.
        Collections.sort(displayOrderedList);
        for (int i1 = 0; i1 < displayOrderedList.size(); i1++) {
            layout.addView(displayOrderedList.get(i1).getView());
        }
    }

    /**
     * Empty until a render has built it. After the customer mode it holds the formatted customer
     * address.
     */
    public String getFullAddress() {
        return fullAddress;
    }

    /**
     * The saved workflow values go back into LabelUtil before re-rendering, because the renderers
     * read the current workflow and entity name from there.
     */
    @Override
    public void onResume() {
        if (saverComplaintWorkflow != null) {
            LabelUtil.setWorkflow(saverComplaintWorkflow);
        }
        if (saverWorkflow != null && !saverWorkflow.equals("")) {
            LabelUtil.setWorkflowEntityName(saverWorkflow);
        }
        // getView() is non-null by now, because onViewCreated has already run for this view.
        renderDetails(getView());
        super.onResume();
    }

    // COMPLAINT EDIT CODE
    private ComplaintService complaintService = ComplaintServiceImpl.getInstance();
    /**
     * Discount in currency, derived from the discount field and the discount type. The Save check,
     * the tax computation and the saved "discount" value for percentages all read it.
     */
    private double discountValue = 0;
    /**
     * Builds the purchase-order cart. It loads line items and their products, works out whether
     * the current status makes the cart read-only, fills the totals from stored complaint
     * attributes, and wires the discount, tax, remarks, date and Save controls. Needs a non-null
     * complaint.
     */
    private void renderCartItems(View view) {
        TextView moreButton = (TextView) view.findViewById(R.id.moreButton);
        moreButton.setVisibility(View.GONE);
        // The header is hidden. Nested scrolling is turned off so the list scrolls together with
        // the outer detail page instead of inside it.
        View cartViews = LayoutInflater.from(getActivity()).inflate(R.layout.cart_sheet, null,
                false);
        layout.addView(cartViews);
        RelativeLayout header = (RelativeLayout) cartViews.findViewById(R.id.cartHeaderLayout);
        header.setVisibility(View.GONE);
        RecyclerView cartItemsRV = (RecyclerView) cartViews.findViewById(R.id.cartRecyclerView);
        RecyclerView.LayoutManager cartLayoutManager = new LinearLayoutManager(getActivity());
        cartItemsRV.setLayoutManager(cartLayoutManager);
        cartItemsRV.setNestedScrollingEnabled(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        cartItemsRV.setLayoutParams(params);
        LinearLayout button_layout = (LinearLayout) cartViews.findViewById(R.id.main_layout);
        button_layout.setLayoutParams(params);

        // An empty cart hides the sheet, but the rest of the setup still runs on the hidden views.
        lineItems = complaintLineItemService.getByComplaintId(complaintId);
        if (lineItems == null || lineItems.size() == 0) {
            cartViews.setVisibility(View.GONE);
        }
        // The products built here become the adapter's list. Quantities edited in the rows are
        // later copied from them back into lineItems.
        List<ProductDTO> products = complaintLineItemService.getProductsForLineItems(lineItems, complaintId, complaintExternalId);
        // Without a current workflow, the customer's first workflow is taken, so the status
        // lookup below has one. Later lines then replace it with the first workflow for the
        // current entity name, which must exist because get(0) is unchecked.
        if (LabelUtil.getWorkflow() == null) {
            List<CustomerWorkflow> workflows = complaintRepository.getCustomerWorkflow(customerRowId);
            if (workflows.size() > 0) {
                ComplaintWorkflow workflow = workflowRepository.getWorkflowByName(workflows.get(0).getWorkflowName());
                LabelUtil.setWorkflow(workflow);
            }
        }
        // The current workflow must be set by this point. If no status matches, type keeps its
        // earlier value, which starts as null and leaves the cart editable.
        ComplaintStatus complaintStatus = complaintStatusRepository.getComplaintStatusFromStatusName(complaint.getStatus(), LabelUtil.getWorkflow().getId());
        if (complaintStatus != null) {
            type = complaintStatus.getActivityActionType();
        }
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param1.setMargins(0, 0, 0, 0);
        ImageView poCalendarButton = (ImageView) cartViews.findViewById(R.id.poCalendarButton);
        poCalendarButton.setVisibility(View.GONE);
        ImageView calendarButton = (ImageView) cartViews.findViewById(R.id.calendarButton);
        calendarButton.setVisibility(View.GONE);

        LinearLayout date_layout = (LinearLayout) cartViews.findViewById(R.id.date_layout);
        date_layout.setLayoutParams(param1);
        tvDeliveryDate = (TextView) cartViews.findViewById(R.id.tvDeliveryDate);
        tvPoDate = (TextView) cartViews.findViewById(R.id.tvPoDate);
        List<ComplaintWorkflow> complaintWorkflows = workflowRepository.getWorkflowsByEntityName(LabelUtil.getWorkflowEntityName());
        ComplaintWorkflow workflow1 = complaintWorkflows.get(0);
        ComplaintWorkflow complaintWorkflow = workflowRepository.getWorkflowById(workflow1.getId());
        LabelUtil.setWorkflow(complaintWorkflow);
        ComplaintWorkflow workflow2 = LabelUtil.getWorkflow();
        EntityLabel poDateEntityLabel = null;
        // The PO reference row is shown, read-only, only when the workflow marks
        // "Complaint.attribute11" as mandatory. The field is filled from that attribute.
        if (workflow2.getMapEls() != null) {
            poDateEntityLabel = workflow2.getMapEls().get("Complaint.attribute11");
        }
        // Adds one pixel of top and bottom margin to param1. The date layout shares param1, so it
        // gets the same margins.
        if (poDateEntityLabel != null && poDateEntityLabel.isMandatory()) {
            param1.setMargins(0, 1, 0, 1);
            LinearLayout ponumberlayout = (LinearLayout) cartViews.findViewById(R.id.poref_layout);
            ponumberlayout.setVisibility(View.VISIBLE);
            ponumberlayout.setLayoutParams(param1);
            EditText ponumber = (EditText) cartViews.findViewById(R.id.et_po_ref);
            ponumber.setText(complaint.getAttribute11());
            ponumber.setEnabled(false);

        }
        // Both dates default to now. The save writes deliveryDate and poDate even when the rows
        // below are hidden.
        deliveryDate = new Date();
        poDate = new Date();

        // Attribute10 holds the PO date as a string parsed by DateUtil. Without it, both the PO
        // date row and its caption are hidden.
        if (complaint.getAttribute10() != null) {
            poDate = DateUtil.stringToDateSendFormat(complaint.getAttribute10());
            String poDateString = String.valueOf(DateFormat.format(getString(R.string.ActivityAttribDateDisplayFormat), poDate));
            tvPoDate.setText(poDateString);
        } else {
            RelativeLayout po_date_layout = (RelativeLayout) cartViews.findViewById(R.id.po_date_layout);
            po_date_layout.setVisibility(View.GONE);
            TextView tvPoDateText = (TextView) cartViews.findViewById(R.id.tvPoDateText);
            tvPoDateText.setVisibility(View.GONE);
        }
        // The delivery date is the complaint's appointment time. Without it, the delivery row and
        // its caption are hidden.
        if (complaint.getAppointmentTime() != null) {
            deliveryDate = complaint.getAppointmentTime();
            tvDeliveryDate.setText(DateFormat.format(getString(R.string.ActivityAttribDateDisplayFormat), complaint.getAppointmentTime()));
        } else {
            RelativeLayout delivery_date_layout = (RelativeLayout) cartViews.findViewById(R.id.delivery_date_layout);
            delivery_date_layout.setVisibility(View.GONE);
            TextView tvDeliveryDateText = (TextView) cartViews.findViewById(R.id.tvDeliveryDateText);
            tvDeliveryDateText.setVisibility(View.GONE);
        }
        // Save starts hidden. setCartEdited shows it after the first change to a quantity, the
        // discount, the tax, the remarks or a date.
        doneButton = (Button) cartViews.findViewById(R.id.doneButton);
        doneButton.setText("Save");
        doneButton.setVisibility(View.GONE);
        tvSubtotal = (TextView) cartViews.findViewById(R.id.totalCartText2);
        tvGrandTotal = (TextView) cartViews.findViewById(R.id.grandTotalTV);
        tvDiscount = (TextView) cartViews.findViewById(R.id.discountTV);
        tvTax = (TextView) cartViews.findViewById(R.id.taxTV);
        discountTypeText = (TextView) cartViews.findViewById(R.id.discountTypeText);
        etDiscount = (EditText) cartViews.findViewById(R.id.discountET);
        etTaxPercentage = (EditText) cartViews.findViewById(R.id.taxET);
        etRemarks = (EditText) cartViews.findViewById(R.id.remarksET);


        // Complaint attributes hold the cart totals: 1 subtotal, 2 discount type, 3 discount
        // amount, 4 discount percent, 5 tax percent, 6 grand total. setComplaintData writes them
        // back with the same mapping.
        tvSubtotal.setText(complaint.getAttribute1());
        discountTypeText.setText(complaint.getAttribute2());
        tvDiscount.setText(complaint.getAttribute3());
        etDiscount.setText(complaint.getAttribute4());
        etTaxPercentage.setText(complaint.getAttribute5());
        tvGrandTotal.setText(complaint.getAttribute6());
        etRemarks.setText(complaint.getRemarks());

        // Index 0 means amount and index 1 means percent, matching selectedDiscountType. A stored
        // type containing "Percent(%)" selects percent here; the block further down handles the
        // "%" value that the save task writes.
        final String[] discountTypeArray = {"Amount", "Percent(%)"};
        if (complaint.getAttribute2() != null && complaint.getAttribute2().contains(discountTypeArray[1])) {
            selectedDiscountType = 1;
        } else {
            selectedDiscountType = 0;
        }

        // For goods received, the totals inputs are disabled and the date rows get no click
        // handler, so the dates cannot be changed.
        if (!StringUtil.isEmpty(type) && type.equalsIgnoreCase(GOODS_RECEIVED)) {
            doneButton.setVisibility(View.GONE);
            etDiscount.setEnabled(false);
            etTaxPercentage.setEnabled(false);
            etRemarks.setEnabled(false);

        } else {

            // Each row opens the picker on the Date object it edits. The picker then changes that
            // same object in place.
            RelativeLayout po_date_layout = (RelativeLayout) cartViews.findViewById(R.id.po_date_layout);
            po_date_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDateDialog(poDate, false);
                }
            });
            RelativeLayout delivery_date_layout = (RelativeLayout) cartViews.findViewById(R.id.delivery_date_layout);
            delivery_date_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDateDialog(deliveryDate, true);
                }
            });
        }
        // The adapter keeps the same list object, so removing from modelList changes what the save
        // task iterates.
        cartAdapter = new CartAdapter(products);
        cartItemsRV.setAdapter(cartAdapter);

        // The discount must stay below the subtotal. For example, with a subtotal of 100 a
        // discount of 100 shows the error and nothing is saved. On success Save is hidden again.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (discountValue >= subTotal) {
                    CommonUtil.popupMessage("Error", "Discount cannot be greater than Sub Total", getActivity());
                } else {
                    save();
                    setCartEdited(false);
                }
            }
        });

        // Choosing a type re-reads the discount field under the new meaning. For example, a field
        // of 10 as percent with subtotal 250 gives a discount of 25. The grand total shown then is
        // the subTotalAfterTax from the last tax computation.
        final View.OnClickListener chooseDiscountTypeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder
                        .setTitle("Select Type")
                        .setSingleChoiceItems(discountTypeArray, selectedDiscountType, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int pos) {
                                setCartEdited(true);
                                selectedDiscountType = pos;
                                discountTypeText.setText(discountTypeArray[pos]);
                                // A non-numeric discount field leaves discountValue and the texts
                                // unchanged, but the dialog still closes.
                                double discountPercentageValue;
                                try {
                                    discountPercentageValue = Double.parseDouble(etDiscount.getText().toString());
                                    if (selectedDiscountType == 0) {
                                        discountValue = Double.parseDouble(etDiscount.getText().toString());
                                    } else if (selectedDiscountType == 1) {
                                        discountPercentageValue = Double.parseDouble(etDiscount.getText().toString());
                                        discountValue = (discountPercentageValue * subTotal) / 100;
                                    }
                                    tvDiscount.setText(new DecimalFormat("#.##").format(discountValue));
                                    setGrandTotalText();
                                } catch (NumberFormatException nfe) {
                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(nfe);
                                }
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        };
        // These setText calls, and those below, run before the TextWatchers are attached further
        // down, so loading stored values does not mark the cart as edited.
        etDiscount.setText("0");
        etTaxPercentage.setText("0");
        // The stored subtotal string becomes the working subTotal that the discount and tax use.
        if (complaint.getAttribute1() != null) {
            tvSubtotal.setText(complaint.getAttribute1());
            subTotal = Double.parseDouble(complaint.getAttribute1());
        }
        if (complaint.getRemarks() != null) {
            etRemarks.setText(complaint.getRemarks());
        }
        // Initial tax is tax percent × (subtotal − discount) / 100. For example, 18% of 200 with
        // no discount gives 36 and a subTotalAfterTax of 236. Text that cannot be parsed shows a
        // tax of 0.
        if (complaint.getAttribute5() != null) {
            try {
                taxValue = (Double.parseDouble(complaint.getAttribute5()) * (subTotal - discountValue)) / 100;
                tvTax.setText(new DecimalFormat("#.##").format(taxValue));
                subTotalAfterTax = subTotal - discountValue + taxValue;
            } catch (NumberFormatException ne) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ne);
                tvTax.setText("0");
            }
            etTaxPercentage.setText(complaint.getAttribute5());
        }
        // Matching runs in reverse with contains, so the saved short type "%" matches
        // "Percent(%)". A positive attribute4 then gives discount = percent × subtotal / 100; for
        // example, 5 on 400 gives 20. A stored amount needs a positive attribute3, and otherwise
        // the discount is 0.
        if (complaint.getAttribute2() != null) {
            try {
                if (discountTypeArray[0].contains(complaint.getAttribute2()) && complaint.getAttribute3() != null && Double.parseDouble(complaint.getAttribute3()) > 0) {
                    selectedDiscountType = 0;
                    discountValue = Double.parseDouble(complaint.getAttribute3());
                    etDiscount.setText(complaint.getAttribute3());
                } else if (discountTypeArray[1].contains(complaint.getAttribute2()) && complaint.getAttribute4() != null && Double.parseDouble(complaint.getAttribute4()) > 0) {
                    selectedDiscountType = 1;
                    double discPercent = Double.parseDouble(complaint.getAttribute4());
                    discountValue = (discPercent * subTotal) / 100;
                    etDiscount.setText(complaint.getAttribute4());
                } else {
                    discountValue = 0;
                }
                // Shown as plain String.valueOf, for example "20.0", not with the "#.##" format
                // used once editing starts.
                tvDiscount.setText(String.valueOf(discountValue));
            } catch (NumberFormatException e) {
            }
        }
        // The grand total keeps the stored string until an edit triggers a recompute.
        if (complaint.getAttribute6() != null) {
            tvGrandTotal.setText(complaint.getAttribute6());
        }
        // The type text and the chevron share one listener, so either opens the chooser.
        discountTypeText.setOnClickListener(chooseDiscountTypeListener);
        cartViews.findViewById(R.id.discountChevron).setOnClickListener(chooseDiscountTypeListener);
        // Every discount edit marks the cart edited and recomputes discount, then tax, then grand
        // total. Tax comes second because it subtracts the new discountValue first.
        etDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            // A parse error escaping the helpers resets only the discount text. The helpers catch
            // their own parse errors, so this catch is rarely reached.
            @Override
            public void afterTextChanged(Editable arg0) {
                setCartEdited(true);
                try {
                    computeDiscount();
                    computeTax();
                    setGrandTotalText();
                } catch (NumberFormatException ne) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ne);
                    tvDiscount.setText("0");
                }
            }
        });
        // The tax field runs the same chain as the discount field, so the tax always uses the
        // current discount.
        etTaxPercentage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                setCartEdited(true);
                try {
                    computeDiscount();
                    computeTax();
                    setGrandTotalText();
                } catch (NumberFormatException ne) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ne);
                    tvTax.setText("0");
                }
            }
        });
        // Remarks affect no totals. Editing them only reveals Save.
        etRemarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                setCartEdited(true);
            }
        });
    }

    /**
     * Opens a date picker starting on the given date. isDelDate chooses which text, which Date
     * field and which complaint property the chosen day updates. Only the delivery date is limited
     * to today or later.
     */
    public void showDateDialog(Date date, final boolean isDelDate) {
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        // The picker's own copy of year, month and day comes from the given date. Months are
        // zero-based, as in Calendar.
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Calendar.getInstance keeps the current time of day. Only year, month and
                        // day are replaced.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, monthOfYear, dayOfMonth);
                        // The delivery choice goes into deliveryDate and the complaint's
                        // appointment time, both in memory. Nothing is stored until Save.
                        if (isDelDate) {
                            tvDeliveryDate.setText(DateFormat.format(getString(R.string.ActivityAttribDateDisplayFormat), calendar));
                            deliveryDate.setTime(calendar.getTimeInMillis());
                            setCartEdited(true);
                            complaint.setAppointmentTime(deliveryDate);
                        } else {
                            // The PO choice is written to attribute10 as a display date-time.
                            // setComplaintData later rewrites attribute10 from poDate in the send
                            // format.
                            tvPoDate.setText(DateFormat.format(getString(R.string.ActivityAttribDateDisplayFormat), calendar));
                            poDate.setTime(calendar.getTimeInMillis());
                            setCartEdited(true);
                            complaint.setAttribute10(DateUtil.getDisplayDateTime(poDate));
                        }
                    }
                }, year, month, day);
        // The dialog is shown through the activity's framework FragmentManager, which the dialog's
        // show method takes.
        if (dpd != null) {
            if (isDelDate) {
                dpd.setMinDate(Calendar.getInstance());
            }
            dpd.setAccentColor(ContextCompat.getColor(getActivity(), R.color.date_picker_accent));
            dpd.show(getActivity().getFragmentManager(), "datePicker");
        }
    }

    /**
     * Shows subTotalAfterTax with at most two decimals. For example, 236.456 shows as "236.46" and
     * 236.0 as "236".
     */
    private void setGrandTotalText() {
        tvGrandTotal.setText(new DecimalFormat("#.##").format(subTotalAfterTax));
    }

    /**
     * Set by computeTax and by the initial tax step in renderCartItems. setGrandTotalText only
     * displays subTotalAfterTax and never computes it.
     */
    private double taxValue;
    private double subTotalAfterTax;

    /**
     * A new task is made on every call, because an AsyncTask instance can only be executed once.
     */
    private void save() {
        SavePOCallTask task = new SavePOCallTask();
        task.execute();
    }

    /**
     * Saves the cart in three steps. onPreExecute copies text from the views on the main thread.
     * doInBackground reloads the complaint, applies the copied values and line-item quantities,
     * and sends both. onPostExecute closes the progress dialog and reports.
     */
    private class SavePOCallTask extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;
        String subTotal;
        String taxPercentage;
        String discountType;
        String discount;
        String discountPercentage;
        String remarks;
        String grandTotal;

        /**
         * On API 21 and later the progress dialog uses the light Material dialog theme; older
         * versions use the default dialog.
         */
        SavePOCallTask() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                // 21
                progressDialog = new ProgressDialog(getActivity(), android.R.style.Theme_Material_Light_Dialog);
            else
                progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Saving...");
        }

        /**
         * The values are read here on the UI thread because doInBackground must not touch views.
         * Edits made after this point are not saved.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.show();
            subTotal = tvSubtotal.getText().toString();
            discountType = discountTypeText.getText().toString();
            taxPercentage = etTaxPercentage.getText().toString();
            // For amounts, the field text is the discount and the percent is "0". For percentages,
            // the type is saved as "%", the field text is the percent, and the discount is the
            // computed amount; for example, 10% of 250 is saved as "25.0".
            if (selectedDiscountType == 0) {
                discount = etDiscount.getText().toString();
                discountPercentage = "0";
            } else if (selectedDiscountType == 1) {
                discountType = "%";
                discountPercentage = etDiscount.getText().toString();
                discount = String.valueOf(discountValue);
            }
            grandTotal = tvGrandTotal.getText().toString();
            remarks = etRemarks.getText().toString();
        }

        /**
         * Runs off the UI thread. Line items are sent first, and then the complaint is saved under
         * "POEDIT".
         */
        @Override
        protected String doInBackground(Void... params) {
            // Reloading makes the saved complaint start from the stored record. The date changes
            // the picker made on the old object are reapplied from deliveryDate and poDate in
            // setComplaintData.
            complaint = repository.getByExternalId(complaintExternalId);
            Log.d(TAG, "Got Complaint" + complaint);
            setComplaintData();
            // Quantities are copied by comparing each product's item id with the line item's
            // product id as a string, ignoring case. A line item with no matching product keeps
            // its old quantity, and attribute6 gets the same quantity.
            List<ProductDTO> cartProducts = cartAdapter.modelList;
            for (int i = 0; i < lineItems.size(); i++) {
                for (ProductDTO product : cartProducts) {
                    if (product.getItemId().equalsIgnoreCase(String.valueOf(lineItems.get(i).getProductId()))) {
                        lineItems.get(i).setQuantity(String.valueOf(product.getQuantity()));
                        lineItems.get(i).setAttribute6(String.valueOf(product.getQuantity()));
                    }
                }
            }
            // Needs lineItems from renderCartItems. Removals already dropped the deleted items
            // from this list.
            complaintLineItemService.updateAndCreateInServer(lineItems, complaintId);
            complaint.setDirty(true);
            complaintService.saveToServer(complaint, "POEDIT");
            return "";
        }

        /**
         * doInBackground returns an empty string in every path, so the snackbar text does not
         * depend on the result.
         */
        @Override
        protected void onPostExecute(String message) {
            progressDialog.dismiss();
            Snackbar customersSyncErrorSnackbar = Snackbar.make(coordinatorLayout,
                    "Purchase request saved!", Snackbar.LENGTH_LONG);
            customersSyncErrorSnackbar.show();
            super.onPostExecute(message);
        }

        /**
         * Fills the reloaded complaint with the user, workflow, schedule, location, actionable
         * flag, fallback work location and the values copied in onPreExecute. A copied value is
         * written only when it is non-empty, so blank fields keep what was stored.
         */
        private void setComplaintData() {
            complaint.setUser(userService.getLoggedInUser());
            complaint.setCreatedBy(complaint.getUser().getExternalId());
            ComplaintWorkflow workflow = LabelUtil.getWorkflow();
            complaint.setWorkflowName(workflow.getName());
            complaint.setWorkflowId(workflow.getId());
            // The complaint must have a schedule, because its id is read without a null check.
            ComplaintSchedule schedule = css.getByComplaintId(complaint.getId());
            complaint.setSchedule(schedule);
            complaint.setScheduleId(schedule.getId());
            Location currentLocation = locationService.getIfExists();
            if (currentLocation != null) {
                complaint.setLatitude(currentLocation.getLatitude());
                complaint.setLongitude(currentLocation.getLongitude());
            }
            // Whether the complaint can move on is decided from its current status in the workflow
            // just set, through workflowRepository.hasNextAction.
            boolean isActionable = workflowRepository.hasNextAction(complaint.getStatus(), complaint.getWorkflowId());
            complaint.setActionable(isActionable);
            // Customer attribute20 supplies a work location only when the complaint has none. A
            // non-numeric value is printed and ignored.
            try {
                if (complaint.getWorklocationId() == 0) {
                    String worklocationId = customer.getCustomerAttribute20();
                    if (worklocationId != null && !worklocationId.equals("")) {
                        complaint.setWorklocationId(Integer.parseInt(worklocationId));
                    }
                }
            } catch (Exception exp) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exp);
            }
            // The logged-in user becomes the assignee, and the problem description is fixed to
            // "PURCHASE ORDER". The delivery date always overwrites the appointment time.
            complaint.setAssignee(userService.getLoggedInUser());
            complaint.setProblemDescription("PURCHASE ORDER");
            complaint.setAppointmentTime(deliveryDate);
            if (!StringUtil.isEmpty(subTotal)) {
                complaint.setAttribute1(subTotal);
            }
            if (!StringUtil.isEmpty(discountType)) {
                complaint.setAttribute2(discountType);
            }
            if (!StringUtil.isEmpty(discount)) {
                complaint.setAttribute3(discount);
            }
            if (!StringUtil.isEmpty(discountPercentage)) {
                complaint.setAttribute4(discountPercentage);
            }
            if (!StringUtil.isEmpty(taxPercentage)) {
                complaint.setAttribute5(taxPercentage);
            }
            if (!StringUtil.isEmpty(grandTotal)) {
                complaint.setAttribute6(grandTotal);
            }
            if (!StringUtil.isEmpty(remarks)) {
                complaint.setRemarks(remarks);
            }
            // Attribute10 is rewritten from poDate in DateUtil's send format.
            if (!StringUtil.isEmpty(String.valueOf(poDate))) {
                complaint.setAttribute10(DateUtil.formatDateTimeToSend(poDate));
            }
            complaint.setDirty(true);
        }

    }

    /**
     * Looked up in renderCartItems to find the status's activity action type, which is stored in
     * type.
     */
    private ComplaintStatusRepository complaintStatusRepository = ComplaintStatusRepository.getInstance();
    /**
     * Set in renderCartItems before the adapter is built. CartViewHolder's constructor reads it to
     * lock rows for goods received.
     */
    private String type = null;

    /**
     * Turns the discount field into discountValue according to selectedDiscountType. For example,
     * 5 as percent with subtotal 400 gives 20, shown as "20". Text that is empty or not a number
     * sets the discount to 0 and refreshes the grand total.
     */
    private void computeDiscount() throws NumberFormatException {
        try {
            double discount = Double.parseDouble(etDiscount.getText().toString());
            if (selectedDiscountType == 0) {
                discountValue = discount;
            } else {
                discountValue = (discount * subTotal) / 100;
            }
            tvDiscount.setText(new DecimalFormat("#.##").format(discountValue));
        } catch (NumberFormatException ne) {
            // Catching here keeps the callers' own catch blocks from running for bad discount
            // text.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ne);
            tvDiscount.setText("0");
            discountValue = 0;
            setGrandTotalText();
        }
    }

    /**
     * Tax is percent × (subtotal − discount) / 100, and the total is subtotal − discount + tax.
     * For example, 400, 20 and 18% give 68.4 and 448.4. A bad tax field makes the tax 0 and the
     * total subtotal − discount.
     */
    private void computeTax() {
        try {
            taxValue = (Double.parseDouble(etTaxPercentage.getText().toString()) * (subTotal - discountValue)) / 100;
            tvTax.setText(new DecimalFormat("#.##").format(taxValue));
            subTotalAfterTax = subTotal - discountValue + taxValue;
        } catch (NumberFormatException ne) {
            // The grand total is refreshed here so the screen shows the reduced total without
            // waiting for the caller.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ne);
            tvTax.setText("0");
            taxValue = 0;
            subTotalAfterTax = subTotal - discountValue;
            setGrandTotalText();
        }
    }

    /**
     * Keeps the static flag and the Save button in step. doneButton must already be found by
     * renderCartItems.
     */
    private void setCartEdited(boolean isEdited) {
        cartEdited = isEdited;
        if (isEdited) {
            doneButton.setVisibility(View.VISIBLE);
        } else {
            doneButton.setVisibility(View.GONE);
        }
    }

    /**
     * One cart row per ProductDTO. It edits the product's quantity in place and, after each
     * change, recomputes the row total, the subtotal, the discount, the tax and the grand total of
     * the enclosing fragment.
     */
    public class CartViewHolder extends RecyclerView.ViewHolder {

        private final ImageView productImage;
        private final TextView productName;
        private final TextView stock;
        private final TextView priceTV;
        private final TextView quantityTV;
        private final TextView totalPrice;
        private final EditText quantityET;
        private final Button btnIncrease;
        private final Button btnDecrease;
        /**
         * True only in goods-received mode. Product images load only when the rows are read-only.
         */
        private boolean showImage = false;
        private ImageView removeItem;
        private final ForegroundColorSpan darkSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.text_dark));
        private final ForegroundColorSpan greenSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R
                .color.colorPrimary));
        /**
         * Image size in pixels from the dimension resource, used for Picasso's square resize.
         */
        private final int imageSize = (int) getResources().getDimension(R.dimen.product_image_med_size);
        private final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        private int quantity = 0;
        /**
         * Kept so bindData can detach the watcher from the previous binding. Otherwise a recycled
         * row's setText would write that text into the old product and mark the cart edited.
         */
        private TextWatcher quantityWatcher;

        /**
         * Stock text and image are hidden by default. Goods received locks the quantity controls
         * and the remove icon, and shows the image instead.
         */
        CartViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.productImage);
            productName = (TextView) itemView.findViewById(R.id.textview01);
            stock = (TextView) itemView.findViewById(R.id.textview02);
            priceTV = (TextView) itemView.findViewById(R.id.textview03);
            quantityTV = (TextView) itemView.findViewById(R.id.textview04);
            totalPrice = (TextView) itemView.findViewById(R.id.textview05);
            quantityET = (EditText) itemView.findViewById(R.id.quantityET);
            btnIncrease = (Button) itemView.findViewById(R.id.btn_increase);
            btnDecrease = (Button) itemView.findViewById(R.id.btn_decrease);
            removeItem = (ImageView) itemView.findViewById(R.id.removeFromCartImage);
            stock.setVisibility(View.GONE);
            productImage.setVisibility(View.GONE);
            if (!StringUtil.isEmpty(type) && type.equalsIgnoreCase(GOODS_RECEIVED)) {
                quantityET.setEnabled(false);
                btnDecrease.setVisibility(View.GONE);
                btnIncrease.setVisibility(View.GONE);
                productImage.setVisibility(View.VISIBLE);
                removeItem.setVisibility(View.GONE);
                showImage = true;

            }
            // The adapter is read here, so holders can only be made after cartAdapter is assigned.
            // A one-item cart never shows the remove icon.
            if (cartAdapter.modelList.size() == 1) {
                removeItem.setVisibility(View.GONE);
            }
        }

        /**
         * Shows subTotal with the "#.##" format, so 200.5 shows as "200.5" and 200.0 as "200".
         */
        private void setSubTotalCartText() {
            tvSubtotal.setText(new DecimalFormat("#.##").format(subTotal));
        }

        /**
         * Binds a product. The old watcher is detached before any setText, and the new one is
         * attached last, so filling the row does not count as an edit. The click handlers look the
         * product up by adapter position at click time, so they stay correct after removals.
         */
        public void bindData(ProductDTO itemDto) {
            if (quantityWatcher != null) {
                quantityET.removeTextChangedListener(quantityWatcher);
            }
            productName.setText(itemDto.getName());

            // Picasso is used only in read-only mode and only when an image URL exists. Rows that
            // do not load an image keep their hidden image view.
            if (itemDto.getProductImage() != null && !StringUtil.isEmpty(itemDto.getProductImage().getImageUrl()) && showImage) {
                Picasso.with(getActivity()).load(itemDto.getProductImage().getImageUrl()).resize(imageSize,
                        imageSize).centerCrop().into(productImage);
            }

            // The dark bold spans cover the last price-length characters, which are the price
            // itself. For "Price: 120" that is "120".
            SpannableString priceText = new SpannableString("Price: " + itemDto.getPrice());
            priceText.setSpan(darkSpan, priceText.length() - itemDto.getPrice().length(), priceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceText.setSpan(boldSpan, priceText.length() - itemDto.getPrice().length(), priceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceTV.setText(priceText);
            quantityTV.setText("Qty: ");

            // A quantity of zero shows an empty field instead of "0".
            if (itemDto.getQuantity() > 0) {
                quantityET.setText(String.valueOf(itemDto.getQuantity()));
            } else {
                quantityET.setText("");
            }
            setTotalPrice(itemDto);
            // Adds one to the typed quantity, or sets it to 1 when the text is not a number. The
            // setText here also fires the quantity watcher, which runs the same recomputation, and
            // the finally block repeats it with the same quantity.
            btnIncrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setCartEdited(true);
                    int quantity = 0;
                    ProductDTO product = cartAdapter.modelList.get(getAdapterPosition());
                    try {
                        // Reads the text, not the product, so a quantity the user is typing is
                        // counted.
                        quantity = Integer.parseInt(quantityET.getText().toString()) + 1;
                        quantityET.setText(String.valueOf(quantity));

                    } catch (NumberFormatException e) {
                        // An empty or non-numeric field restarts the count at 1.
                        quantityET.setText(String.valueOf(1));
                        quantity = 1;
                    } finally {
                        // Running in finally makes both outcomes update the product and every
                        // total in the same order.
                        product.setQuantity(quantity);
                        setTotalPrice(product);
                        cartAdapter.computeSubTotalValue();
                        setSubTotalCartText();
                        computeDiscount();
                        computeTax();
                        setGrandTotalText();
                    }
                }
            });

            // Subtracts one but never goes below 1. For example, "3" becomes 2 and "1" stays 1. A
            // field of "0" or " " skips parsing and leaves 0, and an empty field fails parsing and
            // also leaves 0, so the product then gets quantity 0.
            btnDecrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCartEdited(true);
                    int quantity = 0;
                    ProductDTO product = cartAdapter.modelList.get(getAdapterPosition());
                    try {
                        if (quantityET.getText().toString() != null && !quantityET.getText().toString().equalsIgnoreCase(" ") && !quantityET.getText().toString().equalsIgnoreCase("0")) {
                            quantity = Integer.parseInt(quantityET.getText().toString()) - 1;
                            // A result of 0 or less is raised by one, which restores 1 when the
                            // field held "1".
                            if (quantity <= 0) {
                                quantity++;
                            }
                            quantityET.setText(String.valueOf(quantity));
                        }
                    } catch (NumberFormatException e) {
                    } finally {
                        // The product is always updated and every total recomputed, even when
                        // parsing was skipped or failed.
                        product.setQuantity(quantity);
                        setTotalPrice(product);
                        cartAdapter.computeSubTotalValue();
                        setSubTotalCartText();
                        computeDiscount();
                        computeTax();
                        setGrandTotalText();
                    }
                }
            });
            // Passes the adapter position at click time, so a row moved by an earlier removal
            // removes the right product.
            removeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeProductFromCart(getAdapterPosition());
                }
            });

            // Attached after the row is filled. Any typed text that does not parse, including an
            // empty field, sets the product's quantity to 0 and recomputes all totals.
            quantityWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    setCartEdited(true);
                    // The product is taken by current adapter position, not from itemDto, so the
                    // watcher follows the row.
                    ProductDTO product = cartAdapter.modelList.get(getAdapterPosition());
                    int quantity = 0;
                    try {
                        quantity = Integer.parseInt(editable.toString());
                    } catch (NumberFormatException ignored) {
                    } finally {
                        product.setQuantity(quantity);
                        setTotalPrice(product);
                        cartAdapter.computeSubTotalValue();
                        setSubTotalCartText();
                        computeDiscount();
                        computeTax();
                        setGrandTotalText();
                    }
                }
            };
            quantityET.addTextChangedListener(quantityWatcher);
        }

        /**
         * Removes a product once the user confirms. The last line item whose product id equals the
         * product's get_id is marked deleted, sent for deletion, and dropped from lineItems; then
         * the product leaves the adapter, the totals are recomputed and the cart is saved.
         */
        private void removeProductFromCart(final int cartPositionItem) {
            final ProductDTO product = cartAdapter.modelList.get(cartPositionItem);
            final int cartPosition = cartAdapter.modelList.indexOf(product);
            String LineItemPosition = null;
            // Find the position of the line item for this product
            for (int i = 0; i < lineItems.size(); i++) {
                // Keeps the index of the last match as a string, or null when none matches. For
                // example, product ids 7 and 9 with get_id 9 give "1".
                LineItemPosition = (lineItems.get(i).getProductId() == product.get_id()) ? String.valueOf(i) : LineItemPosition;
            }
            // The last remaining product can never be removed.
            if (cartAdapter.modelList.size() == 1) {
                Snackbar customersSyncErrorSnackbar = Snackbar.make(coordinatorLayout,
                        "Deleting is not allowed further!", Snackbar.LENGTH_LONG);
                customersSyncErrorSnackbar.show();
                return;
            } else if (LineItemPosition == null || lineItems.get(Integer.parseInt(LineItemPosition)).getServerId() != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final String finalLineItemPosition = LineItemPosition;
                builder.setTitle("Remove")
                        .setMessage(Html.fromHtml("Are you sure you want to remove <b>" + product.getName() + "</b> from cart?"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // When there is no matching line item, only the cart row is
                                // removed and no server call is made.
                                if (finalLineItemPosition != null) {
                                    lineItems.get(Integer.parseInt(finalLineItemPosition)).setDeleted(true);
                                    lineItems.get(Integer.parseInt(finalLineItemPosition)).setDirty(true);
                                    // Uses the complaint's server id and the line item's server
                                    // id, then stores the deleted and dirty flags through update.
                                    complaintLineItemService.deleteLineItem(complaint.getServerId(),lineItems.get(Integer.parseInt(finalLineItemPosition)).getServerId());
                                    complaintLineItemService.update(lineItems.get(Integer.parseInt(finalLineItemPosition)));
                                    lineItems.remove(lineItems.get(Integer.parseInt(finalLineItemPosition)));
                                }
                                // Removal goes through the product object, and the index found
                                // before the dialog is the one reported to the adapter.
                                cartAdapter.modelList.remove(product);
                                cartAdapter.notifyItemRemoved(cartPosition);
                                cartAdapter.computeSubTotalValue();
                                setSubTotalCartText();
                                computeDiscount();
                                computeTax();
                                setGrandTotalText();
                                // Saving right away sends the reduced line items and the new
                                // totals without waiting for the Save button.
                                save();
                                if (cartAdapter.modelList.size() == 1) {
                                    removeItem.setVisibility(View.GONE);
                                }
                            }
                        })
                        .setNegativeButton("Cancel", null);
                AlertDialog alert = builder.create();
                alert.show();

            } else {
                // A line item with no server id stays in the cart, and the user is told to wait
                // for the sync.
                Snackbar customersSyncErrorSnackbar = Snackbar.make(coordinatorLayout,
                        "Let it get sync first!", Snackbar.LENGTH_LONG);

                customersSyncErrorSnackbar.show();
            }
        }

        /**
         * Shows "Total:" and the product's total price on a second line, with the green span over
         * the number only. For example, 240.0 shows as "Total:\n240.0".
         */
        private void setTotalPrice(ProductDTO itemDto) {
            String quantity = String.valueOf(itemDto.getTotalPrice());
            SpannableString text = new SpannableString("Total:\n" + quantity);
            text.setSpan(greenSpan, text.length() - quantity.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalPrice.setText(text);
        }
    }

    /**
     * Binds the cart products to rows. modelList is shared with the holders, the removal code and
     * the save task, which all change or read it directly.
     */
    private class CartAdapter extends RecyclerView.Adapter<CartViewHolder> {

        /**
         * The same list object as the products passed to the constructor.
         */
        List<ProductDTO> modelList;

        public CartAdapter(List<ProductDTO> modelList) {
            this.modelList = modelList;
        }

        /**
         * Uses indexOf, so membership follows ProductDTO.equals.
         */
        boolean isProductInCart(ProductDTO productDTO) {
            return modelList.indexOf(productDTO) != -1;
        }

        /**
         * Writes the fragment's subTotal field as the sum of every product's total price. For
         * example, 120.0 and 80.5 give 200.5.
         */
        private void computeSubTotalValue() {
            subTotal = 0.0;
            for (int prodNum = 0; prodNum < modelList.size(); prodNum++) {
                subTotal += modelList.get(prodNum).getTotalPrice();
            }
        }

        @Override
        public CartViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            // Each row is inflated into the parent without attaching it, as RecyclerView requires.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.product_row_cart_sheet, parent, false);
            return new CartViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CartViewHolder holder, int position) {
            // The product at this position is read from modelList when the row is bound, so
            // rebinding after a removal shows the shifted list.
            ProductDTO itemDto = modelList.get(position);
            holder.bindData(itemDto);
        }

        @Override
        public int getItemCount() {
            // The row count is modelList's size, so removing from the list needs the adapter to be
            // notified for the rows to update.
            return modelList.size();
        }
    }

    private class PrintButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    // END CART CODE
}
