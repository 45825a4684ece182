/*
 * Lets the user create a new complaint line item or edit an existing one, through a form built
 * from the workflow's configured fields. onCreate reads the intent extras to choose edit or create
 * mode, loads the complaint and its customer for the header, and calls addItems. addItems turns
 * type, quantity, unit and attributes 1 to 25 into widgets, sorts them and adds them to the
 * layout, and for expense customers it wires rate and distance fields that fill in an amount. When
 * a list picker returns, onActivityResult copies the typed values into the line item and rebuilds
 * the form with the picked value applied. Save validates the form, copies the widget values into
 * the line item, rejects a duplicate external id for new items, stores the item locally, links
 * pending attachments, and sends it to the server unless the account type is EXPENSE or unset.
 * State is shared through static fields here and flags in LabelUtil, which onStop and onDestroy
 * reset.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.dto.CustomItemDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.WorkLocation;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.WorkLocationRepository;
import com.ralmevex.android.domain.service.ComplaintLineItemService;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintLineItemServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.ConvertMetrics;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.android.util.ValidatorUtil;
import com.ralmevex.mobile.R;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This is CreateLineItemActivity Java Class. CreateLineItemActivity is a subclass of AbstractActivity.
 * It implements the Create-New and Edit Line Item Operations.
 *
 */
public class CreateLineItemActivity extends AbstractActivity {

    /**
     * Used only after Save & Create, to scroll the rebuilt form back to the line item details
     * heading.
     */
    private ScrollView scrollView;
    /**
     * Holds one entry for each field that getCustomItem returned a DTO for. addItems fills it,
     * sorts it and adds its views to dynamicLayout, and save passes it to ValidatorUtil.validate
     * for the mandatory-field check. It is cleared before every rebuild, so entries from an
     * earlier form never reach the validator.
     */
    private List<CustomItemDTO> lstItem = new ArrayList<>();
    private LinearLayout dynamicLayout;
    /**
     * Set only when addItems generates a new external id. The id itself is kept in
     * lineItemExternalId, and neither populateLineItem nor retainCompValues reads this view back.
     */
    private View externalId;
    /**
     * Widgets made by addItems, one per configured field. A field stays null when getCustomItem
     * returns null for it. populateLineItem and retainCompValues read each of them back into the
     * line item through CommonUtil.getValue.
     */
    private View type;
    private View quantity;
    private View unit;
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
    private View attribute22;
    private View attribute24;
    private View attribute25;
    /**
     * Loads the item by row id in edit mode, and by external id and complaint id in saveLineItem
     * once attachments need the saved row's id.
     */
    private ComplaintLineItemRepository repository;
    /**
     * The item being edited or built. In edit mode it is loaded by id and stays null when the id
     * extra is 0, in which case addItems builds no fields at all. Otherwise it starts empty, and
     * Save & Create replaces it with a fresh one.
     */
    private ComplaintLineItem lineItem;
    private ComplaintLineItemService complaintLineItemService;
    /**
     * External id generated by addItems for a new item. populateLineItem and retainCompValues
     * reuse it, so the id passed to the attachment list and the id that is saved are the same.
     */
    private String lineItemExternalId;
    private Complaint complaint;
    /**
     * Row id of the owning complaint, read from the intent. Only a value above 0 loads the
     * complaint; with 0, complaint stays null.
     */
    private int complaintId;
    private String complaintExternalId;
    private CustomerService customerService = CustomerServiceImpl.getInstance();
    private UserService userService;
    private TextView customerStaticText;
    private TextView updateStaticText;
    private String lineItemLabel;
    /**
     * True when the screen was opened with mode LINE_ITEM_MANDATORY. In that case the plain Save
     * button in createAnother opens the complaint details screen before finishing.
     */
    private boolean isFromCreateCall = false;
    private int activityId = 0;
    /**
     * Looks up work locations by id for setWorkLocationDataForFlexField. Being static, it is
     * shared by every instance of this screen.
     */
    private static WorkLocationRepository workLocationRepository = WorkLocationRepository.getInstance();

    /**
     * Line item row id from the intent in edit mode, 0 otherwise. It is forwarded to the
     * attachment list.
     */
    int lineItemId;
    /**
     * Compared in onActivityResult against the result code, not the request code, that the list
     * picker returns.
     */
    private static int DROPDOWN_SELECT_RESULT = 4657;
    /**
     * Attribute name and value picked in the list picker. onActivityResult sets both, addItems
     * copies the value into the matching attribute while it rebuilds, and onActivityResult then
     * sets both back to null on every call. Being static, they are shared across instances.
     */
    private static String dropDownAttributeName = null;
    private static String dropDownValue = null;
    ComplaintService complaintService;

    /**
     * Two static references, both taken from ComplaintAttachmentRepository.getInstance().
     * saveLineItem reads through the second and writes through the first, and ShowAlertForBack
     * deletes through the first.
     */
    private static ComplaintAttachmentRepository attachmentRepository = ComplaintAttachmentRepository
            .getInstance();
    private static ComplaintAttachmentRepository complaintAttachmentRepository = ComplaintAttachmentRepository
            .getInstance();


    /**
     * Public static views of attributes 20, 21 and 23. The layout loop in addItems reads them to
     * place those fields next to attribute22. Because they are static they outlive the activity,
     * so onDestroy clears the ones this instance created.
     */
    public static View attribute20forExpense;
    public static View attribute21forExpense;
    public static View attribute23forExpense;
    /**
     * Set to complaintId when the screen opens in edit mode. Save & Create and the back button
     * reset it to 0. It is public and static.
     */
    public static int complaintrow;

    String TAG = "CreateLineItemActivity";
    /**
     * From the disable extra. In edit mode, onCreateOptionsMenu hides Save and disables every
     * field when it is true. For expense items that are not resubmits it is passed on to the
     * attachment list.
     */
    private boolean disableControls = false;

    //EXPENSE

    public static View attribute20;
    public static View attribute21;
    public static View attribute23;
    /**
     * True when the complaint's customer is named Expense_System. It turns on the rate and
     * distance watchers in addItems, changes the headings, and changes the extras sent to the
     * attachment list.
     */
    private boolean isExpense = false;
    /**
     * From the reSubmit extra. When it is true, the expense watchers recompute the amount straight
     * from both fields whenever both are non-empty, and saveLineItem records the id of an item
     * that already has a server id.
     */
    private boolean isResubmit = false;
    /**
     * Values of attributes 20 and 21 at the moment their widgets were built, kept in public
     * statics.
     */
    public static String valueof20, valueof21;
    /**
     * Set from the picker result in onActivityResult. pos, pos1 and pos3 are overwritten only when
     * the matching flag is true; otherwise they keep their earlier values.
     */
    public boolean isExpense20, isExpense23;
    public static int pos = 0, pos1 = 0, pos3 = 0;

