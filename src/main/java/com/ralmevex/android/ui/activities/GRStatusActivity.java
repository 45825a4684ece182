/*
 * Lets the user enter a GR or dispatch quantity for each line item of a complaint, then saves the
 * result. onCreate reads the complaint id, dispatch flag and next status from the intent extras,
 * loads the complaint and its line items, and gives GRAdapter a copy of the item list. Each
 * quantity edit in a row recomputes that row's total and rewrites the activity-wide subTotal,
 * which setDiscountAndTax turns into tax, discount and grandTotal. Saving from the menu checks the
 * quantities, then GRLineItemTask fills the complaint fields, sends the items and the complaint to
 * the server off the main thread, and opens StatusActivity.
 */
package com.ralmevex.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.squareup.picasso.Picasso;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.Location;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.ProductImageRepository;
import com.ralmevex.android.domain.service.ComplaintLineItemService;
import com.ralmevex.android.domain.service.ComplaintScheduleService;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.LocationService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintLineItemServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintScheduleServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.domain.service.impl.LocationServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.MenuUtil;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GRStatusActivity extends AbstractActivity {
	private static final String TAG = "GRStatusActivity";
	/**
	 * Resolved in onCreate before the adapter is created, because each view holder builds its
	 * green span from this value when it is constructed.
	 */
	private int COLOR_PRIMARY;
	RecyclerView rView;
	private GRAdapter rAdap;
	private int complaintId;
	private Complaint complaint;
	/**
	 * Passed unchanged to StatusActivity after saving.
	 */
	private String nextStatus;

	private ComplaintServiceImpl complaintService = ComplaintServiceImpl
			.getInstance();
	private CustomerService customerService = CustomerServiceImpl
			.getInstance();
	private ComplaintLineItemService complaintLineItemService = ComplaintLineItemServiceImpl
			.getInstance();
	private ProductImageRepository productImageRepository = ProductImageRepository
			.getInstance();
	/**
	 * Static, so one Picasso instance, built lazily in bindData, is shared by every row and every
	 * instance of this activity.
	 */
	private static Picasso picasso;

	private List<ComplaintLineItem> lineItems;
	private Customer customer;
	/**
	 * Extra keys shared by newIntent and onCreate; both sides must use the same constants, or the
	 * values read back as defaults.
	 */
	private static final String COMPLAINT_ID = "complaintId";
	private static final String IS_DISPATCH_MODE = "isDispatchMode";
	private static final String NEXT_STATUS = "nextStatsu";
	private TextView tvGrDate;
	private Date grDate;
	private boolean isDispatchMode;
	private LinearLayout grDateLayout;
	private UserService userService = UserServiceImpl.getInstance();
	private ComplaintLineItemService cls = ComplaintLineItemServiceImpl
			.getInstance();
	private ComplaintRepository repository = ComplaintRepository.getInstance();
	private ComplaintScheduleService css = ComplaintScheduleServiceImpl
			.getInstance();
	private static LocationService locationService = LocationServiceImpl
			.getInstance();
	private ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository
			.getInstance();

	/**
	 * Builds the launch intent whose three extras onCreate reads back, so callers should start the
	 * screen through here.
	 */
	public static Intent newIntent(Context context, boolean isDispatchMode,
			int complaintId, String nextStatus) {
		Intent intent = new Intent(context, GRStatusActivity.class);
		intent.putExtra(IS_DISPATCH_MODE, isDispatchMode);
		intent.putExtra(COMPLAINT_ID, complaintId);
		intent.putExtra(NEXT_STATUS, nextStatus);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_call_po);

		COLOR_PRIMARY = ContextCompat.getColor(this, R.color.colorPrimary);
		// The title string's {0} placeholder is replaced by the workflow entity name, or removed
		// when that name is null.
		addSupportToolbar(
				this,
				getString(R.string.updateTitle).replace(
						"{0}",
						LabelUtil.getWorkflowEntityName() != null ? LabelUtil
								.getWorkflowEntityName() : ""), true, false);

		Bundle extras = getIntent().getExtras();
		complaintId = extras.getInt(COMPLAINT_ID);
		this.nextStatus = extras.getString(NEXT_STATUS);
		isDispatchMode = extras.getBoolean(IS_DISPATCH_MODE);
		complaint = complaintService.getComplaintDetailsById(complaintId);

		// Must run before the adapter is built, since GRAdapter copies lineItems in its
		// constructor.
		getData();

		rView = (RecyclerView) findViewById(R.id.recyclerView);
		rAdap = new GRAdapter(this, lineItems);
		rView.setAdapter(rAdap);
		rView.setLayoutManager(new LinearLayoutManager(this));
		CardView customerCard = (CardView) findViewById(R.id.customerCard);

		// The customer card and list header are used only when the complaint has a customer;
		// otherwise customer stays null and the card is hidden.
		if (complaint.getCustomerId() > 0) {
			customer = customerService.getByRowId(complaint.getCustomerId());
			initCustomerCard();

			RecyclerViewHeader header = (RecyclerViewHeader) findViewById(R.id.header);
			header.attachTo(rView);
		} else {
			customerCard.setVisibility(View.GONE);
		}

		TextView customerStaticText = (TextView) findViewById(R.id.customerStaticText);
		String contactLabel = userService.getLoggedInUser().getContactLabel();
		// With no contact label the heading reads "Customer Details"; a label such as X gives "X
		// Details".
		customerStaticText.setText((StringUtil.isEmpty(contactLabel) ? "Customer"
				: contactLabel) + " Details");
		// Tax, discount and grand total are first computed from the subTotal held at this point;
		// setTotalAndGrandtotalVal then replaces subTotal and grandTotal with the values stored in
		// attribute1 and attribute6, which setComplaintData writes when saving.
		setDiscountAndTax();
		setTotalAndGrandtotalVal();
	}

	/**
	 * A null attribute leaves the matching field at its current value.
	 */
	private void setTotalAndGrandtotalVal() {
		if (complaint.getAttribute1() != null) {
			subTotal = Double.parseDouble(complaint.getAttribute1());
		}
		if (complaint.getAttribute6() != null) {
			grandTotal = Double.parseDouble(complaint.getAttribute6());
		}
	}

	/**
	 * Derives tax and discount from subTotal using the complaint's attributes: attribute5 is a tax
	 * percentage, attribute2 the discount type, attribute3 a flat discount and attribute4 a
	 * discount percentage. Example: subTotal 200 with attribute5 "18" gives taxValue 36 and
	 * subTotalAfterTax 236.
	 */
	private void setDiscountAndTax() {
		// If attribute5 is null, taxValue and subTotalAfterTax keep their previous values, and the
		// discount and grand total are based on those.
		if (complaint.getAttribute5() != null) {
			try {
				taxValue = (subTotal * Double
						.parseDouble(complaint.getAttribute5())) / 100;
				subTotalAfterTax = subTotal + taxValue;
			} catch (NumberFormatException e) {
				e.printStackTrace();
				// An unparsable tax rate counts as no tax, so the discount then applies to the
				// plain subtotal.
				taxValue = 0.00;
				subTotalAfterTax = subTotal;

			}
		}
		if (complaint.getAttribute2() != null) {
			try {
				// The type matches when the array entry contains attribute2 as a substring, so the
				// full texts "Amount" and "Percent(%)" each select their branch; the matching
				// value must also be above zero.
				if ((discountTypeArray[0].contains(complaint.getAttribute2()))
						&& complaint.getAttribute3() != null
						&& (Double.parseDouble(complaint.getAttribute3()) > 0)) {
					discountValue = Double.parseDouble(complaint
							.getAttribute3());
				} else if ((discountTypeArray[1].contains(complaint
						.getAttribute2()))
						&& complaint.getAttribute4() != null
						&& (Double.parseDouble(complaint.getAttribute4()) > 0)) {
					// A percentage discount is taken after tax: with subTotalAfterTax 236 and
					// attribute4 "10", discountValue is 23.6.
					discountValue = (subTotalAfterTax * Double
							.parseDouble(complaint.getAttribute4())) / 100;
				} else {
					// Any other type, or a value of zero or less, means no discount.
					discountValue = 0.00;
				}

			} catch (NumberFormatException e) {

			}
		}
		// Always runs, even when neither attribute is set; an unparsable discount value is
		// swallowed by the catch and leaves discountValue unchanged.
		computeGrandTotal();
	}

	/**
	 * With the numbers above, grandTotal is 236 - 23.6 = 212.4.
	 */
	private void computeGrandTotal() {
		grandTotal = subTotalAfterTax - discountValue;

	}

	/**
	 * Needs customer to be loaded first, which onCreate does only when the complaint has a
	 * customer id.
	 */
	private void initCustomerCard() {
		TextView customerName = (TextView) findViewById(R.id.customerDetail_text01);
		TextView customerOrganization = (TextView) findViewById(R.id.customerDetail_text02);
		TextView workflowName = (TextView) findViewById(R.id.customerDetail_text04);
		TextView moreButton = (TextView) findViewById(R.id.moreButton);

		LabelUtil.decideTextViews(customerName, customerOrganization,
				customer.getCustomerOrganization(),
				LabelUtil.getCustomerName(customer), "No Customer Found");

		workflowName.setText(LabelUtil.getWorkflow().getName());
		// Opens CustomerDetailsActivity with the customer's row id and _id as extras.
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GRStatusActivity.this,
						CustomerDetailsActivity.class);
				intent.putExtra("com.fieldez.android.customerRowId",
						customer.getRowId());
				intent.putExtra("com.fieldez.android.customer_id",
						customer.get_id());
				startActivity(intent);
			}
		});
	}

	private void getData() {
		lineItems = complaintLineItemService.getByComplaintId(complaintId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuUtil.addTick(menu, 0);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen without saving, and the save item starts validation; both still
		// fall through to the superclass handler.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_save:
			validateAndSave();

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Money totals shared by the row view holders, which rewrite subTotal on each edit, by
	 * setDiscountAndTax, and by setComplaintData, which copies them into the complaint.
	 */
	private double subTotal;
	private double discountValue;
	private double taxValue;
	private double subTotalAfterTax;
	private double grandTotal;
	/**
	 * Index 0 selects a flat discount and index 1 a percentage discount in setDiscountAndTax.
	 */
	final String[] discountTypeArray = { "Amount", "Percent(%)" };

	/**
	 * Checks the adapter's edited copy of the items rather than lineItems, and recomputes tax,
	 * discount and grand total from the latest subTotal before anything is saved.
	 */
	private void validateAndSave() {
		List<ComplaintLineItem> listModel = rAdap.modelList;
		setDiscountAndTax();

		boolean isZeroQuantity = false;
		for (int i = 0; i < listModel.size(); i++) {
			// A row with an empty quantity stops the save with an error whose wording follows the
			// dispatch flag.
			if (StringUtil.isEmpty(listModel.get(i).getQuantity())) {
				if (!isDispatchMode) {
					CommonUtil.popupMessage("Error",
							"Please enter all GR Quantities and try again",
							this);
				} else {
					CommonUtil.popupMessage("Error",
							"Please enter all Dispatch Quantities and try again",
							this);
				}
				return;
			} else if (!isZeroQuantity
					&& (listModel.get(i).getQuantity() == null || listModel
							.get(i).getQuantity().trim().matches("0+(\\.0+)?"))) {
				// The pattern matches "0", "00", "0.0" and "0.00" after trimming; setTotalPrice
				// stores quantities like "0.0", so a row set to zero is caught. After the first
				// zero is found, only the empty check keeps running for the remaining rows.
				isZeroQuantity = true;
			}
		}

		// Zero quantities are allowed but need confirmation: OK starts the save task, while Cancel
		// does nothing and leaves the screen open.
		if (isZeroQuantity) {
			new AlertDialog.Builder(this)
					.setTitle("Warning")
					.setMessage("One or more item(s) has quantity of 0.\nProceed?")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									new GRLineItemTask().execute();
								}
							}).setNegativeButton("Cancel", null).create()
					.show();
		} else
			new GRLineItemTask().execute();

	}

	/**
	 * Keeps its own list copy, so adding or removing rows does not change lineItems, though both
	 * lists hold the same item objects and setter calls on an item show through both.
	 */
	public class GRAdapter extends
			RecyclerView.Adapter<GRAdapter.GRViewHolder> {

		private final List<ComplaintLineItem> modelList;
		private final LayoutInflater inflater;

		GRAdapter(Context context, List<ComplaintLineItem> modelList) {
			this.modelList = new ArrayList<ComplaintLineItem>(modelList);
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public GRViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
			View view = inflater.inflate(R.layout.gr_row, viewGroup, false);
			return new GRViewHolder(view);
		}

		@Override
		public void onBindViewHolder(GRViewHolder holder, int pos) {
			holder.bindData(this.modelList.get(pos), pos);
		}

		@Override
		public int getItemCount() {
			return this.modelList.size();
		}

		/**
		 * Changes only the list and sends no change notification to the RecyclerView.
		 */
		public void addItem(ComplaintLineItem model) {
			this.modelList.add(model);
		}

		public void removeItem(ComplaintLineItem productModel) {
			this.modelList.remove(productModel);
		}

		/**
		 * Binds one line item row and keeps it in sync: edits to the quantity field update the
		 * row's item and the activity's subTotal.
		 */
		class GRViewHolder extends RecyclerView.ViewHolder {
			private final TextView productName;
			private final TextView stock;
			private final TextView priceTV;
			private final TextView quantityTV;
			private final TextView totalPrice;
			private final EditText grET;
			private final TextView grStaticText;
			private ImageView productImage;

			private final ForegroundColorSpan darkSpan = new ForegroundColorSpan(
					getColour(R.color.text_dark));
			private final ForegroundColorSpan greenSpan = new ForegroundColorSpan(
					COLOR_PRIMARY);
			private final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
			/**
			 * Kept so the listener from the previous bind can be removed when the holder is
			 * recycled.
			 */
			private TextWatcher quantityWatcher;

			GRViewHolder(View view) {
				super(view);
				this.productName = (TextView) itemView
						.findViewById(R.id.textview01);

				this.stock = (TextView) itemView.findViewById(R.id.textview02);
				this.priceTV = (TextView) itemView.findViewById(R.id.textview03);
				this.quantityTV = (TextView) itemView
						.findViewById(R.id.textview04);
				this.totalPrice = (TextView) itemView
						.findViewById(R.id.textview05);
				this.grET = (EditText) itemView.findViewById(R.id.grET);
				this.grStaticText = (TextView) itemView
						.findViewById(R.id.grStaticText);
				this.productImage = (ImageView) view
						.findViewById(R.id.productImage);
				stock.setVisibility(View.GONE);
			}

			public void bindData(ComplaintLineItem model, int pos) {
				// Removed before setText, so filling the field for this row does not fire the
				// watcher of the row this holder showed before, which would write into the item
				// list.
				if (quantityWatcher != null) {
					grET.removeTextChangedListener(quantityWatcher);
				}
				productName.setText(model.getAttribute1());
				SpannableString priceSpannable = new SpannableString("Price: "
						+ model.getAttribute4());

				// The spans cover only the price text at the end of the string, and their start is
				// computed from the price's length, so they are set only when the price is
				// non-null.
				if (model.getAttribute4() != null) {
				priceSpannable.setSpan(darkSpan,
						priceSpannable.length()
								- model.getAttribute4().length(),
						priceSpannable.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				priceSpannable.setSpan(boldSpan,
						priceSpannable.length()
								- model.getAttribute4().length(),
						priceSpannable.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				priceTV.setText(priceSpannable);
				quantityTV.setText("Quantity: "
						+ modelList.get(pos).getQuantity());
				if (!StringUtil.isEmpty(model.getQuantity())) {

					grET.setText(modelList.get(pos).getQuantity());
				} else {
					grET.setText("");
				}
				// The field label shows "#" in dispatch mode and "GR" otherwise.
				grStaticText.setText(isDispatchMode ? "#" : "GR");
				// The image is loaded only for a non-empty URL, and rows without one are cleared.
				final String imgUrl = getImageUrl(model.getProductId());
				if ((imgUrl != null) && (imgUrl.equalsIgnoreCase("") != true)) {
					// Built once with the application context and a listener that logs each failed
					// load with its URI.
					if (picasso == null) {
						Picasso.Builder builder = new Picasso.Builder(
								ApplicationContext.getContext());
						builder.listener(new Picasso.Listener() {
							@Override
							public void onImageLoadFailed(Picasso picasso,
									Uri uri, Exception e) {
								e.printStackTrace();
								Log.e(TAG, "Image Load failed: " + uri);
							}
						});
						picasso = builder.build();
					}
					picasso.load(imgUrl).into(productImage);
				} else {
					// Cancelling stops a pending load for this recycled view from later filling it
					// with another row's image.
					if (picasso != null) {
						picasso.cancelRequest(productImage);
					}
					productImage.setImageDrawable(null);
				}
				// The watcher is added only after the field has its text, so binding itself never
				// triggers it.
				quantityWatcher = new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence oldValue,
							int i, int i1, int i2) {
					}

					@Override
					public void onTextChanged(CharSequence oldValue, int i,
							int i1, int i2) {
					}

					@Override
					public void afterTextChanged(Editable newValue) {
						try {

							// A non-empty entry such as "4" with price "12.5" sets the row total
							// to 50.0; text that does not parse, like ".", is ignored by the
							// catch, and the row keeps its last values.
							if (newValue.toString() != null
									&& !newValue.toString().equals("")) {
								setTotalPrice(
										Double.parseDouble(newValue.toString()),
										Double.parseDouble(model.getAttribute4()));
							} else {
								// Clearing the field stores quantity "0" and attribute24 "0",
								// and recomputes the subtotal.
								totalPrice.setText("0");
								quantityTV.setText("Quantity: 0");
								modelList.get(pos).setQuantity("0");
								modelList.get(pos).setAttribute24("0");
								computeSubTotalValue();
							}
						} catch (NumberFormatException e) {

						}
					}
				};
				grET.addTextChangedListener(quantityWatcher);

				// Shows the total for a row that already has a quantity and price, which also
				// stores the normalized values back into the item and refreshes subTotal.
				if (!StringUtil.isEmpty(model.getQuantity()) && model.getAttribute4() != null) {
					setTotalPrice(Double.parseDouble(model.getQuantity()),
							Double.parseDouble(model.getAttribute4()));
				}
			}

			/**
			 * Multiplies price by quantity and writes the result to the row and the item: quantity
			 * 4 and price 12.5 give "50.0", shown green and bold after "Total Price: ", with
			 * quantity stored as "4.0" and the total stored in both attribute5 and attribute24.
			 */
			private void setTotalPrice(Double quantity, Double price) {
				if (quantity != null && price != null) {
					String total = String.valueOf(price * quantity);
					SpannableString totalPrice = new SpannableString(
							"Total Price: " + total);

					totalPrice.setSpan(greenSpan,
							totalPrice.length() - total.length(),
							totalPrice.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					totalPrice.setSpan(boldSpan,
							totalPrice.length() - total.length(),
							totalPrice.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					this.totalPrice.setText(totalPrice);
					quantityTV.setText("Quantity: " + quantity);
					modelList.get(getAdapterPosition()).setAttribute5(total);
					modelList.get(getAdapterPosition()).setQuantity(
							String.valueOf(quantity));
					modelList.get(getAdapterPosition()).setAttribute24(
							String.valueOf(total));
					computeSubTotalValue();
				}
			}

			/**
			 * Sums attribute24 over all rows, skipping nulls, into the activity's subTotal; rows
			 * of 50.0, 30.0 and one null give 80.0. Tax, discount and grand total are not updated
			 * here; validateAndSave recomputes them.
			 */
			private void computeSubTotalValue() {
				subTotal = 0.00;
				for (int i = 0; i < modelList.size(); i++) {
					if (modelList.get(i).getAttribute24() != null) {
						subTotal += Double.parseDouble(modelList.get(i)
								.getAttribute24());
					}
				}
			}

		}

		/**
		 * The repository lookup must return a record for the product, as its URL is read directly;
		 * a null or empty URL is then handled in bindData.
		 */
		private String getImageUrl(int productId) {
			return productImageRepository.getByProductId(productId)
					.getImageUrl();
		}
	}

	/**
	 * Saves on a background thread behind an indeterminate progress dialog, then moves on to
	 * StatusActivity.
	 */
	private class GRLineItemTask extends AsyncTask<Void, Void, String> {
		private final ProgressDialog progressDialog;

		GRLineItemTask() {
			// From Lollipop on, the dialog uses the platform Material light dialog theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				progressDialog = new ProgressDialog(GRStatusActivity.this,
						android.R.style.Theme_Material_Light_Dialog);
			} else {
				progressDialog = new ProgressDialog(GRStatusActivity.this);
			}
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Saving...");
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// setComplaintData runs here, off the main thread, together with the server calls; the
			// complaint is saved with the "POEDIT" action after its line items, and the returned
			// string is unused.
			setComplaintData();
			List<ComplaintLineItem> line = rAdap.modelList;
			cls.updateAndCreateInServer(line, complaintId);
			complaint.setDirty(true);
			complaintService.saveToServer(complaint, "POEDIT");
			return "";
		}

		@Override
		protected void onPostExecute(String msg) {
			progressDialog.dismiss();
			// CLEAR_TOP brings back an existing StatusActivity from the back stack when there is
			// one, passing it the complaint ids, the next status and the GR-mode flag; this screen
			// then finishes.
			Intent i = new Intent(GRStatusActivity.this, StatusActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("com.fieldez.android.complaintId", complaintId);
			i.putExtra("com.fieldez.android.complaintExternalId",
					complaint.getExternalId());
			i.putExtra("com.fieldez.android.complaintNextStatus", nextStatus);
			i.putExtra("com.fieldez.android.isgrmode", true);
			i.putExtra("com.fieldez.android.grdate", grDate);
			startActivity(i);
			GRStatusActivity.this.finish();
			super.onPostExecute(msg);
		}
	}

	/**
	 * Copies the user, workflow, schedule, location and computed totals into the complaint before
	 * it is saved, on the task's background thread.
	 */
	private void setComplaintData() {
		complaint.setUser(userService.getLoggedInUser());
		complaint.setCreatedBy(complaint.getUser().getExternalId());
		ComplaintWorkflow workflow = LabelUtil.getWorkflow();
		complaint.setWorkflowName(workflow.getName());
		complaint.setWorkflowId(workflow.getId());
		ComplaintSchedule sch = css.getByComplaintId(complaint.getId());
		complaint.setSchedule(sch);
		// The schedule lookup must return a record, as its id is read directly.
		complaint.setScheduleId(sch.getId());
		Location l = locationService.getIfExists();
		// Coordinates are updated only when a location is known; otherwise the complaint keeps its
		// previous ones.
		if (l != null) {
			complaint.setLatitude(l.getLatitude());
			complaint.setLongitude(l.getLongitude());
		}
		// hasNextAction reads the workflow id set above, so these steps must stay in this order.
		boolean actionable = workflowRepository.hasNextAction(
				complaint.getStatus(), complaint.getWorkflowId());
		complaint.setActionable(actionable);

		try {
			// A missing work location (0) is taken from the customer's attribute20; a parse
			// failure, or a null customer when the complaint has none, lands in the catch and
			// leaves it at 0.
			if (complaint.getWorklocationId() == 0) {
				String workLocationId = customer.getCustomerAttribute20();
				if (workLocationId != null && !workLocationId.equals("")) {
					complaint.setWorklocationId(Integer
							.parseInt(workLocationId));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		complaint.setAssignee(userService.getLoggedInUser());
		complaint.setProblemDescription("PURCHASE ORDER");
		// The text of a double is never empty, so subtotal, discount and grand total are always
		// written; onCreate reads attribute1 and attribute6 back through setTotalAndGrandtotalVal.
		if (!StringUtil.isEmpty(("" + subTotal))) {
			complaint.setAttribute1(String.valueOf(subTotal));
		}
		if (!StringUtil.isEmpty(("" + discountValue))) {
			complaint.setAttribute3(String.valueOf(discountValue));
		}
		if (!StringUtil.isEmpty(("" + grandTotal))) {
			complaint.setAttribute6(String.valueOf(grandTotal));
		}
		complaint.setDirty(true);
	}
}
