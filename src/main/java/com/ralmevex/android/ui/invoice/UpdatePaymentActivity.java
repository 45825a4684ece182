/*
 * Records a payment against one invoice. onCreate loads the invoice from the local repository, by
 * server id when that extra is positive and by invoice number otherwise, sums its stored payments
 * into invPaidAmount and shows the total minus that sum as the balance. The Save action checks the
 * entered amount against that balance and updates the invoice's balance, status and paid amount.
 * It then attaches the invoice's items and complaints, stores the invoice and sends it, and
 * finally persists and sends a new InvoicePayment before closing. invPaidAmount and paymentDate
 * are set in onCreate, selPayment by the spinner listener, and all three are read at save time.
 */
package com.ralmevex.android.ui.invoice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmevex.android.InvoiceAPI.InvoiceComplaintRepository;
import com.ralmevex.android.InvoiceAPI.InvoiceItemRepository;
import com.ralmevex.android.InvoiceAPI.InvoicePaymentRepository;
import com.ralmevex.android.InvoiceAPI.InvoiceRepository;
import com.ralmevex.android.InvoiceAPI.InvoiceServiceImpl;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.InvoiceComplaint;
import com.ralmevex.android.domain.model.InvoiceItem;
import com.ralmevex.android.domain.model.InvoicePayment;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.util.InvoiceUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class UpdatePaymentActivity extends AbstractActivity {

    private static final String TAG = "UpdatePaymentActivity";
    /**
     * Item id given to the Save action in onCreateOptionsMenu and matched again in
     * onOptionsItemSelected; it only has to differ from the other id handled there,
     * android.R.id.home.
     */
    private static final int SAVE_MENU = 12414;
    private TextView tvInvNumber, tvInvBalance;
    private EditText etInvAmountPaid, etInvDate, etInvRemarks, etInvRefNumber;
    /**
     * Stays null when no extras arrive or neither lookup finds a match; the labels then stay
     * unfilled and Save falls through to the correct-amount toast, because both save conditions
     * test invoice for null first.
     */
    private Invoice invoice;
    private InvoiceRepository invoiceRepository = InvoiceRepository.getInstance();
    private InvoicePaymentRepository invoicePaymentRepository = InvoicePaymentRepository.getInstance();
    private Spinner spPaymentMethod;

    /**
     * selPayment is written only by the spinner listener, so it stays null until the spinner
     * reports a selection; paymentDate is set only when an invoice was found.
     */
    String selPayment,paymentDate;
    /**
     * Sum of payment amounts already stored for this invoice, built once in onCreate; total minus
     * this sum is both the balance shown and the balance checked at save time.
     */
    double invPaidAmount = 0;
    /**
     * invServerId comes from the extras, and zero or less means the invoice is looked up by number
     * instead.
     */
    private int lineItemID, invServerId;
    /**
     * Reused holders for the invoice's items and complaints, cleared and refilled on each save
     * before being set on the invoice.
     */
    ArrayList<InvoiceItem> filterInvItemList = new ArrayList<>();
    ArrayList<InvoiceComplaint> filterInvCompList = new ArrayList<>();
    /**
     * Invoice number from the extras, also written onto the new payment record, so the record
     * carries null here when that extra was absent.
     */
    private String invoiceNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.invoice_paymentupdate_layout);

        tvInvNumber = (TextView) findViewById(R.id.tv_up_inv_number);
        tvInvBalance = (TextView) findViewById(R.id.tv_up_inv_balance);
        etInvAmountPaid = (EditText) findViewById(R.id.et_up_inv_amount_paid);
        etInvDate = (EditText) findViewById(R.id.et_up_inv_date);
        etInvRemarks = (EditText) findViewById(R.id.et_up_inv_remarks);
        etInvRefNumber = (EditText) findViewById(R.id.et_up_inv_ref_num);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is missing, which sends the lookup to the invoice
            // number branch.
            invServerId = bundle.getInt("com.fieldez.android.invoiceServerId");
            invoiceNumber = bundle.getString("com.fieldez.android.invoiceNumber");
            if (invServerId > 0) {
                invoice = invoiceRepository.getInvByServerId(invServerId);
            } else {
                invoice = invoiceRepository.getInvoiceNumber(invoiceNumber);
            }
        }
        if (invoice != null) {
            tvInvNumber.setText(invoice.getInvoice_number());
            // Payments are looked up by the loaded invoice's own number rather than the extra, so
            // this also works when the invoice was found by server id.
            List<InvoicePayment> invUpdateList = InvoicePaymentRepository.getInstance().getPaymentDetailsByInvoiceNumber(invoice.getInvoice_number());
            if (invUpdateList != null && invUpdateList.size() > 0) {
                for (InvoicePayment payment : invUpdateList) {
                    // Example: a total of 1000 with stored payments of 300 and 200 gives
                    // invPaidAmount 500 and a shown balance of 500.
                    invPaidAmount = invPaidAmount + payment.getAmount();
                }
            }
            // The same formatter is applied again at save time, so the entered amount can be
            // compared with this balance as text.
            tvInvBalance.setText(InvoiceActivity.getConvertedInvoiceAmount(invoice.getTotal_amount() - invPaidAmount));
            // Captured once when the screen opens and reused as the payment date on save.
            paymentDate = InvoiceUtil.getDate("dd-MM-yyyy");
            etInvDate.setText(paymentDate);
            Log.e(TAG, "---" + paymentDate);
        }
        addSupportToolbar(UpdatePaymentActivity.this, "Update Payment", true, false);
        spPaymentMethod = (Spinner) findViewById(R.id.sp_update_payment);

        //set the payment methods to spinner
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, InvoiceUtil.getPaymentMethods());
        spPaymentMethod.setAdapter(adapter);
        spPaymentMethod.setSelection(0);

        spPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Assumes getPaymentMethods supplies strings, since the selected item is cast to
                // String.
                selPayment = (String) spPaymentMethod.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, SAVE_MENU, Menu.NONE, "Save").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up button closes the screen without saving.
                finish();
                break;

            case SAVE_MENU:


                // An empty or whitespace-only amount skips all checks and shows the "Enter Amount
                // Paid" toast.
                if (!TextUtils.isEmpty(etInvAmountPaid.getText().toString().trim())) {
                    // Save goes ahead when the entered amount is the balance as shown, or when
                    // getBalanceConvert returns non-null for the current balance and the entered
                    // amount. Otherwise a toast asks for a correct amount.
                    double deducBalance = Double.parseDouble(etInvAmountPaid.getText().toString());
                    // Compares formatted strings rather than doubles, so an amount that formats
                    // the same as the balance counts as full payment even if the raw values differ
                    // slightly.
                    boolean sameAsBalance = invoice != null && InvoiceActivity.getConvertedInvoiceAmount(invoice.getTotal_amount() - invPaidAmount)
                            .equals(InvoiceActivity.getConvertedInvoiceAmount(deducBalance));
                    if (sameAsBalance || invoice != null && InvoiceUtil.getBalanceConvert(invoice.getTotal_amount() - invPaidAmount, deducBalance) != null) {

                        // Recomputed from the same total and invPaidAmount that produced the
                        // displayed balance.
                        double prevBalance = invoice.getTotal_amount() - invPaidAmount;
                        // Example: with a balance of 500, paying 200 leaves 300 and marks the
                        // invoice partly paid, while paying 500, the balance as shown, leaves 0 and
                        // marks it paid. Any other amount above the balance matches neither branch,
                        // so balance and status are left as they were.
                        if (prevBalance > deducBalance && !sameAsBalance) {
                            // The difference is passed through String.valueOf and back through
                            // parseDouble, which gives back the same double value.
                            invoice.setBalance(Double.parseDouble(String.valueOf(prevBalance - deducBalance)));
                            invoice.setInvoice_status(InvoiceUtil.InvoiceStatus.PARTIALLYPAID.getStatus());
                            Log.e("Payment", "1--prev--" + prevBalance + "--deduc--" + deducBalance);
                        } else if (sameAsBalance) {
                            invoice.setBalance(0.0);
                            invoice.setInvoice_status(InvoiceUtil.InvoiceStatus.PAID.getStatus());
                            Log.e("Payment", "2--prev--" + prevBalance + "--deduc--" + deducBalance);
                        }
                        // The invoice's paid amount is set to this payment's amount alone, not
                        // added to earlier payments.
                        invoice.setPaid_amount(Double.parseDouble(etInvAmountPaid.getText().toString()));
                        invoice.setDirty(true);
                        // Stored once here with the new balance and status, and again below after
                        // items and complaints are attached.
                        invoiceRepository.update(invoice);
                        // Items and complaints are fetched by the invoice's server id and copied
                        // into the activity's lists, which are then set on the invoice so the
                        // update sent to the server carries them.
                        List<InvoiceItem> invoiceItemList = InvoiceItemRepository.getInstance().getInvoiceItemlistByInvoiceId(invoice.getServerId());
                        Log.i("invItemList", "---" + invoiceItemList);
                        filterInvItemList.clear();
                        for (InvoiceItem item1 : invoiceItemList) {
                            filterInvItemList.add(item1);
                        }
                        invoice.setInvoiceItems(filterInvItemList);
                        filterInvCompList.clear();
                        List<InvoiceComplaint> invoiceComplaintList = InvoiceComplaintRepository.getInstance().getComplaintsByInvoiceId(invoice.getServerId());
                        for (InvoiceComplaint invoiceComplaint : invoiceComplaintList) {
                            filterInvCompList.add(invoiceComplaint);
                        }
                        Log.i("invoiceComplaintList", "---" + invoiceComplaintList);
                        invoice.setComplaintArrayList(filterInvCompList);
                        invoiceRepository.update(invoice);
                        // Sent with the "Update" label only after the second local update, so the
                        // copy sent includes the new status and the attached children.
                        InvoiceServiceImpl.getInstance().saveToServer(invoice, "Update");
                        // The payment record is built from the form: mode from the spinner,
                        // trimmed remarks, amount and reference number, plus the two date strings.
                        // It is persisted locally before being sent.
                        InvoicePayment invoicePayment = new InvoicePayment();
                        invoicePayment.setPaymentMode(selPayment);
                        invoicePayment.setPaymentRemarks(etInvRemarks.getText().toString().trim());
                        invoicePayment.setAmount(Double.parseDouble(etInvAmountPaid.getText().toString().trim()));
                        invoicePayment.setRefNo(etInvRefNumber.getText().toString().trim());
                        invoicePayment.setInvoiceId(invoice.getServerId());
                        invoicePayment.setPaymentDate(paymentDate);
                        // The formatted date is taken fresh as dd-MMM-yyyy at save time, while
                        // paymentDate was captured in onCreate.
                        invoicePayment.setPaymentDateFormatted(InvoiceUtil.getDate("dd-MMM-yyyy"));
                        invoicePayment.setInvoiceNumber(invoiceNumber);
                        invoicePayment.setDirty(true);
                        invoicePaymentRepository.persist(invoicePayment);
                        InvoiceServiceImpl.getInstance().savePaymentToServer(invoicePayment);
                        // The screen closes only on this path; both toast branches leave it open
                        // for another try.
                        finish();
                    } else
                        Toast.makeText(this, "Check the Balance and Enter Correct Amount Paid", Toast.LENGTH_SHORT).show();

                } else
                    Toast.makeText(this, "Enter Amount Paid", Toast.LENGTH_SHORT).show();
                break;
        }
        // The superclass result is returned for every item, including Save and home.
        return super.onOptionsItemSelected(item);
    }

}
