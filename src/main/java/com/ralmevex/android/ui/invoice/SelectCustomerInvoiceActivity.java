/*
 * Shows one customer's name and address, lets the user choose a workflow and then a complaint
 * under it, and on save sends a new Invoice and InvoiceComplaint to CreateInvoiceActivity.
 * onCreate reads CUSTOMER_ID from the intent, loads the customer and its complaints, fills the
 * fields, and builds the workflow spinner. Selecting a workflow stores workflowNameSelected and
 * rebuilds the complaint spinner. Selecting a complaint looks it up by external id into
 * complaintByExternalId and shows its problem description. Save does nothing until
 * complaintByExternalId has been set.
 */
package com.ralmevex.android.ui.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralmevex.android.InvoiceAPI.InvoiceComplaintRepository;
import com.ralmevex.android.InvoiceAPI.InvoiceRepository;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.InvoiceComplaint;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class SelectCustomerInvoiceActivity extends AbstractActivity {

    private static CustomerRepository customerRepository = CustomerRepository.getInstance();
    private static InvoiceRepository invoiceRepository = InvoiceRepository.getInstance();
    private static ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
    private static InvoiceComplaintRepository invoiceComplaintRepository = InvoiceComplaintRepository.getInstance();

    /**
     * Intent extra key for the customer id; this screen reads it, and it is also set when opening
     * this screen and when opening CreateInvoiceActivity.
     */
    static final String CUSTOMER_ID = "Customer ID";
    MenuItem edit;
    int customerID;
    private boolean customerSearched;
    private Customer customer;
    private List<Complaint> complaintList;
    private Complaint complaintByExternalId;
    private List<String> workflowEntities;
    private TextView customerName, problemDescription;
    private EditText customerAddress1, customerAddress2;
    private Spinner workFlowSpinner, complaintSpinner;
    private String workflowNameSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectcustomer_invoice);
        addSupportToolbar(SelectCustomerInvoiceActivity.this, "Select Customer", true, false);
        // Assumes the intent carries extras; Bundle.getInt gives 0 when the key is missing.
        customerID = getIntent().getExtras().getInt(CUSTOMER_ID);
        // Bundle.getBoolean gives false when the key is absent.
        customerSearched = getIntent().getExtras().getBoolean("CustomerSearch");
        customer = customerRepository.getById(customerID);
        // Complaints are looked up by the customer's row id, not by the id passed in the intent.
        complaintList = complaintRepository.getComplaintDetailsByCustomerId(this.customer.getRowId());
        customerName = (TextView) findViewById(R.id.invoiceCustomerName);
        problemDescription = (TextView) findViewById(R.id.problemDescription);
        customerAddress1 = (EditText) findViewById(R.id.invoiceCustomerAddr1);
        customerAddress2 = (EditText) findViewById(R.id.invoiceCustomerAddr2);
        workFlowSpinner = (Spinner) findViewById(R.id.invoiceWorkflowSpnr);
        complaintSpinner = (Spinner) findViewById(R.id.invoiceCustComplaint);
        customerName.setText(customer.getCustomerName());
        customerAddress1.setText(customer.getCustomerAddress1());
        customerAddress2.setText(customer.getCustomerAddress2());
        // Must follow the complaint lookup above, because setSpinner derives the workflow names
        // from complaintList.
        setSpinner();

    }

    private void setComplaintSpinner(){
        // Queries the complaints for this customer's row id under the currently selected workflow
        // name; this local list shadows the field.
        List<Complaint> complaintList = complaintRepository.getDetailsByWorkFlowAndCustomer(this.customer.getRowId() , workflowNameSelected);
        List<String> complaints = new ArrayList<>();
        for(Complaint crtComplaints : complaintList){
            complaints.add(crtComplaints.getExternalId());
        }
        // An adapter is installed only when at least one complaint external id was found.
        if(complaints.size()>0){
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, complaints);
            complaintSpinner.setAdapter(spinnerArrayAdapter);
        }

        complaintSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's text is the complaint's external id, which is used to fetch the
                // full Complaint kept for save.
                String complaintExternalId = complaintSpinner.getSelectedItem().toString();
                complaintByExternalId = complaintRepository.getByExternalId(complaintExternalId);
                problemDescription.setText(complaintByExternalId.getProblemDescription());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The shared save menu includes an edit item that this screen hides.
        edit = menu.findItem(R.id.menu_edit);
        edit.setVisible(false);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.menu_save) {
            // Without a selected complaint the save tap is consumed and no invoice is built.
            if (complaintByExternalId == null) {
                return true;
            }
            Invoice invoice = new Invoice();
            invoice.setCustomer_name(customerName.getText().toString());
            // Joins the two address fields with one space, e.g. "12 Main St" and "Apt 4" give "12
            // Main St Apt 4"; an empty second line leaves a trailing space.
            invoice.setCustomer_address(customerAddress1.getText().toString() + " " + customerAddress2.getText().toString());
            invoice.setCustomer_externalId(customer.getCustomerExternalId());
            invoice.setCustomerId(customer.getId());
            invoice.setEmailId(customer.getCustomerEmail());
            invoice.setDirty(true);

            InvoiceComplaint invoiceComplaint = new InvoiceComplaint();
            // The external id comes from the spinner text, while the complaint and workflow ids
            // come from complaintByExternalId, which the complaint spinner's listener keeps in
            // step with that text.
            invoiceComplaint.setExternalId(complaintSpinner.getSelectedItem().toString());
            invoiceComplaint.setComplaintId(complaintByExternalId.getServerId());
            invoiceComplaint.setWorkflowName(workFlowSpinner.getSelectedItem().toString());
            invoiceComplaint.setWorkflowId(complaintByExternalId.getWorkflowId());
            invoiceComplaint.setDirty(true);
            Intent intent = new Intent(this, CreateInvoiceActivity.class);
            // If CreateInvoiceActivity is already on the back stack, the activities above it are
            // cleared and it receives this intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(CUSTOMER_ID, customerID);
            // Both objects go into the intent as extras, so Invoice and InvoiceComplaint must be
            // Parcelable or Serializable.
            intent.putExtra("Invoice", invoice);
            intent.putExtra("InvoiceComplaint", invoiceComplaint);
            startActivity(intent);
        } else {
            if (itemId == android.R.id.home) {
                finish();
            }
            // Items other than save reach the superclass; a handled save returns true below.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Builds the distinct workflow names in first-seen order, skipping "Expense" in any letter
     * case. Example: complaints with workflows Repair, Expense, Repair, install give [Repair,
     * install].
     */
    private void setSpinner() {
        workflowEntities = new ArrayList<>();
        for (Complaint complaint : complaintList) {
            if (!workflowEntities.contains(complaint.getWorkflowName())) {
                if (!complaint.getWorkflowName().equalsIgnoreCase("Expense")) {
                    workflowEntities.add(complaint.getWorkflowName());
                }
            }
        }
        if (workflowEntities.size() > 0) {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, workflowEntities);
            workFlowSpinner.setAdapter(spinnerArrayAdapter);
        }
        workFlowSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each workflow selection rebuilds the complaint spinner and registers its
                // listener again.
                workflowNameSelected = workFlowSpinner.getSelectedItem().toString();
                setComplaintSpinner();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
