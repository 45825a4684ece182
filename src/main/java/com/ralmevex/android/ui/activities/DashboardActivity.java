/*
 * Shows complaints in one scrolling list split into today, future and pending sections, with a
 * name search and a floating menu that opens the nearby or route screens. refreshList builds
 * modelList from the complaint service in a fixed order: a header entry, that section's rows, the
 * next header, and so on. Each header is a ComplaintDTO built from one of the three header
 * constants, and rows for the Expense_System customer are dropped. DashboardAdapter keeps its own
 * copy of that list and finds section bounds by counting rows between headers, so every position
 * rule depends on this header order. Search text is filtered against the activity's full modelList
 * and animated into the adapter, and the query is saved in onStop and replayed in onResume.
 */
package com.ralmevex.android.ui.activities;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.model.LatLng;
import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.dto.ScheduledComplaintDTO;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.dialogs.WorkflowChooseDialog;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.GuiUtils;
import com.ralmevex.android.util.IntentUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DashboardActivity extends AbstractActivity implements SearchView.OnQueryTextListener {

	/**
	 * Header marker values: refreshList adds a header entry built from each one, and the filter
	 * and adapter spot header rows by comparing getComplaintId with these constants.
	 */
	private static final int TODAY_HEADER = 74923;
	private static final int TOMORROW_HEADER = 74924;
	private static final int PENDING_HEADER = 40546;
	/**
	 * List of headers and rows after the Expense_System rows are dropped; it is the source for
	 * every search and is copied into the adapter, not shared with it.
	 */
	private List<ComplaintDTO> modelList;
	/**
	 * Scratch list that holds the full header-and-row sequence while refreshList filters it back
	 * into modelList.
	 */
	private List<ComplaintDTO> dashboardCallList;
	/**
	 * Today's schedule exactly as the service returned it, before the Expense_System filter;
	 * onRouteFabClicked reads it to build the route map.
	 */
	private List<ComplaintDTO> todayCalls;
	/**
	 * Set by DashboardAdapter.itemClicked to the row the user tapped.
	 */
	ComplaintDTO selectedDTO = null;

	ComplaintServiceImpl complaintService = ComplaintServiceImpl.getInstance();
	CustomerService customerService = CustomerServiceImpl.getInstance();
	ComplaintWorkflowRepository complaintWorkflowRepository = ComplaintWorkflowRepository.getInstance();

	NavigationDrawer nDrawer;
	private RecyclerView rView;
	private DashboardAdapter rAdapter;
	/**
	 * 12-hour clock with an AM/PM marker, used for row start and end times when a job spans less
	 * than a day.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
	/**
	 * Day of month plus abbreviated month name, used for pending rows and for spans of a day or
	 * more.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
	SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
	private SearchView searchView;
	/**
	 * Query saved in onStop; onResume replays it and then sets this back to null so it is applied
	 * only once.
	 */
	private CharSequence searchQuery;
	MenuItem searchItem;

	/**
	 * Computed once in onCreate; when false, onCreateOptionsMenu hides and disables the add item.
	 */
	boolean canCreateCall;
	UserService userService;

	FloatingActionMenu dashboardFab;
	View nearbyFab;
	View routeFab;

	/**
	 * Backdrop that is revealed or faded in while the floating menu is open.
	 */
	View floatingMenuBG;
	/**
	 * Tint layer shown with the open menu; its click listener closes the menu, because the menu's
	 * own close on outside touch is turned off.
	 */
	View floatingMenuTint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// disable activity transitions
		disableEntryTransition(true);
		disableExitTransition(true);

		super.onCreate(savedInstanceState);

		userService = UserServiceImpl.getInstance();
		// A missing logged-in user counts as having no permission.
		canCreateCall = userService.getLoggedInUser() != null
				&& userService.getLoggedInUser().hasPermission("complaint.cell.create");

		setContentView(R.layout.activity_dashboard);

		Toolbar toolbar = addSupportToolbar(this, "To Do", false, true);
		nDrawer = new NavigationDrawer(this, toolbar);

		dashboardFab = (FloatingActionMenu) findViewById(R.id.dashboardFab);
		nearbyFab = findViewById(R.id.nearbyFab);
		routeFab = findViewById(R.id.routeFab);
		floatingMenuBG = findViewById(R.id.floatingMenuBg);
		floatingMenuTint = findViewById(R.id.floatingMenuTint);

		// Outside touches are routed through floatingMenuTint instead, so the backdrop and tint
		// animations always run with the menu toggle.
		dashboardFab.setClosedOnTouchOutside(false);
		dashboardFab.setOnMenuButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDashboardFab();
			}
		});

		// The nearby button label is replaced by the user's contact label when one is set, and
		// otherwise keeps its layout text.
		if (userService.getLoggedInUser() != null && userService.getLoggedInUser().getContactLabel() != null) {
			FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.nearbyFab);
			fab.setLabelText(userService.getLoggedInUser().getContactLabel());
		}

		// Both option buttons pass their own view id, which onFabOptionsClicked uses to choose the
		// screen to open.
		nearbyFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFabOptionsClicked(v.getId());
			}
		});

		routeFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFabOptionsClicked(v.getId());
			}
		});

		// The lists must exist before refreshList, which clears them, and refreshList must run
		// before the adapter is built, because the adapter copies modelList when it is
		// constructed.
		modelList = new ArrayList<ComplaintDTO>();
		dashboardCallList = new ArrayList<ComplaintDTO>();
		refreshList();

		rView = (RecyclerView) findViewById(R.id.dashboardRecyclerView);
		rAdapter = new DashboardAdapter(this, modelList);
		// Two wrappers give newly shown rows a fade-in and a scale-in animation around the real
		// adapter.
		AlphaInAnimationAdapter adapterWrapper = new AlphaInAnimationAdapter(rAdapter);

		ScaleInAnimationAdapter mWrapperAdpater = new ScaleInAnimationAdapter(adapterWrapper);
		rView.setAdapter(mWrapperAdpater);
		rView.setLayoutManager(new LinearLayoutManager(this));

		// Row taps are forwarded by position to itemClicked, which ignores header positions;
		// clicks on independent views inside a row do nothing.
		RecyclerTouchListener mTouchHelper = new RecyclerTouchListener(this, rView);
		mTouchHelper.setClickable(new RecyclerTouchListener.OnRowClickListener() {
			@Override
			public void onRowClicked(int position) {
				rAdapter.itemClicked(position);
			}

			@Override
			public void onIndependentViewClicked(int independentViewID, int position) {
			}
		});

		rView.addOnItemTouchListener(mTouchHelper);

		// Tapping the tint closes the menu through the same path as the menu button.
		floatingMenuTint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDashboardFab();
			}
		});
	}

	/**
	 * This function will handle toggling the fab action menu.
	 */
	void toggleDashboardFab() {

		// Ripple origin is the centre of the menu icon; the Y value is shifted by the height of
		// floatingMenuBG minus the height of dashboardFab. For example, centre Y 900, menu height
		// 1000 and backdrop height 1200 give a start Y of 1100.
		float[] coord = GuiUtils.getViewCenter(dashboardFab.getMenuIconView());
		int rippleStartX = (int) coord[0];
		int rippleStartY = ((int) coord[1]) - dashboardFab.getHeight() + floatingMenuBG.getHeight();
		int duration = 500;
		int startRadius = 0;

		// On Lollipop and later the backdrop uses the circular reveal helpers; older versions fade
		// its alpha. isOpened is read before the toggle at the end, so a closed menu shows the
		// backdrop and an open one hides it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			if (!dashboardFab.isOpened())
				GuiUtils.showRevealEffect(floatingMenuBG, rippleStartX, rippleStartY, duration, startRadius);
			else
				GuiUtils.hideRevealEffect(floatingMenuBG, rippleStartX, rippleStartY, duration, startRadius);
		} else {
			if (!dashboardFab.isOpened()) {
				// Alpha is set to 0 before the view becomes visible so the fade starts from
				// transparent; the null listener clears any hide listener left from an earlier
				// close, so it cannot make the view invisible after this show.
				floatingMenuBG.setAlpha(0f);
				floatingMenuBG.setVisibility(View.VISIBLE);
				floatingMenuBG.animate().alpha(1f).setListener(null);
			} else {
				// Visibility is switched to INVISIBLE only when the fade ends, so the fade-out
				// stays visible on screen.
				floatingMenuBG.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						floatingMenuBG.setVisibility(View.INVISIBLE);
					}
				});
			}
		}

		// The tint follows the same show and hide rules on every API level.
		if (!dashboardFab.isOpened()) {
			floatingMenuTint.setAlpha(0f);
			floatingMenuTint.setVisibility(View.VISIBLE);
			floatingMenuTint.animate().alpha(1f).setListener(null);
		} else {
			floatingMenuTint.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					floatingMenuTint.setVisibility(View.INVISIBLE);
				}
			});
		}

		// Must run after the isOpened checks above, because toggling changes the state that those
		// checks read.
		dashboardFab.toggle(true);
	}

	/**
	 * Runs the chosen option only after the menu has finished closing: a one-shot toggle listener
	 * is installed first, and then the menu is toggled closed.
	 */
	void onFabOptionsClicked(final int id) {

		dashboardFab.setOnMenuToggleListener(new com.github.clans.fab.FloatingActionMenu.OnMenuToggleListener() {
			@Override
			public void onMenuToggle(boolean opened) {

				// When the menu reports closed, the action is posted 100 ms later on a Handler
				// created on this thread. The route button builds the map, and the nearby button
				// opens NearbyActivity.
				if (!opened) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (id == R.id.routeFab) {
								onRouteFabClicked();
							} else if (id == R.id.nearbyFab) {
								Intent intent = new Intent(DashboardActivity.this, NearbyActivity.class);
								startActivity(intent);
							}
						}
					}, 100);
				}

				// remove the listener
				dashboardFab.setOnMenuToggleListener(null);
			}
		});

		// The option buttons can only be tapped while the menu is open, so this toggle closes it
		// and fires the listener above.
		toggleDashboardFab();
	}

	/**
	 * Maps each of today's calls to its customer's coordinates and opens the route screen; it
	 * stops with a popup if there are no calls or no usable coordinates.
	 */
	void onRouteFabClicked() {

		if (todayCalls.size() == 0) {
			CommonUtil.popupMessage("No Jobs", "No Jobs were found for today", this);
			return;
		}

		HashMap<ComplaintDTO, LatLng> complaintLatlngMap = new HashMap<ComplaintDTO, LatLng>();
		for (int i = 0; i < todayCalls.size(); i++) {
			// Customer attribute 16 is parsed as latitude and attribute 17 as longitude. A
			// customer that fails hasValidLatLong, or whose values do not parse as doubles, is
			// left out, and the stack trace is printed.
			Customer c = customerService.getByRowId(todayCalls.get(i).getCustomerId());

			if (CommonUtil.hasValidLatLong(c)) {
				try {
					LatLng l = new LatLng(Double.valueOf(c.getCustomerAttribute16()),
							Double.valueOf(c.getCustomerAttribute17()));
					complaintLatlngMap.put(todayCalls.get(i), l);
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			}
		}

		// This map can be empty even when calls exist, for example when none of today's customers
		// has usable coordinates.
		if (complaintLatlngMap.size() == 0) {
			CommonUtil.popupMessage("No Location Data",
					"No Location Data found for any customer. Please tag the customer location first", this);
			return;
		}

		// push the complaint location map into CommonUtil and start the route activity
		CommonUtil.setLatLngMap(complaintLatlngMap);
		// DashboardRouteActivity is started with no extras; the map travels only through the
		// static set on CommonUtil just above.
		Intent intent = new Intent(this, DashboardRouteActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Replays a saved query only when the search item exists and is enabled and visible.
		// Expanding the action view first lets setQuery reach an open field, and the submit flag
		// has no effect here because onQueryTextSubmit returns false.
		if (searchItem != null && searchItem.isEnabled() && searchItem.isVisible()) {
			if (searchView != null) {
				if (searchQuery != null && !StringUtil.isEmpty(searchQuery.toString())) {
					searchItem.expandActionView();
					searchView.setQuery(searchQuery, true);
					searchQuery = null;
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the typed query before the activity leaves the screen so onResume can restore the
		// filter.
		storeSearchQueries();
	}

	/**
	 * Rebuilds modelList as today header, today rows, tomorrow header, tomorrow rows, pending
	 * header and pending rows. The adapter's size and position rules assume exactly this order
	 * with all three headers present.
	 */
	private void refreshList() {
		modelList.clear();
		dashboardCallList.clear();

		modelList.add(new ComplaintDTO(String.valueOf(TODAY_HEADER), TODAY_HEADER));

		// Kept in todayCalls before the Expense_System filter below, so the route map can include
		// calls that the list hides.
		todayCalls = complaintService.getTodaySchedule();
		modelList.addAll(todayCalls);

		modelList.add(new ComplaintDTO(String.valueOf(TOMORROW_HEADER), TOMORROW_HEADER));
		modelList.addAll(complaintService.getTomorrowSchedule());

		modelList.add(new ComplaintDTO(String.valueOf(PENDING_HEADER), PENDING_HEADER));
		modelList.addAll(complaintService.getPendingSchedule());

		if (modelList != null)
			dashboardCallList.addAll(modelList);

		// leave out entries of the "Expense_System" customer
		modelList.clear();
		for (ComplaintDTO dto : dashboardCallList) {

			if (dto.getCustomerName() != null && !dto.getCustomerName().equalsIgnoreCase("Expense_System")) {
				modelList.add(dto);
			} else if (dto.getCustomerName() == null) {
				modelList.add(dto);
			}
		}

	}

	@Override
	protected void onRestart() {
		// The adapter holds its own copy, so after a refresh the new list has to be pushed in
		// through changeModelList.
		refreshList();
		rAdapter.changeModelList(modelList);
		super.onRestart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dashboard_menu, menu);
		searchItem = menu.findItem(R.id.menu_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		// The add item is both hidden and disabled, so it cannot be triggered while invisible.
		if (!canCreateCall)
			menu.findItem(R.id.menu_add).setVisible(false).setEnabled(false);
		searchView.setOnQueryTextListener(this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		int menuItemId = item.getItemId();

		// The add item opens a workflow chooser dialog, the home button finishes this screen, and
		// every other item is handled by the base activity.
		if (menuItemId == R.id.menu_add) {
			WorkflowChooseDialog adf = new WorkflowChooseDialog(true);
			adf.show(getSupportFragmentManager(), "workflowDialog");

		} else if (menuItemId == android.R.id.home) {
			// close this screen
			DashboardActivity.this.finish();
		} else {
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false lets the SearchView run its default submit handling; the filtering
		// itself happens on every text change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String filterQuery) {
		// Filters from the activity's full modelList and not from the adapter's current list, so
		// deleting characters brings hidden rows back. The view then scrolls to the top so the
		// today header is shown.
		final List<ComplaintDTO> filteredModelList = filter(modelList, filterQuery);
		rAdapter.animateTo(filteredModelList);
		rView.scrollToPosition(0);
		return true;
	}

	/**
	 * Headers always pass. A row passes when its lower-cased organization, or the name from
	 * LabelUtil, contains the lower-cased query. For example, "RIV" becomes "riv" and matches an
	 * organization "Riverside". A null organization counts as empty, and an empty query keeps
	 * every row.
	 */
	private List<ComplaintDTO> filter(List<ComplaintDTO> models, String query) {
		query = query.toLowerCase();

		final List<ComplaintDTO> filteredModelList = new ArrayList<ComplaintDTO>();
		for (ComplaintDTO model : models) {
			if (model.getComplaintId() != TODAY_HEADER && model.getComplaintId() != PENDING_HEADER
					&& model.getComplaintId() != TOMORROW_HEADER) {
				final String organizationName = model.getCustomerOrganization() != null
						? model.getCustomerOrganization().toLowerCase() : "";
				final String customerName = LabelUtil.getCustomerName(model).toLowerCase();
				if (organizationName.contains(query) || customerName.contains(query))
					filteredModelList.add(model);
			} else
				filteredModelList.add(model);
		}
		return filteredModelList;
	}

	@Override
	public void onBackPressed() {
		// An open navigation drawer takes the first back press, and only a closed drawer lets back
		// leave the screen.
		if (!nDrawer.closeDrawerIfOpen())
			super.onBackPressed();
	}

	/**
	 * This function is used for storing search queries in local variables.
	 */
	private void storeSearchQueries() {
		// The query is read only when the search view was created; the action view is then
		// collapsed.
		if (searchView != null)
			searchQuery = searchView.getQuery();
		searchItem.collapseActionView();
	}

	// RecyclerView Adapter
	private class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.DashboardViewHolder> {

		/**
		 * Private copy of the rows being shown; search animations and changeModelList change this
		 * list, never the activity's list.
		 */
		List<ComplaintDTO> modelList;
		private final LayoutInflater inflater;
		TextView countText;

		/**
		 * Keys that addSectionHeader uses to choose a header title; they are separate from the
		 * header markers in the activity's list.
		 */
		private final int TOMORROW_SECTION_HEADER = 1113;
		private final int TODAY_SECTION_HEADER = 254;
		private final int PENDING_SECTION_HEADER = 1112;

		/**
		 * Each section has a header type, a row type and a last-row type. Last rows inflate the
		 * normal row layout without its divider, and their holders store the plain row type so
		 * bindData can handle them.
		 */
		private final int VIEWTYPE_TOMORROW_HEADER = 343;
		private final int VIEWTYPE_TOMORROW_ROW = 133;

		private final int VIEWTYPE_TODAY_HEADER = 342;
		private final int VIEWTYPE_TODAY_ROW = 132;

		private final int VIEWTYPE_PENDING_HEADER = 3214;
		private final int VIEWTYPE_PENDING_ROW = 57;

		private final int VIEWTYPE_TOMORROW_LASTROW = 7645;
		private final int VIEWTYPE_TODAY_LASTROW = 7643;
		private final int VIEWTYPE_PENDING_LASTROW = 34755;

		private DashboardAdapter(Context context, List<ComplaintDTO> items) {
			inflater = LayoutInflater.from(context);
			modelList = new ArrayList<>(items);
		}

		/**
		 * Builds a header view in code: a horizontal container with the title at child 0 and the
		 * count at child 1. DashboardViewHolder reads the count view with getChildAt(1), so the
		 * order of the addView calls matters.
		 */
		private LinearLayout addSectionHeader(int id) {

			LinearLayout sectionHeaderContainer = new LinearLayout(getApplicationContext());
			sectionHeaderContainer.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 16dp converted to pixels for the left, top and bottom margins, with no right margin.
			// For example, a density of 2.0 gives 32 px.
			Float margin = 16 * getResources().getDisplayMetrics().density;
			int marginInt = margin.intValue();
			headerParams.setMargins(marginInt, marginInt, 0, marginInt);

			TextView sectionHeader = new TextView(getApplicationContext());
			if (id == TODAY_SECTION_HEADER) {
				sectionHeader.setText("Today's Schedule  ");
			} else if (id == PENDING_SECTION_HEADER) {
				sectionHeader.setText("Pending - Last 7 days  ");
			} else if (id == TOMORROW_SECTION_HEADER) {
				sectionHeader.setText("Future Schedule   ");
			}
			sectionHeader.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
			sectionHeader.setTextSize(14);
			sectionHeader.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_section_header));
			sectionHeaderContainer.addView(sectionHeader);

			countText = new TextView(getApplicationContext());
			countText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_gold));
			countText.setTextSize(14);
			countText.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
			sectionHeaderContainer.addView(countText);

			sectionHeaderContainer.setLayoutParams(headerParams);

			return sectionHeaderContainer;
		}

		/**
		 * Counts rows after index 0 until the first tomorrow or pending header. For [today header,
		 * a, b, tomorrow header, c, pending header, d, e] the result is 2. The loop starts at 1
		 * because index 0 is taken to be the today header.
		 */
		private int getTodayListSize() {
			int size = 0;
			for (int i = 1; i < modelList.size(); i++) {
				if (modelList.get(i).getComplaintId() == PENDING_HEADER
						|| modelList.get(i).getComplaintId() == TOMORROW_HEADER)
					break;
				size += 1;
			}

			return size;
		}

		private int getTomorrowSize() {
			int size = 0;

			// Starts after the today rows plus two headers (today and tomorrow). In the example
			// above it starts at index 4, counts c, and stops at the pending header, giving 1.
			for (int i = getTodayListSize() + 2; i < modelList.size(); i++) {
				if (modelList.get(i).getComplaintId() == PENDING_HEADER
						|| modelList.get(i).getComplaintId() == TODAY_HEADER)
					break;
				size += 1;
			}

			return size;
		}

		private int getPendingListSize() {
			int size = 0;
			// Everything left after the two counted sections and the three header rows: in the
			// example, 8 - 2 - 1 - 3 = 2. This holds only while all three headers stay in the
			// list.
			size = modelList.size() - getTodayListSize() - getTomorrowSize() - 3;
			return size;
		}

		private int getTomorrowListSize() {
			int size = 0;
			// A fresh count from the service that ignores the filtered list; it appears only in
			// the size log in onBindViewHolder.
			size = complaintService.getTomorrowSchedule().size();
			return size;
		}

		@Override
		public int getItemViewType(int position) {
			int viewType = -1;

			// With today 2, tomorrow 1 and pending 2: 0 is the today header, 1 a today row, 2 the
			// today last row, 3 the tomorrow header, 4 the tomorrow last row, 5 the pending
			// header, 6 a pending row and 7 the pending last row. A position that matches no
			// branch returns -1.
			if (position == 0) {
				viewType = VIEWTYPE_TODAY_HEADER;
				Log.e("position-0", "---" + position);
			} else if (position > 0 && position < getTodayListSize()) {
				viewType = VIEWTYPE_TODAY_ROW;
				Log.e("position-1", "---" + position);
			} else if (position == getTodayListSize()) {
				viewType = VIEWTYPE_TODAY_LASTROW;
				Log.e("position-2", "---" + position);
			} else if (position == (getTodayListSize() + 1)) {
				viewType = VIEWTYPE_TOMORROW_HEADER;
				Log.e("position-3", "---" + position);
			} else if (position > (getTodayListSize() + 1) && position < (getTodayListSize() + getTomorrowSize() + 1)) {
				viewType = VIEWTYPE_TOMORROW_ROW;
				Log.e("position-4", "---" + position);
			} else if (position == (getTodayListSize() + getTomorrowSize() + 1)) {
				viewType = VIEWTYPE_TOMORROW_LASTROW;
				Log.e("position-5", "---" + position);
			} else if (position == (getTodayListSize() + getTomorrowSize() + 2)) {
				viewType = VIEWTYPE_PENDING_HEADER;
				Log.e("position-6", "---" + position);
			} else if (position > (getTodayListSize() + getTomorrowSize() + 2)
					&& position < (getTodayListSize() + getTomorrowSize() + getPendingListSize() + 2)) {
				viewType = VIEWTYPE_PENDING_ROW;
				Log.e("position-7", "---" + position);
			} else if (position == (getTodayListSize() + getTomorrowSize() + getPendingListSize() + 2)) {
				viewType = VIEWTYPE_PENDING_LASTROW;
				Log.e("position-8", "---" + position);
			}

			return viewType;
		}

		@Override
		public DashboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			DashboardViewHolder distributorViewHolder = null;

			// Header types get a view built by addSectionHeader; row and last-row types inflate
			// the row layout. A type that matches none of these returns null.
			if (viewType == VIEWTYPE_TODAY_HEADER) {
				LinearLayout todayHeaderContainer = addSectionHeader(TODAY_SECTION_HEADER);
				distributorViewHolder = new DashboardViewHolder(todayHeaderContainer, VIEWTYPE_TODAY_HEADER);
			} else if (viewType == VIEWTYPE_TODAY_ROW || viewType == VIEWTYPE_TODAY_LASTROW) {
				View locationRow = inflater.inflate(R.layout.dashboard_list_row, parent, false);
				distributorViewHolder = new DashboardViewHolder(locationRow, VIEWTYPE_TODAY_ROW);
				if (viewType == VIEWTYPE_TODAY_LASTROW)
					distributorViewHolder.removeDivider();
			} else if (viewType == VIEWTYPE_PENDING_HEADER) {
				LinearLayout headerContainer = addSectionHeader(PENDING_SECTION_HEADER);
				distributorViewHolder = new DashboardViewHolder(headerContainer, VIEWTYPE_PENDING_HEADER);
			} else if (viewType == VIEWTYPE_PENDING_ROW || viewType == VIEWTYPE_PENDING_LASTROW) {
				View locationRow = inflater.inflate(R.layout.dashboard_list_row, parent, false);
				distributorViewHolder = new DashboardViewHolder(locationRow, VIEWTYPE_PENDING_ROW);
				if (viewType == VIEWTYPE_PENDING_LASTROW)
					distributorViewHolder.removeDivider();
			} else if (viewType == VIEWTYPE_TOMORROW_HEADER) {
				LinearLayout tomorrowHeaderContainer = addSectionHeader(TOMORROW_SECTION_HEADER);
				distributorViewHolder = new DashboardViewHolder(tomorrowHeaderContainer, VIEWTYPE_TOMORROW_HEADER);
			} else if (viewType == VIEWTYPE_TOMORROW_ROW || viewType == VIEWTYPE_TOMORROW_LASTROW) {
				View locationRow = inflater.inflate(R.layout.dashboard_list_row, parent, false);
				distributorViewHolder = new DashboardViewHolder(locationRow, VIEWTYPE_TOMORROW_ROW);
				if (viewType == VIEWTYPE_TOMORROW_LASTROW)
					distributorViewHolder.removeDivider();
			}

			return distributorViewHolder;
		}

		@Override
		public void onBindViewHolder(DashboardViewHolder holder, int position) {

			// Uses the same position ranges as getItemViewType, so each holder receives data that
			// fits its type. Header positions get their section's count, and every other position
			// binds the list entry at that position.
			if (position == 0) {
				holder.bindSectionHeaderData(getTodayListSize());
				Log.e("Data-Position", "----" + position);
			} else if (position > 0 && position < getTodayListSize()) {
				holder.bindData(modelList.get(position));
				Log.e("Data-Position", "----" + position);
			} else if (position == getTodayListSize()) {
				holder.bindData(modelList.get(position));
			} else if (position == getTodayListSize() + 1) {
				holder.bindSectionHeaderData(getTomorrowSize());
				Log.e("Data-Position-1", "----" + position);
			} else if (position > (getTodayListSize() + 1) && position < (getTodayListSize() + getTomorrowSize() + 1)) {
				holder.bindData(modelList.get(position));
				Log.e("Data-Position-2", "----" + position);
			} else if (position == (getTodayListSize() + getTomorrowSize() + 1)) {
				holder.bindData(modelList.get(position));
				Log.e("Data-Position-", "----" + position);
			} else if (position == (getTodayListSize() + getTomorrowSize() + 2)) {
				holder.bindSectionHeaderData(getPendingListSize());
				Log.e("Data-Position-3", "----" + position + "--" + getPendingListSize());
			} else if (position > (getTodayListSize() + getTomorrowSize() + 2)
					&& position < (getTodayListSize() + getTomorrowSize() + getPendingListSize() + 2)) {
				holder.bindData(modelList.get(position));
				Log.e("Data-Position-4", "----" + position);
			} else if (position == (getTodayListSize() + getTomorrowSize() + getPendingListSize() + 2)) {
				Log.e("Data-Position-5", "----" + position);
				holder.bindData(modelList.get(position));
			} else {
				Log.e("Data-Position-no", "----" + position);
				holder.bindData(modelList.get(position));
			}

			// The positions of the tomorrow and pending headers.
			if (position == getTodayListSize() + 1)
				holder.removeDivider();
			if (position == getTodayListSize() + getTomorrowSize() + 2)
				holder.removeDivider();

			Log.e("Size-Todo", "--Today--" + getTodayListSize() + "--Pending--" + getPendingListSize() + "- Tomorrow-"
					+ getTomorrowSize() + "--" + getTomorrowListSize() + "----" + modelList.size() + "****"
					+ complaintService.getTodaySchedule().size() + "++++" + complaintService.getPendingSchedule().size());
		}

		@Override
		public int getItemCount() {
			// Includes the three header entries along with the rows.
			return modelList.size();
		}

		/**
		 * Headers are never removed, added or moved, so the three section anchors survive any
		 * filter. Removals run first, so every item left afterwards also appears in models.
		 * Insertions and moves then make the adapter list match models. The today, future and
		 * pending headers are rebound so their counts follow the filtered rows.
		 */
		public void animateTo(List<ComplaintDTO> models) {
			// The three passes run in this order; the header rebinds below run after them, so
			// their positions and counts are computed from the already updated list.
			applyAndAnimateRemovals(models);
			applyAndAnimateAdditions(models);
			applyAndAnimateMovedItems(models);
			notifyItemChanged(0);
			notifyItemChanged(getTodayListSize() + 1);
			notifyItemChanged(getTodayListSize() + getTomorrowSize() + 2);
		}

		private void applyAndAnimateRemovals(List<ComplaintDTO> newModels) {
			// Walks backwards so a removal never shifts an index that is still to be checked.
			// Matching uses contains, which means equals on ComplaintDTO.
			for (int i = modelList.size() - 1; i >= 0; i--) {
				final ComplaintDTO model = modelList.get(i);
				if (model.getComplaintId() != TODAY_HEADER && model.getComplaintId() != PENDING_HEADER &&
						model.getComplaintId() != TOMORROW_HEADER) {
					if (!newModels.contains(model))
						removeItem(i);
				}
			}
		}

		private void applyAndAnimateAdditions(List<ComplaintDTO> newModels) {
			// Inserts each missing row at its index in the new list; going forward means all
			// earlier positions are already in their final order when each insert happens.
			for (int i = 0, count = newModels.size(); i < count; i++) {
				final ComplaintDTO model = newModels.get(i);
				if (model.getComplaintId() != TODAY_HEADER && model.getComplaintId() != PENDING_HEADER &&
						model.getComplaintId() != TOMORROW_HEADER) {
					if (!modelList.contains(model))
						addItem(i, model);
				}
			}
		}

		private void applyAndAnimateMovedItems(List<ComplaintDTO> newModels) {
			// Walks the new list from the end and moves every row found elsewhere to its target
			// index, so the adapter order matches the filtered list.
			for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
				final ComplaintDTO model = newModels.get(toPosition);
				if (model.getComplaintId() != TODAY_HEADER && model.getComplaintId() != PENDING_HEADER &&
						model.getComplaintId() != TOMORROW_HEADER) {
					final int fromPosition = modelList.indexOf(model);
					if (fromPosition >= 0 && fromPosition != toPosition) {
						moveItem(fromPosition, toPosition);
					}
				}
			}
		}

		public void removeItem(int position) {
			// Each mutation is followed by the matching notify call at the same positions, so the
			// RecyclerView animations track the list.
			final ComplaintDTO model = modelList.remove(position);
			notifyItemRemoved(position);
		}

		public void addItem(int position, ComplaintDTO model) {
			modelList.add(position, model);
			notifyItemInserted(position);
		}

		public void moveItem(int fromPosition, int toPosition) {
			final ComplaintDTO model = modelList.remove(fromPosition);
			modelList.add(toPosition, model);
			notifyItemMoved(fromPosition, toPosition);
		}

		public void itemClicked(int position){
			// The three header positions are computed from the current list and taps on them are
			// ignored; any other position opens the details screen for that row.
			if (position == 0 || position == getTodayListSize() + 1 || position == getTodayListSize() + getTomorrowSize() + 2) {
				return;
			}

			selectedDTO = modelList.get(position);
			// The workflow name and the schedule are passed through static helpers, while the
			// complaint id and external id go in as intent extras.
			LabelUtil.setWorkflowEntityName(selectedDTO.getWorkflowName());

			Intent intent = new Intent(getApplicationContext(), ShowDetailsActivity.class);
			IntentUtil.setSchedule(new ScheduledComplaintDTO(selectedDTO.getStartTime(), selectedDTO.getEndTime(), selectedDTO));
			intent.putExtra("com.fieldez.android.complaintId", selectedDTO.getComplaintId());
			intent.putExtra("com.fieldez.android.complaintExternalId", selectedDTO.getExternalId());
			startActivity(intent);
		}

		/**
		 * Copies the given list into the adapter's own list and redraws everything, with no
		 * per-item animation.
		 */
		private void changeModelList(List<ComplaintDTO> modelList) {
			this.modelList.clear();
			this.modelList.addAll(modelList);
			this.notifyDataSetChanged();
		}

		class DashboardViewHolder extends RecyclerView.ViewHolder  {

			private TextView timeText1;
			private TextView timeText2;
			private TextView timeText3;
			private TextView customerText;
			private TextView workflowText;
			private TextView statusText;
			private TextView amount;
			/**
			 * Holds the header type or the plain row type; last-row types are never stored here,
			 * because onCreateViewHolder passes the row type for them.
			 */
			private int viewType;
			private View divider;

			private DashboardViewHolder(View itemView, int viewType) {
				super(itemView);

				this.viewType = viewType;

				// Header holders only set amount, the count view at child 1 of the header
				// container; row holders look up the text views and the divider from the row
				// layout.
				if (viewType == VIEWTYPE_TODAY_HEADER || viewType == VIEWTYPE_PENDING_HEADER
						|| viewType == VIEWTYPE_TOMORROW_HEADER) {
					LinearLayout headerContainer = (LinearLayout) itemView;
					amount = (TextView) headerContainer.getChildAt(1);
				} else if (viewType == VIEWTYPE_TODAY_ROW || viewType == VIEWTYPE_PENDING_ROW
						|| viewType == VIEWTYPE_TOMORROW_ROW) {
					timeText1 = (TextView) itemView.findViewById(R.id.dashboardText01);
					timeText2 = (TextView) itemView.findViewById(R.id.dashboardText02);
					timeText3 = (TextView) itemView.findViewById(R.id.dashboardText03);
					customerText = (TextView) itemView.findViewById(R.id.dashboardText04);
					workflowText = (TextView) itemView.findViewById(R.id.dashboardText05);
					statusText = (TextView) itemView.findViewById(R.id.dashboardText06);
					divider = itemView.findViewById(R.id.dashboard_row_divider);

					// Pending rows show only the date and weekday, so the third time field is
					// hidden.
					if (viewType == VIEWTYPE_PENDING_ROW)
						timeText3.setVisibility(View.GONE);
				}
			}

			/**
			 * Chooses the layout of the text from the stored type. Today and future rows show
			 * start, span and end, while pending rows show the start date and weekday. All three
			 * types show the customer, workflow and status.
			 */
			private void bindData(ComplaintDTO composite) {

				if (viewType == VIEWTYPE_TODAY_ROW) {
					Calendar startTime = DateUtil.dateToCalendar(composite.getStartTime());
					Calendar endTime = DateUtil.dateToCalendar(composite.getEndTime());
					DateFormat formatToSet = timeFormat;
					String customerName = "";
					// The customer text prefers the trimmed organization, then the trimmed
					// customer name, and otherwise stays empty.
					if (composite.getCustomerOrganization() != null
							&& !StringUtil.isEmpty(composite.getCustomerOrganization().trim()))
						customerName = composite.getCustomerOrganization().trim();
					else if (composite.getCustomerName() != null
							&& !StringUtil.isEmpty(composite.getCustomerName().trim()))
						customerName = composite.getCustomerName().trim();

					// When the span reaches a day or more, start and end are shown as "dd MMM"
					// dates instead of clock times. Without an end time there is no span.
					String difference = startTime != null && endTime != null ? DateUtil.differenceBetweenDates(startTime, endTime) : "";
					if (difference.contains("day"))
						formatToSet = dateFormat;

					if (composite != null && composite.getStartTime() != null)
						timeText1.setText(StringUtil.capitalizeAMPM(formatToSet.format(composite.getStartTime())));

					timeText2.setText(difference);

					if (composite != null && composite.getEndTime() != null)
						timeText3.setText(StringUtil.capitalizeAMPM(formatToSet.format(composite.getEndTime())));

					customerText.setText(customerName);
					workflowText.setText(composite.getWorkflowName());
					statusText.setText(composite.getStatus());
				} else if (viewType == VIEWTYPE_PENDING_ROW) {
					String customerName = "";
					if (composite.getCustomerOrganization() != null
							&& !StringUtil.isEmpty(composite.getCustomerOrganization().trim()))
						customerName = composite.getCustomerOrganization();
					else if (composite.getCustomerName() != null
							&& !StringUtil.isEmpty(composite.getCustomerName().trim()))
						customerName = composite.getCustomerName();

					if (composite != null && composite.getStartTime() != null) {

						// Pending rows never show a clock time: the start gives the day and month
						// in the first field and the abbreviated weekday in the second.
						timeText1.setText(dateFormat.format(composite.getStartTime()));
						timeText2.setText(dayFormat.format(composite.getStartTime()));
					}

					customerText.setText(customerName);
					workflowText.setText(composite.getWorkflowName());
					statusText.setText(composite.getStatus());
				} else if (viewType == VIEWTYPE_TOMORROW_ROW) {

					Calendar startTime = DateUtil.dateToCalendar(composite.getStartTime());
					Calendar endTime = DateUtil.dateToCalendar(composite.getEndTime());

					DateFormat formatToSet = timeFormat;

					String customerName = "";
					if (composite.getCustomerOrganization() != null
							&& !StringUtil.isEmpty(composite.getCustomerOrganization().trim()))
						customerName = composite.getCustomerOrganization().trim();
					else if (composite.getCustomerName() != null
							&& !StringUtil.isEmpty(composite.getCustomerName().trim()))
						customerName = composite.getCustomerName().trim();

					// Future row times are bound only when both start and end convert to calendars.
					if (startTime != null && endTime != null) {

						// When the span text contains "day", both ends use the day-and-month
						// format instead of clock times.
						String difference = DateUtil.differenceBetweenDates(startTime, endTime);
						if (difference.contains("day"))
							formatToSet = dateFormat;

						if (composite != null && composite.getStartTime() != null)
							timeText1.setText(StringUtil.capitalizeAMPM(formatToSet.format(composite.getStartTime())));

						timeText2.setText(difference);

						if (composite != null && composite.getStartTime() != null)
							timeText3.setText(StringUtil.capitalizeAMPM(formatToSet.format(composite.getEndTime())));

					}
					customerText.setText(customerName);
					workflowText.setText(composite.getWorkflowName());
					statusText.setText(composite.getStatus());
				}

			}

			private void bindSectionHeaderData(int count) {
				// A count of 3 shows as "( 3 )".
				String s = "( " + String.valueOf(count) + " )";
				amount.setText(s);
			}

			private void removeDivider() {
				// Header holders never look up a divider, so for them this call does nothing.
				if (divider != null)
					divider.setVisibility(View.GONE);
			}
		}
	}
}
