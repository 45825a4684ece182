/*
 * Shows the locally stored assets as a paged, searchable list and lets the user open an asset's
 * details or start a workflow for it. onCreate loads every asset into modelList, which is used for
 * its size and for a background pass, and shows only a first page of ten rows. A scroll listener
 * appends later pages, and rows whose external id is already loaded are left out. The four field
 * buttons and the menu search button run a repository search on the field they select, and
 * collapsing the search view or searching with an empty query resets the list to the first page.
 * Shared fields such as the field flags, queryText, concatPageList and the adapter tie these
 * handlers together.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.domain.dto.ComplaintAssetDTO;
import com.ralmevex.android.domain.model.ComplaintAsset;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.domain.repository.AssetLineItemRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.repository.ProductRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.dialogs.WorkflowChooseDialog;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AssetsListActivity extends AbstractActivity {

	private RecyclerView rView;
	/**
	 * Field selector buttons: each one picks the column that searches run on and highlights itself
	 * in black.
	 */
	private Button customerAsset, customerName, assetCategory;
	private Button assetProduct;
	/**
	 * modelList holds every stored asset; its size decides whether the adapter and row touch
	 * listener are attached and caps paging. pageList holds the most recently fetched page.
	 */
	private List<ComplaintAssetDTO> modelList, pageList;
	private AssetsListAdapter rAdapter;
	private SearchView searchView;
	TextView noDataText;
	AssetLineItemRepository assetRepository = AssetLineItemRepository.getInstance();
	CustomerRepository customerRepository = CustomerRepository.getInstance();
	ProductRepository productRepository = ProductRepository.getInstance();
	private List<ComplaintAssetDTO> allList;
	private LinearLayout assetListSearchLayout;
	private RecyclerTouchListener onTouchListener, onItemTouchHelper;
	private TextView productNameText, foundOnText;
	String queryText;
	private TextView resultCount;
	private LinearLayout resultCountLayout;
	MenuItem searchItem, searchButton;
	/**
	 * The button handlers set exactly one of these to 1; while all are 0 the menu search runs on
	 * externalId.
	 */
	private int assetFlag = 0, custNameFlag = 0, assetCatogoryFlag = 0, assetProductFlag = 0;

	private boolean isFirst = false;
	/**
	 * Scroll paging runs only while this is true; it is set to true again after a page is
	 * appended.
	 */
	private boolean loading = true;
	int pastVisiblesItems, visibleItemCount, totalItemCount, lastVisibleItemPosition, lastPosition, pageIndex;
	ProgressBar progressBar;
	/**
	 * Every row loaded so far, in display order; after each appended page the whole list is handed
	 * to the adapter.
	 */
	private List<ComplaintAssetDTO> concatPageList = new ArrayList<ComplaintAssetDTO>();
	/**
	 * Assets found on the current page that are not shown yet; it is emptied once they are
	 * appended.
	 */
	private List<ComplaintAssetDTO> selectedList = new ArrayList<ComplaintAssetDTO>();
	/**
	 * Scratch lists of external ids used to compare a new page with the rows already loaded; both
	 * are cleared after a non-empty page is compared.
	 */
	private List<String> concatPageListExternalId = new ArrayList<String>();
	private List<String> pageListExternalId = new ArrayList<String>();
	private List<ComplaintAssetDTO> fetchedAssets = new ArrayList<ComplaintAssetDTO>();
	private List<ComplaintAssetDTO> concatPageListNonDuplicate = new ArrayList<ComplaintAssetDTO>();
	Set<ComplaintAssetDTO> assetSet;
	Set<ComplaintAssetDTO> uniqueAssets = new HashSet<ComplaintAssetDTO>();

	int scrollIndex = 0;
	/**
	 * Page size used for the first load, the resets and the scroll fetches.
	 */
	int eachPage = 10;
	ComplaintAssetDTO currentAsset;
	Customer customer;
	UserService userService = UserServiceImpl.getInstance();
	NavigationDrawer nDrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Both transitions are turned off before super.onCreate.
		disableEntryTransition(true);
		disableExitTransition(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assets_list);
        Toolbar toolbar=addSupportToolbar(this, "Assets List",false,true);
        nDrawer=new NavigationDrawer(this, toolbar);
		rView = (RecyclerView) findViewById(R.id.assetsListRecyclerView);
		// The full list is read for its size and for the background task started below; the screen
		// shows only pageList.
		modelList = assetRepository.getAllAssets();

		// First page: up to eachPage (10) rows starting at offset 0.
		pageList = assetRepository.getAllAssetsPagination(eachPage, 0);
		concatPageList.addAll(pageList);

		noDataText = (TextView) findViewById(R.id.noDataMessage);
		// The adapter copies pageList into its own list, so later changes to pageList do not alter
		// the rows on screen.
		rAdapter = new AssetsListAdapter(this, pageList);
		// The adapter is attached only when at least one asset exists. Otherwise
		// invalidateEmptyRow sees an empty adapter list and shows the "No Assets List Found"
		// message.
		if (modelList.size() > 0) {
			rView.setAdapter(rAdapter);
			rAdapter.notifyItemRangeChanged(0, rAdapter.getItemCount());
		} else {
			rAdapter.invalidateEmptyRow();
		}

		final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		rView.setLayoutManager(mLayoutManager);
		// Cleared here and set again from the search view on each button or menu search.
		queryText = null;
		customerAsset = (Button) findViewById(R.id.customerAsset);
		customerName = (Button) findViewById(R.id.productCustomer);
		assetCategory = (Button) findViewById(R.id.assetCategory);
		assetProduct = (Button) findViewById(R.id.assetProduct);
		resultCount = (TextView) findViewById(R.id.resultCount);
		resultCountLayout = (LinearLayout) findViewById(R.id.resultCountLayout);
		assetListSearchLayout = (LinearLayout) findViewById(R.id.assetListSearchLayout);
		foundOnText = (TextView) findViewById(R.id.foundOnText);
		productNameText = (TextView) findViewById(R.id.productNameText);
		// The result count bar and the field buttons bar stay hidden until the search view is
		// expanded.
		resultCountLayout.setVisibility(View.GONE);
		assetListSearchLayout.setVisibility(View.GONE);
		// Starts the background pass that writes customer name and category onto each stored asset
		// in modelList.
		new SetAllAssetCustomerAndCategory().execute();
		customerAsset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// searchView is assigned only in onCreateOptionsMenu, so this handler relies on
				// the menu having been created.
				queryText = searchView.getQuery().toString();
				// An empty query is treated as null: no search runs and the result bar is hidden.
				if (StringUtil.isEmpty(queryText)) {
					queryText = null;
				}
				searchView.setQueryHint("Search Asset");
                System.out.print(queryText);
				// Recording the chosen field lets the menu search button later search the same
				// column.
				assetFlag = 1;
				custNameFlag = 0;
				assetCatogoryFlag = 0;
				assetProductFlag = 0;
				customerAsset.setTextColor(Color.BLACK);
				customerName.setTextColor(Color.GRAY);
				assetCategory.setTextColor(Color.GRAY);
				assetProduct.setTextColor(Color.GRAY);

				if (queryText != null) {
					// Searches the externalId column. A non-null result is animated into the
					// adapter, the list scrolls to the top, and the count and query are shown in
					// the result bar.
					List<ComplaintAssetDTO> filteredList = assetRepository.getAssetSearch(queryText.toString(), "externalId");
					if (filteredList != null) {
						rAdapter.animateTo(filteredList);
						rView.scrollToPosition(0);
						// After animateTo the adapter's list matches filteredList, so an empty
						// result makes the no-data message appear.
						rAdapter.invalidateEmptyRow();
						resultCountLayout.setVisibility(View.VISIBLE);
						resultCount.setText(filteredList.size() + "");
						productNameText.setText(queryText);
					} else if (filteredList == null) {
                        resultCountLayout.setVisibility(View.GONE);
                    }
				} else if (queryText == null) {
					resultCountLayout.setVisibility(View.GONE);
				}
			}
		});
		// Same flow as the asset button, but searches the customerName column.
		customerName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				queryText = searchView.getQuery().toString();
				if (StringUtil.isEmpty(queryText)) {
					queryText = null;
				}
				searchView.setQueryHint("Search Customer");
                System.out.print(queryText);
				assetFlag = 0;
				custNameFlag = 1;
				assetCatogoryFlag = 0;
				assetProductFlag = 0;
				customerAsset.setTextColor(Color.GRAY);
				customerName.setTextColor(Color.BLACK);
				assetCategory.setTextColor(Color.GRAY);
				assetProduct.setTextColor(Color.GRAY);
				if (queryText != null) {
					List<ComplaintAssetDTO> filteredList = assetRepository.getAssetSearch(queryText.toString(),"customerName");
					if (filteredList != null) {
						rAdapter.animateTo(filteredList);
						rView.scrollToPosition(0);
						rAdapter.invalidateEmptyRow();
						resultCountLayout.setVisibility(View.VISIBLE);
						resultCount.setText(filteredList.size() + "");
						productNameText.setText(queryText);
					} else if (filteredList == null) {
						resultCountLayout.setVisibility(View.GONE);
					}
				} else if (queryText == null) {
					resultCountLayout.setVisibility(View.GONE);
				}

			}
		});
		// Same flow as the asset button, but searches the categoryName column.
		assetCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				queryText = searchView.getQuery().toString();
				if (StringUtil.isEmpty(queryText)) {
					queryText = null;
				}
				searchView.setQueryHint("Search Category");
                System.out.print(queryText);
				assetFlag = 0;
				custNameFlag = 0;
				assetCatogoryFlag = 1;
				assetProductFlag = 0;
				customerAsset.setTextColor(Color.GRAY);
				customerName.setTextColor(Color.GRAY);
				assetCategory.setTextColor(Color.BLACK);
				assetProduct.setTextColor(Color.GRAY);

				if (queryText != null) {
					List<ComplaintAssetDTO> filteredList = assetRepository.getAssetSearch(queryText.toString(), "categoryName");
					if (filteredList != null) {
						rAdapter.animateTo(filteredList);
						rView.scrollToPosition(0);
						rAdapter.invalidateEmptyRow();
						resultCountLayout.setVisibility(View.VISIBLE);
						resultCount.setText(filteredList.size() + "");
						productNameText.setText(queryText);
					} else if (filteredList == null) {
						resultCountLayout.setVisibility(View.GONE);
					}
				} else if (queryText == null) {
					resultCountLayout.setVisibility(View.GONE);
				}
			}
		});
		// Same flow as the asset button, but searches the productName column.
		assetProduct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				queryText = searchView.getQuery().toString();
				if (StringUtil.isEmpty(queryText)) {
					queryText = null;
				}
				searchView.setQueryHint("Search Product");
                System.out.print(queryText);
				assetFlag = 0;
				custNameFlag = 0;
				assetCatogoryFlag = 0;
				assetProductFlag = 1;
				customerAsset.setTextColor(Color.GRAY);
				customerName.setTextColor(Color.GRAY);
				assetCategory.setTextColor(Color.GRAY);
				assetProduct.setTextColor(Color.BLACK);

				if (queryText != null) {
					List<ComplaintAssetDTO> filteredList = assetRepository.getAssetSearch(queryText.toString(), "productName");
					if (filteredList != null) {
						rAdapter.animateTo(filteredList);
						rView.scrollToPosition(0);
						rAdapter.invalidateEmptyRow();
						resultCountLayout.setVisibility(View.VISIBLE);
						resultCount.setText(filteredList.size() + "");
						productNameText.setText(queryText);
					} else if (filteredList == null) {
						resultCountLayout.setVisibility(View.GONE);
					}
				} else if (queryText == null) {
					resultCountLayout.setVisibility(View.GONE);
				}
			}
		});
	

		// A tap on a row opens its details. A tap on the create_call_icon view goes to
		// onIndependentViewClicked instead of counting as a row click.
		onItemTouchHelper = new RecyclerTouchListener(this, rView).setIndependentViews(new Integer[]{R.id.create_call_icon})
            .setClickable(new RecyclerTouchListener.OnRowClickListener() {
				@Override
				public void onRowClicked(int position) {

					// The position refers to the adapter's current list, so during a search it
					// picks from the filtered rows.
					ComplaintAssetDTO assetDTO = rAdapter.getItemAtPosition(position);

					// Passes the asset's customer key and row id to the detail screen under the
					// extra keys that screen reads.
					Intent callCreation = new Intent(getApplicationContext(), AssetDetailList.class);
					callCreation.putExtra("com.fieldez.asset.type", "Asset");
					callCreation.putExtra("com.fieldez.asset.customerId", assetDTO.getCustomer_fk());
					callCreation.putExtra("com.fieldez.asset.customerRowId", assetDTO.getId());
					startActivity(callCreation);

				}

				@Override
				public void onIndependentViewClicked(int independentViewID, int position) {
					if(independentViewID== R.id.create_call_icon){
						ComplaintAssetDTO selectedAsset = rAdapter.getItemAtPosition(position);
						String assetExternalId=selectedAsset.getExternalId();
						// Looks up the asset's customer by its key and hands it to the workflow
						// dialog together with the asset's external id and the "AssetFlow" mode.
						customer = customerRepository.getById(selectedAsset.getCustomer_fk());
						WorkflowChooseDialog workflowChooseDialog=new WorkflowChooseDialog(assetExternalId, "AssetFlow");
						workflowChooseDialog.setCustomer(customer);
						workflowChooseDialog.show(getSupportFragmentManager(), "workflowDialog");
					}
				}

			}).setIndependentViews(new Integer[]{R.id.create_call_icon});

		// Row taps work only when assets existed at creation; the listener is not attached later.
		if (modelList.size() > 0) {
			rView.addOnItemTouchListener(onItemTouchHelper);
		}
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// Infinite scroll: loads the next page when the end of the list is reached
		rView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// Paging is off while the search bar is visible, so a page load never replaces
				// search results.
				if (assetListSearchLayout.getVisibility() == View.INVISIBLE
                    || assetListSearchLayout.getVisibility() == View.GONE) {
					if (loading) {
						// Only downward scrolls can trigger a load.
						if (dy > 0) {
							visibleItemCount = mLayoutManager.getChildCount();
							totalItemCount = mLayoutManager.getItemCount();
							pastVisiblesItems = mLayoutManager
                                .findFirstVisibleItemPosition();
							lastVisibleItemPosition = mLayoutManager
                                .findLastVisibleItemPosition();
							// The end is reached when the first visible index plus the visible
							// count reaches the total. Example: 10 rows, first visible 4, 6
							// visible gives 4 + 6 = 10 >= 10, so a page loads.
							if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

								// Stops fetching once the loaded row count exceeds the number of
								// stored assets.
								if (totalItemCount <= modelList.size()) {
									// The offset is the row after the last visible one. Example:
									// last visible index 9 fetches up to 10 rows from offset 10.
									pageList = assetRepository.getAllAssetsPagination(eachPage,
                                        lastVisibleItemPosition + 1);
									progressBar.setVisibility(View.VISIBLE);
									int page = pageList.size();
									// A longer result is cut to its first eachPage + 1 entries;
									// for example 14 rows become 11.
									if (pageList.size() > eachPage) {
										pageList.subList(eachPage + 1, pageList.size()).clear();
									} else if (pageList.size() < eachPage) {
										pageList.clear();
										pageList = assetRepository.getAllAssetsPagination(page + 1,
                                            lastVisibleItemPosition);
									}
									// Collects external ids for the new page and for every loaded
									// row, so the two can be compared by id.
									for (int contact = 0; contact < pageList
                                        .size(); contact++) {
										pageListExternalId.add(pageList
                                            .get(contact).getExternalId());

									}
									for (int concatList = 0; concatList < concatPageList
                                        .size(); concatList++) {
										concatPageListExternalId.add(concatPageList
                                            .get(concatList).getExternalId());
									}

									// Each page id not already loaded is fetched by external id
									// and queued in selectedList; ids already on screen are
									// skipped, so a row is never appended twice.
									if (pageList.size() > 0) {
										for (scrollIndex = 0; scrollIndex < pageList
                                            .size(); scrollIndex++) {
											if (!concatPageListExternalId
                                                .contains(pageListExternalId
                                                    .get(scrollIndex))) {
												fetchedAssets = assetRepository
                                                    .getAllAssetsExternal(pageListExternalId
                                                        .get(scrollIndex));
												selectedList.addAll(fetchedAssets);
											}
										}
										concatPageListExternalId.clear();
										pageListExternalId.clear();
									}

									// Pauses for one second while the progress bar is shown,
									// before the list is updated.
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									// New rows are appended to concatPageList and the whole list
									// is given to the adapter. The list then scrolls back to the
									// last visible index so the view stays where the user was.
									if (selectedList.size() > 0) {
										concatPageList.addAll(selectedList);
										// If the page came back empty, the scroll is stopped.
										if (pageList.size() == 0) {
											rView.stopScroll();
										}

										if (selectedList.size() > 0) {
											rAdapter.changeAdapterData(concatPageList);
											rView.scrollToPosition(lastVisibleItemPosition);
											pageList.clear();
											selectedList.clear();

										}
										loading = true;
									}
									progressBar.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_menu_asset, menu);
		// The search button stays hidden until the search view is expanded.
		searchButton = menu.findItem(R.id.searchButton);
		searchButton.setVisible(false);
		searchItem = menu.findItem(R.id.menu_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		// Typing and submitting do not filter the list; searches run only from the search button
		// and the field buttons.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String arg0) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String arg0) {
				return true;
			}
		});
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
			// Called when SearchView is collapsing
			public boolean onMenuItemActionCollapse(MenuItem item) {

				// On collapse the search bars are hidden and a fresh adapter is built from the
				// first page. concatPageList is reset to that page so scroll paging starts again
				// from the top. Returning true lets the collapse happen.
				assetListSearchLayout.setVisibility(View.GONE);
				resultCountLayout.setVisibility(View.GONE);
				pageList = assetRepository.getAllAssetsPagination(eachPage, 0);
				concatPageList.clear();
				concatPageList.addAll(pageList);
				rAdapter = new AssetsListAdapter(AssetsListActivity.this, pageList);
				rView.setAdapter(rAdapter);
				rAdapter.notifyItemRangeChanged(0, rAdapter.getItemCount());
				noDataText.setVisibility(View.GONE);
				searchButton.setVisible(false);
                return true;
			}

			// Called when SearchView is expanding

			public boolean onMenuItemActionExpand(MenuItem item) {

				// On expand the field bar and the search button appear; this also pauses scroll
				// paging, which checks this layout's visibility.
				assetListSearchLayout.setVisibility(View.VISIBLE);
				searchButton.setVisible(true);
                return true;
			}
		});

		searchButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {

				// Uses the same rule as the field buttons: an empty query counts as null.
				queryText = searchView.getQuery().toString();
				if (StringUtil.isEmpty(queryText)) {
					queryText = null;
				}
				// The column comes from the field flags and falls back to externalId. Example:
				// after the Customer button sets custNameFlag to 1, the search runs on
				// "customerName".
				String searchFlag = "externalId";
				if (custNameFlag == 1) {
					searchFlag = "customerName";
				} else if (assetCatogoryFlag == 1) {
					searchFlag = "categoryName";
				} else if (assetProductFlag == 1) {
					searchFlag = "productName";
				}
				if (queryText != null) {
					List<ComplaintAssetDTO> filteredList = assetRepository.getAssetSearch(queryText,
                        searchFlag);
					if (filteredList != null) {
						rAdapter.animateTo(filteredList);
						rView.scrollToPosition(0);
						rAdapter.invalidateEmptyRow();
						resultCountLayout.setVisibility(View.VISIBLE);
						resultCount.setText(filteredList.size() + "");
						productNameText.setText(queryText);
					} else if (filteredList == null) {
						resultCountLayout.setVisibility(View.GONE);
					}
				}
				// An empty query restores the first page the same way the collapse handler does.
				if (queryText == null) {
					resultCountLayout.setVisibility(View.GONE);

					pageList = assetRepository.getAllAssetsPagination(eachPage, 0);
					concatPageList.clear();
					concatPageList.addAll(pageList);
					rAdapter = new AssetsListAdapter(AssetsListActivity.this, pageList);
					rView.setAdapter(rAdapter);
					rAdapter.notifyItemRangeChanged(0, rAdapter.getItemCount());
					noDataText.setVisibility(View.GONE);
				}
				return false;
			}
        });
		return true;
	}

	/**
	 * Keeps its own list of rows. animateTo turns it into a new list through removal, insertion
	 * and move events, so that RecyclerView can animate the change.
	 */
	public class AssetsListAdapter extends RecyclerView.Adapter<AssetsListAdapter.AssetsListHolder> {

		private final LayoutInflater inflater;
		List<ComplaintAssetDTO> modelList;
		private final int OPEN = 6;
		private int CLOSED = 4;

		private AssetsListAdapter(Context context, List<ComplaintAssetDTO> complaints) {
			inflater = LayoutInflater.from(context);
			// Copying means changes to the caller's list do not reach the adapter.
			this.modelList = new ArrayList<ComplaintAssetDTO>(complaints);
		}

		/**
		 * The order matters: stale rows are removed, missing rows are inserted at their new index,
		 * then the rest are moved. Example: current [A,B,C], new [C,A]: removing B gives [A,C];
		 * nothing is added; moving A from 0 to 1 gives [C,A].
		 */
		public void animateTo(List<ComplaintAssetDTO> models) {
			applyAndAnimateRemovals(models);
			applyAndAnimateAdditions(models);
			applyAndAnimateMovedItems(models);

		}

		/**
		 * Reads the adapter's own list, so call it after the list has changed.
		 */
		public void invalidateEmptyRow() {
			if (modelList.size() == 0) {
				noDataText.setVisibility(View.VISIBLE);
				noDataText.setText("No Assets List Found");
			} else {
				noDataText.setVisibility(View.GONE);
			}
		}


		/**
		 * Walks backward so that removing an item does not shift the indices still to be visited.
		 */
		private void applyAndAnimateRemovals(List<ComplaintAssetDTO> newModels) {
			for (int i = modelList.size() - 1; i >= 0; i--) {
				final ComplaintAssetDTO model = modelList.get(i);
				if (!newModels.contains(model)) {
					removeItem(i);
				}
			}
		}

		/**
		 * Inserts each missing model at the index it has in the new list, working from the front.
		 */
		private void applyAndAnimateAdditions(List<ComplaintAssetDTO> newModels) {
			for (int m = 0, n = newModels.size(); m < n; m++) {
				final ComplaintAssetDTO model = newModels.get(m);
				if (!modelList.contains(model)) {
					addItem(m, model);
				}
			}
		}

		/**
		 * Walks the new list from the end and moves each model found elsewhere to its target
		 * index.
		 */
		private void applyAndAnimateMovedItems(List<ComplaintAssetDTO> newModels) {
			for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
				final ComplaintAssetDTO model = newModels.get(toPosition);
				final int fromPosition = modelList.indexOf(model);
				if (fromPosition >= 0 && fromPosition != toPosition) {
					moveItem(fromPosition, toPosition);
				}
			}
		}

		/**
		 * Each of these list edits sends the matching RecyclerView notification, so the displayed
		 * rows follow the list.
		 */
		public void removeItem(int position) {
			final ComplaintAssetDTO model = modelList.remove(position);
			notifyItemRemoved(position);
		}

		public void addItem(int position, ComplaintAssetDTO model) {
			modelList.add(position, model);
			notifyItemInserted(position);
		}

		public void moveItem(int fromPosition, int toPosition) {
			final ComplaintAssetDTO model = modelList.remove(fromPosition);
			modelList.add(toPosition, model);
			notifyItemMoved(fromPosition, toPosition);
		}

		public ComplaintAssetDTO getItemAtPosition(int position) {
			return modelList.get(position);
		}

		/**
		 * Replaces the whole contents and refreshes every row, without per-item animation.
		 */
		public void changeAdapterData(List<ComplaintAssetDTO> pageList) {
			modelList.clear();
			modelList.addAll(pageList);
			notifyDataSetChanged();

		}

		@Override
		public AssetsListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.assets_list_row, parent, false);
			AssetsListHolder holder = new AssetsListHolder(view);
			return holder;
		}

		@Override
		public void onBindViewHolder(AssetsListHolder holder, int position) {

			ComplaintAssetDTO modelPosition = modelList.get(position);
			holder.bindData(modelPosition);

		}

		@Override
		public int getItemCount() {
			return modelList.size();
		}

		class AssetsListHolder extends RecyclerView.ViewHolder {
			private TextView product_category, assetName, asset_externalId, asset_customer_name;
			private ImageView leaveStatus;
			private int customerId;
			private int productId;
			private ImageView create_call_icon;
			LinearLayout create_call_icon_layout;

			private AssetsListHolder(View listItem) {
				super(listItem);
				assetName = (TextView) listItem.findViewById(R.id.assetName);
				asset_customer_name = (TextView) listItem
						.findViewById(R.id.asset_customer_name);
				asset_externalId = (TextView) listItem.findViewById(R.id.asset_externalId);
				product_category = (TextView) listItem.findViewById(R.id.product_category);
				create_call_icon_layout = (LinearLayout) listItem.findViewById(R.id.create_call_icon_layout);
				create_call_icon = (ImageView) listItem.findViewById(R.id.create_call_icon);
			}

			/**
			 * Rows are recycled, so the create icon is hidden first and shown again only when the
			 * logged-in user has the "complaint.cell.create" permission.
			 */
			private void bindData(ComplaintAssetDTO complaints) {
				if (complaints != null) {
					create_call_icon_layout.setVisibility(View.GONE);
					create_call_icon.setVisibility(View.GONE);
					if(userService.getLoggedInUser() != null) {
						if (userService.getLoggedInUser().hasPermission("complaint.cell.create")) {
							create_call_icon_layout.setVisibility(View.VISIBLE);
							create_call_icon.setVisibility(View.VISIBLE);
						}
					}

					// Customer name and product name and category are looked up for each bind;
					// each is set only when its lookup finds a record.
					customerId = complaints.getCustomer_fk();
					productId = complaints.getProduct_fk();
					Customer customer = customerRepository.getCustomerNameByCustomerFk(customerId);
					Product product = productRepository.getByProductId(productId);
					asset_externalId.setText(complaints.getExternalId());
					if (customer != null) {
						asset_customer_name.setText(customer.getCustomerName());
					}
					if (product != null) {
						product_category.setText(product.getCategory());
						assetName.setText(product.getName());
					}
				}
			}
		}
	}
	
	 /**
	  * Background pass over modelList that stores each asset's customer name and product category
	  * on its stored record. A single try wraps the loop, so the first exception ends the pass.
	  */
	 private class SetAdapter extends AsyncTask<String[], Integer, Integer> {
	    	@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
			}
	    	
			@Override
			protected Integer doInBackground(String[]... params) {
				try {
					for (int j = 0; j < modelList.size(); j++) {
						Customer customer = customerRepository.getCustomerNameByCustomerFk(modelList
								.get(j).getCustomer_fk());
						
						Product product = productRepository.getByProductId(modelList.get(j)
								.getProduct_fk());
						
						// The stored row is read by external id, updated and saved back.
						ComplaintAsset assetUpdate = assetRepository.getByExternalId(modelList
							.get(j).getExternalId());
						assetUpdate.setCustomerName(customer.getCustomerName());
						assetUpdate.setCategoryName(product.getCategory());
						assetRepository.saveOrUpdate(assetUpdate);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
			}
	 }

	 // Stores the customer name and product category on every asset
	 private class SetAllAssetCustomerAndCategory extends AsyncTask<String[], Integer, Integer> {

		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();

		 }

		 @Override
		 protected Integer doInBackground(String[]... params) {
			 // Each asset is handled in its own try. An asset whose customer, product or stored
			 // row is missing is skipped, and the pass goes on with the next one.
			 for (int j = 0; j < modelList.size(); j++) {
				 try {
					 // Runs on a background thread and reads modelList, which onCreate assigned
					 // before starting this task.
					 Customer customer = customerRepository.getCustomerNameByCustomerFk(modelList
							 .get(j).getCustomer_fk());
					 Product product = productRepository.getByProductId(modelList.get(j)
							 .getProduct_fk());
					 // The stored asset is found by external id, given the customer's name and the
					 // product's category, and saved.
					 ComplaintAsset assetUpdate = assetRepository.getByExternalId(modelList
							 .get(j).getExternalId());
					 assetUpdate.setCustomerName(customer.getCustomerName());
					 assetUpdate.setCategoryName(product.getCategory());
					 assetRepository.saveOrUpdate(assetUpdate);
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
			 return null;
		 }

		 @Override
		 protected void onPostExecute(Integer result) {
			 super.onPostExecute(result);
		 }
	 }

	 
}
