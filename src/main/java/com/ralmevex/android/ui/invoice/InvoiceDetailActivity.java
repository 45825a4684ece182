/*
 * Shows one invoice, read from InvoiceRepository by the row id in the launching intent, as three
 * swipeable tabs: detail, line items and payment. The menu can send the invoice to the customer
 * after a confirmation, change its status through a single-choice dialog that writes to the
 * repository, open the payment screen with the invoice's server id and number, or open the edit
 * screen with the row id. The invoice and invRowId fields are shared by these actions. The one
 * registered FragmentRefreshListener is called on every resume and after a status save, so the
 * pages can reload what was stored.
 */
package com.ralmevex.android.ui.invoice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.ralmevex.android.InvoiceAPI.InvoiceRepository;
import com.ralmevex.android.InvoiceAPI.InvoiceService;
import com.ralmevex.android.InvoiceAPI.InvoiceServiceImpl;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.util.InvoiceUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

public class InvoiceDetailActivity extends AbstractActivity {

	private static final String TAG = "InvoiceDetailActivity";
	Bundle bundle;
	/**
	 * Taken from the "RowId" extra and stays 0 without extras; it is passed to the edit screen and
	 * used to re-read the invoice before a status save.
	 */
	int invRowId;
	ViewPager vPager;
	InvoicePagerAdapter mAdapter;
	/**
	 * Read in onCreate and replaced by a fresh read when a status is saved; the menu actions read
	 * from this object.
	 */
	Invoice invoice;
	/**
	 * Status string picked in the status dialog; null means no entry has been tapped since the
	 * dialog last opened.
	 */
	private String selectedStatus;
	InvoiceRepository invoiceRepository = InvoiceRepository.getInstance();
	InvoiceService invoiceService = InvoiceServiceImpl.getInstance();
	/**
	 * One slot only: a later setFragmentRefreshListener call replaces the earlier listener.
	 */
	private FragmentRefreshListener fragmentRefreshListener;

	public FragmentRefreshListener getFragmentRefreshListener() {
		return fragmentRefreshListener;
	}

