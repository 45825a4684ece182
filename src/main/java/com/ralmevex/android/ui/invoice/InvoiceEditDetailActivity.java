/*
 * Edit form for an invoice's customer address, invoice date and due date, loaded by the row id
 * from the "com.fieldez.android.invRowId" extra. The customer name is shown but not written back.
 * Save converts both date fields with InvoiceUtil.getDateformat, stores them with the address,
 * marks the invoice dirty, updates the repository and closes. An empty due date blocks the save
 * with a toast. Each date button opens a date dialog that fills the EditText held in the button's
 * tag.
 */
package com.ralmevex.android.ui.invoice;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ralmevex.android.InvoiceAPI.InvoiceRepository;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.util.InvoiceUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InvoiceEditDetailActivity extends AbstractActivity {

	private static final String TAG = "InvoiceEditDetailActivity";
	MenuItem save, edit;
	Bundle bundle;
	EditText etAddress, tvInvDate, tvDueDate, etInvCustomerName;
	ImageButton ibInvDate, ibInvDueDate;
	/**
	 * Stays 0, with invoice left null, when the activity starts without extras.
	 */
	int invRowId;
	Invoice invoice;
	InvoiceRepository invoiceRepository = InvoiceRepository.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getIntent().getExtras();
		setContentView(R.layout.activity_invoice_edit_detail);
		addSupportToolbar(InvoiceEditDetailActivity.this, "Invoice Edit Detail", true, false);

		etAddress = (EditText) findViewById(R.id.et_inved_inv_address);
		tvInvDate = (EditText) findViewById(R.id.tv_inved_inv_date);
		tvDueDate = (EditText) findViewById(R.id.tv_inved_inv_duedate);
		ibInvDate = (ImageButton) findViewById(R.id.ib_inved_inv_datepicker);
		ibInvDueDate = (ImageButton) findViewById(R.id.ib_inved_inv_due_datepicker);
		etInvCustomerName = (EditText) findViewById(R.id.et_inved_inv_cust_name);
		ibInvDate.setOnClickListener(new DateClickListener());
		ibInvDueDate.setOnClickListener(new DateClickListener());
		// The invoice date field starts with today's date, formatted dd-MMM-yyyy and then passed
		// through getDateformat; a loaded invoice overwrites it.
		SimpleDateFormat stf = new SimpleDateFormat("dd-MMM-yyyy");
		String todayDate = stf.format(new Date());
		tvInvDate.setText(InvoiceUtil.getDateformat(todayDate));
		// The tags link each picker button to the field it fills; DateClickListener reads them.
		ibInvDate.setTag(tvInvDate);
		ibInvDueDate.setTag(tvDueDate);
		tvDueDate.setTag(tvDueDate);
		if (bundle != null) {
			invRowId = bundle.getInt("com.fieldez.android.invRowId");
			invoice = invoiceRepository.getInvoiceById(invRowId);
			if (invoice != null) {
				etAddress.setText(invoice.getCustomer_address());
				etInvCustomerName.setText(invoice.getCustomer_name());
				// Shown through getMMMddyyyy and stored back through getDateformat on Save.
				tvInvDate.setText(InvoiceUtil.getMMMddyyyy(invoice.getInvoice_date()));
				tvDueDate.setText(InvoiceUtil.getMMMddyyyy(invoice.getDueDate()));
			}
		}

		Log.e(TAG, "---Invoice--"
				+ InvoiceUtil.getDateformat("30-Oct-2019"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		save = menu.findItem(R.id.menu_save);
		edit = menu.findItem(R.id.menu_edit);
		// Hidden each time the menu is prepared, so menu_save is the only visible item from the
		// shared menu.
		edit.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_save) {
			// With no invoice loaded, Save just closes and writes nothing.
			if (invoice == null) {
				finish();
			} else if (!tvDueDate.getText().toString().isEmpty()) {
				invoice.setInvoice_date(InvoiceUtil
						.getDateformat(tvInvDate.getText().toString()));
				invoice.setDueDate(InvoiceUtil
						.getDateformat(tvDueDate.getText().toString()));
				invoice.setCustomer_address(etAddress.getText().toString());
				invoice.setDirty(true);
				invoiceRepository.update(invoice);
				finish();
			} else {
				Toast.makeText(InvoiceEditDetailActivity.this, "Duedate Should not be empty", Toast.LENGTH_SHORT).show();
			}
		}
		if (id == android.R.id.home) {
			finish();
		}

		// Every item, including a handled Save, is still passed to the superclass, and its result
		// is returned.
		return super.onOptionsItemSelected(item);
	}

	// Opens the date picker for the field stored in the button's tag
	private class DateClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The target field comes from the clicked button's tag, set in onCreate; the dialog
			// fills that EditText.
			LabelUtil.initDateDialog(InvoiceEditDetailActivity.this,
					null, "Date",
					"CURRENT_AND_FUTURE", (EditText) v.getTag());
		}

	}

}
