/*
 * Form screen for one invoice line item. onCreate fills name, price and description from the first
 * product the repository returns, then overwrites them with any product passed in the intent
 * extras. Editing the quantity recomputes the amount as price times quantity. Saving either
 * appends the item to CreateInvoiceActivity's static localInvoiceItem list, when
 * ApplicationContext flags invoice creation, or persists it against the current invoice and
 * returns result code 8. Tapping the item name swaps to SelectInvoiceLineItem, and back or home
 * asks before discarding the form.
 */
package com.ralmevex.android.ui.invoice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.InvoiceAPI.InvoiceItemRepository;
import com.ralmevex.android.domain.model.InvoiceItem;
import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.domain.repository.ProductRepository;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.util.InvoiceUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.util.List;

public class AddInvoiceLineItemActivity extends AbstractActivity implements View.OnClickListener {

    private static final String TAG = "AddInvoiceLineItemActivity";
    private EditText etItemName, etQuantity, etPrice, etAmount, etDescription;
    private InvoiceItemRepository invoiceItemRepository = InvoiceItemRepository.getInstance();
    private ProductRepository productRepository = ProductRepository.getInstance();
    /**
     * Written only in the create-invoice branch of the save action; saveInvoiceLineItem builds its
     * own local item.
     */
    private InvoiceItem invoiceItem;
    /**
     * Products from getProductsByName; element 0 is the default product whenever no product extra
     * was passed.
     */
    List<Product> productList;
    /**
     * Product passed in the extras; when set it takes priority over productList's first entry for
     * the fields, the amount and the saved item.
     */
    Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getIntent().getExtras();
        setContentView(R.layout.activity_add_invoice_line_item);
        addSupportToolbar(this, "Add Line Item", true, false);

        etItemName = (EditText) findViewById(R.id.et_lt_item_name);
        etQuantity = (EditText) findViewById(R.id.et_lt_quantity);
        etPrice = (EditText) findViewById(R.id.et_lt_price);
        etAmount = (EditText) findViewById(R.id.et_lt_amount);
        etDescription = (EditText) findViewById(R.id.et_lt_description);
        // Turning off touch focus keeps taps from opening the keyboard, so they reach onClick
        // instead.
        etItemName.setFocusableInTouchMode(false);