    /**
     * Rate, distance and amount text fields of an expense item (attributes 5, 6 and 7), found
     * inside the generated widgets by addItems. They stay null unless the item is an expense item
     * with an EXPENSE workflow.
     */
    public EditText rateView, distanceView, amount;
    /**
     * Last parsed rate and distance. The watchers multiply them to get the amount, and each stays
     * 0 until its field is edited, or re-read in edit mode.
     */
    public double rate = 0;
    public double dis = 0;
    /**
     * Never assigned in this class, so it keeps its default of 0.0 when addItems reads it.
     */
    public double amountCharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_layout);
        complaintLineItemService = ComplaintLineItemServiceImpl.getInstance();
        repository = ComplaintLineItemRepository.getInstance();
        userService = UserServiceImpl.getInstance();
        complaintService = ComplaintServiceImpl.getInstance();

        //set the line item label from the workflow table
        lineItemLabel = LabelUtil.getWorkflow().getLineItemLabel() != null ? LabelUtil.getWorkflow()
                .getLineItemLabel() : "Line Item";

        // getExtras is used without a null check, so the screen must be started with these extras.
        Bundle extras = getIntent().getExtras();
        complaintId = extras.getInt("com.fieldez.android.complaintId");
        complaintExternalId = extras.getString("com.fieldez.android.complaintExternalId");
        activityId = extras.getInt("com.fieldez.android.activityId");
        mode = extras.getString("com.fieldez.android.mode");

        // In edit mode, mode1 keeps the mode and complaintrow keeps the complaint id. For any
        // other mode, mode1 is emptied.
        if (mode != null && mode.equalsIgnoreCase("EDIT")) {
            mode1 = mode;
            complaintrow = complaintId;
        } else {
            mode1 = "";
        }

        fromList = extras.getString("com.fieldez.android.fromList");

        isResubmit = extras.getBoolean("com.fieldez.android.reSubmit", false);
        disableControls = extras.getBoolean("com.fieldez.android.disable", false);

        // LINE_ITEM_MANDATORY is remembered in isFromCreateCall because mode itself is overwritten
        // with an empty string in the else branch below.
        if (mode != null && mode.equalsIgnoreCase("LINE_ITEM_MANDATORY")) {
            isFromCreateCall = true;
        }

        String title;
        if (mode != null && mode.equalsIgnoreCase("EDIT")) {
            lineItemId = extras.getInt("com.fieldez.android.lineItemId");
            // With an id of 0, lineItem stays null and addItems builds no fields.
            if (lineItemId != 0) {
                lineItem = repository.getById(lineItemId);
            }
            // The title resource holds a {0} placeholder, filled with the workflow's line item
            // label, or with "Line Item" when the workflow has none.
            title = getString(R.string.updateTitle).replace("{0}", lineItemLabel);
        } else {
            // For any mode other than EDIT, including null and LINE_ITEM_MANDATORY, a blank line
            // item is built and mode becomes "". From here on, mode is either "EDIT" or "".
            lineItem = new ComplaintLineItem();
            mode = "";
            title = getString(R.string.createTitle).replace("{0}", lineItemLabel);
        }

        addSupportToolbar(this, title, true, false);
        //if complaint is assigned
        if (complaintId > 0) {
            complaint = complaintService.getComplaintDetailsById(complaintId);
            Customer customer = null;
            // The customer is looked up only when customerId is above 0. With no customer, the
            // name views keep their layout text and the Expense_System check below is false.
            if (complaint.getCustomerId() > 0) {
                customer = customerService.getByRowId(complaint.getCustomerId());
            }
            final TextView customerNameTextView = (TextView) findViewById(R.id.customerNameTextView);
            final TextView orgNameTextView = (TextView) findViewById(R.id.orgNameTextView);

            // Passes the organisation name, the customer's full name and the fallback "Name not
            // available" to LabelUtil.decideTextViews, which fills the two header views.
            if (customer != null)
                LabelUtil.decideTextViews(orgNameTextView, customerNameTextView, customer.getCustomerOrganization().trim(), CommonUtil.getCustomerFullName(complaint).trim(), "Name not available");

            TextView customerContactTextView = (TextView) findViewById(R.id.customerContactNoTextView);

            // The complaint's external id goes into the contact view, and that view is hidden when
            // the id is empty.
            if (!StringUtil.isEmpty(complaint.getExternalId())) {
                customerContactTextView.setText(complaint.getExternalId());
            } else {
                customerContactTextView.setVisibility(View.GONE);
            }

            TextView productTextView = (TextView) findViewById(R.id.productNameTextView);
            productTextView.setText(complaint.getWorkflowName());


            // Expense mode is detected by the customer name Expense_System, compared without
            // regard to case. It also sets the global LabelUtil.ISEXPENSE, which onStop resets,
            // and hides the customer and product views.
            if (customer != null && customer.getCustomerName().equalsIgnoreCase("Expense_System")) {
                isExpense = true;
                LabelUtil.ISEXPENSE = true;
                customerNameTextView.setVisibility(View.GONE);
                orgNameTextView.setVisibility(View.GONE);
                productTextView.setVisibility(View.GONE);
            }
        }
        session = new SessionManager(this);
        dynamicLayout = (LinearLayout) findViewById(R.id.allfieldslinearlayout);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Runs only after complaint and isExpense are settled and dynamicLayout is found, since
        // addItems depends on all three.
        addItems();
        updateStaticText = (TextView) findViewById(R.id.updateStaticText);
        customerStaticText = (TextView) findViewById(R.id.customerStaticText);
        // For example, "Line Item Details" when the workflow has no label of its own.
        updateStaticText.setText(lineItemLabel + " Details");

        // The heading is the logged-in user's contact label plus " Details", or "Customer Details"
        // when that label is null.
        customerStaticText.setText((userService.getLoggedInUser().getContactLabel() != null ? userService.getLoggedInUser().getContactLabel() + " Details"
                : "Customer Details"));


        LinearLayout linearLayout = dynamicLayout;
        final int count = linearLayout.getChildCount();
        for (int c = 0; c < count; c++) {
            final View view = linearLayout.getChildAt(c);
            if (view != null) {
                LinearLayout viewI = (LinearLayout) view;
                if (viewI != null) {
                    RelativeLayout linear = (RelativeLayout) viewI.getChildAt(1);
                    if (linear != null) {
                        Spinner spinner = (Spinner) linear.getChildAt(0);
                    }
                }
            }
        }

        // The expense headings are set last so they replace the texts set above.
        if (isExpense) {
            customerStaticText.setText("Expense Details");
            updateStaticText.setText("Expense Item Details");
            LabelUtil.ISEXPENSE = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final View currentView = CreateLineItemActivity.this.getCurrentFocus();
        if (currentView != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Builds the form from lineItem and does nothing when lineItem is null. Fields are handled in
     * a fixed order. If the picker just returned a value for an attribute, that value is first
     * written into lineItem, so the new widget shows it. Then getCustomItem makes a DTO holding
     * the widget for the current value, or returns null when the field is not configured. The view
     * is kept in its field, the DTO goes into lstItem, and finally the list is sorted and its
     * views are added to dynamicLayout.
     */
    private void addItems() {
        if (lineItem != null) {
            //EXPENSE Work
            if (LabelUtil.cost_center) {
                if (lineItem != null) {
                    lineItem.setAttribute20(null);
                    lineItem.setAttribute21(null);
                }
            }
            if (LabelUtil.projectType) {
                if (lineItem != null) {
                    lineItem.setAttribute23(null);
                }
            }

            // An external id is generated only when the item has none. Only such items get an
            // external-id widget; a loaded item that already has an id shows no such field.
            if (lineItem.getExternalId() == null || lineItem.getExternalId().equals("")) {
                lineItem.setExternalId(CommonUtil.generateExternalId());
                lineItemExternalId = lineItem.getExternalId();
                // Unlike the fields below, this one is built through LabelUtil.getCustomItem,
                // which is passed the new id as the value.
                CustomItemDTO itemDTO = LabelUtil.getCustomItem("ComplaintLineItem.externalId",
                        CreateLineItemActivity.this, lineItem.getExternalId(), complaint);
                if (itemDTO != null) {
                    externalId = itemDTO.getView();
                    lstItem.add(itemDTO);
                }
            }

            CustomItemDTO itemDTO = getCustomItem("ComplaintLineItem.type",
                    CreateLineItemActivity.this, lineItem.getType(), complaint);
            if (itemDTO != null) {
                type = itemDTO.getView();
                lstItem.add(itemDTO);
            }

            itemDTO = getCustomItem("ComplaintLineItem.quantity",
                    CreateLineItemActivity.this, lineItem.getQuantity(), complaint);
            if (itemDTO != null) {
                quantity = itemDTO.getView();
                lstItem.add(itemDTO);
            }

            itemDTO = getCustomItem("ComplaintLineItem.unit",
                    CreateLineItemActivity.this, lineItem.getUnit(), complaint);
            if (itemDTO != null) {
                unit = itemDTO.getView();
                lstItem.add(itemDTO);
            }


            // The same pattern repeats for attributes 1 to 25: apply a picked value if its name
            // matches, then build the widget from the item's current value.
            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute1")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute1(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute1",
                    CreateLineItemActivity.this, lineItem.getAttribute1(), complaint);
            if (itemDTO != null) {
                attribute1 = itemDTO.getView();
                lstItem.add(itemDTO);
            }

            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute2")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute2(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute2",
                    CreateLineItemActivity.this, lineItem.getAttribute2(), complaint);
            if (itemDTO != null) {
                attribute2 = itemDTO.getView();
                lstItem.add(itemDTO);
            }


            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute3")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute3(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute3",
                    CreateLineItemActivity.this, lineItem.getAttribute3(), complaint);
            if (itemDTO != null) {
                attribute3 = itemDTO.getView();
                lstItem.add(itemDTO);
            }


            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute4")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute4(dropDownValue);

                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute4",
                    CreateLineItemActivity.this, lineItem.getAttribute4(), complaint);
            if (itemDTO != null) {
                attribute4 = itemDTO.getView();
                lstItem.add(itemDTO);
            }

            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute5")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute5(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute5",
                    CreateLineItemActivity.this, lineItem.getAttribute5(), complaint);
                // For expense items, attribute5 is the rate field. The widget is taken apart as a
                // LinearLayout whose first child is a RelativeLayout whose first child is a
                // TextInputLayout, and the casts rely on that structure.
                if (itemDTO != null) {
                    View view5 = itemDTO.getView();
                    lstItem.add(itemDTO);
                    attribute5 = view5;

                    if (isExpense) {
                        //Setting up text change listener for attribute 5 i.e. field name [rate] for workflow
                        LinearLayout view5Ln = (LinearLayout) view5;
                        RelativeLayout view5Jn = (RelativeLayout) view5Ln.getChildAt(0);
                        TextInputLayout rateLayout = (TextInputLayout) view5Jn.getChildAt(0);

                        // The watchers are attached only when the workflow's account type is
                        // EXPENSE, compared without regard to case, in addition to isExpense.
                        if (LabelUtil.getWorkflow().getAccountType().equalsIgnoreCase("EXPENSE")) {

                            if (rateLayout instanceof TextInputLayout) {
                                rateView = rateLayout.getEditText();
                                rateView.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        // onTextChanged and afterTextChanged run the same steps,
                                        // so the amount is computed twice for each edit with the
                                        // same result. Text that is empty or does not parse gives
                                        // a rate of 0.
                                        String rateX = charSequence + "";

                                        // An empty field, or text that does not parse as a
                                        // double, counts as 0.
                                        if (rateX.length() > 0) {
                                            rate = StringUtil.parseDoubleOrZero(rateX);
                                        } else {
                                            rate = 0;
                                        }

                                        // In edit mode the distance is re-read from its field,
                                        // because dis is set only by the distance watcher and
                                        // stays 0 when the rate changes on a prefilled form. An
                                        // empty distance field leaves dis at its last value.
                                        if (mode.equalsIgnoreCase("EDIT")) {
                                            String disX = distanceView.getText().toString();
                                            if (disX.length() > 0) {
                                                dis = StringUtil.parseDoubleOrZero(disX);
                                            }
                                        }

                                        // Example: a rate of "2.5" and a distance of "12" give
                                        // "30". The amount is written only when it is above 0, so
                                        // clearing the rate leaves the old amount in place.
                                        String amountX = calculateAmout(rate, dis);
                                        // On a resubmit with both fields non-empty, the amount is
                                        // recomputed straight from both fields instead of from
                                        // rate and dis, and it is written even when it is 0.
                                        if (isResubmit && rateView.getText().toString().length() != 0 && distanceView.getText().toString().length() != 0) {
                                            Double g1 = StringUtil.parseDoubleOrZero(rateView.getText().toString());
                                            Double g2 = StringUtil.parseDoubleOrZero(distanceView.getText().toString());
                                            String amt = calculateAmout(g1, g2);
                                            amount.setText(amt);
                                        } else {
                                            // The formatter output uses a dot and has its commas
                                            // stripped, so Double.parseDouble can read it back.
                                            if (Double.parseDouble(amountX) > 0) {
                                                amount.setText(amountX);
                                            }
                                        }

                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {
                                        String rateX = editable + "";

                                        if (rateX.length() > 0) {
                                            rate = StringUtil.parseDoubleOrZero(rateX);
                                        } else {
                                            rate = 0;
                                        }

                                        if (mode.equalsIgnoreCase("EDIT")) {
                                            String disX = distanceView.getText().toString();
                                            if (disX.length() > 0) {
                                                dis = StringUtil.parseDoubleOrZero(disX);
                                            }
                                        }

                                        String amountX = calculateAmout(rate, dis);
                                        if (isResubmit && rateView.getText().toString().length() != 0 && distanceView.getText().toString().length() != 0) {
                                            Double g1 = StringUtil.parseDoubleOrZero(rateView.getText().toString());
                                            Double g2 = StringUtil.parseDoubleOrZero(distanceView.getText().toString());
                                            String amt = calculateAmout(g1, g2);
                                            amount.setText(amt);
                                        } else {
                                            if (Double.parseDouble(amountX) > 0) {
                                                amount.setText(amountX);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }


            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute6")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute6(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute6",
                    CreateLineItemActivity.this, lineItem.getAttribute6(), complaint);
            if (itemDTO != null) {
                View view6 = itemDTO.getView();
                lstItem.add(itemDTO);
                attribute6 = view6;
                if (isExpense) {

                    // Attribute6 is the distance field for expense items, taken apart with the
                    // same layout structure as the rate field.
                    LinearLayout view5Ln = (LinearLayout) view6;
                    RelativeLayout view5Jn = (RelativeLayout) view5Ln.getChildAt(0);
                    TextInputLayout view5 = (TextInputLayout) view5Jn.getChildAt(0);

                    if (LabelUtil.getWorkflow().getAccountType().equalsIgnoreCase("EXPENSE")) {

                        if (view5 instanceof TextInputLayout) {
                            distanceView = view5.getEditText();
                            distanceView.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    // Mirrors the rate watcher. Empty or unparsable text gives a
                                    // distance of 0, and the amount is rebuilt from rate and dis.
                                    String disX = charSequence + "";
                                    if (disX.length() > 0) {
                                        dis = StringUtil.parseDoubleOrZero(disX);
                                    } else {
                                        dis = 0;
                                    }

                                    // In edit mode the rate is re-read from its field for the same
                                    // reason: rate is set only by the rate watcher.
                                    if (mode.equalsIgnoreCase("EDIT")) {
                                        String rateX = rateView.getText().toString();
                                        if (rateX.length() > 0) {
                                            rate = StringUtil.parseDoubleOrZero(rateX);
                                        }
                                    }

                                    String amountX = calculateAmout(rate, dis);
                                    if (isResubmit && rateView.getText().toString().length() != 0 && distanceView.getText().toString().length() != 0) {
                                        Double g1 = StringUtil.parseDoubleOrZero(rateView.getText().toString());
                                        Double g2 = StringUtil.parseDoubleOrZero(distanceView.getText().toString());
                                        String amt = calculateAmout(g1, g2);
                                        amount.setText(amt);
                                    } else {
                                        if (Double.parseDouble(amountX) > 0) {
                                            amount.setText(amountX);
                                        }
                                    }


                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    // Unlike onTextChanged, this does not re-read the rate in edit
                                    // mode. It uses whatever rate onTextChanged has just left.
                                    String disX = editable + "";
                                    if (disX.length() > 0) {
                                        dis = StringUtil.parseDoubleOrZero(disX);
                                    } else {
                                        dis = 0;
                                    }

                                    String amountX = calculateAmout(rate, dis);
                                    if (isResubmit && rateView.getText().toString().length() != 0 && distanceView.getText().toString().length() != 0) {
                                        Double g1 = StringUtil.parseDoubleOrZero(rateView.getText().toString());
                                        Double g2 = StringUtil.parseDoubleOrZero(distanceView.getText().toString());
                                        String amt = calculateAmout(g1, g2);
                                        amount.setText(amt);
                                    } else {
                                        if (Double.parseDouble(amountX) > 0) {
                                            amount.setText(amountX);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }

            }


            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute7")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute7(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute7",
                    CreateLineItemActivity.this, lineItem.getAttribute7(), complaint);
            if (itemDTO != null) {
                View view7 = itemDTO.getView();
                lstItem.add(itemDTO);
                attribute7 = view7;
                if (isExpense) {

                    // Attribute7 is the amount field for expense items. It has no watcher of its
                    // own and only receives the products computed from rate and distance.
                    LinearLayout view5Ln = (LinearLayout) view7;
                    RelativeLayout view5Jn = (RelativeLayout) view5Ln.getChildAt(0);
                    TextInputLayout view5 = (TextInputLayout) view5Jn.getChildAt(0);

                    if (LabelUtil.getWorkflow().getAccountType().equalsIgnoreCase("EXPENSE")) {

                        if (view5 instanceof TextInputLayout) {
                            amount = view5.getEditText();

                            // With amountCharge at 0 this gives "0.0", which fails the above-zero
                            // test, so the amount loaded from the item is kept.
                            String amountX = String.valueOf(amountCharge);

                            // The rate and distance views exist here only if attributes 5 and 6
                            // were built earlier in this call, hence the null checks. On a
                            // resubmit the amount is then recomputed from their texts.
                            if (isResubmit && rateView != null && distanceView != null && rateView.getText().toString().length() != 0 && distanceView.getText().toString().length() != 0) {
                                Double g1 = Double.parseDouble(rateView.getText().toString());
                                Double g2 = Double.parseDouble(distanceView.getText().toString());
                                String amt = calculateAmout(g1, g2);
                                amount.setText(amt);
                            } else {

                                if (Double.parseDouble(amountX) > 0) {
                                    amount.setText(amountX);
                                }
                            }
                        }
                    }

                }

            }

            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute8")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute8(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute8",
                    CreateLineItemActivity.this, lineItem.getAttribute8(), complaint);
            if (itemDTO != null) {
                attribute8 = itemDTO.getView();
                lstItem.add(itemDTO);
            }

            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute9")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute9(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute9",
                    CreateLineItemActivity.this, lineItem.getAttribute9(), complaint);
            if (itemDTO != null) {
                attribute9 = itemDTO.getView();
                lstItem.add(itemDTO);

            }

            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute10")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute10(dropDownValue);

                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute10",
                    CreateLineItemActivity.this, lineItem.getAttribute10(), complaint);
            if (itemDTO != null) {
                attribute10 = itemDTO.getView();
                lstItem.add(itemDTO);

            }

            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute11")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute11(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute11",
                    CreateLineItemActivity.this, lineItem.getAttribute11(), complaint);
            if (itemDTO != null) {
                attribute11 = itemDTO.getView();
                lstItem.add(itemDTO);
            }


            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute12")) {
                if (dropDownValue != null) {
                    lineItem.setAttribute12(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute12",
                    CreateLineItemActivity.this, lineItem.getAttribute12(), complaint);
            if (itemDTO != null) {
                attribute12 = itemDTO.getView();
                lstItem.add(itemDTO);
            }


            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute13")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute13(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute13",
                    CreateLineItemActivity.this, lineItem.getAttribute13(), complaint);
            if (itemDTO != null) {
                attribute13 = itemDTO.getView();
                lstItem.add(itemDTO);
            }


            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute14")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute14(dropDownValue);

                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute14",
                    CreateLineItemActivity.this, lineItem.getAttribute14(), complaint);
            if (itemDTO != null) {
                attribute14 = itemDTO.getView();
                lstItem.add(itemDTO);
            }

            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute15")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute15(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute15",
                    CreateLineItemActivity.this, lineItem.getAttribute15(), complaint);
            if (itemDTO != null) {
                attribute15 = itemDTO.getView();
                lstItem.add(itemDTO);
            }

            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute16")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute16(dropDownValue);

                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute16",
                    CreateLineItemActivity.this, lineItem.getAttribute16(), complaint);
            if (itemDTO != null) {
                attribute16 = itemDTO.getView();
                lstItem.add(itemDTO);
            }

            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute17")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute17(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute17",
                    CreateLineItemActivity.this, lineItem.getAttribute17(), complaint);
            if (itemDTO != null) {
                attribute17 = itemDTO.getView();
                lstItem.add(itemDTO);
            }

            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute18")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute18(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute18",
                    CreateLineItemActivity.this, lineItem.getAttribute18(), complaint);
            if (itemDTO != null) {
                attribute18 = itemDTO.getView();
                lstItem.add(itemDTO);
            }

            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute19")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute19(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute19",
                    CreateLineItemActivity.this, lineItem.getAttribute19(), complaint);
            if (itemDTO != null) {
                attribute19 = itemDTO.getView();
                lstItem.add(itemDTO);
            }

            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase(LabelUtil.COMPLAINT_LINE_ITEM_ATTRIBUTE20)) {

                if (dropDownValue != null) {
                    lineItem.setAttribute20(dropDownValue);
                }
            }

            itemDTO = getCustomItem(LabelUtil.COMPLAINT_LINE_ITEM_ATTRIBUTE20,
                    CreateLineItemActivity.this, lineItem.getAttribute20(), complaint);
            if (itemDTO != null) {
                // The widget is kept both in attribute20 and in attribute20forExpense, and
                // valueof20 records the value it was built with.
                View view20 = itemDTO.getView();
                attribute20 = view20;
                attribute20forExpense = view20;
                valueof20 = lineItem.getAttribute20();


                lstItem.add(itemDTO);
            }

            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute21")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute21(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute21",
                    CreateLineItemActivity.this, lineItem.getAttribute21(), complaint);
            if (itemDTO != null) {
                // Same as attribute20: the widget goes into both statics, and valueof21 records
                // its value.
                View view21 = itemDTO.getView();
                attribute21 = view21;
                attribute21forExpense = view21;
                valueof21 = lineItem.getAttribute21();


                lstItem.add(itemDTO);
            }

            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute22")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute22(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute22",
                    CreateLineItemActivity.this, lineItem.getAttribute22(), complaint);
            if (itemDTO != null) {
                attribute22 = itemDTO.getView();
                lstItem.add(itemDTO);
            }

            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute23")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute23(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute23",
                    CreateLineItemActivity.this, lineItem.getAttribute23(), complaint);
            // The attribute23 widget is shared with attribute23forExpense so that the layout loop
            // below can move it.
            if (itemDTO != null) {
                attribute23 = itemDTO.getView();
                attribute23forExpense = attribute23;
                lstItem.add(itemDTO);
            }


            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute24")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute24(dropDownValue);

                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute24",
                    CreateLineItemActivity.this, lineItem.getAttribute24(), complaint);
            if (itemDTO != null) {
                attribute24 = itemDTO.getView();
                lstItem.add(itemDTO);
            }

            if (dropDownAttributeName != null && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute25")) {

                if (dropDownValue != null) {
                    lineItem.setAttribute25(dropDownValue);
                }
            }

            itemDTO = getCustomItem("ComplaintLineItem.attribute25",
                    CreateLineItemActivity.this, lineItem.getAttribute25(), complaint);
            if (itemDTO != null) {
                attribute25 = itemDTO.getView();
                lstItem.add(itemDTO);
            }

            //sort the items in the lstItem list
            Collections.sort(lstItem);

            // For non-expense items whose logged-in user has one of the two org ids listed,
            // attribute22's view is followed directly by the attribute20 and 21 views. i += 2 then
            // skips the next two sorted entries, which keeps 20 and 21 from being added twice when
            // they are those entries. All other cases append the views in sorted order.
            for (int i = 0; i < lstItem.size(); i++) {
                EntityLabel entityLabel = lstItem.get(i).getEntityLabel();
                View view = lstItem.get(i).getView();

                if (!isExpense && userService.getLoggedInUser() != null && (userService.getLoggedInUser().getOrgId().equalsIgnoreCase("4702") || userService.getLoggedInUser().getOrgId().equalsIgnoreCase("638"))
                        && entityLabel.getAttributeName().equalsIgnoreCase("ComplaintLineItem.attribute22")) {

                    dynamicLayout.addView(view);

                    dynamicLayout.addView(attribute20forExpense);
                    dynamicLayout.addView(attribute21forExpense);

                    i += 2;

                    // ViewGroup.removeView has no effect on a view that is not in the layout.
                    dynamicLayout.removeView(attribute23forExpense);

                } else if (!isExpense && userService.getLoggedInUser() != null && (userService.getLoggedInUser().getOrgId().equalsIgnoreCase("4702") || userService.getLoggedInUser().getOrgId().equalsIgnoreCase("638"))
                        && entityLabel.getAttributeName().equalsIgnoreCase("ComplaintLineItem.attribute23")) {

                    // When the attribute23 entry comes up for these users, the attribute20 and 21
                    // views are taken out of the layout again.
                    dynamicLayout.addView(view);
                    dynamicLayout.removeView(attribute20forExpense);
                    dynamicLayout.removeView(attribute21forExpense);

                    dynamicLayout.addView(attribute23forExpense);

                } else {
                    // Expense items, other users and every other field are simply appended in
                    // sorted order.
                    dynamicLayout.addView(view);

                }
            }

            // Skipped when no complaint is assigned. setEnabled on a ViewGroup does not reach its
            // children. The fields themselves are disabled by disableEnableControls in
            // onCreateOptionsMenu, in edit mode.
            if (complaint != null && (complaint.isClosed() || complaint.isDeleted())) {
                dynamicLayout.setEnabled(false);
            }
        }
    }

    /**
     * Multiplies rate by distance, formats the product with US grouping and at most two decimals,
     * then strips the commas. Example: 1234.567 × 2 = 2469.134, formatted as "2,469.13" and
     * returned as "2469.13".
     */
    private String calculateAmout(Double rate, Double dis) {
        // Uses the US number format, so the decimal point is a dot. Only the comma character is
        // removed from its output.
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        String amountx;
        formatter.setMaximumFractionDigits(2);
        amountx = formatter.format((rate * dis)).replace(",", "");
        return amountx;
    }

    /**
     * Recurses through nested groups and calls setEnabled only on leaf views. The groups
     * themselves keep their enabled state.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            } else {
                child.setEnabled(enable);
            }
        }
    }

    /**
     * Stores the line item locally, links its pending attachments, and pushes it to the server for
     * non-expense workflows. The toast is shown before any of this runs.
     */
    protected void saveLineItem(ComplaintLineItem lineItem_) {
        Toast.makeText(CreateLineItemActivity.this, "Please Wait.. Line item can be sync at background.", Toast.LENGTH_SHORT).show();
        lineItem_.setUser(getSessionUser());

        ComplaintWorkflow workflow = LabelUtil.getWorkflow();

        // For an expense resubmit of an item that already has a server id, the local id is
        // recorded through CommonUtil.addEditedLineId before saving.
        if (isExpense && isResubmit) {
            if (lineItem_.getServerId() > 0) {
                CommonUtil.addEditedLineId(lineItem_.getId());
            }
        }

        // For EXPENSE workflows, attribute22 decides which cost fields are dropped: "Project"
        // clears 23, "Cost Center" clears 20 and 21, and any other value keeps all three. A null
        // account type falls through to the plain edit and save branches.
        if (workflow.getAccountType() != null && workflow.getAccountType().equalsIgnoreCase("EXPENSE")) {

            if (lineItem_ != null && lineItem_.getAttribute22() != null && lineItem_.getAttribute22().equalsIgnoreCase("Project")) {
                lineItem_.setAttribute23(null);
            } else if (lineItem_ != null && lineItem_.getAttribute22() != null && lineItem_.getAttribute22().equalsIgnoreCase("Cost Center")) {
                lineItem_.setAttribute20(null);
                lineItem_.setAttribute21(null);
            }

            // Expense edits get a fresh updatedAt here as well, on top of the one populateLineItem
            // already set.
            if (mode != null && mode.equalsIgnoreCase("EDIT")) {
                lineItem_.setUpdatedAt(new Date());
                complaintLineItemService.update(lineItem_);
            } else {
                complaintLineItemService.save(lineItem_);
            }
        } else if (mode != null && mode.equalsIgnoreCase("EDIT")) {
            //update line item
            complaintLineItemService.update(lineItem_);
        } else {
            complaintLineItemService.save(lineItem_);
        }

        // link the pending attachments of this line item to the saved record
        List<ComplaintAttachment> listAll = complaintAttachmentRepository.getAttByLineExtId(lineItem_.getExternalId());
        if (listAll != null && listAll.size() > 0) {
            // The reloaded record replaces the parameter locally, so when attachments exist
            // saveToServer below receives the reloaded object.
            lineItem_ = repository.getByExternalId(lineItem_.getExternalId(), lineItem_.getComplaintId());
            lineItem_.setUser(getSessionUser());

                for (ComplaintAttachment complaintAttachment : listAll) {
                    if (complaintAttachment.getServerId() <= 0) {

                        complaintAttachment.setComplaintId(lineItem_.getComplaintId());
                        complaintAttachment.setDirty(true);
                        complaintAttachment.setLineItemId(lineItem_.getId());
                        complaintAttachment.setCallSaved(1);

                        attachmentRepository.saveOrUpdate(complaintAttachment);
                    }
                }
        }

        //save to the server
        if (workflow.getAccountType() != null && !workflow.getAccountType().equalsIgnoreCase("EXPENSE")) {
            complaintLineItemService.saveToServer(lineItem_, mode);
        }

    }

    /**
     * Copies every widget value into the item. save calls it before the custom and expense checks,
     * so the model already holds the form values even when those checks then reject the save. An
     * edited item keeps its loaded external id; a new one uses lineItemExternalId, or a fresh id
     * when that is empty.
     */
    protected void populateLineItem(ComplaintLineItem lineItem_) {
        ComplaintWorkflow workflow = LabelUtil.getWorkflow();
        if (mode != null && mode.equalsIgnoreCase("EDIT")) {
            lineItem_.setUpdatedAt(new Date());
        } else {
            if (StringUtil.isEmpty(lineItemExternalId)) {
                lineItem_.setExternalId(CommonUtil.generateExternalId());
            } else {
                lineItem_.setExternalId(lineItemExternalId);
            }
        }

        // Each value is read through CommonUtil.getValue from its widget field, including fields
        // whose widget was never built and so are null.
        lineItem_.setType(CommonUtil.getValue(type));

        lineItem_.setQuantity(CommonUtil.getValue(quantity));
        lineItem_.setUnit(CommonUtil.getValue(unit));
        lineItem_.setCreatedDate(new Date());

        lineItem_.setAttribute1(CommonUtil.getValue(attribute1));
        lineItem_.setAttribute2(CommonUtil.getValue(attribute2));
        lineItem_.setAttribute3(CommonUtil.getValue(attribute3));
        lineItem_.setAttribute4(CommonUtil.getValue(attribute4));
        lineItem_.setAttribute5(CommonUtil.getValue(attribute5));
        lineItem_.setAttribute6(CommonUtil.getValue(attribute6));
        lineItem_.setAttribute7(CommonUtil.getValue(attribute7));
        lineItem_.setAttribute8(CommonUtil.getValue(attribute8));
        lineItem_.setAttribute9(CommonUtil.getValue(attribute9));
        lineItem_.setAttribute10(CommonUtil.getValue(attribute10));
        lineItem_.setAttribute11(CommonUtil.getValue(attribute11));
        lineItem_.setAttribute12(CommonUtil.getValue(attribute12));
        lineItem_.setAttribute13(CommonUtil.getValue(attribute13));
        lineItem_.setAttribute14(CommonUtil.getValue(attribute14));
        lineItem_.setAttribute15(CommonUtil.getValue(attribute15));
        lineItem_.setAttribute16(CommonUtil.getValue(attribute16));
        lineItem_.setAttribute17(CommonUtil.getValue(attribute17));
        lineItem_.setAttribute18(CommonUtil.getValue(attribute18));
        lineItem_.setAttribute19(CommonUtil.getValue(attribute19));
        lineItem_.setAttribute20(CommonUtil.getValue(attribute20));
        lineItem_.setAttribute21(CommonUtil.getValue(attribute21));
        lineItem_.setAttribute22(CommonUtil.getValue(attribute22));
        lineItem_.setAttribute23(CommonUtil.getValue(attribute23));
        lineItem_.setAttribute24(CommonUtil.getValue(attribute24));
        lineItem_.setAttribute25(CommonUtil.getValue(attribute25));

        // Complaint id and external id come from the intent. The dirty flag is set here and then
        // cleared again below for EXPENSE workflows.
        lineItem_.setComplaintId(complaintId);
        lineItem_.setDirty(true);
        lineItem_.setComplaintExternalId(complaintExternalId);
        lineItem_.setCreatedDate(new Date());

        // The product id is copied only when it is above 0. onStop resets it to -1.
        int product_id = LabelUtil.getProduct_id();
        if (product_id > 0)
            lineItem_.setProductId(product_id);


        if (workflow.getAccountType() != null && workflow.getAccountType().equalsIgnoreCase("EXPENSE")) {
            lineItem_.setDirty(false);
        }

        // Runs last, after the widget values are in place, so work-location ids read from the
        // widgets are replaced by location names.
        setWorkLocationDataForFlexField(workflow, lineItem_);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LabelUtil.setProduct_id(-1);
        LabelUtil.ISEXPENSE = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static views built by this screen are released unless a newer screen has replaced them.
        if (attribute20forExpense != null && attribute20forExpense.getContext() == this) attribute20forExpense = null;
        if (attribute21forExpense != null && attribute21forExpense.getContext() == this) attribute21forExpense = null;
        if (attribute23forExpense != null && attribute23forExpense.getContext() == this) attribute23forExpense = null;
        if (attribute20 != null && attribute20.getContext() == this) attribute20 = null;
        if (attribute21 != null && attribute21.getContext() == this) attribute21 = null;
        if (attribute23 != null && attribute23.getContext() == this) attribute23 = null;
    }

    /**
     * For each workflow label whose data source is "workLocation" and whose attribute name starts
     * with ComplaintLineItem.attribute, the part after the first dot names a field. For example
     * "ComplaintLineItem.attribute12" gives "attribute12". That field is read by reflection,
     * parsed as a location id, and replaced with the location's name. getDeclaredField finds only
     * fields declared in the item's own runtime class. A missing field or a null or non-numeric
     * value throws, the stack trace is printed and the field keeps its value; an unknown id also
     * leaves it unchanged.
     */
    private void setWorkLocationDataForFlexField(ComplaintWorkflow workflow, ComplaintLineItem lineItem) {
        java.util.Collection<EntityLabel> entityLabels = workflow.getMapEls().values();
        for (EntityLabel label : entityLabels) {
            if (label.getDataSource() != null && label.getDataSource().equals("workLocation") && label.getAttributeName().startsWith("ComplaintLineItem.attribute")) {
                String attrName = label.getAttributeName();
                String substr = attrName.substring(attrName.indexOf(".") + 1, attrName.length());
                Class cls = lineItem.getClass();
                try {
                    // replace the stored work location id with the location's name
                    Field field = cls.getDeclaredField(substr);
                    field.setAccessible(true);
                    String locationId = (String) field.get(lineItem);
                    WorkLocation location = workLocationRepository.getById(Integer.parseInt(locationId));
                    if (location != null) {
                        field.set(lineItem, location.getName());
                    }
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only this result code is handled, whatever the request code was. A null intent rebuilds
        // nothing.
        if (resultCode == DROPDOWN_SELECT_RESULT) {
            if (intent != null) {
                dropDownValue = intent.getStringExtra("SELECTED_LIST_VALUE");
                dropDownAttributeName = intent.getStringExtra("ATTRIBUTENAME");

                // Each position extra is read only when its flag is true. The attribute 21 flag is
                // stored in a static field of SelectListValueActivity instead of in this class.
                isExpense20 = intent.getBooleanExtra("isExpense20", false);
                if (isExpense20) {
                    pos = intent.getIntExtra("isExpense20p", 0);
                }

                SelectListValueActivity.isExpense21 = intent.getBooleanExtra("isExpense21", false);
                if (SelectListValueActivity.isExpense21) {
                    pos1 = intent.getIntExtra("isExpense21p", 0);
                }

                isExpense23 = intent.getBooleanExtra("isExpense23", false);
                if (isExpense23) {
                    pos3 = intent.getIntExtra("isExpense23p", 0);
                }

                Log.e(TAG, "Value selected :" + dropDownValue);
                // The current widget values are copied into lineItem first, so text typed in other
                // fields survives removeAllViews and the rebuild.
                retainCompValues(lineItem);
                dynamicLayout.removeAllViews();
                lstItem.clear();
                // mode is EDIT only while addItems runs and is restored afterwards, so later
                // checks see the original mode.
                String mod = mode;
                mode = "EDIT";
                addItems();
                mode = mod;
            }
        }

        // Cleared on every call, whatever the result code, so a later addItems, for example after
        // Save & Create, does not apply the picked value again.
        dropDownValue = null;
        dropDownAttributeName = null;


    }

    /**
     * Same copy as populateLineItem, used before a picker rebuild. It reads
     * complaint.getCustomerName, so it needs a complaint loaded in onCreate, which means
     * complaintId above 0. For the Expense_System customer, the picked attribute takes
     * dropDownValue directly. For other customers it keeps the widget value, and addItems then
     * overwrites that attribute with the picked value anyway.
     */
    private void retainCompValues(ComplaintLineItem lineItem_) {

        if (mode != null && mode.equalsIgnoreCase("EDIT")) {
            lineItem_.setUpdatedAt(new Date());
        } else {
            if (StringUtil.isEmpty(lineItemExternalId)) {
                lineItem_.setExternalId(CommonUtil.generateExternalId());
            } else {
                lineItem_.setExternalId(lineItemExternalId);
            }
        }

        //Getting the value from widget
        lineItem_.setType(CommonUtil.getValue(type));
        lineItem_.setQuantity(CommonUtil.getValue(quantity));
        lineItem_.setUnit(CommonUtil.getValue(unit));
        lineItem_.setCreatedDate(new Date());


        // Each block tests the customer name first, so dropDownAttributeName is compared only for
        // the Expense_System customer.
        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute1")) {
            lineItem_.setAttribute1(dropDownValue);
        } else {
            lineItem_.setAttribute1(CommonUtil.getValue(attribute1));
        }

        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute2")) {
            lineItem_.setAttribute2(dropDownValue);
        } else {
            lineItem_.setAttribute2(CommonUtil.getValue(attribute2));
        }

        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute3")) {
            lineItem_.setAttribute3(dropDownValue);
        } else {
            lineItem_.setAttribute3(CommonUtil.getValue(attribute3));
        }

        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute4")) {
            lineItem_.setAttribute4(dropDownValue);
        } else {
            lineItem_.setAttribute4(CommonUtil.getValue(attribute4));
        }


        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute5")) {

            lineItem_.setAttribute5(dropDownValue);

        } else {

            lineItem_.setAttribute5(CommonUtil.getValue(attribute5));
        }

        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute6")) {
            lineItem_.setAttribute6(dropDownValue);  // distance view
        } else {
            lineItem_.setAttribute6(CommonUtil.getValue(attribute6));
        }


        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute7")) {
            lineItem_.setAttribute7(dropDownValue);
        } else {
            lineItem_.setAttribute7(CommonUtil.getValue(attribute7));
        }


        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute8")) {
            lineItem_.setAttribute8(dropDownValue);
        } else {
            lineItem_.setAttribute8(CommonUtil.getValue(attribute8));
        }

        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute9")) {
            lineItem_.setAttribute9(dropDownValue);
        } else {
            lineItem_.setAttribute9(CommonUtil.getValue(attribute9));
        }

        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute10")) {
            lineItem_.setAttribute10(dropDownValue);
        } else {
            lineItem_.setAttribute10(CommonUtil.getValue(attribute10));
        }

        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute11")) {
            lineItem_.setAttribute11(dropDownValue);
        } else {
            lineItem_.setAttribute11(CommonUtil.getValue(attribute11));
        }

        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute12")) {
            lineItem_.setAttribute12(dropDownValue);
        } else {
            lineItem_.setAttribute12(CommonUtil.getValue(attribute12));
        }

        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute13")) {
            lineItem_.setAttribute13(dropDownValue);
        } else {
            lineItem_.setAttribute13(CommonUtil.getValue(attribute13));
        }

        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute14")) {
            lineItem_.setAttribute14(dropDownValue);
        } else {
            lineItem_.setAttribute14(CommonUtil.getValue(attribute14));
        }


        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute15")) {
            lineItem_.setAttribute15(dropDownValue);
        } else {
            lineItem_.setAttribute15(CommonUtil.getValue(attribute15));
        }


        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute15")) {
            lineItem_.setAttribute15(dropDownValue);
        } else {
            lineItem_.setAttribute15(CommonUtil.getValue(attribute15));
        }


        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute16")) {
            lineItem_.setAttribute16(dropDownValue);
        } else {
            lineItem_.setAttribute16(CommonUtil.getValue(attribute16));
        }


        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute17")) {
            lineItem_.setAttribute17(dropDownValue);
        } else {
            lineItem_.setAttribute17(CommonUtil.getValue(attribute17));
        }

        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute18")) {
            lineItem_.setAttribute18(dropDownValue);
        } else {
            lineItem_.setAttribute18(CommonUtil.getValue(attribute18));
        }


        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute19")) {
            lineItem_.setAttribute19(dropDownValue);
        } else {
            lineItem_.setAttribute19(CommonUtil.getValue(attribute19));
        }

        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute20")) {
            lineItem_.setAttribute20(dropDownValue);
        } else {
            lineItem_.setAttribute20(CommonUtil.getValue(attribute20));
        }

        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute21")) {
            lineItem_.setAttribute21(dropDownValue);
        } else {
            lineItem_.setAttribute21(CommonUtil.getValue(attribute21));
        }


        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute22")) {
            lineItem_.setAttribute22(dropDownValue);  //project or cost center
        } else {
            lineItem_.setAttribute22(CommonUtil.getValue(attribute22));
        }


        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute23")) {
            lineItem_.setAttribute23(dropDownValue);
        } else {
            lineItem_.setAttribute23(CommonUtil.getValue(attribute23));
        }

        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute24")) {
            lineItem_.setAttribute24(dropDownValue);
        } else {
            lineItem_.setAttribute24(CommonUtil.getValue(attribute24));
        }


        if (complaint.getCustomerName().equalsIgnoreCase("Expense_System") && dropDownAttributeName.equalsIgnoreCase("ComplaintLineItem.attribute25")) {
            lineItem_.setAttribute25(dropDownValue);
        } else {
            lineItem_.setAttribute25(CommonUtil.getValue(attribute25));
        }


        // The dirty flag is set regardless of account type here. The value finally saved is set
        // again by populateLineItem in save.
        lineItem_.setComplaintId(complaintId);
        lineItem_.setDirty(true);
        lineItem_.setComplaintExternalId(complaintExternalId);
        lineItem_.setCreatedDate(new Date());

        int product_id = LabelUtil.getProduct_id();
        if (product_id > 0)
            lineItem_.setProductId(product_id);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_activity_menu, menu);
        menu.findItem(R.id.menu_schedule).setVisible(false);
        // Save is added at runtime in group 1 with order 100, is always shown as an action with a
        // check icon, and uses the R.id.menu_save id so findItem can find it.
        menu.add(1, R.id.menu_save, 100, "Save")
                .setIcon(ContextCompat.getDrawable(this, R.drawable.ic_done_white_24dp))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        final MenuItem menuItem_3 = menu.findItem(R.id.menu_save);
        menu.findItem(R.id.activity_attachment);

        // These rules apply only in edit mode; new items always get a visible Save and enabled
        // fields. Without the update.line.item permission, Save is hidden but the fields stay
        // enabled, because the else-if stops before the closed check. A closed or deleted
        // complaint hides Save and disables the fields, and disableControls does both whatever
        // came before.
        if (mode != null && mode.equalsIgnoreCase("EDIT")) {
            if (userService.getLoggedInUser() != null && !userService.getLoggedInUser().hasPermission("update.line.item")) {
                menuItem_3.setVisible(false);
            } else if (complaint != null && (complaint.isDeleted() || complaint.isClosed())) {
                menuItem_3.setVisible(false);
                disableEnableControls(false, dynamicLayout);
            } else {
                menuItem_3.setVisible(true);
            }
            if (disableControls) {
                menuItem_3.setVisible(false);
                disableEnableControls(false, dynamicLayout);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // An edited item finishes without asking. A new item asks first, because confirming
        // deletes the attachments added for it.
        if (id == android.R.id.home) {
            if (!StringUtil.isEmpty(mode)) {
                if (mode.equalsIgnoreCase("EDIT")) {
                    finish();
                } else {
                    ShowAlertForBack();
                }
            } else {
                ShowAlertForBack();
            }
        } else if (id == R.id.activity_attachment) {
            // lineItemId is 0 for a new item, so the external id is what lets attachments be filed
            // under this item before it has a row. saveLineItem later links them to the saved row.
            Intent intent = new Intent(CreateLineItemActivity.this, AttachmentListActivity.class);
            intent.putExtra("com.fieldez.android.complaintId", complaintId);
            intent.putExtra("com.fieldez.android.lineItemId", lineItemId);

            intent.putExtra("com.fieldez.android.lineItemExtId", lineItem.getExternalId());

            intent.putExtra("com.fieldez.android.isLineAttach", 1);
            intent.putExtra("com.fieldez.android.modeLine", mode);
            intent.putExtra("com.fieldez.android.isDeleteAttach", getIntent().getExtras().getString("com.fieldez.android.isDeleteAttach"));
            intent.putExtra("com.fieldez.android.isDeleteAttachment", false);

            if (lineItem != null) {
                // Passes the item's server id, which is 0 when the item has not been synced.
                int serverIdi = lineItem.getServerId() != 0 ? lineItem.getServerId() : 0;
                intent.putExtra("com.fieldez.android.lineItemServerId", serverIdi);
            }
            // For non-expense items, disable is true in edit mode and false otherwise. For expense
            // items, a resubmit sends disable true together with reSubmit, and any other case
            // sends disableControls.
            if (!isExpense) {
                if (mode != null && mode.equalsIgnoreCase("EDIT")) {
                    intent.putExtra("com.fieldez.android.disable", true);
                } else {
                    intent.putExtra("com.fieldez.android.disable", false);
                }
            }else{
                if (isExpense){
                    intent.putExtra("com.fieldez.android.isExpense",true);
                    if (isResubmit) {
                        intent.putExtra("com.fieldez.android.disable", true);
                        intent.putExtra("com.fieldez.android.reSubmit", true);
                    }else{
                        intent.putExtra("com.fieldez.android.disable", disableControls);
                    }
                }
            }

            startActivity(intent);
        } else if (item.getTitle().equals(getResources().getString(R.string.app_title))) {
            finish();
        }else if (id == R.id.menu_save) {
            save();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Non-cancelable confirmation. Yes deletes the attachments stored under this item's external
     * id, clears the two static attachment lists in AttachmentListActivity and finishes; No only
     * closes the dialog. It needs lineItem to be non-null.
     */
    public void ShowAlertForBack() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String message = "The attachments and changes made in this update will be lost. Do you wish to continue?";

        builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {

                attachmentRepository.deleteAttWithLineItemhExtId(lineItem.getExternalId());

                AttachmentListActivity.attachments.clear();
                AttachmentListActivity.newAttachedFileList.clear();
                finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Checks mandatory fields, then custom and expense rules, then saves. Edits are saved at once;
     * new items go through a duplicate check and the createAnother dialog.
     */
    private void save() {
        String customerValidatorMessage = null;
        ComplaintWorkflow workflow2 = LabelUtil.getWorkflow();
        // The validator returns a text listing the missing mandatory fields. An empty string means
        // all are present; otherwise the popup lists them and nothing is copied or saved.
        String mandatoryFieldMsg = ValidatorUtil.validate(lstItem, null, "create");
        if (mandatoryFieldMsg.length() > 0) {
            CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle), getString(R.string.MultipleMandatoryFieldMissingMsg) + "\n" + mandatoryFieldMsg, CreateLineItemActivity.this);
        } else {
            String validatorText = getString(R.string.CustomLineItemValidator);
            // populateLineItem runs before the custom validator, so the validator sees the form
            // values in the model.
            populateLineItem(lineItem);
            // The custom validator runs only when its string resource is non-empty.
            if (validatorText.length() > 0) {
                customerValidatorMessage = ValidatorUtil.customValidation(lineItem, validatorText, mode, CreateLineItemActivity.this);
            }


            //EXPENSE verify mandatory
            if (workflow2 != null && workflow2.getAccountType() != null && workflow2.getAccountType().equalsIgnoreCase("EXPENSE")) {

                // For EXPENSE workflows these messages replace any custom-validator message. Only
                // empty strings trigger them, since null values are skipped. With Project selected
                // and both 20 and 21 empty, the WBS message wins because it is assigned last.
                if (lineItem != null && lineItem.getAttribute22() != null && lineItem.getAttribute22().equalsIgnoreCase("Project")) {
                    if (lineItem.getAttribute20() != null && lineItem.getAttribute20().length() == 0) {
                        customerValidatorMessage = "Please select Project";
                    }
                    if (lineItem.getAttribute21() != null && lineItem.getAttribute21().length() == 0) {
                        customerValidatorMessage = "Please select WBS Code";
                    }
                } else if (lineItem != null && lineItem.getAttribute22() != null && lineItem.getAttribute22().equalsIgnoreCase("Cost Center")) {
                    if (lineItem.getAttribute23() != null && lineItem.getAttribute23().length() == 0) {
                        customerValidatorMessage = "Please select Cost Center";
                    }
                }

            }

            if (customerValidatorMessage != null && customerValidatorMessage.length() > 0) {
                CommonUtil.popupMessage("Select Value", customerValidatorMessage, CreateLineItemActivity.this);
            } else {
                // Edits are saved and the screen closes, with no duplicate check.
                if (mode != null && mode.equalsIgnoreCase("EDIT")) {
                    if (mode.equalsIgnoreCase("EDIT")) {
                        saveLineItem(lineItem);
                        finish();
                    } else {
                        createAnother();
                    }
                } else {
                    // A new item whose external id already exists in this complaint is rejected
                    // with a message built from the workflow labels, falling back to "Line Item"
                    // and "Item Code ". Otherwise mode is "" at this point, so createAnother runs.
                    if (complaintLineItemService.isLineItemExisting(lineItem.getExternalId(), complaintId)) {
                        CommonUtil.popupMessage(getString(R.string.LineItemExistsMsgTitle), "The " + (LabelUtil.getWorkflow().getLineItemLabel() != null ? LabelUtil.getWorkflow().getLineItemLabel() : "Line Item") + " with this " + (LabelUtil.getLabelName("ComplaintLineItem.externalId") != null ? LabelUtil.getLabelName("ComplaintLineItem.externalId") : "Item Code ") + " already exists", CreateLineItemActivity.this);
                    } else {
                        if (mode.equalsIgnoreCase("EDIT")) {
                            saveLineItem(lineItem);
                            finish();
                        } else {
                            createAnother();
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks whether to save and close, save and start another, or cancel.
     */
    private void createAnother() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String msg = getString(R.string.create_another_lineitem).replace("{0}", lineItemLabel);

        builder.setMessage(msg)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        android.util.Log.d("DEVZ", "mode: " + mode);
                        saveLineItem(lineItem);
                        // When the screen was opened as LINE_ITEM_MANDATORY, the complaint details
                        // screen is opened with the complaint's external id before finishing, and
                        // disableExitTransition(true) is called.
                        if (isFromCreateCall) {
                            Intent intent = new Intent(getApplicationContext(), ShowDetailsActivity.class);
                            intent.putExtra("com.fieldez.android.complaintExternalId", complaintExternalId);
                            startActivity(intent);
                            disableExitTransition(true);
                        }
                        finish();
                    }
                })
                .setNeutralButton("Save & Create", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Saves, then starts over with a blank item: the list and layout are
                        // cleared, mode, mode1 and complaintrow are reset, and addItems builds the
                        // form again, giving the new item a fresh external id. The view scrolls to
                        // 15 dp above the details heading.
                        saveLineItem(lineItem);
                        lineItem = new ComplaintLineItem();
                        lstItem.clear();
                        mode = "";
                        mode1 = "";
                        complaintrow = 0;
                        dynamicLayout.removeAllViews();
                        addItems();
                        scrollView.scrollTo(0, updateStaticText.getTop() - ConvertMetrics.dpToPx(CreateLineItemActivity.this, 15));
                    }
                })
                .setNegativeButton("Cancel", null);


        AlertDialog alert = builder.create();
        alert.show();


    }

    @Override
    public void onBackPressed() {
        complaintrow = 0;
        if (!StringUtil.isEmpty(mode)) {
            if (mode.equalsIgnoreCase("EDIT")) {
                finish();
            } else {
                ShowAlertForBack();
            }
        } else {
            ShowAlertForBack();
        }
        System.out.print("ABCD =" + lineItem);
    }
}
