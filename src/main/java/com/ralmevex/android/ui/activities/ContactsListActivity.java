/*
 * Shows the signed-in user's customers in a swipeable, searchable list and lets the user open a
 * customer, start a workflow for one, call them or show them on a map. The activity loads every
 * local customer into its own list, and the inner adapter keeps a separate copy that it animates
 * toward whatever subset the search box produces. Expanding the search slides in a global-search
 * bar; tapping it runs a background task that asks the server and falls back to a local lookup,
 * then replaces the adapter's rows. Collapsing the search or resuming the activity reloads the
 * full local list.
 */
package com.ralmevex.android.ui.activities;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.dialogs.WorkflowChooseDialog;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsListActivity extends AbstractActivity implements RecyclerTouchListener.RecyclerTouchListenerHelper {

	/**
	 * Activity-side master list: search filtering always starts from it, even after a global
	 * search has replaced the adapter's rows.
	 */
	List<Customer> custList;
	private List<Customer> customers = new ArrayList<Customer>();
	private ComplaintWorkflowRepository cwr = ComplaintWorkflowRepository.getInstance();
	private CallSearchDTO searchDTO = new CallSearchDTO();
	private ComplaintRepository compliantrespository = ComplaintRepository.getInstance();
	private static CustomerRepository customerRepository = CustomerRepository.getInstance();
	private CustomerService customerService = CustomerServiceImpl.getInstance();
	private RecyclerView rView;
	private ContactsListAdapter rAdapter;
	private SearchView searchView;
	/**
	 * Label for customers taken from the signed-in user, defaulting to "Customers"; it titles the
	 * toolbar and fills the empty-list message.
	 */
	private String contactLabel;
	private String workflowSeleted;
	private boolean loading = true;
	int pastVisiblesItems, visibleItemCount, totalItemCount, pageIndex, row_id;
	UserService userService = UserServiceImpl.getInstance();
	private RecyclerTouchListener onItemTouchHelper;

	TextView title;
	private TextView noDataText;
	NavigationDrawer nDrawer;
	MenuItem searchItem;
	private com.nikhilpanju.recyclerviewenhanced.OnActivityTouchListener touchListener;
	private Toolbar mToolbar;

	MenuItem addItem;

	private RelativeLayout searchGlobalLayout;
	private TextView searchGlobalText;
	private ProgressBar searchGlobalProgress;
	/**
	 * True while the global-search bar is shown; stops each keystroke from re-running the slide-in
	 * animation.
	 */
	private boolean globalSearchVisible;
	/**
	 * Set when a global search starts in the background and cleared after its result is handled;
	 * results are applied only while it is true.
	 */
	private boolean searchTaskExecuting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		disableEntryTransition(true);
		disableExitTransition(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_list);

		// Empty or missing labels fall back to the default so the title and "No ... Found" text
		// never read blank.
		contactLabel = userService.getLoggedInUser().getContactLabel();
		if (StringUtil.isEmpty(contactLabel)) {
			contactLabel = "Customers";
		}

		mToolbar = addSupportToolbar(this, contactLabel, false, true);
		nDrawer = new NavigationDrawer(this, mToolbar);

		// Initial load before the adapter is built; onResume reloads the same list right after
		// onCreate.
		if (getCustomers(searchDTO) != null) {
			customers.addAll(getCustomers(searchDTO));
		}

		title = (TextView) findViewById(R.id.contactsTitle);
		// Must be looked up before the adapter is created, because the adapter's constructor calls
		// invalidateEmptyRow, which writes to this view.
		noDataText = (TextView) findViewById(R.id.noDataMessage);
		searchGlobalLayout = (RelativeLayout) findViewById(R.id.searchGlobalLayout);
		searchGlobalText = (TextView) findViewById(R.id.searchGlobalText);
		searchGlobalProgress = (ProgressBar) findViewById(R.id.searchGlobalProgress);
		
		userService.getLoggedInUser();

		// Setup RecyclerView
		this.rView = (RecyclerView) findViewById(R.id.list);
		this.rAdapter = new ContactsListAdapter(this, this.customers);
		// The adapter is wrapped twice, fade then scale, so rows animate in; item access still
		// goes through rAdapter, which holds the real rows.
		jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter listWrapper = new jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter(this.rAdapter);
		ScaleInAnimationAdapter wrapperAdapter = new ScaleInAnimationAdapter(listWrapper);
		this.rView.setAdapter(wrapperAdapter);
		LinearLayoutManager rLayoutManager = new LinearLayoutManager(this);
		this.rView.setLayoutManager(rLayoutManager);
		
		// The create-call area is registered as an independent view so a tap on it goes to
		// onIndependentViewClicked instead of opening the customer.
		onItemTouchHelper = new RecyclerTouchListener(this, this.rView)
				.setIndependentViews(new Integer[] { R.id.createcall_customer })
				.setClickable(new RecyclerTouchListener.OnRowClickListener() {

					@Override
					public void onRowClicked(int position) {
						Customer customer = rAdapter.getItemAtPosition(position);
						// Positions come from the adapter's filtered rows, so the customer matches
						// what the user actually tapped, not the activity's master list.
						row_id = customerRepository.getRowId(customer.getRowId());
						Log.i("My row id", "" + customer.getRowId());
						Intent customerDetailstIntent = new Intent(getApplicationContext(), CustomerDetailsActivity.class);
						customerDetailstIntent.putExtra("com.fieldez.android.customerRowId", customer.getRowId());
						customerDetailstIntent.putExtra("com.fieldez.android.customer_id", customer.get_id());

						startActivity(customerDetailstIntent);
						
						// Collapsing the search runs onMenuItemActionCollapse, so the full list is
						// restored when the user comes back from the details screen.
						if(searchItem != null) {
							searchItem.collapseActionView();
						}
					}

					@Override
					public void onIndependentViewClicked(int independentViewID, int position) {
						// Only reached when the row shows the create-call area, which the view
						// holder makes visible only for users with the "complaint.cell.create"
						// permission.
						if (independentViewID == R.id.createcall_customer) {
							Customer customer = rAdapter.getItemAtPosition(position);
							WorkflowChooseDialog workflowDialog = new WorkflowChooseDialog();
							workflowDialog.setCustomer(customer);
							workflowDialog.show(getSupportFragmentManager(), "workflowDialog");
						}
					}
				}).setSwipeable(R.id.contactsListForeground, R.id.contactsListBackground, new RecyclerTouchListener.OnSwipeOptionsClickListener() {

					@Override
					public void onSwipeOptionClicked(int viewID, int position) {
						Customer customer = rAdapter.getItemAtPosition(position);
						// Swiping a row reveals two buttons; the map button opens the customer's
						// location and the call button dials the contact number.
						if (viewID == R.id.mapSwipeButton) { // Launch Maps
							showGoogleMaps(customer);
						} else if (viewID == R.id.callSwipeButton) { // Call the customer
							callNumber(customer.getCustomerContactNo());
						}
					}
				}).setSwipeOptionViews(R.id.callSwipeButton, R.id.mapSwipeButton)
				.setViewsToFade(R.id.createcall_customer);

		this.rView.addOnItemTouchListener(onItemTouchHelper);
		
		searchGlobalText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts a global search with the current query; an empty query starts nothing.
				if(searchView.getQuery() != null) {
					String query = searchView.getQuery().toString();
					if(!StringUtil.isEmpty(query)) {
						new SearchGlobalTask().execute(new String[]{query});
					}
				}
			}
		});
	}// end onCreate()

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.home_menu, menu);
		this.searchItem = menu.findItem(R.id.menu_search);
		MenuItem addItem = menu.findItem(R.id.add_customer);
		this.addItem = addItem;
		this.addItem.setVisible(false);
		this.addItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.add_customer) {
					Intent listworkflowIntent = new Intent(ContactsListActivity.this, SelectWorkFlowActivity.class);
					startActivity(listworkflowIntent);
				}
				return false;
			}
		});

		this.searchView = (SearchView) MenuItemCompat.getActionView(this.searchItem);
		this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			// Returning false lets the SearchView carry out its default submit action; filtering
			// already happens as the text changes.
			@Override
			public boolean onQueryTextSubmit(String arg0) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Filters the activity's master list, not the adapter's current rows, so deleting
				// characters brings rows back.
				List<Customer> filteredCustomers = filter(ContactsListActivity.this.customers, newText);
				if(!globalSearchVisible && !StringUtil.isEmpty(newText)) {
					animateLayout(true);
				}
				
				// Animates the visible rows toward the filtered list, jumps to the top so the
				// first match is visible, and shows or hides the empty message.
				ContactsListActivity.this.rAdapter.animateTo(filteredCustomers);
				ContactsListActivity.this.rView.scrollToPosition(0);
				ContactsListActivity.this.rAdapter.invalidateEmptyRow();

				return true;
			}

			// Case-insensitive substring match on organization or customer name. Example: query
			// "ACM" becomes "acm" and keeps a customer whose organization is "Acme Ltd"; an empty
			// query keeps every customer, since any string contains "". A null organization is
			// treated as "".
			private List<Customer> filter(List<Customer> customers, String query) {
				query = query.toLowerCase();
				final List<Customer> filteredCustomerList = new ArrayList<Customer>();
				for (Customer customer : customers) {
					String orgName = "";
					if (customer.getCustomerOrganization() != null) {
						orgName = customer.getCustomerOrganization().toLowerCase();
					}
					String contactName = LabelUtil.getCustomerName(customer).toLowerCase();
					if (orgName.contains(query) || contactName.contains(query)) {
						filteredCustomerList.add(customer);
					}
				}
				return filteredCustomerList;
			}

		});
		
		MenuItemCompat.setOnActionExpandListener(this.searchItem, new MenuItemCompat.OnActionExpandListener() {
			
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Expanding the search slides the global-search bar into view even before anything
				// is typed.
				animateLayout(true);
				return true;
			}
			
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Reloads the full local list, which also discards any rows a global search put
				// into the adapter, then resets the bar's label and slides it away.
				refreshList();
				Log.d("JDOE", "onMenuItemActionCollapse: called");
				searchGlobalText.setText(getString(R.string.globalSearchtext));
				animateLayout(false);
				return true;
			}
		});
		return true;
	}

	/**
	 * Slides the global-search bar vertically by its layout height. Example with height 100:
	 * showing gives offset 100 and target 0, so it moves from -100 to 0; hiding gives offset 0 and
	 * target -100, so it moves from 0 to -100.
	 */
	private void animateLayout(boolean searchVisible) {
		globalSearchVisible = searchVisible;
		float offsetHeight = -searchGlobalLayout.getLayoutParams().height;
		offsetHeight = searchVisible ? searchGlobalLayout.getLayoutParams().height : 0;
		float targetHeight = offsetHeight - searchGlobalLayout.getLayoutParams().height;
		
		
		ObjectAnimator searchLayoutAnim =  ObjectAnimator.ofFloat(searchGlobalLayout, View.TRANSLATION_Y, new float[]{-offsetHeight, targetHeight});
		searchLayoutAnim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// Made visible at the start so the slide-in can be seen, and hidden only at the
				// end so the slide-out finishes first.
				if(searchVisible) {
					searchGlobalLayout.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if(!searchVisible) {
					searchGlobalLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		
		ObjectAnimator rViewAnim =  ObjectAnimator.ofFloat(rView, View.TRANSLATION_Y, new float[]{targetHeight});
		
		
		AnimatorSet mAnimatorSet = new AnimatorSet();        
		mAnimatorSet.play(searchLayoutAnim);
		mAnimatorSet.start();

	}

	@Override
	public void onBackPressed() {
		// Back closes an open navigation drawer first and only leaves the activity when no drawer
		// was open.
		if (!this.nDrawer.closeDrawerIfOpen()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		// Reloads customers each time the screen returns to the front, so changes made on other
		// screens show up.
		this.refreshList();
		invalidateOptionsMenu();
		super.onResume();
	}

	private void refreshList() {
		// Clears and refills the same list object, keeping the reference that the search filter
		// reads.
		this.customers.clear();
		List<Customer> _customers = getCustomers(searchDTO);
		if (_customers != null) {
			this.customers.addAll(_customers);
		}
		this.rAdapter.changeAdapterData(this.customers);
	}

	/**
	 * Loads every local customer and removes duplicates, keeping each customer's first position;
	 * duplicate detection relies on Customer's equals. Always returns a list, empty when the
	 * repository gives null or nothing.
	 */
	private List<Customer> getCustomers(CallSearchDTO searchDTO) {
		List<Customer> filterlst = new ArrayList<Customer>(), customerModelList = new ArrayList<Customer>();

		customerModelList = customerRepository.getAllCustomersNoFilter();
		if (customerModelList != null && customerModelList.size() > 0) {
			for (Customer customer : customerModelList) {
				if (filterlst.indexOf(customer) < 0) {
					filterlst.add(customer);
				}
			}
		}
		return filterlst;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Passes each touch in the activity to the swipe helper before normal dispatch, so it also
		// sees touches outside the list.
		if (touchListener != null) {
			touchListener.getTouchCoordinates(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void setOnActivityTouchListener(com.nikhilpanju.recyclerviewenhanced.OnActivityTouchListener touchListner) {
		this.touchListener = touchListner;
	}

	public class ContactsListAdapter extends RecyclerView.Adapter<ContactsListAdapter.ContactsListViewHolder> {
		/**
		 * Only an identifier telling this view type apart from type 1.
		 */
		private static final int EXTRA_ROW = 1243;
		LayoutInflater inflater;
		List<Customer> modelList;

		public ContactsListAdapter(Context context, List<Customer> customerModelList) {
			this.inflater = LayoutInflater.from(context);
			// Copies the input so the adapter's rows are a separate list; changeAdapterData can
			// then clear its own rows without emptying the list it is copying from.
			this.modelList = new ArrayList<Customer>(customerModelList);
			invalidateEmptyRow();
		}

		@Override
		public int getItemViewType(int position) {
			// Rows with both an organization and a customer name get EXTRA_ROW, whose layout shows
			// the second text line; if either is empty the row is type 1 and shows one line.
			if (StringUtil.isEmpty(modelList.get(position).getCustomerOrganization()) || StringUtil.isEmpty(LabelUtil.getCustomerName(modelList.get(position)))) {
				return 1;
			}
			return EXTRA_ROW;
		}

		@Override
		public ContactsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The second name line starts hidden in the row layout and is shown here only for
			// EXTRA_ROW rows.
			View rowView = inflater.inflate(R.layout.contact_list_row, null);
			if (viewType == EXTRA_ROW) {
				rowView.findViewById(R.id.textview02).setVisibility(View.VISIBLE);
			}
			return new ContactsListViewHolder(rowView);
		}

		@Override
		public void onBindViewHolder(ContactsListViewHolder holder, int position) {
			holder.bindData(this.modelList.get(position));
		}

		@Override
		public int getItemCount() {
			return this.modelList.size();
		}

		/**
		 * Brings the current rows to the target list in three steps, removals, additions, moves,
		 * notifying each change so the list animates. Example: rows [A,B,C], target [C,A]: B is
		 * removed giving [A,C], nothing is added, then A moves from 0 to 1 giving [C,A].
		 */
		public void animateTo(List<Customer> customerModelList) {
			applyAndAnimateRemovals(customerModelList);
			applyAndAnimateAdditions(customerModelList);
			applyAndAnimateMovedItems(customerModelList);
		}

		private void applyAndAnimateRemovals(List<Customer> newcustomerModelList) {
			// Walks backwards so removing a row does not shift the indexes of rows still to be
			// checked.
			for (int i = this.modelList.size() - 1; i >= 0; i--) {
				final Customer model = this.modelList.get(i);
				if (!newcustomerModelList.contains(model)) {
					this.removeItem(i);
				}
			}
		}

		private void applyAndAnimateAdditions(List<Customer> newcustomerModelList) {
			for (int i = 0, count = newcustomerModelList.size(); i < count; i++) {
				final Customer model = newcustomerModelList.get(i);
				// Inserts at the customer's index in the target list; once removals are done,
				// earlier target items are already present, so the index is in range.
				if (!this.modelList.contains(model)) {
					this.addItem(i, model);
				}
			}
		}

		private void applyAndAnimateMovedItems(List<Customer> newcustomerModelList) {
			// Moves each customer to its target index starting from the end; matching uses
			// Customer's equals through indexOf.
			for (int toPosition = newcustomerModelList.size() - 1; toPosition >= 0; toPosition--) {
				final Customer model = newcustomerModelList.get(toPosition);
				final int fromPosition = this.modelList.indexOf(model);
				if (fromPosition >= 0 && fromPosition != toPosition) {
					this.moveItem(fromPosition, toPosition);
				}
			}
		}

		public void removeItem(int position) {
			final Customer model = this.modelList.remove(position);
			notifyItemRemoved(position);
		}

		public void addItem(int position, Customer model) {
			// An out-of-range index is caught and printed, so the list is left unchanged instead
			// of the app crashing.
			try{
				this.modelList.add(position, model);
				notifyItemInserted(position);
			}catch(Exception e){
				ThrowableExtension.printStackTrace(e);
			}
		}

		public void moveItem(int fromPosition, int toPosition) {
			try{
				final Customer model = this.modelList.remove(fromPosition);
				this.modelList.add(toPosition, model);
				notifyItemMoved(fromPosition, toPosition);
			}catch(Exception e){
				ThrowableExtension.printStackTrace(e);
			}
		}

		public Customer getItemAtPosition(int position) {
			return this.modelList.get(position);
		}

		/**
		 * Replaces all rows with no per-item animation, then updates the empty-list message to
		 * match.
		 */
		public void changeAdapterData(List<Customer> customers2) {
			this.modelList.clear();
			this.modelList.addAll(customers2);
			notifyDataSetChanged();
			invalidateEmptyRow();
		}

		class ContactsListViewHolder extends RecyclerView.ViewHolder {
			TextView orgName, customerName, address, phone;
			ImageView locationIcon, plusIcon;
			LinearLayout createcall_customer;

			public ContactsListViewHolder(View itemView) {
				super(itemView);
				this.orgName = (TextView) itemView.findViewById(R.id.textview01);
				this.customerName = (TextView) itemView.findViewById(R.id.textview02);
				this.phone = (TextView) itemView.findViewById(R.id.textview03);
				this.address = (TextView) itemView.findViewById(R.id.textview04);
				this.locationIcon = (ImageView) itemView.findViewById(R.id.locationIcon);
				this.plusIcon = (ImageView) itemView.findViewById(R.id.plusIcon);
				this.createcall_customer = (LinearLayout) itemView.findViewById(R.id.createcall_customer);
				// Hidden by default and shown only when a user is signed in and has the
				// call-create permission.
				this.createcall_customer.setVisibility(View.GONE);
				if (userService.getLoggedInUser() != null) {
					if (userService.getLoggedInUser().hasPermission("complaint.cell.create")) {
						this.createcall_customer.setVisibility(View.VISIBLE);
					}
				}
			}

			public void bindData(Customer customer) {
				final String organizationName = customer.getCustomerOrganization();
				final String contactName = LabelUtil.getCustomerName(customer);
				String address = LabelUtil.getCustomerAddress(customer);

				// Decides how organization and customer name are spread over the two text lines,
				// using "Name not available" when neither is present.
				LabelUtil.decideTextViews(orgName, customerName, organizationName, contactName, "Name not available");

				// Phone falls back from contact number to mobile number to the filler text.
				if (!StringUtil.isEmpty(customer.getCustomerContactNo())) {
					this.phone.setText(customer.getCustomerContactNo());
				} else if (!StringUtil.isEmpty(customer.getCustomerMobileNo())) {
					this.phone.setText(customer.getCustomerMobileNo());
				} else {
					this.phone.setText(getString(R.string.emptyFieldFillerText));
				}

				if (!StringUtil.isEmpty(address)) {
					// Multi-line addresses are flattened for the single row line, e.g. "12 Main
					// St\nSpringfield" shows as "12 Main St, Springfield".
					this.address.setText(address.replace("\n", ", "));
				} else {
					this.address.setText(getString(R.string.emptyFieldFillerText));
				}

				// Green location icon when the customer has a valid latitude and longitude, red
				// otherwise.
				if (CommonUtil.hasValidLatLong(customer)) {
					this.locationIcon.setColorFilter(getColour(R.color.swipeoption_green));
				} else {
					this.locationIcon.setColorFilter(getColour(R.color.swipeoption_red));
				}
			}

		}

		/**
		 * Shows "No <label> Found" when the adapter has no rows, e.g. "No Customers Found" with
		 * the default label.
		 */
		public void invalidateEmptyRow() {
			if (this.modelList.size() == 0) {
				noDataText.setVisibility(View.VISIBLE);
				noDataText.setText("No " + contactLabel + " Found");
			} else {
				noDataText.setVisibility(View.GONE);
			}
		}

	}// end ContactsListAdapter
	
	/**
	 * Global customer search: the UI is locked in onPreExecute, the lookup runs in the background,
	 * and the result is applied on the UI thread.
	 */
	private class SearchGlobalTask extends AsyncTask<String, String, List<Customer>> {

		@Override
		protected void onPreExecute() {
			
			// The bar and its text are made unclickable so a second search cannot start while this
			// one runs.
			searchGlobalLayout.setClickable(false);
			searchGlobalText.setClickable(false);
			searchGlobalProgress.setVisibility(View.VISIBLE);
			searchGlobalText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_light));
			searchGlobalText.setText("Searching...");
		}

		@Override
		protected List<Customer> doInBackground(String... inputParams) {
			searchTaskExecuting = true;
			// The server is asked first; only a null or empty server result falls back to the
			// local customer search with the same query.
			List<Customer> backendCustomers = customerService.findServerCustomers(inputParams[0], 0);
			if(backendCustomers == null ||backendCustomers.size() == 0){
				List<Customer> localCustomers = customerService.findCustomers(inputParams[0]);
				return localCustomers;
			}else{
				return backendCustomers;
			}
		}

		@Override
		protected void onPostExecute(List<Customer> result) {
			// The result is applied only if the background step ran and flagged the task; it
			// replaces the adapter rows, restores the bar's label and color, hides the bar and
			// drops keyboard focus from the search box.
			if(searchTaskExecuting) {
				rAdapter.changeAdapterData(result);
				searchGlobalLayout.setClickable(true);
				searchGlobalText.setClickable(true);
				searchGlobalProgress.setVisibility(View.GONE);
				searchGlobalText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_blue));
				searchGlobalText.setText(getString(R.string.globalSearchtext));
				animateLayout(false);
				searchView.clearFocus();
			}
			searchTaskExecuting = false;
		}

	}

}// end Class ContactsListActivity
