/*
 * Shows an editable form for one stored customer and saves the edits. onCreate reads a row id from
 * the intent, loads that customer from the repository, then calls addItems, which builds one input
 * row per customer field from the stored value and adds the rows to a LinearLayout in sorted
 * order. The per-field View members are shared state: addItems fills them, removeCustomerViews
 * nulls them, and the Save handler reads them back into the customer. Save validates, copies
 * values, marks the record dirty, updates the repository, sends it to the server and opens the
 * details screen. Back and the toolbar home button both go through a confirmation dialog that
 * discards edits.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.dto.CustomItemDTO;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.android.util.ValidatorUtil;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity for editing Customer
 */
public class EditCustomerActivity extends AbstractActivity {

    /**
     * Row id of the customer being edited; stays -1 when the intent carries no extras or omits the
     * key, and that -1 is what gets passed to getByRowId.
     */
    private int customerRowId = -1;
    /**
     * Customer loaded in onCreate. addItems reads its getters, so it must be set first. The Save
     * handler writes into it and then replaces it with the object returned from the repository
     * merge.
     */
    private Customer customer;
    private Customer saveCustomer;
    /**
     * The repository is used three times: to load the customer, to fetch a fresh copy before
     * merging on Save, and to write the result in saveLeave.
     */
    private CustomerRepository customerRepository = CustomerRepository.getInstance();
    private UserService userService = UserServiceImpl.getInstance();
    /**
     * Items for every field row that was built, in build order. This is the list passed to
     * ValidatorUtil on Save, so a field with no item is never checked for being mandatory.
     */
    private List<CustomItemDTO> customerListItem = new ArrayList<>(0);
    /**
     * The same items as customerListItem, sorted in place by Collections.sort before their views
     * are added, so the on-screen order comes from the items' own ordering and not from the build
     * order.
     */
    private List<CustomItemDTO> customerDisplayOrderedList = new ArrayList<>(0);
    /**
     * Static service used only in saveLeave to send the updated customer to the server.
     */
    private static CustomerService customerService = CustomerServiceImpl.getInstance();
    /**
     * Customer id from the intent, read with no default, so it is 0 when the key is missing. It is
     * passed on unchanged to the details screen after saving.
     */
    private int customer_id;
    private String contactLabel;
    /**
     * Container for all field rows. It is looked up once in onCreate and passed to both
     * removeCustomerViews and addItems.
     */
    public LinearLayout customerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        disableEntryTransition(true);
        disableExitTransition(true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_customer_layout);
        Bundle extras = getIntent().getExtras();
        // The label comes from the logged-in user. When it is empty, the fallback is used, so the
        // title reads "Edit Customer".
        contactLabel = userService.getLoggedInUser().getContactLabel();
        if(StringUtil.isEmpty(contactLabel)){
            contactLabel = "Customer";
        }
        // Builds the title from the label, e.g. a label of "Client" gives "Edit Client".
        addSupportToolbar(this, "Edit "+contactLabel , true, false);

        if (extras != null) {
            // Both extras keys must match the keys that saveLeave puts into the details intent,
            // because the two screens pass the same ids back and forth.
            customerRowId = extras.getInt("com.fieldez.android.customerRowId", -1);
            customer_id = extras.getInt("com.fieldez.android.customer_id");
        }
        // Loaded before the layout is built because every field row in addItems is seeded from
        // this object's getters.
        customer = customerRepository.getByRowId(customerRowId);
        session = new SessionManager(this);

        customerLayout  = (LinearLayout)findViewById(R.id.customerfieldslinearlayout);
        // Runs before addItems, so the layout loses any previously attached field views, the View
        // members are reset to null and the validation list starts empty.
        removeCustomerViews(customerLayout);
        // removeCustomerViews clears only customerListItem, so the display list is cleared here.
        // Otherwise a second build would add every item twice.
        customerDisplayOrderedList.clear();
        addItems(customerLayout);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. The dialog decides, and only its Yes button finishes the
        // activity.
        ShowAlert();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // May be null when nothing has focus. In that case a null window token is passed to
        // hideSoftInputFromWindow.
        View view = this.getCurrentFocus();

