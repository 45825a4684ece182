/*
 * Shows one invoice line item, read-only or editable, and saves edits back. onCreate fills the
 * fields from an InvoiceItem and a Product passed in the intent extras, and the product's name,
 * price and description override the item's. Whenever the quantity changes, the amount field is
 * recomputed as quantity times price through getInvoiceAmount. onPrepareOptionsMenu shows save
 * instead of edit when a product was passed or edit mode was requested, and tapping edit switches
 * modes in place. Saving writes the fields either into CreateInvoiceActivity.localInvoiceItem at
 * the index held by ApplicationContext, or into the repository record for ApplicationContext's
 * invoice item.
 */
package com.ralmevex.android.ui.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmevex.android.InvoiceAPI.InvoiceItemRepository;
import com.ralmevex.android.domain.model.InvoiceItem;
import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

public class LineItemViewActivity extends AbstractActivity {

    public static final String LINEITEM_ACTIVITY_TITLE = "LineItemActivityTitle";
    public static final String TAG = "LineItemViewActivity";
    private EditText etQuantity, etPrice, etDesc, etLineItemName, etAmount;
    /**
     * Item passed in the extras. getInvoiceAmount uses its price when no product was passed.
     */
    InvoiceItem invoiceItem;
    /**
     * App-wide item from ApplicationContext. On save, its id selects the repository record to
     * update.
     */
    private InvoiceItem globalinvoiceItem;
    private InvoiceItemRepository invoiceItemRepository = InvoiceItemRepository.getInstance();
    private Product product;
    boolean isEdit;
    private Bundle bundle;
    /**
     * Set in onPrepareOptionsMenu and toggled in onOptionsItemSelected.
     */
    MenuItem save, edit;
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        setContentView(R.layout.activity_lineitem_viewandedit);
        etLineItemName = (EditText) findViewById(R.id.et_lt_view_lineitem_name);
        etAmount = (EditText) findViewById(R.id.et_lt_view_lineitem_amount);
        etDesc = (EditText) findViewById(R.id.et_lt_view_lineitem_desc);
        etQuantity = (EditText) findViewById(R.id.et_lt_view_lineitem_quantity);
        etPrice = (EditText) findViewById(R.id.et_lt_view_lineitem_price);
        globalinvoiceItem = ApplicationContext.getInvoiceItem();

        // The name field starts fully inert. Later calls enable it but leave it unfocusable, so a
        // tap reaches its click listener instead of opening the keyboard.
        etLineItemName.setCursorVisible(false);
        etLineItemName.setFocusable(false);
        etLineItemName.setEnabled(false);
        etLineItemName.setFocusableInTouchMode(false);

        mToolbar = addSupportToolbar(this, "View Line Item", true, false);
        if (bundle != null) {
            invoiceItem = ((InvoiceItem) (bundle.getSerializable("com.fieldez.android.InvoiceView")));
            // getBoolean gives false when the key is absent, which leaves the screen in view mode.
            isEdit = bundle.getBoolean("com.fieldez.android.editInvoice");
            if (isEdit) {
                mToolbar.setTitle("Edit Line Item");
                etQuantity.setEnabled(true);
                etLineItemName.setEnabled(true);
            }
            if (invoiceItem != null) {
                etLineItemName.setText(invoiceItem.getInvoiceItem());
                etQuantity.setText(String.valueOf(invoiceItem.getQuantity()));
                etAmount.setText(String.valueOf(invoiceItem.getTotal_amount()));
                etDesc.setText(invoiceItem.getInvoiceItemDescription());
                etPrice.setText(String.valueOf(invoiceItem.getPrice()));

            }
            // Read after the invoice item, so a product overwrites name, price and description,
            // while quantity and amount stay from the item.
            product = ((Product) (bundle.getSerializable("com.fieldez.android.productItem")));
            if (product != null) {
                etLineItemName.setText(product.getName());
                etPrice.setText(product.getPrice());
                etDesc.setText(product.getDescription());
                etLineItemName.setEnabled(true);
                etQuantity.setEnabled(true);
                mToolbar.setTitle("Edit Line Item");
            }
        }
        // Rebuilds the menu now that product and isEdit are known.
        invalidateOptionsMenu();

