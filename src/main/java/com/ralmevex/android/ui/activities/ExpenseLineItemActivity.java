/*
 * Adds a new expense line item to a complaint or edits an existing one, then hands the result back
 * to CreateExpenseActivity. onCreate reads the intent extras, fills the three spinners and, in
 * "EDIT" mode, pre-fills the form from the stored row. The expense-type listener switches between
 * a plain amount box and the travel fields, where two text watchers keep amount equal to rate
 * times distance. The save menu action checks the visible fields, writes a ComplaintLineItem
 * through the repository and appends a JSON-like fragment to eachLineItemFormat. The attach action
 * opens the attachment list. Back or home asks for confirmation, then deletes compltms's row and
 * its attachments before finishing.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.ProductRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity's fields hold the form state that onCreate sets up and that the menu handlers,
 * dialog callbacks and listeners read later, so all of them run against the same widgets and
 * line-item objects.
 */
public class ExpenseLineItemActivity extends AbstractActivity {
    /**
     * The constant TAG.
     */
    private static final String TAG = "ExpenseLineItemActivity";
    /**
     * Both repositories are static singletons, so every instance of this activity reads and writes
     * through the same repository objects.
     */
    private static ComplaintLineItemRepository complLineRepo = ComplaintLineItemRepository.getInstance ();
    private static ComplaintAttachmentRepository complAttRepo = ComplaintAttachmentRepository.getInstance ();
    LinearLayout amountTextboxLayout, calculationLayout, locationSpinnerLayout, modeSpinnerLayout;
    Spinner expenseTypeSpinner, locationTypeSpinner, modeTypeSpinner;
    TextView employeeSpinnerLabel, noDataText;
    ImageView fromDate;
    EditText expenseDescription, amountTextbox, rateValue, amountValue, distanceValue;
    Button employeeButton, companyButton, clientButton;
    /**
     * paidBy holds "Employee", "Company" or "Client", set by the three buttons or by the stored
     * row. eachLineItemFormat comes in as earlier fragments and leaves with this item's fragment
     * appended. mode equal to "EDIT" turns on pre-filling.
     */
    String paidBy, stf, eachLineItemFormat, mode;
    /**
     * dtf is set only when an expense date was passed; otherwise it stays null.
     */
    Date dtf;
    private String expenseName, expenseDate, label, label1, label2, label3, label4, label5, tagCallIds;
    /**
     * lineItemId above zero means an existing row is being edited. Zero, which is also the value
     * when the extra is absent, means a new row built in compltms.
     */
    private int complaintId, eachExpense, pendingExpAmount, totalexp, lineItemId;
    private boolean homeButtonClick;
    private List<ComplaintAttachment> modelList;
    private ExpenseLineItemAdapter rAdapter;
    private RecyclerView rView;

    /**
     * cLineItem is the stored row loaded for editing. compltms is the new row used whenever
     * lineItemId is not positive; it is the row the back dialog deletes.
     */
    ComplaintLineItem cLineItem, compltms;
    ProductRepository prodRepo = ProductRepository.getInstance ();
    List<String> allItemName = new ArrayList<> ();
    List<Product> allExpenseType;
    UserService userService = UserServiceImpl.getInstance ();
    private com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener onTouchListener;
    /**
     * Holds the last rate times distance product written into amountValue.
     */
    double totalAmount = 0;