        // Both branches hide the soft keyboard. Only an orientation value other than landscape or
        // portrait leaves it showing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view != null ? view.getWindowToken() : null, 0);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view != null ? view.getWindowToken() : null, 0);
        }
    }

    /***************************************************************************
     * Add Customer detail items to this Customer layout
     * @param linearLayout
     */
    private void addItems(LinearLayout linearLayout) {

        // Reused for each field. Every block below asks LabelUtil for an edit item keyed by a
        // field name and seeded with the customer's current value. A null result means that field
        // gets no row: its View member stays null, and it is added to neither list.
        CustomItemDTO customItemDTOTemp;

        // When an item comes back, its view is stored in the matching member so Save can read it,
        // and the item goes into both lists: one for validation, one for display. Example: if only
        // name, city and email return items, both lists hold three entries, three rows appear, and
        // every other View member stays null.
        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Complaint.customerName",
                this, customer.getCustomerName());
        if (customItemDTOTemp != null) {
            customerName = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Complaint.customerMiddleName",
                this, customer.getCustomerMiddleName());
        if (customItemDTOTemp != null) {
            customerMiddleName = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }

        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Complaint.customerLastName",
                this, customer.getCustomerLastName());
        if (customItemDTOTemp != null) {
            customerLastName = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }

        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Complaint.customerAddress1",
                this, customer.getCustomerAddress1());
        if (customItemDTOTemp != null) {
            customerAddress1 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Complaint.customerAddress2",
                this, customer.getCustomerAddress2());
        if (customItemDTOTemp != null) {
            customerAddress2 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }

        // From here on the keys use the "Customer." prefix, while the name and address keys above
        // use "Complaint.". Each key is passed to LabelUtil exactly as written.
        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.city",
                this, customer.getCustomerCity());
        if (customItemDTOTemp != null) {
            customerCity = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.state",
                this, customer.getCustomerState());
        if (customItemDTOTemp != null) {
            customerState = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }



        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.country",
                this, customer.getCustomerCountry());
        if (customItemDTOTemp != null) {
            customerCountry = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.pincode",
                this, customer.getCustomerPinCode());
        if (customItemDTOTemp != null) {
            customerPinCode = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }

        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.contactNo",
                this, customer.getCustomerContactNo());
        if (customItemDTOTemp != null) {
            customerContactNumber = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }

        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.emailId",
                this, customer.getCustomerEmail());
        if (customItemDTOTemp != null) {
            customerEmail = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }

        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.customerExternalId",
                this, customer.getCustomerExternalId());
        if (customItemDTOTemp != null) {
            customerExternalId = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }

        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.organizationName",
                this, customer.getCustomerOrganization());
        if (customItemDTOTemp != null) {
            customerOrgName = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.gender",
                this, customer.getCustomerGender());
        if (customItemDTOTemp != null) {
            customerGender = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.dateOfBirth",
                this, customer.getCustomerDOB());
        if (customItemDTOTemp != null) {
            customerDOB = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }

        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.mobileNo",
                this, customer.getCustomerMobileNo());
        if (customItemDTOTemp != null) {
            customerMobileNo = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        // The twenty generic attribute fields follow the same pattern: key "Customer.attributeN"
        // paired with getCustomerAttributeN and the member customerAttributeN. Changing one number
        // in a block without the others would seed or save the wrong attribute.
        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute1",
                this, customer.getCustomerAttribute1());
        if (customItemDTOTemp != null) {
            customerAttribute1 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute2",
                this, customer.getCustomerAttribute2());
        if (customItemDTOTemp != null) {
            customerAttribute2 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }

        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute3",
                this, customer.getCustomerAttribute3());
        if (customItemDTOTemp != null) {
            customerAttribute3 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute4",
                this, customer.getCustomerAttribute4());
        if (customItemDTOTemp != null) {
            customerAttribute4 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute5",
                this, customer.getCustomerAttribute5());
        if (customItemDTOTemp != null) {
            customerAttribute5 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }

        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute6",
                this, customer.getCustomerAttribute6());
        if (customItemDTOTemp != null) {
            customerAttribute6 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute7",
                this, customer.getCustomerAttribute7());
        if (customItemDTOTemp != null) {
            customerAttribute7 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute8",
                this, customer.getCustomerAttribute8());
        if (customItemDTOTemp != null) {
            customerAttribute8 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }

        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute9",
                this, customer.getCustomerAttribute9());
        if (customItemDTOTemp != null) {
            customerAttribute9 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute10",
                this, customer.getCustomerAttribute10());
        if (customItemDTOTemp != null) {
            customerAttribute10 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute11",
                this, customer.getCustomerAttribute11());
        if (customItemDTOTemp != null) {
            customerAttribute11 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute12",
                this, customer.getCustomerAttribute12());
        if (customItemDTOTemp != null) {
            customerAttribute12 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute13",
                this, customer.getCustomerAttribute13());
        if (customItemDTOTemp != null) {
            customerAttribute13 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }

        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute14",
                this, customer.getCustomerAttribute14());
        if (customItemDTOTemp != null) {
            customerAttribute14 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute15",
                this, customer.getCustomerAttribute15());
        if (customItemDTOTemp != null) {
            customerAttribute15 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }

        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute16",
                this, customer.getCustomerAttribute16());
        if (customItemDTOTemp != null) {
            customerAttribute16 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute17",
                this, customer.getCustomerAttribute17());
        if (customItemDTOTemp != null) {
            customerAttribute17 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }

        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute18",
                this, customer.getCustomerAttribute18());
        if (customItemDTOTemp != null) {
            customerAttribute18 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }

        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute19",
                this, customer.getCustomerAttribute19());
        if (customItemDTOTemp != null) {
            customerAttribute19 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }

        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.attribute20",
                this, customer.getCustomerAttribute20());
        if (customItemDTOTemp != null) {
            customerAttribute20 = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }



        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.type",
                this, customer.getCustomerType());
        if (customItemDTOTemp != null) {
            customerType = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        customItemDTOTemp = LabelUtil.getCustomItemEditCustomer("Customer.subOrg",
                this, customer.getCustomerSubOrg());
        if (customItemDTOTemp != null) {
            customerSubOrg = customItemDTOTemp.getView();
            customerListItem.add(customItemDTOTemp);
            customerDisplayOrderedList.add(customItemDTOTemp);
        }


        // Sorts using CustomItemDTO's own ordering. customerListItem is left in build order.
        Collections.sort(customerDisplayOrderedList);

        // Views are added after sorting, so the layout shows rows in sorted order. Each item's
        // view is the same object held in the matching View member, which is how Save reads what
        // the user typed.
        for (int i = 0; i < customerDisplayOrderedList.size(); i++) {
            linearLayout.addView((customerDisplayOrderedList.get(i)).getView());
        }
    }

    /**
     * For each field, removes its view from the given layout and nulls the member, then empties
     * the validation list. It must run before addItems rebuilds the rows, or the old members and
     * list entries would remain alongside the new ones.
     */
    public void removeCustomerViews (LinearLayout linearLayout) {
        linearLayout.removeView(customerName);
        customerName = null;
        linearLayout.removeView(customerMiddleName);
        customerMiddleName = null;
        linearLayout.removeView(customerLastName);
        customerLastName = null;
        linearLayout.removeView(customerAddress1);
        customerAddress1 = null;
        linearLayout.removeView(customerAddress2);
        customerAddress2 = null;
        linearLayout.removeView(customerCountry);
        customerCountry = null;
        linearLayout.removeView(customerMobileNo);
        customerMobileNo = null;
        linearLayout.removeView(customerOrgName);
        customerOrgName = null;
        linearLayout.removeView(customerEmail);
        customerEmail = null;
        linearLayout.removeView(customerCity);
        customerCity = null;
        linearLayout.removeView(customerDOB);
        customerDOB = null;
        linearLayout.removeView(customerState);
        customerState = null;
        linearLayout.removeView(customerExternalId);
        customerExternalId = null;
        linearLayout.removeView(customerGender);
        customerGender = null;
        linearLayout.removeView(customerContactNumber);
        customerContactNumber = null;
        linearLayout.removeView(customerPinCode);
        customerPinCode = null;
        linearLayout.removeView(customerAttribute1);
        customerAttribute1 = null;
        linearLayout.removeView(customerAttribute2);
        customerAttribute2 = null;
        linearLayout.removeView(customerAttribute3);
        customerAttribute3 = null;
        linearLayout.removeView(customerAttribute4);
        customerAttribute4 = null;
        linearLayout.removeView(customerAttribute5);
        customerAttribute5 = null;
        linearLayout.removeView(customerAttribute6);
        customerAttribute6 = null;
        linearLayout.removeView(customerAttribute7);
        customerAttribute7 = null;
        linearLayout.removeView(customerAttribute8);
        customerAttribute8 = null;
        linearLayout.removeView(customerAttribute9);
        customerAttribute9 = null;
        linearLayout.removeView(customerAttribute10);
        customerAttribute10 = null;
        linearLayout.removeView(customerAttribute11);
        customerAttribute11 = null;
        linearLayout.removeView(customerAttribute12);
        customerAttribute12 = null;
        linearLayout.removeView(customerAttribute13);
        customerAttribute13 = null;
        linearLayout.removeView(customerAttribute14);
        customerAttribute14 = null;
        linearLayout.removeView(customerAttribute15);
        customerAttribute15 = null;
        linearLayout.removeView(customerAttribute16);
        customerAttribute16 = null;
        linearLayout.removeView(customerAttribute17);
        customerAttribute17 = null;
        linearLayout.removeView(customerAttribute18);
        customerAttribute18 = null;
        linearLayout.removeView(customerAttribute19);
        customerAttribute19 = null;
        linearLayout.removeView(customerAttribute20);
        customerAttribute20 = null;
        linearLayout.removeView(customerType);
        customerType = null;
        linearLayout.removeView(customerSubOrg);
        customerSubOrg = null;


        // Only the validation list is cleared here. The caller clears customerDisplayOrderedList
        // itself.
        customerListItem.clear();

    }

    /**
     * Input views for the named customer fields. addItems sets each one from its item's getView(),
     * removeCustomerViews nulls it, and the Save branch reads it through CommonUtil.getValue. A
     * null member means no row was built for that field.
     */
    private View customerName;

    private View customerOrgName;

    private View customerLastName;

    private View customerAddress1;

    private View customerAddress2;

    private View customerSubOrg;

    private View customerType;

    private View customerCity;

    private View customerCountry;

    private View customerPinCode;

    private View customerEmail;

    private View customerGender;

    private View customerDOB;

    private View customerMobileNo;

    private View customerMiddleName;

    private View customerContactNumber;

    private View customerExternalId;

    private View customerState;

    /**
     * Input views for the twenty generic attributes, handled in the same way as the named fields
     * above.
     */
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



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single Save action in group Menu.FIRST with order 100, always shown on the
        // toolbar with a check-mark icon. Its id, R.id.menu_save, is the one onOptionsItemSelected
        // tests for.
        menu.add(Menu.FIRST, R.id.menu_save, 100, "Save").setIcon(
                ContextCompat.getDrawable(this, R.drawable.ic_done_white_24dp))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Returning true makes the menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up button goes through the same discard dialog as Back. There is no return
        // here, but the save check below cannot match the home id, so nothing else runs.
        if (id == android.R.id.home) {
            ShowAlert();
        }

        if (id == R.id.menu_save) {
            // Checks only the items in customerListItem, i.e. fields that got a row. The result is
            // a text of missing fields, and an empty text means every mandatory one is filled.
            String missingVals = ValidatorUtil.validate(customerListItem, null, "create");
            // Any missing field blocks the save. The popup lists them after the standard message,
            // and the customer is left untouched.
            if (missingVals.length() > 0) {
                //showing the alert message
                CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle), getString(R.string.MultipleMandatoryFieldMissingMsg) + "\n" + missingVals, this);
                return true;
            } else {
                String city = customer.getCustomerCity() ;
                String country = customer.getCustomerCountry() ;
                // Every field is read from its view; a field whose view is null, as no row was
                // built for it, reads as null and keeps the stored value below.
                customer.setCustomerName(CommonUtil.getValue(customerName));
                customer.setCustomerMiddleName(CommonUtil.getValue(customerMiddleName));
                customer.setCustomerLastName(CommonUtil.getValue(customerLastName));
                customer.setCustomerAddress1(CommonUtil.getValue(customerAddress1));
                customer.setCustomerAddress2(CommonUtil.getValue(customerAddress2));
                customer.setCustomerCity(CommonUtil.getValue(customerCity));
                customer.setCustomerState(CommonUtil.getValue(customerState));
                customer.setCustomerCountry(CommonUtil.getValue(customerCountry));
                customer.setCustomerPinCode(CommonUtil.getValue(customerPinCode));
                customer.setCustomerContactNo(CommonUtil.getValue(customerContactNumber));
                customer.setCustomerEmail(CommonUtil.getValue(customerEmail));
                customer.setCustomerExternalId(CommonUtil.getValue(customerExternalId));
                customer.setCustomerOrganization(CommonUtil.getValue(customerOrgName));
                customer.setCustomerGender(CommonUtil.getValue(customerGender));
                customer.setCustomerDOB(CommonUtil.getValue(customerDOB));
                customer.setCustomerMobileNo(CommonUtil.getValue(customerMobileNo));
                customer.setCustomerAttribute1(CommonUtil.getValue(customerAttribute1));
                customer.setCustomerAttribute2(CommonUtil.getValue(customerAttribute2));
                customer.setCustomerAttribute3(CommonUtil.getValue(customerAttribute3));
                customer.setCustomerAttribute4(CommonUtil.getValue(customerAttribute4));
                customer.setCustomerAttribute5(CommonUtil.getValue(customerAttribute5));
                customer.setCustomerAttribute6(CommonUtil.getValue(customerAttribute6));
                customer.setCustomerAttribute7(CommonUtil.getValue(customerAttribute7));
                customer.setCustomerAttribute8(CommonUtil.getValue(customerAttribute8));
                customer.setCustomerAttribute9(CommonUtil.getValue(customerAttribute9));
                customer.setCustomerAttribute10(CommonUtil.getValue(customerAttribute10));
                customer.setCustomerAttribute11(CommonUtil.getValue(customerAttribute11));
                customer.setCustomerAttribute12(CommonUtil.getValue(customerAttribute12));
                customer.setCustomerAttribute13(CommonUtil.getValue(customerAttribute13));
                customer.setCustomerAttribute14(CommonUtil.getValue(customerAttribute14));
                customer.setCustomerAttribute15(CommonUtil.getValue(customerAttribute15));
                customer.setCustomerAttribute16(CommonUtil.getValue(customerAttribute16));
                customer.setCustomerAttribute17(CommonUtil.getValue(customerAttribute17));
                customer.setCustomerAttribute18(CommonUtil.getValue(customerAttribute18));
                customer.setCustomerAttribute19(CommonUtil.getValue(customerAttribute19));
                customer.setCustomerAttribute20(CommonUtil.getValue(customerAttribute20));
                customer.setCustomerType(CommonUtil.getValue(customerType));
                customer.setCustomerSubOrg(CommonUtil.getValue(customerSubOrg));
                // Fetches a fresh copy of the same row from the repository and calls
                // takeFormFields on it with the edited customer and false. The object returned,
                // not the one edited above, becomes the customer that is marked dirty and saved.
                customer = customerRepository.getByRowId(customer.getRowId()).takeFormFields(customer, false);
                // The dirty flag is set on the merged object just before it is written in
                // saveLeave.
                customer.setDirty(true);
                saveLeave(customer);
            }
        }

        return true;
    }

    /**
     * Writes the customer locally first and then hands it to the service for the server, so the
     * local row is updated before the server call is made. It then queues the switch to the
     * details screen on the UI thread.
     */
    private void saveLeave(Customer customer) {
        customerRepository.update(customer);
        // Receives the same object that was just written to the repository, with its dirty flag
        // already set.
        customerService.saveToServer(customer);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(EditCustomerActivity.this, CustomerDetailsActivity.class);
                // Reads the activity's field, which at this point holds the same merged object
                // that was passed in, so the row id comes from the repository copy.
                intent.putExtra("com.fieldez.android.customerRowId", EditCustomerActivity.this.customer.getRowId());
                intent.putExtra("com.fieldez.android.customer_id", customer_id);
                // CLEAR_TOP brings an existing details activity to the top and removes the
                // activities above it, rather than stacking a second details screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                disableExitTransition(false);
                finish();
            }
        });
        // This finish call runs right away, before the queued runnable runs and starts the details
        // screen.
        finish();
    }

    /***************************************************************************
     * Shows a confirmation alert before leaving the form
     */
    public void ShowAlert() {

        // The dialog is not cancelable, so Back and taps outside it do nothing. The user must
        // press Yes or No.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setMessage("All form data will be lost. Do you wish to continue?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Leaves without saving. Nothing typed since the last Save is
                                // written to the customer or the repository.
                                EditCustomerActivity.this.finish();
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes only the dialog. The form and its current input stay as they
                        // were.
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


}