        etLineItemName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes first, so the selection screen does not return here.
                // SelectInvoiceLineItem is opened with the select flag set to true.
                finish();
                Intent intent = new Intent(LineItemViewActivity.this, SelectInvoiceLineItem.class);
                intent.putExtra("com.fieldez.android.select", true);
                startActivity(intent);

            }
        });
        etQuantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only this action id recomputes the amount and hides the keyboard, but returning
                // true consumes every editor action.
                if (actionId == 6) {
                    String quantity = etQuantity.getText().toString();
                    etAmount.setText(String.valueOf(getInvoiceAmount(quantity)));
                    hideKeyBoard(etQuantity);
                }
                return true;
            }
        });

        // Added after the fields are filled, so the initial setText calls do not recompute the
        // amount.
        etQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change. Clearing the field gives an amount of 0.0 through
                // getInvoiceAmount's empty case.
                etAmount.setText(String.valueOf(getInvoiceAmount(etQuantity.getText().toString().trim())));
            }
        });

    }

    /**
     * A product's price takes priority over the invoice item's, and an empty quantity gives 0. The
     * price keeps its cents, so price 12.75 with quantity 3 gives 38.25. parseInt throws on
     * non-digit input.
     */
    public double getInvoiceAmount(String quantity) {
        if (product != null && !quantity.isEmpty()) {
            return Double.valueOf(product.getPrice()).doubleValue() * Integer.parseInt(quantity);
        } else if (!quantity.isEmpty())
            return invoiceItem.getPrice().doubleValue() * Integer.parseInt(quantity);
        else
            return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both items are kept in fields so onOptionsItemSelected can swap them. Save starts
        // hidden, and a passed product or edit mode hides edit and shows save.
        save = menu.findItem(R.id.menu_save);
        edit = menu.findItem(R.id.menu_edit);
        save.setVisible(false);
        if (product != null) {
            edit.setVisible(false);
            save.setVisible(true);
        }
        if (isEdit) {
            edit.setVisible(false);
            save.setVisible(true);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Switches to edit mode in place. No new screen opens, and the save check below does not
        // match.
        if (id == R.id.menu_edit) {
            etQuantity.setEnabled(true);
            etLineItemName.setEnabled(true);
            edit.setVisible(false);
            save.setVisible(true);
            mToolbar.setTitle("Edit Line Item");
        }
        if (id == R.id.menu_save) {
            // An empty quantity blocks saving with a toast and keeps the screen open.
            if (!etQuantity.getText().toString().isEmpty()) {
                // An invoice still being created keeps its items in
                // CreateInvoiceActivity.localInvoiceItem. The entry at ApplicationContext's index
                // is changed directly, not through the repository.
                if (ApplicationContext.isIsFromCreateInvoice()) {
                    int index = ApplicationContext.getIndex();
                    CreateInvoiceActivity.localInvoiceItem.get(index).setInvoiceItem(etLineItemName.getText().toString().trim());
                    // Integer.parseInt and Double.parseDouble throw NumberFormatException on text
                    // they cannot parse. The amount field holds String.valueOf of a double, such
                    // as "38.25", which parses back.
                    CreateInvoiceActivity.localInvoiceItem.get(index).setQuantity(Integer.parseInt(etQuantity.getText().toString().trim()));
                    CreateInvoiceActivity.localInvoiceItem.get(index).setPrice(Double.parseDouble(etPrice.getText().toString().trim()));
                    CreateInvoiceActivity.localInvoiceItem.get(index).setTotal_amount(Double.parseDouble(etAmount.getText().toString().trim()));
                    CreateInvoiceActivity.localInvoiceItem.get(index).setInvoiceItemDescription(etDesc.getText().toString().trim());
                } else {
                    // Updates only when the global item has a non-null item id or a non-zero local
                    // id. The record is reloaded by local id, given the edited fields, marked
                    // dirty and passed to update.
                    if (globalinvoiceItem.getInvoiceItemId() != null || globalinvoiceItem.getId() != 0) {
                        InvoiceItem invoiceItem = invoiceItemRepository.getInvoiceItem(globalinvoiceItem.getId());
                        invoiceItem.setInvoiceItem(etLineItemName.getText().toString().trim());
                        invoiceItem.setQuantity(Integer.parseInt(etQuantity.getText().toString().trim()));
                        invoiceItem.setPrice(Double.parseDouble(etPrice.getText().toString().trim()));
                        invoiceItem.setTotal_amount(Double.parseDouble(etAmount.getText().toString().trim()));
                        invoiceItem.setInvoiceItemDescription(etDesc.getText().toString().trim());
                        invoiceItem.setDirty(true);
                        invoiceItemRepository.update(invoiceItem);
                    }
                    // Result code 8 goes back to the caller, in this branch only.
                    setResult(8);
                }
                finish();
            } else {
                Toast.makeText(LineItemViewActivity.this, "Quantity should not be empty", Toast.LENGTH_SHORT).show();
            }
        } else if (id == android.R.id.home) {
            finish();
        }

        // Every item, handled here or not, still reaches super.
        return super.onOptionsItemSelected(item);
    }
}
