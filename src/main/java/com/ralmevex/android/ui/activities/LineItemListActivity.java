/*
 * Lists the line items of one complaint in a RecyclerView. The complaint is found by the id passed
 * in the intent or, when that id is not positive, by its external id. onCreate loads the items
 * into lineItems, builds the adapter on a copy of them and wires a row tap that opens the edit
 * screen; onResume and onRestart reload lineItems from the service and hand them to the adapter. A
 * search box filters rows by external id through animated removals, insertions and moves. When the
 * orderTaking flag is set, a header shows the item count plus quantity and price totals read
 * through getters named by configured product attributes.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.service.ComplaintLineItemService;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintLineItemServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LineItemListActivity extends AbstractActivity {
	private static final String TAG = LineItemListActivity.class.getSimpleName();
	private Complaint complaint;
	private ComplaintRepository complaintRepository;
	private String complaintExternalId;
	/**
	 * complaintId starts from the intent and is replaced by the found complaint's id when the
	 * intent gives none; lineItemId holds the id of the last tapped row.
	 */
	private int complaintId,lineItemId;
	private String lineItemTitle;
	RecyclerView rView;
	LineItemAdapter rAdapter;
	ComplaintLineItemService complaintLineItemService;
	ComplaintService complaintService;
	/**
	 * The activity's master list, refilled in place by refreshList; the adapter keeps its own copy
	 * in modelList, so filtering never changes this list.
	 */
	List<ComplaintLineItem> lineItems;
	private UserService userService;
	private RecyclerTouchListener onTouchListener;
	private TextView noDataText,totalItems,totalQuantity,totalPrice;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same flag decides later whether the total views are bound, so setProductHeader may
		// only run when it is set.
		if (getResources().getBoolean(R.bool.orderTaking)) {
			Log.d("DEVLOG","order");
			setContentView(R.layout.order_item_list);
		}else {
			setContentView(R.layout.line_item_list);
		}
		// The workflow's label for line items, falling back to "Line Item"; it is reused for the
		// toolbar and for the empty-list message.
		lineItemTitle=LabelUtil.getWorkflow().getLineItemLabel()!=null? LabelUtil.getWorkflow().getLineItemLabel():"Line Item";
		
		addSupportToolbar(LineItemListActivity.this, lineItemTitle, true,false);
		complaintRepository=ComplaintRepository.getInstance();
		Bundle extras = getIntent().getExtras();
		complaintId = extras.getInt("com.fieldez.android.complaintId");
		complaintExternalId = extras.getString("com.fieldez.android.complaintExternalId");

		// A non-positive id means only the external id is usable; if that lookup throws or finds
		// nothing, complaint stays null and complaintId keeps its value.
		if(complaintId <= 0 ){
			try {
				complaint = complaintRepository.getByExternalId(complaintExternalId);
				if(complaint != null){
					complaintId = complaint.getId();
				}
			} catch (Exception e) {
	            e.printStackTrace();
			}
		}else {
			complaint=complaintRepository.getById(complaintId);
		}
		// Bound before the adapter is built, because the adapter's constructor already updates
		// this message.
		noDataText = (TextView) findViewById(R.id.noDataMessage);
		rView = (RecyclerView) findViewById(R.id.linelist);
		complaintLineItemService=ComplaintLineItemServiceImpl.getInstance();
		complaintService= ComplaintServiceImpl.getInstance();
		userService= UserServiceImpl.getInstance();
		lineItems= new ArrayList<>();
		// Items are loaded with the resolved complaintId; the adapter copies this list rather than
		// sharing it.
		lineItems=complaintLineItemService.getByComplaintId(complaintId);
		rAdapter = new LineItemAdapter(this, lineItems);
		rView.setAdapter(rAdapter);
		rView.setLayoutManager(new LinearLayoutManager(this));
		onTouchListener = new RecyclerTouchListener(this, rView);
		onTouchListener.setClickable(new RecyclerTouchListener.OnRowClickListener() {
			@Override
			public void onRowClicked(int pos) {
				// The index is checked against the adapter's list, which may be filtered, so the
				// id comes from the row as shown and not from lineItems.
				if (rAdapter.modelList.size() > 0) {
					if (pos < rAdapter.modelList.size())
						lineItemId = rAdapter.getItem(pos).getId();

					// Opens the tapped item in EDIT mode, passing both complaint identifiers and a
					// fromList marker.
					Intent i = new Intent(getApplicationContext(), CreateLineItemActivity.class);
					i.putExtra("com.fieldez.android.lineItemId", lineItemId);
					i.putExtra("com.fieldez.android.complaintId", complaintId);
					i.putExtra("com.fieldez.android.mode", "EDIT");
					i.putExtra("com.fieldez.android.complaintExternalId", complaintExternalId);
					i.putExtra("com.fieldez.android.fromList", "FROM LIST");
					startActivity(i);
				} else {
					Log.e("LineItem-Size", "---" + rAdapter.modelList.size());
				}
			}

			@Override
			public void onIndependentViewClicked(final int independentViewID, final int tablePosition) {

			}
		});

		rView.addOnItemTouchListener(onTouchListener);

		// Header views exist only in the order-taking layout, so they are bound and filled only in
		// that mode.
		if (getResources().getBoolean(R.bool.orderTaking)) {
			totalItems = (TextView) findViewById(R.id.totalItms);
			totalQuantity = (TextView) findViewById(R.id.totalQuantity);
			totalPrice = (TextView) findViewById(R.id.totalPrice);
			setProductHeader();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads rows so edits made on other screens show up when returning here.
		refreshList();
		if (getResources().getBoolean(R.bool.orderTaking)) {
			setProductHeader();
		}
		// onCreate has registered the listener already, so it is taken off first and each row tap
		// is handled once.
		rView.removeOnItemTouchListener(onTouchListener);
		if(onTouchListener!=null)
			rView.addOnItemTouchListener(onTouchListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Taken off while paused; onResume puts it back.
		rView.removeOnItemTouchListener(onTouchListener);
	}

	@Override
	protected void onRestart() {
		// Reloads before the base onRestart; onResume, which follows, reloads once more.
		refreshList();
		super.onRestart();
	}

	/**
	 * Refills lineItems in place from the service and passes it to the adapter, which copies it
	 * and updates the empty message.
	 */
	private void refreshList(){
		if (lineItems != null) {
			lineItems.clear();
			lineItems.addAll(complaintLineItemService.getByComplaintId(complaintId));
		}

		rAdapter.changeAdapterData(lineItems);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dashboard_menu, menu);
		MenuItem addMenuItem=menu.findItem(R.id.menu_add);
		MenuItem item = menu.findItem(R.id.menu_search);

		// The add action is hidden when a logged-in user lacks create.line.item, the workflow
		// disallows line item creation, or the complaint is closed or deleted; with no complaint
		// the item keeps its inflated visibility.
		if(complaint!=null) {
			if (userService.getLoggedInUser() != null && !userService.getLoggedInUser().hasPermission("create.line.item") || !LabelUtil.getWorkflow().isCreateLineItem()
					|| complaint.isClosed()||complaint.isDeleted()) {
				addMenuItem.setVisible(false);
			} else {
				addMenuItem.setVisible(true);
			}
		}

		SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(item);
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke filters the full lineItems list rather than the rows already
                // shown, so deleting characters brings rows back.
                final List<ComplaintLineItem> filteredList = filter(lineItems, s);
                rAdapter.animateTo(filteredList);
                rView.scrollToPosition(0);
				rAdapter.invalidateEmptyRow();
                return true;
            }

            // Case-insensitive substring match on the external id after trimming the query; items
            // without an external id never match, and an empty query keeps every item that has
            // one. Example: query " AB " becomes "ab" and matches "xab-1".
            private List<ComplaintLineItem> filter(List<ComplaintLineItem> models, String query) {
                query = query.toLowerCase().trim();
                final List<ComplaintLineItem> filteredModelList = new ArrayList<>();
                for (ComplaintLineItem model : models) {
                        if (model.getExternalId() != null) {
                            String text = model.getExternalId().toLowerCase();
							Log.d("DEVLOG", text + "   query: " + query + "  " + (text.contains(query)));
							if (text.contains(query)) {
                                filteredModelList.add(model);
                            }
                        }
				}
				return filteredModelList;
			}
		});
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			finish();
			break;
			
		case R.id.menu_add:
			// True goes to the order screen, false to the plain line-item screen; both get
			// complaintId, which is the complaint's own id when it was found.
			if(checkCreateLineItemPreConditions()) {
				Intent intent = new Intent(this, CreateOrderViewActivity.class);
				intent.putExtra("com.fieldez.android.complaintExternalId",complaintExternalId);
				intent.putExtra("com.fieldez.android.complaintId",complaintId);
				startActivity(intent);
			}else {
				Intent intent = new Intent(this, CreateLineItemActivity.class);
				intent.putExtra("com.fieldez.android.complaintExternalId",complaintExternalId);
				intent.putExtra("com.fieldez.android.complaintId",complaintId);
				startActivity(intent);
				break;
			}
		}
		return true;
	}

	/**
	 * True only in order-taking mode, and then either the customization code is not the one
	 * checked here, or enableOrderTakingForWorkflow holds a number equal to the current workflow
	 * id. Example: with that code set and the string "7", only workflow 7 passes.
	 */
	private boolean checkCreateLineItemPreConditions() {
		return getResources().getBoolean(R.bool.orderTaking) && (!getResources().getString(R.string.customizationCode).equalsIgnoreCase("WILDCRAFT") ||
				(!getString(R.string.enableOrderTakingForWorkflow).equals("") && Integer.parseInt(getString(R.string.enableOrderTakingForWorkflow))==LabelUtil.getWorkflow().getId()));
	}

	/**
	 * Holds its own row copy in modelList; animateTo edits that copy step by step with per-row
	 * notifications, while changeAdapterData replaces it wholesale.
	 */
	private class LineItemAdapter extends RecyclerView.Adapter<LineItemAdapter.LineItemHolder> {
		private final LayoutInflater inflater;
		private List<ComplaintLineItem> modelList;
		private LineItemAdapter(final Context context, final List<ComplaintLineItem> news) {
			this.inflater = LayoutInflater.from(context);
			// Copied so that filtering and reloads never alter the caller's list.
			modelList = new ArrayList<>(news);
			invalidateEmptyRow();
		}

		@Override
		public LineItemHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			// The shared card layout's checkbox is not used in this list, so it is hidden.
			final View view = inflater.inflate(R.layout.invoice_lineitemdetail_card, parent, false);
			view.findViewById(R.id.lineItemDetailCheckBox).setVisibility(View.GONE);
			return new LineItemHolder(view);
		}

		@Override
		public void onBindViewHolder(final LineItemHolder holder, final int position) {
			holder.bindData(modelList.get(position));
		}

		@Override
		public int getItemCount() {
			return modelList.size();
		}

		/**
		 * Removals run first, then additions, then moves, leaving modelList in the same order as
		 * models; matching uses contains and indexOf, so it relies on the items' equals. Example:
		 * [A,B,C] to [C,A] removes B giving [A,C], adds nothing, then moves A from 0 to 1.
		 */
		public void animateTo(List<ComplaintLineItem> models) {
			applyAndAnimateRemovals(models);
			applyAndAnimateAdditions(models);
			applyAndAnimateMovedItems(models);
		}

		private void applyAndAnimateRemovals(List<ComplaintLineItem> newModels) {
			// Walks backward so removing index i does not shift the indexes still to be visited.
			for (int i = modelList.size() - 1; i >= 0; i--) {
				final ComplaintLineItem model = modelList.get(i);
				if (!newModels.contains(model)) {
					removeItem(i);
				}
			}
		}

		private void applyAndAnimateAdditions(List<ComplaintLineItem> newModels) {
			// With distinct items, each of the first i new items is already in modelList by this
			// point, so index i is within bounds for the insert.
			for (int i = 0, count = newModels.size(); i < count; i++) {
				final ComplaintLineItem model = newModels.get(i);
				if (!modelList.contains(model)) {
					addItem(i, model);
				}
			}
		}

		private void applyAndAnimateMovedItems(List<ComplaintLineItem> newModels) {
			// Goes from the end so items already placed at later positions stay put while earlier
			// ones are moved.
			for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
				final ComplaintLineItem model = newModels.get(toPosition);
				final int fromPosition = modelList.indexOf(model);
				if (fromPosition >= 0 && fromPosition != toPosition) {
					moveItem(fromPosition, toPosition);
				}
			}
		}

		/**
		 * Each mutator changes modelList and then notifies with the same indices, so RecyclerView
		 * animates exactly that change.
		 */
		public void removeItem(int position) {
			modelList.remove(position);
			notifyItemRemoved(position);
		}

		public void addItem(int position, ComplaintLineItem model) {
			modelList.add(position, model);
			notifyItemInserted(position);
		}

		public void moveItem(int fromPosition, int toPosition) {
			final ComplaintLineItem model = modelList.remove(fromPosition);
			modelList.add(toPosition, model);
			notifyItemMoved(fromPosition, toPosition);
		}
		public int getLineItemID(int pos){
			return modelList.get(pos).getId();
		}
		public ComplaintLineItem getItem(int pos){
			return modelList.get(pos);
		}
		/**
		 * Clears before adding, so the copy stays separate even when items is the activity's own
		 * lineItems.
		 */
		public void changeAdapterData(List<ComplaintLineItem> items){
			modelList.clear();
			modelList.addAll(items);
			notifyDataSetChanged();
			invalidateEmptyRow();
		}

		/**
		 * With no rows it shows a message built from the label, e.g. "No Line Item Found" with the
		 * default label; otherwise the message is hidden.
		 */
		public void invalidateEmptyRow() {
			if (modelList.size()==0) {
				noDataText.setVisibility(View.VISIBLE);
				noDataText.setText("No "+lineItemTitle+" Found");
			}else {
				noDataText.setVisibility(View.GONE);
			}
		}
		class LineItemHolder extends RecyclerView.ViewHolder {
			private TextView itemName, itemNo,quantity,unit,type,quantityStaticText,unitStaticText,typeStaticText;
			View outbox;
			CheckBox checkbox;
			private LineItemHolder(final View view) {
				super(view);
				itemName = (TextView) view.findViewById(R.id.invoiceLineItemDetail01);
				itemNo = (TextView) view.findViewById(R.id.invoiceLineItemDetail02);
				// Hidden, so the "Item No" text set in bindData is never visible.
				itemNo.setVisibility(View.GONE);
				quantity =(TextView)view.findViewById(R.id.invoiceLineItemDetail03);
				unit = (TextView)view.findViewById(R.id.invoiceLineItemDetail04);
				type = (TextView)view.findViewById(R.id.invoiceLineItemDetail05);
				outbox = view.findViewById(R.id.outbox);
				quantityStaticText = (TextView) view.findViewById(R.id.quantityStaticText);
				unitStaticText = (TextView) view.findViewById(R.id.unitStaticText);
				typeStaticText = (TextView) view.findViewById(R.id.typeStaticText);
			}

			/**
			 * Each field shows the item's value, or "---" if it is empty, but only when a label is
			 * configured for it; its caption takes that label or a fixed default. The name row has
			 * no caption.
			 */
			private void bindData(final ComplaintLineItem complaintLineItem) {
				itemNo.setText(String.format("Item No: %s",complaintLineItem.getExternalId()));

				if (LabelUtil.getLabelName("ComplaintLineItem.externalId")!=null) {
					itemName.setText(!StringUtil.isEmpty(complaintLineItem.getExternalId()) ? complaintLineItem.getExternalId() : "---");
				}else{
					itemName.setText("---");
				}

				if (LabelUtil.getLabelName("ComplaintLineItem.quantity")!=null) {
					quantity.setText(!StringUtil.isEmpty(complaintLineItem.getQuantity()) ? complaintLineItem.getQuantity() : "---");
					quantityStaticText.setText(LabelUtil.getLabelName("ComplaintLineItem.quantity"));
				}else{
					quantity.setText("---");
					quantityStaticText.setText("Quantity");
				}

				if (LabelUtil.getLabelName("ComplaintLineItem.unit")!=null) {
					unit.setText(!StringUtil.isEmpty(complaintLineItem.getUnit()) ? complaintLineItem.getUnit() : "---");
					unitStaticText.setText(LabelUtil.getLabelName("ComplaintLineItem.unit"));
				}else{
					unit.setText("---");
					unitStaticText.setText("Unit");
				}

				if (LabelUtil.getLabelName("ComplaintLineItem.type")!=null) {
					type.setText(!StringUtil.isEmpty(complaintLineItem.getType()) ? complaintLineItem.getType() : "---");
					typeStaticText.setText(LabelUtil.getLabelName("ComplaintLineItem.type"));
				}else{
					type.setText("---");
					typeStaticText.setText("Type");
				}

				// Dirty items get the red outbox colour, all others green.
				if (complaintLineItem.isDirty()) {
					outbox.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.outbox_red));
				} else {
					outbox.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.outbox_green));
				}
			}
		}
	}


	/**
	 * Drops everything up to and including the first dot, e.g. "ComplaintLineItem.quantity" gives
	 * "quantity"; with no dot indexOf is -1, so the whole string is kept.
	 */
	private String setAttributeValue(String displayNameValue) {
		return displayNameValue.substring(displayNameValue.indexOf(".") + 1, displayNameValue.length());
	}

	/**
	 * Counts every row, then for each item calls the getter named by the Quantity attribute and,
	 * if one is configured, the Price attribute, parsing their String results and adding them up.
	 * Example: "X.quantity" leads to getQuantity(), and values "2" and "3" give "Quantity : 5".
	 * With no Quantity attribute nothing is summed, so both totals show zero.
	 */
	private void setProductHeader() {
		totalItems.setText("Items : "+lineItems.size());
		int qvalue=0;
		double pvalue=0;
		String productAttrName,productAttrFullName,getterMethodName="";
		for (ComplaintLineItem item : lineItems) {
			Class<?> cl = item.getClass();
			productAttrName=LabelUtil.getProductAttributeName("Quantity");
			if (productAttrName != null && !productAttrName.equals("")) {
				productAttrFullName = setAttributeValue(productAttrName);
				// Builds a bean-style getter name by capitalising the first letter, e.g.
				// "quantity" becomes "getQuantity".
				getterMethodName = "get"+productAttrFullName.substring(0,1).toUpperCase()+productAttrFullName.substring(1);
				try {
					Method getter = cl.getMethod(getterMethodName);
					getter.setAccessible(true);
					String quantity=(String)getter.invoke(item);
					if (quantity != null && !quantity.equals("")) {
						qvalue += Integer.parseInt(quantity);
					}
					// Price is summed only when a Price attribute is configured too.
					if (StringUtil.isEmpty(LabelUtil.getProductAttributeName("Price"))) {
						continue;
					}
					productAttrFullName = setAttributeValue(LabelUtil.getProductAttributeName("Price"));
					getterMethodName = "get"+productAttrFullName.substring(0,1).toUpperCase()+productAttrFullName.substring(1);
					getter = cl.getMethod(getterMethodName);
					getter.setAccessible(true);
					String price=(String)getter.invoke(item);
					if (price != null && !price.equals("")) {
						pvalue += Double.parseDouble(price);
					}
				}
				catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException e) {
					Log.e(TAG,"Exception "+e);
				}
			}
		}
		totalQuantity.setText("Quantity : "+qvalue);
		// %s on a double prints forms such as 12.5 or 0.0.
		totalPrice.setText(String.format("Price : %s",pvalue));
	}
}