        // Any failure here, such as an empty list making get(0) throw, is only printed and leaves
        // the fields blank.
        try {
            productList = productRepository.getProductsByName();
            etItemName.setText(productList.get(0).getName());
            etPrice.setText(productList.get(0).getPrice());
            etDescription.setText(productList.get(0).getDescription());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (arguments != null) {
            product = (Product) arguments.getSerializable("com.fieldez.android.productItem");
        }
        // This runs after the defaults, so a passed product overwrites them.
        if (product != null) {
            etItemName.setText(product.getName());
            etPrice.setText(product.getPrice());
            etDescription.setText(product.getDescription());
        }

        etItemName.setOnClickListener(this);

        // On the Done key the amount is recomputed and the keyboard hidden; returning true
        // consumes every editor action, not just Done.
        etQuantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String quantityText = etQuantity.getText().toString();
                    etAmount.setText(String.valueOf(getInvoiceAmount(quantityText)));
                    hideKeyBoard(etQuantity);
                }
                return true;
            }
        });

        // Recomputes on every edit so the amount follows typing, e.g. price "12.5" and quantity
        // "4" give "50.0".
        etQuantity.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                etAmount.setText(String.valueOf(getInvoiceAmount(etQuantity.getText().toString().trim())));
            }

        });
    }

    /**
     * Multiplies the price string parsed as a double by the quantity parsed as a long, preferring
     * product over productList's first entry. Empty text gives 0. A quantity such as "2.5" makes
     * parseLong throw, and the exception leaves amount at 0.
     */
    public double getInvoiceAmount(String quantityText) {
        double amount = 0;
        try {
            if (product != null && !quantityText.isEmpty()) {
                amount = Double.valueOf(product.getPrice()).doubleValue() * Long.parseLong(quantityText);
            } else if (!quantityText.isEmpty()) {
                amount = Double.valueOf(productList.get(0).getPrice()).doubleValue() * Long.parseLong(quantityText);
            }
            return amount;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return amount;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_invoice_line_item, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow gets the same confirmation as the back key.
        if (id == android.R.id.home) {
            ShowAlertForBack();
        } else if (id == R.id.menu_add_invoice_lt_save) {
            // Saving needs a quantity and at least one loaded product; productList is checked even
            // when a passed product would supply the values.
            if (!TextUtils.isEmpty(etQuantity.getText().toString()) && productList.size() > 0) {
                // The flag chooses between holding the item in memory for an invoice still being
                // created and persisting it for the existing invoice.
                if (ApplicationContext.isIsFromCreateInvoice()) {
                    invoiceItem = new InvoiceItem();
                    invoiceItem.setInvoiceItem(etItemName.getText().toString());
                    // The quantity is parsed as an int here, while getInvoiceAmount parses it as a
                    // long. The amount is read back from the field text written by
                    // String.valueOf(double).
                    invoiceItem.setQuantity(Integer.parseInt(etQuantity.getText().toString()));
                    invoiceItem.setTotal_amount(Double.valueOf(etAmount.getText().toString()));
                    invoiceItem.setInvoiceItemDescription(etDescription.getText().toString());
                    invoiceItem.setInvoiceItemId(InvoiceUtil.getRandomNumber());
                    invoiceItem.setInvoiceItemDate(InvoiceUtil.getDate("dd-MMM-yyyy"));
                    invoiceItem.setRefNo("reference Number");
                    if (product != null) {
                        invoiceItem.setProductId(String.valueOf(product.getServerId()));
                        invoiceItem.setPrice(Double.valueOf(product.getPrice()));
                        invoiceItem.setUnitOfMeasure(product.getUnitOfMeasure());
                    } else {
                        invoiceItem.setProductId(String.valueOf(productList.get(0).getServerId()));
                        invoiceItem.setPrice(Double.valueOf(productList.get(0).getPrice()));
                        invoiceItem.setUnitOfMeasure(productList.get(0).getUnitOfMeasure());
                    }
                    invoiceItem.setCreatedDate(InvoiceUtil.getStringToDate(InvoiceUtil.getDate("dd-MMM-yyyy")));
                    invoiceItem.setDirty(true);
                    // The static list on CreateInvoiceActivity keeps the item after this activity
                    // finishes; nothing is persisted in this branch.
                    CreateInvoiceActivity.localInvoiceItem.add(invoiceItem);
                    finish();
                } else {
                    saveInvoiceLineItem();
                    // Result code 8 is set before finish so the calling activity receives it.
                    setResult(8);
                    finish();
                }
            } else {
                // With a quantity present, the failed check was the product list, hence the
                // product message.
                if (!TextUtils.isEmpty(etQuantity.getText().toString())) {
                    Toast.makeText(AddInvoiceLineItemActivity.this, "Some Went Wrong...Check Products", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AddInvoiceLineItemActivity.this, "Quantity should not be empty", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Every item, handled or not, also goes to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the same item as the in-memory branch, adds the current invoice's server id from
     * ApplicationContext, and persists it through the repository.
     */
    private void saveInvoiceLineItem() {
        InvoiceItem invoiceItem = new InvoiceItem();
        invoiceItem.setInvoiceId(ApplicationContext.getInvoice().getServerId());
        invoiceItem.setInvoiceItemId(InvoiceUtil.getRandomNumber());
        invoiceItem.setInvoiceItemDate(InvoiceUtil.getDate("dd-MMM-yyyy"));
        invoiceItem.setInvoiceItem(etItemName.getText().toString());
        invoiceItem.setInvoiceItemDescription(etDescription.getText().toString());
        invoiceItem.setQuantity(Integer.parseInt(etQuantity.getText().toString()));
        invoiceItem.setTotal_amount(Double.valueOf(etAmount.getText().toString()));
        invoiceItem.setRefNo("reference Number");
        invoiceItem.setDirty(true);
        invoiceItem.setCreatedDate(InvoiceUtil.getStringToDate(InvoiceUtil.getDate("dd-MMM-yyyy")));
        if (product != null) {
            invoiceItem.setProductId(String.valueOf(product.getServerId()));
            invoiceItem.setPrice(Double.valueOf(product.getPrice()));
            invoiceItem.setUnitOfMeasure(product.getUnitOfMeasure());
        } else {
            invoiceItem.setProductId(String.valueOf(productList.get(0).getServerId()));
            invoiceItem.setPrice(Double.valueOf(productList.get(0).getPrice()));
            invoiceItem.setUnitOfMeasure(productList.get(0).getUnitOfMeasure());
        }

        invoiceItemRepository.persist(invoiceItem);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_lt_item_name:
                // This screen finishes instead of staying on the stack, so typed values are
                // dropped; the 0,0 transition suppresses the switch animation.
                startActivity(new Intent(AddInvoiceLineItemActivity.this, SelectInvoiceLineItem.class));
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        ShowAlertForBack();
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back. "Yes" finishes without
     * saving and "No" only closes the dialog.
     */
    public void ShowAlertForBack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("All the form data will be lost. Do you wish to continue?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }
}