	public void setFragmentRefreshListener(
			FragmentRefreshListener fragmentRefreshListener) {
		this.fragmentRefreshListener = fragmentRefreshListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getIntent().getExtras();
		setContentView(R.layout.activity_invoice_detail);
		addSupportToolbar(InvoiceDetailActivity.this, "Invoice Detail", true, false);
		if (bundle != null) {
			invRowId = bundle.getInt("RowId");
		}
		TabLayout layout = (TabLayout) findViewById(R.id.tabLayout);
		mAdapter = new InvoicePagerAdapter(getSupportFragmentManager());
		vPager = (ViewPager) findViewById(R.id.viewPager);
		vPager.setAdapter(mAdapter);
		// With three pages, a limit of 2 keeps both other pages alive from any position, so all
		// three fragments stay created while swiping.
		vPager.setOffscreenPageLimit(2);
		invoice = InvoiceRepository.getInstance().getInvoiceById(invRowId);
		layout.setTabsFromPagerAdapter(mAdapter);
		layout.setupWithViewPager(vPager);
		vPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(layout));
	}

	/**
	 * Fixed three pages; the positions in getItem and getPageTitle must stay aligned, 0 detail, 1
	 * line item, 2 payment.
	 */
	private class InvoicePagerAdapter extends FragmentPagerAdapter {
		/**
		 * FragmentManager tags of the three pages, filled in instantiateItem.
		 */
		String frag1Tag, frag2Tag, frag3Tag;

		public InvoicePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
				case 0:
					fragment = FragmentDetail.newInstance();
					break;
				case 1:
					fragment = FragmentLineItem.newInstance();
					break;
				case 2:
					fragment = FragmentPayment.newInstance();
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = null;
			// The base class returns the fragment the FragmentManager already holds for this
			// position, for example after the activity is recreated, and calls getItem only
			// otherwise, so a tag is captured in both cases.
			fragment = (Fragment) super.instantiateItem(container, position);
			switch (position) {
				case 0:
					frag1Tag = fragment.getTag();
					break;
				case 1:
					frag2Tag = fragment.getTag();
					// The line-item tag is the only one of the three stored outside this adapter,
					// through a static setter on ApplicationContext.
					ApplicationContext.setFragmentLineItemTag(frag2Tag);
					com.ralmevex.android.util.Log.e("TAG", "--" + frag2Tag);
					break;
				case 2:
					frag3Tag = fragment.getTag();
					break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Stays null for any position other than 0 to 2, which getCount keeps out.
			String title = null;
			switch (position) {
				case 0:
					title = "Detail";
					break;
				case 1:
					title = "Line Item";
					break;
				case 2:
					title = "Payment";
					break;
			}
			return title;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_invoicedetail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True for the four items handled here; any other item takes the result of the superclass.
		boolean val = true;
		int id = item.getItemId();
		if (id == R.id.menu_invoicedetail_sendToCustomer) {
			sendMailToCustomer();
		} else if (id == R.id.menu_invoicedetail_changeInvoiceStatus) {
			updatePayment();
		} else if (id == R.id.menu_invoice_update_payment) {
			Intent updtPament = new Intent(InvoiceDetailActivity.this, UpdatePaymentActivity.class);
			// The payment screen gets the server id and invoice number, while the edit screen
			// below gets the local row id.
			updtPament.putExtra("com.fieldez.android.invoiceServerId", invoice.getServerId());
			updtPament.putExtra("com.fieldez.android.invoiceNumber", invoice.getInvoice_number());
			startActivity(updtPament);
		} else if (id == R.id.menu_invoicedetail_edit) {
			Intent edit = new Intent(InvoiceDetailActivity.this, InvoiceEditDetailActivity.class);
			edit.putExtra("com.fieldez.android.invRowId", invRowId);
			startActivity(edit);
		} else {
			// Home closes the screen and is still passed on to the superclass.
			if (id == android.R.id.home) {
				finish();
			}
			val = super.onOptionsItemSelected(item);
		}

		return val;
	}

	/**
	 * Two steps: Yes looks up the customer by the invoice's customer id and sends only when an
	 * e-mail address is present; otherwise it shows the no-e-mail dialog.
	 */
	private void sendMailToCustomer() {
		AlertDialog.Builder builder = new AlertDialog.Builder(InvoiceDetailActivity.this);
		builder.setTitle("Alert");
		builder.setMessage(getResources().getString(R.string.sendtoCustomer));
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Customer customer = CustomerRepository.getInstance()
						.getById(invoice.getCustomerId());
				Log.e("Customer-Id", "--EmailId--" + invoice.getCustomerId()
						+ "---"
						+ (customer != null ? customer.getCustomerEmail() : null));
				// A missing customer or an empty address both lead to additionalDialogue.
				if (customer != null
						&& !customer.getCustomerEmail().isEmpty()) {
					// Reads the invoice again by its server id and sends with the server id of
					// that stored record.
					Invoice invoice1 = invoiceRepository
							.getInvByServerId(invoice.getServerId());
					int serverId = invoice1.getServerId();
					invoiceService.sendToCustomer(serverId);
					Log.e(TAG, "--EmailId--" + serverId);
				} else {
					Log.e(TAG, "--EmailId-Empty-");
					additionalDialogue();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.ralmevex.android.util.Log.e(TAG, "---OnResume---");
		// Runs on every resume, including the return from the edit and payment screens, so the
		// pages are told to reload after changes saved there.
		if (getFragmentRefreshListener() != null) {
			getFragmentRefreshListener().onRefresh();
		}
	}

	// Tells the user that the customer has no e-mail address
	private void additionalDialogue() {

		AlertDialog.Builder builder = new AlertDialog.Builder(InvoiceDetailActivity.this);
		builder.setMessage(getResources().getString(R.string.emptyemailmsg));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Changes the invoice status: it lists five statuses, preselects the current one and saves
	 * only an entry the user tapped.
	 */
	private void updatePayment() {
		AlertDialog.Builder builder = new AlertDialog.Builder(InvoiceDetailActivity.this);
		builder.setTitle("Choose Invoice Status");
		selectedStatus = null;
		// With no stored status the list preselects index 0, "Paid".
		int position = 0;
		if (invoice.getInvoice_status() != null) {
			position = InvoiceUtil.getStatusNumber(invoice.getInvoice_status());
		}
		// The index from getStatusNumber is used as a position in this array, and the click
		// listener maps the same positions to statuses, so the three orders must match.
		String[] status = { "Paid", "Unpaid", "Partially Paid", "Cancelled", "Bad Debt" };
		// Tapping an entry only records its status string; for example, tapping index 2,
		// "Partially Paid", stores PARTIALLYPAID's status. Nothing is written until Save.
		builder.setSingleChoiceItems(status, position, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				/* Remember the status picked in the list */
				if (which == 0) {
					selectedStatus = InvoiceUtil.InvoiceStatus.PAID.getStatus();
				} else if (which == 1) {
					selectedStatus = InvoiceUtil.InvoiceStatus.UNPAID.getStatus();
				} else if (which == 2) {
					selectedStatus = InvoiceUtil.InvoiceStatus.PARTIALLYPAID
							.getStatus();
				} else if (which == 3) {
					selectedStatus = InvoiceUtil.InvoiceStatus.CANCELLED
							.getStatus();
				} else if (which == 4) {
					selectedStatus = InvoiceUtil.InvoiceStatus.BADDEBT
							.getStatus();
				}
			}

		});
		// A null listener just closes the dialog; the leftover selectedStatus is cleared the next
		// time the dialog opens.
		builder.setNegativeButton("Cancel", null);
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// selectedStatus is set only by tapping an entry, so Save with the preselected
				// entry untouched changes nothing. It is cleared each time this dialog opens, so a
				// choice from an earlier opening is not held.
				if (selectedStatus != null && invoice != null) {
					// the stored invoice, with what InvoiceEditDetailActivity saved since onCreate
					invoice = invoiceRepository.getInvoiceById(invRowId);
					invoice.setInvoice_status(selectedStatus);
					// Marks the record dirty before storing it, as the edit screen also does.
					invoice.setDirty(true);
					invoiceRepository.update(invoice);
					// Lets the registered listener reload the pages after the new status is
					// stored.
					if (getFragmentRefreshListener() != null) {
						getFragmentRefreshListener().onRefresh();
					}
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Single callback used by this activity to ask the registered listener to reload.
	 */
	public interface FragmentRefreshListener {
		void onRefresh();
	}
}