    {
        // Runs before onCreate, and compltms is not reassigned anywhere in this class, so the
        // save, attach and back handlers always have an object to work on.
        compltms = new ComplaintLineItem ();
        homeButtonClick = false;
    }

    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.add_expense_line_item);
        addSupportToolbar (this, "Add line item", true, false);

        // Without extras every int stays 0 and every String stays null, so the activity falls into
        // new-item mode with no mode and no date.
        Bundle args = getIntent ().getExtras ();
        if (args != null) {
            // The extras are read under the same "com.fieldez.android." keys that this activity
            // uses when it starts CreateExpenseActivity and AttachmentListActivity.
            complaintId = args.getInt ("com.fieldez.android.complaintId");
            expenseName = args.getString ("com.fieldez.android.expenseName");
            expenseDate = args.getString ("com.fieldez.android.expenseDate");
            pendingExpAmount = args.getInt ("com.fieldez.android.totalExpense");
            eachLineItemFormat = args.getString ("com.fieldez.android.eachFormatAdd");
            lineItemId = args.getInt ("com.fieldez.android.lineItemId");
            mode = args.getString ("com.fieldez.android.mode");
            tagCallIds = args.getString ("com.fieldez.android.tagCallId");

        }
        // Only a positive id loads a stored row. The EDIT pre-fill further down dereferences
        // cLineItem, so EDIT mode relies on a positive lineItemId being passed with it.
        if (lineItemId > 0) {
            cLineItem = complLineRepo.getLineItemByRowId (lineItemId);
        }
        // Attachments for the complaint are loaded once at creation and are not refreshed by
        // anything in this class.
        modelList = complAttRepo.getAttachments (complaintId);
        employeeButton = (Button) findViewById (R.id.employeeButton);
        companyButton = (Button) findViewById (R.id.companyButton);
        clientButton = (Button) findViewById (R.id.clientButton);

        employeeSpinnerLabel = (TextView) findViewById (R.id.employeeSpinnerLabel);
        amountTextboxLayout = (LinearLayout) findViewById (R.id.amountTextboxLayout);
        calculationLayout = (LinearLayout) findViewById (R.id.calculationLayout);
        locationSpinnerLayout = (LinearLayout) findViewById (R.id.locationSpinnerLayout);
        modeSpinnerLayout = (LinearLayout) findViewById (R.id.modeSpinnerLayout);

        // The travel-only layouts start hidden; the expense-type listener shows them when "Travel"
        // is selected.
        calculationLayout.setVisibility (View.GONE);
        locationSpinnerLayout.setVisibility (View.GONE);
        modeSpinnerLayout.setVisibility (View.GONE);

        // A new item defaults to being paid by the employee. In EDIT mode paidBy is set from the
        // stored attribute4 further down.
        if (StringUtil.isEmpty (mode)) {
            employeeButton.setBackgroundColor (getResources ().getColor (R.color.orange));
            employeeButton.setTextColor (getResources ().getColor (R.color.white));
            paidBy = "Employee";
        }

        expenseTypeSpinner = (Spinner) findViewById (R.id.expenseTypeSpinner);
        expenseDescription = (EditText) findViewById (R.id.expenseDescription);
        amountTextbox = (EditText) findViewById (R.id.amountTextbox);
        rateValue = (EditText) findViewById (R.id.rateValue);
        amountValue = (EditText) findViewById (R.id.amountValue);
        distanceValue = (EditText) findViewById (R.id.distanceValue);

        // Limits the plain amount to eight integer digits and two decimals. "12345678.99" is
        // accepted, while typing a third decimal into "1.23" is refused and the keystroke is
        // dropped.
        amountTextbox.setFilters (new InputFilter[]{new DecimalDigitsInputFilter (8, 2)});


        locationTypeSpinner = (Spinner) findViewById (R.id.locationTypeSpinner);
        modeTypeSpinner = (Spinner) findViewById (R.id.modeTypeSpinner);

        // Slashes are turned into dashes before parsing, so "a/b/c" is handed to DateUtil as
        // "a-b-c".
        if (!StringUtil.isEmpty (expenseDate)) {
            stf = expenseDate.replace ("/", "-");
            dtf = DateUtil.stringToShortDate1 (stf);
        }

        // Collects the name of every expense-type product. Names can repeat across products, so
        // they are de-duplicated next.
        allExpenseType = prodRepo.getAllExpenseType ();
        for (int i = 0; i < allExpenseType.size (); i++) {
            allItemName.add (allExpenseType.get (i).getName ());
        }

        // The HashSet removes duplicate names but has no defined iteration order. The spinner
        // order can therefore differ from the repository order, and positions must be looked up by
        // name, as the EDIT pre-fill does.
        Set<String> unique = new HashSet<String> (allItemName);
        List<String> uniqueList = new ArrayList<String> (unique);

        ArrayAdapter<String> expenseTypeAdapter = new ArrayAdapter<> (this, R.layout.create_call_spinner_item, uniqueList);
        expenseTypeAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        expenseTypeSpinner.setAdapter (expenseTypeAdapter);


        // Fixed travel modes. The chosen text is saved in attribute10 and mapped back to a
        // position with getPosition when editing.
        List<String> modes = new ArrayList<> ();
        modes.add ("Air");
        modes.add ("Train");
        modes.add ("Car");
        modes.add ("Bus");
        modes.add ("Taxi");
        modes.add ("Bike");
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<> (this, R.layout.create_call_spinner_item, modes);
        modeAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        modeTypeSpinner.setAdapter (modeAdapter);


        // Fixed location choices. The chosen text is saved in attribute11 and restored the same
        // way as the mode.
        List<String> location = new ArrayList<> ();
        location.add ("HQ");
        location.add ("NonHQ");

        ArrayAdapter<String> locationAdapter = new ArrayAdapter<> (this, R.layout.create_call_spinner_item, location);
        locationAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        locationTypeSpinner.setAdapter (locationAdapter);


        expenseTypeSpinner.getSelectedItem ().toString ();

        // "Travel", matched case-insensitively, shows the calculation, mode and location fields
        // and hides the plain amount box; any other type does the reverse. Description and amount
        // are cleared on each selection unless mode is "EDIT", so values pre-filled for an edit
        // survive when the listener fires for the restored selection.
        expenseTypeSpinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener () {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String c = expenseTypeSpinner.getSelectedItem ().toString ();
                System.out.print (" c= " + c);
                if (c.equalsIgnoreCase ("Travel")) {
                    calculationLayout.setVisibility (View.VISIBLE);
                    modeSpinnerLayout.setVisibility (View.VISIBLE);
                    locationSpinnerLayout.setVisibility (View.VISIBLE);
                    amountTextboxLayout.setVisibility (View.GONE);
                    // A null or empty mode, or any value other than "EDIT", clears the two fields;
                    // the else branch covers the empty case so that mode.equals is never called on
                    // null.
                    if (!StringUtil.isEmpty (mode)) {
                        if (!mode.equals ("EDIT")) {
                            expenseDescription.setText ("");
                            amountTextbox.setText ("");
                        }
                    } else {
                        expenseDescription.setText ("");
                        amountTextbox.setText ("");
                    }


                } else {
                    amountTextboxLayout.setVisibility (View.VISIBLE);
                    calculationLayout.setVisibility (View.GONE);
                    modeSpinnerLayout.setVisibility (View.GONE);
                    locationSpinnerLayout.setVisibility (View.GONE);
                    if (!StringUtil.isEmpty (mode)) {

                        if (!mode.equals ("EDIT")) {
                            expenseDescription.setText ("");
                            amountTextbox.setText ("");
                        }
                    } else {
                        expenseDescription.setText ("");
                        amountTextbox.setText ("");
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Prefill the form when editing an existing line item
        if (!StringUtil.isEmpty (mode) && mode.equals ("EDIT")) {
            // An existing item keeps its type, so its stored travel or non-travel attributes stay
            // matched to the layout shown.
            expenseTypeSpinner.setEnabled (false);
            // Attribute slots used by this screen: 1 type, 3 description, 4 paid by, 5 amount, 8
            // distance, 9 rate, 10 mode, 11 location.
            amountTextbox.setText (cLineItem.getAttribute5 ());
            expenseDescription.setText (cLineItem.getAttribute3 ());
            // This comparison is case-sensitive, unlike the listener's. A travel row stores its
            // computed amount in attribute5, so the same value also fills amountValue.
            if (cLineItem.getAttribute1 ().equals ("Travel")) {
                amountValue.setText (cLineItem.getAttribute5 ());
                rateValue.setText (cLineItem.getAttribute9 ());
                distanceValue.setText (cLineItem.getAttribute8 ());

                if (!StringUtil.isEmpty (cLineItem.getAttribute10 ())) {
                    // The saved mode text is turned back into a spinner index through the
                    // adapter's lookup.
                    int pos = modeAdapter.getPosition (cLineItem.getAttribute10 ());
                    modeTypeSpinner.setSelection (pos);
                }
                if (!StringUtil.isEmpty (cLineItem.getAttribute11 ())) {
                    int pos = locationAdapter.getPosition (cLineItem.getAttribute11 ());
                    locationTypeSpinner.setSelection (pos);
                }

            }


            // Selecting the stored type fires the listener, which switches the layouts; because
            // mode is "EDIT" it does not clear the fields set above.
            if (!StringUtil.isEmpty (cLineItem.getAttribute1 ())) {
                int pos = expenseTypeAdapter.getPosition (cLineItem.getAttribute1 ());
                expenseTypeSpinner.setSelection ((pos));
            }


            // Only the button matching the stored payer is highlighted. If attribute4 matches none
            // of the three, paidBy stays null and saving later stops at the mandatory-field popup.
            if (cLineItem.getAttribute4 ().equals ("Employee")) {
                employeeButton.setBackgroundColor (getResources ().getColor (R.color.orange));
                employeeButton.setTextColor (getResources ().getColor (R.color.white));
                paidBy = "Employee";

            } else if (cLineItem.getAttribute4 ().equals ("Company")) {
                companyButton.setBackgroundColor (getResources ().getColor (R.color.orange));
                companyButton.setTextColor (getResources ().getColor (R.color.white));
                paidBy = "Company";
            } else if (cLineItem.getAttribute4 ().equals ("Client")) {
                clientButton.setBackgroundColor (getResources ().getColor (R.color.orange));
                clientButton.setTextColor (getResources ().getColor (R.color.white));
                paidBy = "Client";
            }
        }


        // The three payer buttons act as a radio group. The clicked one turns orange with white
        // text, and the other two go back to the stroked background with black text.
        employeeButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                paidBy = "Employee";
                employeeButton.setBackgroundColor (getResources ().getColor (R.color.orange));
                employeeButton.setTextColor (getResources ().getColor (R.color.white));
                companyButton.setBackgroundDrawable (getResources ().getDrawable (R.drawable.button_bg_stroke));
                companyButton.setTextColor (getResources ().getColor (R.color.black));
                clientButton.setBackgroundDrawable (getResources ().getDrawable (R.drawable.button_bg_stroke));
                clientButton.setTextColor (getResources ().getColor (R.color.black));
            }
        });
        companyButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                paidBy = "Company";
                companyButton.setBackgroundColor (getResources ().getColor (R.color.orange));
                companyButton.setTextColor (getResources ().getColor (R.color.white));
                employeeButton.setBackgroundDrawable (getResources ().getDrawable (R.drawable.button_bg_stroke));
                employeeButton.setTextColor (getResources ().getColor (R.color.black));
                clientButton.setBackgroundDrawable (getResources ().getDrawable (R.drawable.button_bg_stroke));
                clientButton.setTextColor (getResources ().getColor (R.color.black));
            }
        });
        clientButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                paidBy = "Client";
                clientButton.setBackgroundColor (getResources ().getColor (R.color.orange));
                clientButton.setTextColor (getResources ().getColor (R.color.white));
                employeeButton.setBackgroundDrawable (getResources ().getDrawable (R.drawable.button_bg_stroke));
                employeeButton.setTextColor (getResources ().getColor (R.color.black));
                companyButton.setBackgroundDrawable (getResources ().getDrawable (R.drawable.button_bg_stroke));
                companyButton.setTextColor (getResources ().getColor (R.color.black));
            }
        });




        // Recomputes the travel amount whenever rate changes and both rate and distance are
        // non-empty. Rate "12.5" and distance "4" give 50.0, shown as "50.0" by String.valueOf.
        // Clearing a field skips the calculation, so the previous amount stays in place.
        rateValue.addTextChangedListener (new TextWatcher () {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length () != 0) {
                    if (rateValue.getText ().length () > 0 && distanceValue.getText ().length () > 0) {

                        totalAmount = StringUtil.parseDoubleOrZero (rateValue.getText ().toString ()) * StringUtil.parseDoubleOrZero (distanceValue.getText ().toString ());
                        amountValue.setText (String.valueOf (totalAmount));

                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


        // Mirrors the rate watcher, so the amount is recomputed no matter which of the two fields
        // is edited last.
        distanceValue.addTextChangedListener (new TextWatcher () {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length () != 0) {

                    if (s.length () != 0) {
                        if (rateValue.getText ().length () > 0 && distanceValue.getText ().length () > 0) {

                            totalAmount = StringUtil.parseDoubleOrZero (rateValue.getText ().toString ()) * StringUtil.parseDoubleOrZero (distanceValue.getText ().toString ());
                            amountValue.setText (String.valueOf (totalAmount));

                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Both actions are made visible explicitly after inflating the menu, whatever visibility
        // the menu resource gives them.
        getMenuInflater ().inflate (R.menu.expense_add_menu, menu);


        menu.findItem (R.id.attachment_menu_attach).setVisible (true);
        menu.findItem (R.id.save_line_item).setVisible (true);

        return true;
    }

    /**
     * The three branches are independent ifs, and every id, handled or not, is also passed to the
     * superclass at the end.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int id = item.getItemId ();
        // Home goes through the same discard confirmation as the back key.
        if (id == android.R.id.home) {
            homeButtonClick = false;
            ShowAlertForBack ();

        }

        if (R.id.attachment_menu_attach == id) {


            // A new item has no row yet, so compltms is saved carrying only its complaint id and a
            // cleared dirty flag. This gives AttachmentListActivity a line-item id to attach files
            // to. Each tap repeats the save on the same object.
            if (lineItemId < 1) {
                compltms.setComplaintId (complaintId);
                compltms.setDirty (false);
                complLineRepo.saveOrUpdate (compltms);
                compltms.getId();
            }

            Intent sklt = new Intent(this, AttachmentListActivity.class);
            sklt.putExtra("com.fieldez.android.complaintId",complaintId);
            // The delete flag is passed as the String "true", not as a boolean extra.
            sklt.putExtra("com.fieldez.android.isDeleteAttach", "true");
           if(lineItemId>0){
               sklt.putExtra( "com.fieldez.android.lineItemId",lineItemId);
           }else {
               sklt.putExtra("com.fieldez.android.lineItemId",compltms.getId());
           }

            startActivity(sklt);
        }

        if (R.id.save_line_item == id) {
            // Travel fields are checked first. isShown is true only for visible views, so the
            // hidden travel fields of a non-travel item never block a save.
            if ((amountValue.isShown () && StringUtil.isEmpty (amountValue.getText ().toString ())) ||
                    (distanceValue.isShown () && StringUtil.isEmpty (distanceValue.getText ().toString ())) ||
                    (rateValue.isShown () && StringUtil.isEmpty (rateValue.getText ().toString ()))) {
                CommonUtil.popupMessage (getString (R.string.MandatoryFieldMissingTitle), ValidateTravellingExpense (), ExpenseLineItemActivity.this);
            } else if ((amountTextbox.isShown () && StringUtil.isEmpty (amountTextbox.getText ().toString ())) || (expenseDescription.isShown () && StringUtil.isEmpty (expenseDescription.getText ().toString ()))
                    || StringUtil.isEmpty (paidBy)) {
                CommonUtil.popupMessage (getString (R.string.MandatoryFieldMissingTitle), ValidateExpense (), ExpenseLineItemActivity.this);
            } else {

                // Editing updates the loaded cLineItem; otherwise the new compltms row is filled.
                // Both branches write the same attribute slots.
                if (lineItemId > 0) {
                    cLineItem.setAttribute1 (expenseTypeSpinner.getItemAtPosition (expenseTypeSpinner.getSelectedItemPosition ()).toString ());
                    cLineItem.setAttribute3 (expenseDescription.getText ().toString ());
                    cLineItem.setAttribute4 (paidBy);
                    cLineItem.setAttribute5 (amountTextbox.getText ().toString ());
                    cLineItem.setComplaintId (complaintId);
                    cLineItem.setDirty (false);

                    // For travel the computed amountValue overwrites attribute5, replacing
                    // whatever the hidden plain amount box held.
                    if (expenseTypeSpinner.getSelectedItem ().toString ().equalsIgnoreCase ("Travel")) {
                        cLineItem.setAttribute8 (distanceValue.getText ().toString ());
                        cLineItem.setAttribute9 (rateValue.getText ().toString ());
                        cLineItem.setAttribute10 (modeTypeSpinner.getItemAtPosition (modeTypeSpinner.getSelectedItemPosition ()).toString ());
                        cLineItem.setAttribute11 (locationTypeSpinner.getItemAtPosition (locationTypeSpinner.getSelectedItemPosition ()).toString ());
                        cLineItem.setAttribute5 (amountValue.getText ().toString ());
                    }

                    complLineRepo.saveOrUpdate (cLineItem);
                    if (!StringUtil.isEmpty (eachLineItemFormat)) {

                        // Fragments are joined with no separator, so two items give "{...}{...}".
                        // Values are inserted as they are, and an attribute that was never set,
                        // such as distance on a non-travel item, is written as the text null.
                        eachLineItemFormat = eachLineItemFormat + "{\"itemName\":\"" + cLineItem.getAttribute1 () + "\",\"amount\":\"" + cLineItem.getAttribute5 () + "\",\"paidBy\":\"" + cLineItem.getAttribute4 () + "\",\"description\":\"" + cLineItem.getAttribute3 ()
                                + "\",\"distance\":\"" + cLineItem.getAttribute8 () + "\",\"rate\":\"" + cLineItem.getAttribute9 () + "\",\"mode\":\"" + cLineItem.getAttribute10 () + "\",\"location\":\"" + cLineItem.getAttribute11 () + "\"}";

                    } else {
                        eachLineItemFormat = "{\"itemName\":\"" + cLineItem.getAttribute1 () + "\",\"amount\":\"" + cLineItem.getAttribute5 () + "\",\"paidBy\":\"" + cLineItem.getAttribute4 () + "\",\"description\":\"" + cLineItem.getAttribute3 ()
                                + "\",\"distance\":\"" + cLineItem.getAttribute8 () + "\",\"rate\":\"" + cLineItem.getAttribute9 () + "\",\"mode\":\"" + cLineItem.getAttribute10 () + "\",\"location\":\"" + cLineItem.getAttribute11 () + "\"}";
                    }
                } else {
                    compltms.setAttribute1 (expenseTypeSpinner.getItemAtPosition (expenseTypeSpinner.getSelectedItemPosition ()).toString ());
                    compltms.setAttribute3 (expenseDescription.getText ().toString ());
                    compltms.setAttribute4 (paidBy);
                    compltms.setAttribute5 (amountTextbox.getText ().toString ());
                    compltms.setComplaintId (complaintId);
                    compltms.setDirty (false);

                    if (expenseTypeSpinner.getSelectedItem ().toString ().equalsIgnoreCase ("Travel")) {
                        compltms.setAttribute8 (distanceValue.getText ().toString ());
                        compltms.setAttribute9 (rateValue.getText ().toString ());
                        compltms.setAttribute10 (modeTypeSpinner.getItemAtPosition (modeTypeSpinner.getSelectedItemPosition ()).toString ());
                        compltms.setAttribute11 (locationTypeSpinner.getItemAtPosition (locationTypeSpinner.getSelectedItemPosition ()).toString ());
                        compltms.setAttribute5 (amountValue.getText ().toString ());
                    }

                    complLineRepo.saveOrUpdate (compltms);
                    if (!StringUtil.isEmpty (eachLineItemFormat)) {

                        eachLineItemFormat = eachLineItemFormat + "{\"itemName\":\"" + compltms.getAttribute1 () + "\",\"amount\":\"" + compltms.getAttribute5 () + "\",\"paidBy\":\"" + compltms.getAttribute4 () + "\",\"description\":\"" + compltms.getAttribute3 ()
                                + "\",\"distance\":\"" + compltms.getAttribute8 () + "\",\"rate\":\"" + compltms.getAttribute9 () + "\",\"mode\":\"" + compltms.getAttribute10 () + "\",\"location\":\"" + compltms.getAttribute11 () + "\"}";

                    } else {
                        eachLineItemFormat = "{\"itemName\":\"" + compltms.getAttribute1 () + "\",\"amount\":\"" + compltms.getAttribute5 () + "\",\"paidBy\":\"" + compltms.getAttribute4 () + "\",\"description\":\"" + compltms.getAttribute3 ()
                                + "\",\"distance\":\"" + compltms.getAttribute8 () + "\",\"rate\":\"" + compltms.getAttribute9 () + "\",\"mode\":\"" + compltms.getAttribute10 () + "\",\"location\":\"" + compltms.getAttribute11 () + "\"}";

                    }


                }
                // Returns to the expense screen carrying the accumulated fragments under
                // "eachFormat", while this screen reads them from "eachFormatAdd".
                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
                // CreateExpenseActivity in the task.
                Intent submitexpenses = new Intent (getApplicationContext (), CreateExpenseActivity.class);
                submitexpenses.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                submitexpenses.putExtra ("com.fieldez.android.expenseName", expenseName);
                submitexpenses.putExtra ("com.fieldez.android.expenseDate", expenseDate);
                submitexpenses.putExtra ("com.fieldez.android.complaintId", complaintId);
                submitexpenses.putExtra ("com.fieldez.android.eachFormat", eachLineItemFormat);
                submitexpenses.putExtra ("com.fieldez.android.tagCallId", tagCallIds);


                startActivity (submitexpenses);

            }
        }


        return super.onOptionsItemSelected (item);
    }

    /**
     * Builds the popup text in the scratch fields label and label1. With both inputs empty it
     * returns "Amount is Mandatory \nDescription is Mandatory \n". With both filled it returns "".
     */
    private String ValidateExpense() {
        if (amountTextbox.getText ().length () == 0) {
            label = "Amount is Mandatory \n";
        } else {
            label = "";
        }
        if (expenseDescription.getText ().length () == 0) {
            label1 = label + "Description is Mandatory \n";
        } else {
            label1 = "" + label;
        }


        return label1;

    }

    /**
     * Chains its messages through label, label2, label3, label4 and label5, each step adding a
     * line when its field is empty. With amount and rate empty it returns "Amount is Mandatory
     * \nRate is Mandatory \n". The travel fields are visible, and this method is reached, only
     * when "Travel" is selected.
     */
    private String ValidateTravellingExpense() {


        if (expenseTypeSpinner.getSelectedItem ().toString ().equalsIgnoreCase ("Travel")) {
            amountValue.getText ().toString ();
            if (amountValue.getText ().length () == 0) {
                label = "Amount is Mandatory \n";
            } else {
                label = "";
            }

            if (modeTypeSpinner.getSelectedItem () == null) {
                label2 = label + "Mode is Mandatory \n";
            } else {
                label2 = "" + label;
            }

            if (locationTypeSpinner.getSelectedItem () == null) {
                label3 = label2 + "Location is Mandatory \n";
            } else {
                label3 = "" + label2;
            }
            if (distanceValue.getText ().length () == 0) {
                label4 = label3 + "Distance is Mandatory \n";
            } else {
                label4 = "" + label3;
            }

            if (rateValue.getText ().length () == 0) {
                label5 = label4 + "Rate is Mandatory \n";
            } else {
                label5 = "" + label4;
            }

        }


        return label5;

    }


    /**
     * The back key shows the same discard dialog as the toolbar home button instead of closing at
     * once.
     */
    @Override
    public void onBackPressed() {
        ShowAlertForBack ();
    }

    public void ShowAlertForBack() {
        // setCancelable(false) means the dialog can only be closed with Yes or No.
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder (ExpenseLineItemActivity.this);
        dlgAlert.setMessage ("All the form data will be lost. Do you wish to continue?").setCancelable (false).setPositiveButton ("Yes", new DialogInterface.OnClickListener () {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Yes deletes the line-item row and the attachments keyed by compltms's id for
                // this complaint. This is the row the attach action may have created, or an
                // unsaved object's id in edit mode.
                if(compltms!=null){
                    complLineRepo.deleteExpenseLineItem (complaintId,compltms.getId());
                    complAttRepo.deleteExpenseAttach(complaintId, compltms.getId());

                }
                // The complaint id is stored as a String in the private "complaintData"
                // preferences. commit writes synchronously before finish closes the screen.
                SharedPreferences settings = getSharedPreferences ("complaintData", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit ();
                editor.putString ("com.fieldez.android.complaintId", String.valueOf (complaintId));
                editor.commit ();

                finish ();
            }
        }).setNegativeButton ("No", new DialogInterface.OnClickListener () {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel ();
                return;
            }
        });
        dlgAlert.create ().show ();
    }


    /**
     * Checks every edit against a pattern built from the integer and decimal digit limits.
     */
    public class DecimalDigitsInputFilter implements InputFilter {
        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // With 8 and 2 this builds the pattern "[0-9]{0,8}+((\.[0-9]{0,2})?)||(\.)?".
            mPattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The text as it would read after the edit is checked, not the text before it.
            Matcher matcher = mPattern.matcher(new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()));
            // Under the InputFilter contract, returning "" discards the typed or pasted text and
            // returning null accepts it unchanged. With "12.5" in the field, typing "7" gives
            // "12.57" and is kept, but a further "9" would give "12.579" and is dropped.
            if (!matcher.matches())
                return "";
            return null;
        }

    }


    /**
     * Shows attachment names in a RecyclerView. animateTo turns the adapter's own list into a new
     * one step by step, firing item-level notifications so rows animate instead of being rebuilt.
     */
    public class ExpenseLineItemAdapter extends RecyclerView.Adapter<ExpenseLineItemAdapter.ExpenseListHolder> {
        private final int OPEN = 6;
        private final LayoutInflater inflater;
        private int CLOSED = 4;
        List<ComplaintAttachment> modelList;


        /**
         * The list is copied, so later changes to the caller's list do not affect the adapter
         * until animateTo or changeAdapterData is called.
         */
        private ExpenseLineItemAdapter(Context context, List<ComplaintAttachment> list) {
            inflater = LayoutInflater.from (context);
            this.modelList = new ArrayList<> (list);
        }

        /**
         * The order matters. With old [A,B,C] and new [C,A], removals leave [A,C], additions add
         * nothing, and moves shift A from index 0 to 1, giving [C,A].
         */
        public void animateTo(List<ComplaintAttachment> models) {
            applyAndAnimateRemovals (models);
            applyAndAnimateAdditions (models);
            applyAndAnimateMovedItems (models);


        }

        /**
         * Walks backwards so that removing index i does not shift the items still to be visited.
         * Membership uses ComplaintAttachment.equals.
         */
        private void applyAndAnimateRemovals(List<ComplaintAttachment> newModels) {
            for (int i = modelList.size () - 1; i >= 0; i--) {
                final ComplaintAttachment model = modelList.get (i);
                if (!newModels.contains (model)) {
                    removeItem (i);
                }
            }
        }

        /**
         * Inserts each missing item at its target index. After the removals, the items before
         * index i are already in the new order, so the index is valid.
         */
        private void applyAndAnimateAdditions(List<ComplaintAttachment> newModels) {
            for (int i = 0, count = newModels.size (); i < count; i++) {
                final ComplaintAttachment model = newModels.get (i);
                if (!modelList.contains (model)) {
                    addItem (i, model);
                }
            }
        }

        /**
         * Walks target positions from the end and moves any item found elsewhere. The worst case
         * is quadratic, because indexOf scans the list for each position.
         */
        private void applyAndAnimateMovedItems(List<ComplaintAttachment> newModels) {
            for (int toPosition = newModels.size () - 1; toPosition >= 0; toPosition--) {
                final ComplaintAttachment model = newModels.get (toPosition);
                final int fromPosition = modelList.indexOf (model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem (fromPosition, toPosition);
                }
            }
        }

        /**
         * Keeps the backing list and the RecyclerView in step; the notification must follow the
         * removal at the same index.
         */
        public void removeItem(int position) {
            final ComplaintAttachment model = modelList.remove (position);
            notifyItemRemoved (position);
        }

        public void addItem(int position, ComplaintAttachment model) {
            modelList.add (position, model);
            notifyItemInserted (position);
        }

        /**
         * Removing first and then inserting at toPosition matches how RecyclerView interprets
         * notifyItemMoved.
         */
        public void moveItem(int fromPosition, int toPosition) {
            final ComplaintAttachment model = modelList.remove (fromPosition);
            modelList.add (toPosition, model);
            notifyItemMoved (fromPosition, toPosition);
        }


        public ComplaintAttachment getItemAtPosition(int position) {
            return modelList.get (position);
        }


        /**
         * Replaces the contents in place and forces a full refresh, without per-item animations.
         */
        public void changeAdapterData(List<ComplaintAttachment> list) {
            this.modelList.clear ();
            this.modelList.addAll (list);
            notifyDataSetChanged ();


        }

        @Override
        public ExpenseListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            final View view = inflater.inflate (R.layout.expense_line_item_photo_row, parent, false);
            ExpenseListHolder complLineViewHolder = new ExpenseListHolder (view);

            return complLineViewHolder;
        }



        @Override
        public void onBindViewHolder(ExpenseListHolder complListHolder, final int position) {

            complListHolder.bindData (modelList.get (position));

        }

        @Override
        public int getItemCount() {

            return modelList.size ();
        }

        /**
         * Shows "No Expense" in the activity's noDataText when the list is empty and hides it
         * otherwise.
         */
        public void invalidateEmptyRow() {
            if (modelList.size () == 0) {
                noDataText.setVisibility (View.VISIBLE);
                noDataText.setText ("No Expense");
            } else {
                noDataText.setVisibility (View.GONE);
            }
        }


        /**
         * Caches the name view so binding does not repeat findViewById for each row.
         */
        class ExpenseListHolder extends RecyclerView.ViewHolder {

            private TextView photoName;

            private ImageView leaveStatus;

            private ExpenseListHolder(View itemView) {
                super (itemView);
                photoName = (TextView) itemView.findViewById (R.id.photoName);


            }

            /**
             * A null item leaves the text untouched, so a recycled row would keep the name it
             * showed before.
             */
            private void bindData(ComplaintAttachment complaintLineItem) {
                if (complaintLineItem != null) {

                    photoName.setText (complaintLineItem.getName ());
                }
            }

        }
    }

    /**
     * Opens the date dialog for the EditText stored as the clicked view's tag. The tag must be an
     * EditText or the cast throws ClassCastException.
     */
    private class DateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            LabelUtil.initDateDialog (ExpenseLineItemActivity.this, null, "Date", "PAST_CURRENT_FUTURE", (EditText) v.getTag ());
        }


    }
}
