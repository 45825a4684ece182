/*
 * Shows a swipeable, searchable list of calls read from the local ComplaintRepository, filtered by
 * one shared CallSearchDTO. The tab spinner, the workflow spinner, the advanced search dialog and
 * the menu all change that DTO and then re-run the query. Most reloads go through getCalls, which
 * queries the repository; on the closed tab, LoadingCall tasks fetch one server page at a time and
 * chain through getCalls until a query comes back empty. Tapping or swiping a row copies that
 * row's ids into fields and opens the details, status, schedule or line-item screen. When a "Tag"
 * argument is present, rows get checkboxes instead, and the ticked server ids go back to
 * CreateExpenseActivity.
 */
package com.ralmevex.android.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.dto.ScheduledComplaintDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.CallListScrollListener;
import com.ralmevex.android.ui.FieldEzBroadcastReceiver;
import com.ralmevex.android.ui.activities.CallLineItemActivity;
import com.ralmevex.android.ui.activities.CreateExpenseActivity;
import com.ralmevex.android.ui.activities.ExpenseEntityList;
import com.ralmevex.android.ui.activities.LineItemListActivity;
import com.ralmevex.android.ui.activities.MainActivity;
import com.ralmevex.android.ui.activities.ScheduleActivity;
import com.ralmevex.android.ui.activities.ShowDetailsActivity;
import com.ralmevex.android.ui.activities.StatusListActivity;
import com.ralmevex.android.ui.dialogs.SearchDialog;
import com.ralmevex.android.ui.interfaces.SearchChangeListener;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.IntentUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * SearchChangeListener is implemented so the FieldEzBroadcastReceiver built in onCreate can be
 * given this fragment; refresh re-runs reQuery, while workflowChanged does nothing.
 */
@SuppressLint("NewApi")
public class CallListFragment extends Fragment implements SearchChangeListener {

	private static final String TAG = CallListFragment.class.getSimpleName();
	private LinearLayout callListBackground;
	private TextView noDataText;
	/**
	 * complaintExternalId, complaintId, complaintServerId, complaintCurrentStatus, closed, deleted
	 * and workflowId are overwritten from the row last tapped or swiped, or from the notification
	 * DTO in onResume; the intents started right after read them.
	 */
	private String complaintExternalId;
	/**
	 * Read from the arguments with a default of -1, and only forwarded to CreateExpenseActivity
	 * when tags are saved.
	 */
	private int cId;
	private String entityName;
	String entityNames;
	private String saverWorkflow;

	private Context _context;
	/**
	 * Expense values passed in the arguments of the tagging flow; a non-null expName also selects
	 * the assignee-forcing branch of getCalls and names the expense complaint that is looked up on
	 * save.
	 */
	String lineItemFormat;
	String expName;
	String expDate;
	String exDateForm;
	String selSpinner;
	String userExtId;

	/**
	 * A non-empty value selects tagging mode: checkboxes and the save item are shown, swipe
	 * actions and row clicks are not attached, and the host activity is cast to ExpenseEntityList
	 * instead of MainActivity.
	 */
	public String FROMTAG;

	private Spinner workflowSpinner;

	private ToggleButton searchBtn;

	private String complaintCurrentStatus;

	private int complaintId;

	private SubMenu wfs3Menu;

	private String workflowEntitySeleted;

	private Spinner activeCallsSpinner;

	private Spinner spinner;

	private RecyclerView rView;

	private CallListAdapter rAdapter;

	Snackbar cancelAdvSearchSnackbar;

	/**
	 * True once an advanced search has been applied; onPrepareOptionsMenu then shows the cancel
	 * item in place of the search item.
	 */
	private boolean advSearchPerformed = false;

	/**
	 * Set in onCreate when the activity intent carries a notification external id; onResume clears
	 * it only after the matching call is found and its details screen is started.
	 */
	private boolean notificationIntent;

	private int complaintServerId;

	/**
	 * Holds the parented UUID, if list is filtered for given visit/call
	 * activity
	 * */
	private String parentId;
	/**
	 * Holds the parented name, if list is filtered for given visit/call
	 * activity
	 * */
	private String parentName;

	private ImageView refreshBtn;

	/**
	 * Static and public, so it is shared by all instances. This class sets it when closed paging
	 * ends and resets it to false.
	 */
	public static boolean closedCallEnd = false;

	private final String ALL_PROCESS = "All Process";

	/**
	 * Comma-separated server ids that were already tagged, passed in the arguments; bindData
	 * splits it again to pre-check rows.
	 */
	private String tagCallIds = "";
	/**
	 * Built on save from getTagCall's toString with the brackets stripped, so [12, 40] becomes
	 * "12, 40".
	 */
	private String tagNextCallIds = "";
	private String tagNextCallIdsCount = "";
	/**
	 * Working set of tagged server ids, stored as strings; the row checkboxes add to it and remove
	 * from it, and bindData reads it to set each row's checked state.
	 */
	private List<String> getTagCall = new LinkedList<>();

	ProgressBar loading;

	/**
	 * Static singletons shared by all instances; onCreate also stores getInstance results in the
	 * instance fields cwr and repository, and the code uses both.
	 */
	private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
	private static ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
	private static ComplaintService complaintService = ComplaintServiceImpl.getInstance();

	/**
	 * No arguments are set, so FROMTAG stays null and the list opens in normal mode.
	 */
	public static Fragment newInstance() {
		Fragment f = new CallListFragment();

		return f;
	}

	/**
	 * Sets up the search state, the tagging data, the receiver and the initial workflow before any
	 * view exists; onViewCreated later depends on callLists, cwr, userService and
	 * selectedWorkflow, which are set here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Kept so the spinner adapters, dialogs and popups created later have a context.
		_context = getActivity();

		Bundle extras = getActivity().getIntent().getExtras();

		Bundle bundle = getArguments();

		/*** Setting default search */
		searchDTO.setActionableCall(true);

		// Missing argument keys leave these fields null; cId falls back to -1.
		if (bundle != null) {
			FROMTAG = getArguments().getString("Tag");
			cId = getArguments().getInt("com.fieldez.android.complaintId", -1);
			entityNames = getArguments().getString("com.fieldez.callTagActivity.entityName");
			expName = getArguments().getString("com.fieldez.android.expenseName");
			expDate = getArguments().getString("com.fieldez.android.expenseDate");
			lineItemFormat = getArguments().getString("com.fieldez.android.eachFormat");
			tagCallIds = getArguments().getString("com.fieldez.android.tagCallId");
			exDateForm = getArguments().getString("com.fieldez.android.exDateForm");
			selSpinner = getArguments().getString("com.fieldez.android.selSpinner");
			userExtId = getArguments().getString("com.fieldez.android.userExtId");

		}
		// The ids are trimmed and split on commas with any surrounding spaces; for example " 12 ,
		// 40" becomes the list [12, 40].
		if (!StringUtil.isEmpty(tagCallIds)) {
			getTagCall = new LinkedList<String>(Arrays.asList(tagCallIds.trim().split("\\s*,\\s*")));
		}

		// Values from the hosting activity's intent: a parentId restricts the search to that
		// parent, and a customerId greater than zero adds a customer filter, so a missing or zero
		// id leaves customers unfiltered.
		if (extras != null) {
			parentId = extras.getString("com.fieldez.android.parentId");
			parentName = extras.getString("com.fieldez.android.parentName");
			if (parentId != null)
				searchDTO.setParentId(parentId);

			int customerId = extras.getInt("com.fieldez.android.customerId", 0);

			int workfId = extras.getInt("com.fieldez.android.workflowId", 0);

			if (customerId > 0)

				searchDTO.setCustomerId(customerId);

			if (!StringUtil.isEmpty(extras.getString("com.fieldez.android.notification.complaintExternalId")))
				notificationIntent = true;
		}

		if (getActivity().getIntent().getExtras() != null
				&& !StringUtil.isEmpty(getActivity().getIntent().getExtras()
						.getString("com.fieldez.android.notification.complaintExternalId"))) {

		}

		// The receiver is built once with the shared searchDTO and listens for broadcasts whose
		// action is CalendarFragment's class name; onPause unregisters it and onResume registers
		// it again.
		if (assigneeSelectReciever == null)
			assigneeSelectReciever = new FieldEzBroadcastReceiver(searchDTO, this);
		IntentFilter assigneeSelIF = new IntentFilter(CalendarFragment.class.getName());
		getActivity().registerReceiver(assigneeSelectReciever, assigneeSelIF);

		userService = UserServiceImpl.getInstance();
		cwr = ComplaintWorkflowRepository.getInstance();
		repository = ComplaintRepository.getInstance();

		// When the logged-in user's setting is true, the swipe update action needs the day's last
		// punch to be IN.
		if (userService.getLoggedInUser() != null)
			isStatusUpdateafterPunchin = userService.getLoggedInUser().isStatusUpdateAfterPunchIn();

		callLists = new ArrayList<ComplaintDTO>();

		setHasOptionsMenu(true);

		/**
		 * Drop down list code
		 **/

		List<String> workflowEntityList = cwr.getAllWorkflowGroup();
		// The default entity is the first workflow group, or "" when there are none;
		// workflowEntitySeleted starts as the name of that group's first non-expense workflow.
		String defaultEntity = workflowEntityList != null && workflowEntityList.size() > 0 ? workflowEntityList.get(0)
				: "";

		List<ComplaintWorkflow> allWorkflows = cwr
				.getAllWorkflowByEntityNameExceptExpense(defaultEntity);
		if (allWorkflows != null && allWorkflows.size() > 0) {
			workflowEntitySeleted = allWorkflows.get(0).getName();
		}

		// selectedWorkflow becomes the first non-expense workflow of LabelUtil's entity; if that
		// name is null or its list is null or empty, it keeps the blank ComplaintWorkflow from its
		// field initializer.
		if (LabelUtil.getWorkflowEntityName() != null
				&& cwr.getAllWorkflowByEntityNameExceptExpense(LabelUtil.getWorkflowEntityName()) != null) {

			List<ComplaintWorkflow> allWorkflowsExcpense = cwr
					.getAllWorkflowByEntityNameExceptExpense(LabelUtil.getWorkflowEntityName());
			if (allWorkflowsExcpense != null && allWorkflowsExcpense.size() > 0) {
				selectedWorkflow = allWorkflowsExcpense.get(0);
			}
		}
		// Stores the default display width in pixels in wt.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		wt = outMetrics.widthPixels;

	}

	/**
	 * rView is assigned in onViewCreated, which runs before this callback, so the scroll listener
	 * can be added here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		rView.addOnScrollListener(new CallListScrollListener());
	}

	/**
	 * Pairs with the registration in onResume, so the receiver only gets broadcasts while the
	 * fragment is resumed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (assigneeSelectReciever != null)
			getActivity().unregisterReceiver(assigneeSelectReciever);
	}

	/**
	 * The inflated layout's views are looked up in onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.call_list, container, false);

		return v;
	}

	/**
	 * Every branch runs the same local search with both flags false; the expense branch first sets
	 * the assignee to userExtId, and that assignee stays in searchDTO until refreshCallList sets
	 * it again.
	 */
	private List<ComplaintDTO> getCalls(CallSearchDTO searchDTO) {

		List<ComplaintDTO> calls;
		if (parentId != null) {
			calls = repository.searchCall(searchDTO, false, false);
		} else if (expName != null) {

			searchDTO.setAssignee(userExtId);
			calls = repository.searchCall(searchDTO, false, false);

		} else {
			calls = repository.searchCall(searchDTO, false, false);
		}
		// An empty result on the closed tab sets closedCallEnd and ends paging. Otherwise, while
		// the closed tab is active and closedCallEnd stays false, each finished load schedules the
		// next page unless another load is still running. LoadingCall.onPostExecute calls getCalls,
		// which increments pageindex and starts another LoadingCall.
		if (calls == null || calls.size() == 0) {
			if (close_call) {
				closedCallEnd = true;
			}
		} else {
			if (close_call && !closedCallEnd && closedLoads == 0) {
				// pageindex must be advanced before execute, because doInBackground reads the
				// field and not its argument; for example, page 1 with results moves pageindex to
				// 2, and the new task fetches page 2.
				pageindex++;
				new LoadingCall().execute();
			}
		}

		if (searchDTO.getAssignee() != null)
			Log.d(TAG, "Entity setting is " + LabelUtil.getWorkflowEntityName());

		return calls;

	}

	private boolean isStatusUpdateafterPunchin = false;
	ComplaintRepository repository;
	ComplaintWorkflowRepository cwr;
	int wt;

	/**
	 * Wires the list, the swipe and tap actions, and both spinners; the workflow spinner's setup
	 * at the end triggers the first refreshCallList.
	 */
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		noDataText = (TextView) v.findViewById(R.id.noDataMessage);
		rView = (RecyclerView) v.findViewById(R.id.callListRecyclerView);
		// The adapter copies callLists into its own modelList, so later text filtering changes
		// only the adapter's copy and never the master list.
		rAdapter = new CallListAdapter(getActivity(), callLists);

		callListBackground = (LinearLayout) v.findViewById(R.id.callListBackground);

		// The adapter is wrapped in alpha and then scale item animations; rAdapter is kept for
		// data changes and lookups, while the RecyclerView is given the outer wrapper.
		jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter wrappedAdapter = new jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter(rAdapter);
		jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter wrapperRecyclerAdapter = new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(wrappedAdapter);
		rView.setAdapter(wrapperRecyclerAdapter);

		rView.setLayoutManager(new LinearLayoutManager(getContext()));

		// The listener is final so the tab spinner can switch swiping on and off; swipe options
		// and row clicks are attached only in normal mode, so rows in tagging mode open nothing.
		final com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener onTouchListener = new com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener(getActivity(), rView);

		if (StringUtil.isEmpty(FROMTAG)) {
			onTouchListener.setSwipeable(R.id.callListForeground, R.id.callListBackground, new com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener.OnSwipeOptionsClickListener() {

				@Override
				public void onSwipeOptionClicked(int viewId, final int position) {

					// getItemAtPosition returns null past the end of the list, which skips the
					// action; LabelUtil's global workflow is switched to the row's workflow before
					// any screen opens.
					com.ralmevex.android.domain.dto.ComplaintDTO cSearchDto = rAdapter.getItemAtPosition(position);
					if (cSearchDto != null) {
						complaintServerId = cSearchDto.getComplaintServerId();
						complaintId = cSearchDto.getComplaintId();
						complaintExternalId = cSearchDto.getExternalId();
						complaintCurrentStatus = cSearchDto.getStatus();
						closed = cSearchDto.isClosed();
						deleted = cSearchDto.isDeleted();
						workflowId = cSearchDto.getWorkflowId();
						LabelUtil.setWorkflow(cwr.getWorkflowById(workflowId));

						// Checks run in order: an FMCG workflow with unsynced line items shows an
						// alert; a status with no next actions shows a toast; then the punch-in
						// rule is applied; otherwise StatusListActivity opens. The FMCG test reads
						// the fragment's selectedWorkflow, not the row's workflowId.
						if (viewId == R.id.updateActivity) {
							try {

								if (selectedWorkflow != null && selectedWorkflow.getTypeOfWorkflow() != null
										&& selectedWorkflow.getTypeOfWorkflow().equalsIgnoreCase("FMCG")
										&& dirtyLineItemList(complaintId)) {
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
									alertDialogBuilder.setTitle("Alert");
									alertDialogBuilder.setMessage(
											"All SKUs are not updated yet. Please try using manual sync and try again after some time");
									alertDialogBuilder.setPositiveButton("OK", null);
									alertDialogBuilder.show();
								} else if (LabelUtil.getNextActionFromStatus(complaintCurrentStatus).size() == 0) {

									Toast.makeText(getActivity(), "No Further Action Required", Toast.LENGTH_SHORT)
											.show();
								} else {

									if (isStatusUpdateafterPunchin) {

										// Status updates need a last punch for today whose type is
										// "IN", compared case-insensitively; no punch at all or an
										// OUT punch shows the toast.
										punchAttendance = attendanceRepository.getLastPunchForTheDay();
										if (punchAttendance != null
												&& punchAttendance.getPunchType().equalsIgnoreCase("IN")) {
											Intent statusListIntent = new Intent(getContext(), StatusListActivity.class);
											statusListIntent.putExtra("com.fieldez.android.complaintId", complaintId);
											statusListIntent.putExtra("com.fieldez.android.complaintExternalId",
													complaintExternalId);
											statusListIntent.putExtra("com.fieldez.android.complaintCurrentStatus",
													complaintCurrentStatus);
											startActivity(statusListIntent);
										} else
											Toast.makeText(getActivity(), "Please punch in before status update",
													Toast.LENGTH_SHORT).show();
									} else {

										Intent statusListIntent = new Intent(getContext(), StatusListActivity.class);
										statusListIntent.putExtra("com.fieldez.android.complaintId", complaintId);
										statusListIntent.putExtra("com.fieldez.android.complaintExternalId",
												complaintExternalId);
										statusListIntent.putExtra("com.fieldez.android.complaintCurrentStatus",
												complaintCurrentStatus);
										startActivity(statusListIntent);
									}

								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (viewId == R.id.reschedule) {
							// The row and its start and end times are handed over through
							// IntentUtil.setSchedule instead of intent extras; IS_FROM_LIST marks
							// that the screen was opened from this list.
							Intent scheduleIntent = new Intent(getContext(), ScheduleActivity.class);
							scheduleIntent.putExtra("IS_FROM_LIST", true);
							IntentUtil.setSchedule(new ScheduledComplaintDTO(cSearchDto.getStartTime(),
									cSearchDto.getEndTime(), cSearchDto));
							startActivity(scheduleIntent);
						} else if (viewId == R.id.viewLineItem) {
							// FMCG workflows open CallLineItemActivity flagged as coming from
							// details; every other workflow opens LineItemListActivity.
							if (selectedWorkflow != null && selectedWorkflow.getTypeOfWorkflow() != null
									&& selectedWorkflow.getTypeOfWorkflow().equalsIgnoreCase("FMCG")) {
								Intent callLineItemIntent = new Intent(getContext(), CallLineItemActivity.class);
								callLineItemIntent.putExtra("com.fieldez.android.externalId", complaintExternalId);
								callLineItemIntent.putExtra("com.fieldez.android.complaintId", complaintId);
								callLineItemIntent.putExtra("com.fieldez.android.isFromDetailsPage", true);
								startActivity(callLineItemIntent);

							} else {
								Intent lineItemList = new Intent(getContext(), LineItemListActivity.class);
								lineItemList.putExtra("com.fieldez.android.complaintId", complaintId);
								lineItemList.putExtra("com.fieldez.android.complaintExternalId", complaintExternalId);
								startActivity(lineItemList);
							}
						}
					}

				}
			}).setSwipeOptionViews(R.id.updateActivity, R.id.reschedule, R.id.viewLineItem).setClickable(new com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener.OnRowClickListener() {

						@Override
						public void onRowClicked(int position) {
							// selectedDTO keeps the tapped row; the extras carry the row's ids
							// together with the type of the fragment's selectedWorkflow.
							selectedDTO = rAdapter.getItemAtPosition(position);
							if (selectedDTO != null) {
								complaintServerId = selectedDTO.getComplaintServerId();
								complaintId = selectedDTO.getComplaintId();
								complaintExternalId = selectedDTO.getExternalId();
								complaintCurrentStatus = selectedDTO.getStatus();
								closed = selectedDTO.isClosed();
								deleted = selectedDTO.isDeleted();
								workflowId = selectedDTO.getWorkflowId();

								LabelUtil.setWorkflow(cwr.getWorkflowById(workflowId));

								Intent showDetailsIntent = new Intent(getContext(), ShowDetailsActivity.class);
								IntentUtil.setSchedule(new ScheduledComplaintDTO(selectedDTO.getStartTime(),
										selectedDTO.getEndTime(), selectedDTO));

								showDetailsIntent.putExtra("com.fieldez.android.complaintId", complaintId);
								showDetailsIntent.putExtra("com.fieldez.android.complaintExternalId",
										complaintExternalId);
								showDetailsIntent.putExtra("com.fieldez.android.typeOfWorkflow",
										selectedWorkflow.getTypeOfWorkflow());
								startActivity(showDetailsIntent);

							}
						}

						@Override
						public void onIndependentViewClicked(int independentViewID, int tag) {

						}

					});

			rView.addOnItemTouchListener(onTouchListener);
		}

		loading = (ProgressBar) v.findViewById(R.id.progressBar);

		// Positions 0, 1 and 2 match the labels "My", "Other open" and "Closed" added below.
		activeCallsSpinner = (Spinner) v.findViewById(R.id.activeCallsToggleSpinner);

		activeCallsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Collapsing the search view runs the collapse listener, which restores the menu
				// items before the list is replaced.
				if (searchItem != null) {
					searchItem.collapseActionView();
				}
				// getSelectedView can be null before the spinner is laid out, so the color is set
				// only when a view exists.
				TextView spinnerSelected = (TextView) activeCallsSpinner.getSelectedView();
				if (spinnerSelected != null)
					spinnerSelected.setTextColor(ContextCompat.getColor(getContext(), R.color.text_darkgray));

				switch (position) {
				// The two open tabs differ only in the actionable flag; both reset closedCallEnd
				// and pageindex, so returning to the closed tab later starts again from page 1.
				case 0:// open, actionable
					closedCallEnd = false;
					close_call = false;
					pageindex = 1;
					searchDTO.setActionableCall(true);
					searchDTO.setClosed(false);
					if (StringUtil.isEmpty(FROMTAG)) {
						onTouchListener.setSwipeable(true);

					} else {
						onTouchListener.setSwipeable(false);
					}
					CommonUtil.setCallSearchDTO(searchDTO);
					callLists.clear();
					callLists.addAll(getCalls(searchDTO));
					rAdapter.changeAdapterData(callLists);
					break;
				case 1:// open, non actionable
					closedCallEnd = false;
					close_call = false;
					pageindex = 1;
					searchDTO.setActionableCall(false);
					searchDTO.setClosed(false);
					if (StringUtil.isEmpty(FROMTAG)) {
						onTouchListener.setSwipeable(true);

					} else {
						onTouchListener.setSwipeable(false);
					}
					CommonUtil.setCallSearchDTO(searchDTO);
					callLists.clear();
					callLists.addAll(getCalls(searchDTO));
					rAdapter.changeAdapterData(callLists);
					break;
				case 2:
					/** Close Case Tab **/
					close_call = true;
					callLists.clear();// clearing all the current list value
					rAdapter.changeAdapterData(callLists);
					searchDTO.setActionableCall(false);
					searchDTO.setClosed(true);
					if (StringUtil.isEmpty(FROMTAG)) {
						onTouchListener.setSwipeable(false);
					}
					CommonUtil.setCallSearchDTO(searchDTO);
					// The argument 1 is not read; the page comes from pageindex.
					new LoadingCall().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
				default:
					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		workflowSpinner = (Spinner) v.findViewById(R.id.workflowToggleSpinner);

		// position indexes workflowEntities, where 0 is "All Process" and n > 0 is the name of the
		// nth workflow in the group.
		workflowSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (searchItem != null) {
					searchItem.collapseActionView();
				}
				TextView spinnerSelected = (TextView) workflowSpinner.getSelectedView();
				if (spinnerSelected != null)
					spinnerSelected.setTextColor(ContextCompat.getColor(getContext(), R.color.text_darkgray));
				workflowEntitySeleted = workflowEntities.get(position);

				// A named workflow becomes the global and the selected workflow, and its name is
				// broadcast under ComplaintWorkflow's class name; "All Process" is mapped to
				// "All", which refreshCallList reads as every workflow of the entity.
				if (!workflowEntitySeleted.equalsIgnoreCase("All Process")) {
					ComplaintWorkflow selectedWorkflow = cwr
							.getWorkflowByName(workflowEntitySeleted);
					LabelUtil.setWorkflow(selectedWorkflow);
					CallListFragment.this.selectedWorkflow = LabelUtil.getWorkflow();
					Intent broadcast = new Intent(ComplaintWorkflow.class.getName());
					broadcast.putExtra("com.fieldez.mobile.workflowName", workflowEntitySeleted);
					getActivity().sendBroadcast(broadcast);
				} else {
					workflowEntitySeleted = "All";
				}
				refreshCallList();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Labels get the parent name as a prefix when one is set; for example, parent "Site" and
		// entity "Call" give "My Site Call", "Other open Site Call" and "Closed Site Call".
		if (activeCallsSpinner != null) {
			List<String> activeCallsData = new ArrayList<>();
			String entityName;
			if (parentName != null && !parentName.equals("")) {
				entityName = parentName + " " + LabelUtil.getWorkflowEntityName();
			} else {
				entityName = LabelUtil.getWorkflowEntityName();
			}
			activeCallsData.add("My " + entityName);
			activeCallsData.add("Other open " + entityName);
			activeCallsData.add("Closed " + entityName);

			ArrayAdapter<String> spinnerData = new ArrayAdapter<String>(_context,
					android.R.layout.simple_spinner_dropdown_item, activeCallsData);
			activeCallsSpinner.setAdapter(spinnerData);
			activeCallsSpinner.setSelection(0);
		}

		if (workflowSpinner != null) {

			// Falls back to the first workflow group, or null when none exist, if LabelUtil has no
			// entity name.
			String workflowEntityNameLable = LabelUtil.getWorkflowEntityName();

			if (workflowEntityNameLable == null) {
				List<String> workflowEntityList = workflowRepository.getAllWorkflowGroup();
				String defaultEntity = workflowEntityList != null && workflowEntityList.size() > 0
						? workflowEntityList.get(0) : null;

				workflowEntityNameLable = defaultEntity;
			}

			List<ComplaintWorkflow> allWorkflows = cwr
					.getAllWorkflowByEntityNameExceptExpense(workflowEntityNameLable);
			// Starts with every workflow shown: the "All" name is broadcast and the list is loaded
			// before the spinner is filled.
			workflowEntitySeleted = "All";
			Intent broadcast = new Intent(ComplaintWorkflow.class.getName());
			broadcast.putExtra("com.fieldez.mobile.workflowName", workflowEntitySeleted);
			getActivity().sendBroadcast(broadcast);
			refreshCallList();

			// The global workflow is set to the group's first workflow; onCreateViewHolder later
			// reads its activity and line-item labels.
			if (allWorkflows != null && allWorkflows.size() > 0)
				LabelUtil.setWorkflow(cwr.getWorkflowById(allWorkflows.get(0).getId()));

			// "All Process" is always at index 0, so position n > 0 maps to allWorkflows.get(n -
			// 1).
			workflowEntities = new ArrayList<String>();
			workflowEntities.add("All Process");

			if (allWorkflows != null && allWorkflows.size() > 0) {
				for (ComplaintWorkflow string : allWorkflows)
					workflowEntities.add(string.getName());
			}

			ArrayAdapter<String> workflowEntityList = new ArrayAdapter<String>(_context,
					android.R.layout.simple_spinner_dropdown_item, workflowEntities);
			workflowSpinner.setAdapter(workflowEntityList);
			workflowSpinner.setSelection(0);
		}
	}

	MenuItem searchItem;

	/**
	 * The single mutable search state; it is shared with the receiver, the advanced search dialog
	 * and CommonUtil, and every reload reads it.
	 */
	CallSearchDTO searchDTO = new CallSearchDTO();

	ComplaintDTO selectedDTO = null;

	boolean closed;

	boolean deleted;

	private int workflowId;

	int row_position = 10;

	/**
	 * Master list that every reload clears and refills; the search filter reads from it and
	 * getByExternalId scans it.
	 */
	List<ComplaintDTO> callLists;

	/**
	 * Runs after each invalidateOptionsMenu call; tagging mode shows save and hides add, and
	 * advSearchPerformed decides whether search or cancel-search is offered.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem searchGone = menu.findItem(R.id.menu_call_search);
		MenuItem searchcancelGone = menu.findItem(R.id.menu_call_searchcancel);
		MenuItem saveGone = menu.findItem(R.id.menu_tag_save);
		MenuItem addGone = menu.findItem(R.id.menu_call_add);

		if (!StringUtil.isEmpty(FROMTAG)) {

			saveGone.setVisible(true);
			addGone.setVisible(false);
		}
		if (advSearchPerformed) {
			searchGone.setVisible(false);
			searchGone.setEnabled(false);
			searchcancelGone.setVisible(true);
			searchcancelGone.setEnabled(true);
		} else {
			searchGone.setVisible(true);
			searchGone.setEnabled(true);
			searchcancelGone.setVisible(false);
			searchcancelGone.setEnabled(false);
		}
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Next closed-call page to fetch, starting at 1.
	 */
	int pageindex = 1;

	/**
	 * True while the closed tab is selected; getCalls and reQuery check it to decide whether to
	 * load server pages.
	 */
	boolean close_call = false;

	/**
	 * Counts LoadingCall tasks between onPreExecute and onPostExecute; getCalls starts a new page
	 * only when it is zero.
	 */
	private int closedLoads = 0;

	/**
	 * The add item is shown only to users with the "complaint.cell.create" permission, in normal
	 * mode, and when the selected workflow's type is neither FMCG nor PURCHASE ORDER
	 * (case-insensitive).
	 */
	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.call_list_menu, menu);
		if (userService.getLoggedInUser() != null && userService.getLoggedInUser().hasPermission("complaint.cell.create")) {
			if (!StringUtil.isEmpty(FROMTAG))
				menu.findItem(R.id.menu_call_add).setVisible(false);
			else
				menu.findItem(R.id.menu_call_add).setVisible(true);
		} else {
			menu.findItem(R.id.menu_call_add).setVisible(false);
		}

		if (selectedWorkflow != null) {
			try {
				if (selectedWorkflow != null && selectedWorkflow.getTypeOfWorkflow() != null && selectedWorkflow
						.getTypeOfWorkflow().equalsIgnoreCase("FMCG")
						|| selectedWorkflow != null && selectedWorkflow.getTypeOfWorkflow() != null && selectedWorkflow.getTypeOfWorkflow().equalsIgnoreCase("PURCHASE ORDER")) 
				{
					menu.findItem(R.id.menu_call_add).setVisible(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Kept so the spinners can collapse the search view when the list changes.
		searchItem = menu.findItem(R.id.menu_call_search);

		((android.support.v7.widget.SearchView) MenuItemCompat.getActionView(searchItem))
				.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextSubmit(String query) {
						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						// The adapter's copy is animated toward the filtered master list; an empty
						// query is contained in every string, so clearing the text brings back the
						// full list.
						final List<ComplaintDTO> filteredModelList = filter(callLists, newText);
						rAdapter.animateTo(filteredModelList);
						rView.scrollToPosition(0);
						rAdapter.invalidateEmptyRow();
						return true;

					}

					// The query is lower-cased, and so are organization, customer name and
					// external id. Example: an id "AB12" matches "12" and "ab".
					private List<ComplaintDTO> filter(List<ComplaintDTO> models, String query) {
						query = query.toLowerCase();

						final List<ComplaintDTO> filteredModelList = new ArrayList<>();
						for (ComplaintDTO model : models) {

							String customerOrg = "";
							if (model.getCustomerOrganization() != null) {
								customerOrg = model.getCustomerOrganization().toLowerCase();
							}

							// A null organization was turned into "", which contains only the
							// empty query.
							String customerName = LabelUtil.getCustomerName(model).toLowerCase();

							if (customerOrg.contains(query) || customerName.contains(query)) {
								filteredModelList.add(model);
							} else if (model.getExternalId().toLowerCase().contains(query)) {
								filteredModelList.add(model);
							}

						}
						return filteredModelList;
					}
				});

		// Expanding the search view shows the advanced search item and hides add; collapsing does
		// the reverse.
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				onSearchClicked(menu, true);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				onSearchClicked(menu, false);
				return true;
			}

		});

		super.onCreateOptionsMenu(menu, inflater);
	}

	private FieldEzBroadcastReceiver assigneeSelectReciever = null;

	/**
	 * Advanced search follows the expanded state; for users allowed to create, add is disabled in
	 * tagging mode and otherwise toggled opposite to expand, and FMCG or PURCHASE ORDER workflows
	 * hide add in every case.
	 */
	private void onSearchClicked(Menu callListSearchMenu, boolean expand) {
		MenuItem advSearch = callListSearchMenu.findItem(R.id.menu_call_advsearch);
		MenuItem add = callListSearchMenu.findItem(R.id.menu_call_add);

		advSearch.setVisible(expand);
		advSearch.setEnabled(expand);
		if (userService.getLoggedInUser() != null) {
			if (userService.getLoggedInUser().hasPermission("complaint.cell.create")) {

				if (!StringUtil.isEmpty(FROMTAG)) {
					add.setEnabled(false);
				} else {

					add.setEnabled(!expand);// toggle feature
					add.setVisible(!expand);
				}
			}
		}

		if (selectedWorkflow != null) {
			if ((selectedWorkflow != null && selectedWorkflow.getTypeOfWorkflow() != null
					&& selectedWorkflow.getTypeOfWorkflow().equalsIgnoreCase("FMCG"))
					|| (selectedWorkflow != null && selectedWorkflow.getTypeOfWorkflow() != null
							&& selectedWorkflow.getTypeOfWorkflow().equalsIgnoreCase("PURCHASE ORDER"))) {
				add.setVisible(false);
			}

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_call_add:

			// Voice input is switched off before the create-call screen opens.
			ApplicationContext.isVoiceEnable = false;
			startActivity(IntentUtil.getCreateCallIntent(getContext()));

			return true;

		case R.id.menu_tag_save:

			// Saving needs at least one tagged id; otherwise a popup asks the user to tag a call.
			if (getTagCall.size() > 0) {

				tagNextCallIds = getTagCall.toString();
				tagNextCallIds = tagNextCallIds.replace("[", "");
				tagNextCallIds = tagNextCallIds.replace("]", "");

				System.out.print(tagCallIds);

				// expName is used as an external id; a match with a server id greater than zero
				// marks the expense as a resubmission.
				Complaint exs = complaintRepository.getByExternalId(expName);
				Intent exIntent = new Intent(getActivity(), CreateExpenseActivity.class);
				exIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				exIntent.putExtra("com.fieldez.android.complaintId", cId);
				exIntent.putExtra("com.fieldez.android.expenseName", expName);
				exIntent.putExtra("com.fieldez.android.expenseDate", expDate);

				if (exs != null && exs.getServerId() > 0) {
					exIntent.putExtra("com.fieldez.android.reSubmit", true);
				}
				exIntent.putExtra("com.fieldez.android.tagCallId", tagNextCallIds);
				exIntent.putExtra("com.fieldez.android.exDateForm", exDateForm);
				exIntent.putExtra("com.fieldez.android.selSpinner", selSpinner);

				startActivity(exIntent);

			}

			else {
				CommonUtil.popupMessage("Error", "Tag atleast one call", _context);
			}

			break;

		case R.id.menu_call_advsearch:
			// The dialog edits the same searchDTO; dismissing it re-queries, and a completed
			// search shows the clear-search snackbar.
			SearchDialog searchDialog = new SearchDialog(_context, searchDTO);
			searchDialog.requestWindowFeature(1);
			searchDialog.setOnDismissListener(new DialogDismissHandler());
			searchDialog.setOnSearchPerformedListener(new AdvSearchPerformedHandler());
			searchDialog.show();

			return true;

		// Clears the criteria, reloads, and rebuilds the menu so the search item comes back, then
		// removes the snackbar if one is showing.
		case R.id.menu_call_searchcancel:
			searchDTO.clearSearch();
			refreshCallList();

			advSearchPerformed = false;
			getActivity().invalidateOptionsMenu();
			if (cancelAdvSearchSnackbar != null) {
				cancelAdvSearchSnackbar.dismiss();
			}
			break;

		default:
			break;
		}

		// Cases that end in break still fall through to super; the add and advanced search cases
		// return true before reaching it.
		return super.onOptionsItemSelected(item);
	}

	/******** SPinner declaration*****/

	List<String> workflowEntities;

	List<String> elephantList;

	/**
	 * Non-null from the start, so the type checks only guard against a null type; onCreate, the
	 * workflow spinner and bindData replace it.
	 */
	ComplaintWorkflow selectedWorkflow = new ComplaintWorkflow();

	/**
	 * True when the repository returns at least one unsynced line item for the complaint; a null
	 * or empty result gives false.
	 */
	public boolean dirtyLineItemList(int complaintId) {
		List<ComplaintLineItem> dirtyLineItemList = complaintLineItemRepository.getDirtyLineItem(complaintId);
		if (dirtyLineItemList != null && dirtyLineItemList.size() != 0)
			return true;
		else
			return false;
	}

	/**
	 * On a completed search, the menu switches to cancel and a snackbar that stays until acted on
	 * is shown in the host's coordinator layout; the host type depends on FROMTAG, as in
	 * refreshCallList.
	 */
	private class AdvSearchPerformedHandler implements SearchDialog.OnSearchPerformedListener {

		@Override
		public void onSearchPerformed(boolean clicked) {
			if (clicked) {
				advSearchPerformed = true;
				getActivity().invalidateOptionsMenu();

				CoordinatorLayout coordinatorLayout;
				if (StringUtil.isEmpty(FROMTAG)) {

					coordinatorLayout = ((MainActivity) getActivity()).getCoordinatorLayout();

				} else {
					coordinatorLayout = ((ExpenseEntityList) getActivity()).getCoordinatorLayout();
				}

				// The snackbar's OK action clears the search just as the cancel menu item does.
				cancelAdvSearchSnackbar = Snackbar.make(coordinatorLayout, "Clear Search?", Snackbar.LENGTH_INDEFINITE);
				cancelAdvSearchSnackbar.setAction("OK", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						searchDTO.clearSearch();
						refreshCallList();

						advSearchPerformed = false;
						getActivity().invalidateOptionsMenu();
					}
				});
				cancelAdvSearchSnackbar.show();

			}
		}
	}

	/**
	 * A cancelled dialog clears the advanced search flag; reQuery runs on every dismissal, so the
	 * list always reflects what searchDTO holds afterward.
	 */
	private class DialogDismissHandler implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {

			if (((SearchDialog) dialog).isCancel()) {
				advSearchPerformed = false;
				getActivity().invalidateOptionsMenu();
			}

			reQuery();
		}
	}

	/**
	 * Registers the receiver, reloads the list, and then opens the call from a pending
	 * notification, if any.
	 */
	@Override
	public void onResume() {

		// Restores the entity name when saverWorkflow holds one, before the reload reads it.
		if (saverWorkflow != null && !saverWorkflow.equals(""))

			LabelUtil.setWorkflowEntityName(saverWorkflow);

		super.onResume();

		if (assigneeSelectReciever == null)
			assigneeSelectReciever = new FieldEzBroadcastReceiver(searchDTO, this);
		IntentFilter assigneeSelIF = new IntentFilter(CalendarFragment.class.getName());
		getActivity().registerReceiver(assigneeSelectReciever, assigneeSelIF);

		refreshCallList();

		if (notificationIntent) {

			// The external id is read again from the activity intent and resolved through
			// complaintService, not from the list.
			complaintExternalId = getActivity().getIntent().getExtras()
					.getString("com.fieldez.android.notification.complaintExternalId");

			selectedDTO = complaintService.getDTOForExternalId(complaintExternalId);

			// When no call matches, notificationIntent stays true, so the next onResume tries
			// again.
			if (selectedDTO == null) {
				android.util.Log.e("CALLLIST", "Notification: " + "selectedDTO is null");
			} else {

				complaintServerId = selectedDTO.getComplaintServerId();
				complaintId = selectedDTO.getComplaintId();
				complaintExternalId = selectedDTO.getExternalId();
				complaintCurrentStatus = selectedDTO.getStatus();
				closed = selectedDTO.isClosed();
				deleted = selectedDTO.isDeleted();
				workflowId = selectedDTO.getWorkflowId();
				LabelUtil.setWorkflow(cwr.getWorkflowById(workflowId));

				Intent showDetailsIntent = new Intent(getContext(), ShowDetailsActivity.class);

				IntentUtil.setSchedule(
						new ScheduledComplaintDTO(selectedDTO.getStartTime(), selectedDTO.getEndTime(), selectedDTO));

				showDetailsIntent.putExtra("com.fieldez.android.complaintId", complaintId);
				showDetailsIntent.putExtra("com.fieldez.android.complaintExternalId", complaintExternalId);
				showDetailsIntent.putExtra("com.fieldez.android.notification", true);

				startActivity(showDetailsIntent);
				// Cleared only after the details screen starts, so coming back to this list does
				// not reopen it.
				notificationIntent = false;
			}

		}

	}

	/**
	 * Resets both workflow filters, then queries one named workflow or all non-expense workflows
	 * of the entity, taking the assignee from the host activity's own searchDTO and ordering by
	 * startTime.
	 */
	private void refreshCallList() {

		searchDTO.setWorkflow(null);

		searchDTO.setWorkflows(null);

		// For a named workflow the list reloads only if the name resolves and callLists exists;
		// otherwise the old rows stay while searchDTO has no workflow filter.
		if (workflowEntitySeleted != null && !workflowEntitySeleted.equalsIgnoreCase("All")) {

			ComplaintWorkflow workflow = cwr.getWorkflowByName(workflowEntitySeleted);

			if (workflow != null && callLists != null) {
				searchDTO.setWorkflow(workflow);
				if (StringUtil.isEmpty(FROMTAG))
					searchDTO.setAssignee(((MainActivity) getActivity()).getSearchDTO().getAssignee());
				else
					searchDTO.setAssignee(((ExpenseEntityList) getActivity()).getSearchDTO().getAssignee());
				searchDTO.setOrderBy("startTime");
				CommonUtil.setCallSearchDTO(searchDTO);
				callLists.clear();
				callLists.addAll(getCalls(searchDTO));
				rAdapter.changeAdapterData(callLists);

			}

		} else {

			// With a null entity name nothing reloads; for example, "All" with entity workflows A
			// and B searches with the workflows [A, B].
			if (LabelUtil.getWorkflowEntityName() != null) {
				List<ComplaintWorkflow> workflows = cwr
						.getAllWorkflowByEntityNameExceptExpense(LabelUtil.getWorkflowEntityName());
				searchDTO.setWorkflows(workflows);
				if (StringUtil.isEmpty(FROMTAG))
					searchDTO.setAssignee(((MainActivity) getActivity()).getSearchDTO().getAssignee());
				else
					searchDTO.setAssignee(((ExpenseEntityList) getActivity()).getSearchDTO().getAssignee());

				searchDTO.setOrderBy("startTime");
				CommonUtil.setCallSearchDTO(searchDTO);
				callLists.clear();
				callLists.addAll(getCalls(searchDTO));
				rAdapter.changeAdapterData(callLists);
			}

		}

	}

	/**
	 * Unlike refreshCallList, this leaves the workflow, assignee and order in searchDTO as they
	 * are.
	 */
	private void reQuery() {
		Log.i("requery", "requery fired......" + searchDTO.getAssignee());

		// On the closed tab the reload goes through a server fetch; the open tabs query the local
		// repository right away.
		if (close_call) {
			new LoadingCall().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
		} else {
			CommonUtil.setCallSearchDTO(searchDTO);
			callLists.clear();
			callLists.addAll(getCalls(searchDTO));
			rAdapter.changeAdapterData(callLists);
		}
	}

	@Override
	public void workflowChanged(String workflowName) {
	}

	/**
	 * userExternalId is ignored; the current searchDTO is queried again.
	 */
	@Override
	public void refresh(String userExternalId) {

		reQuery();
	}

	/**
	 * Fetches one closed-call page from the server; onPreExecute and onPostExecute run on the UI
	 * thread, so they can touch the views and the counters.
	 */
	public class LoadingCall extends AsyncTask<Integer, Integer, Integer> {
		ComplaintServiceImpl complaintService;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
			// Counting before the background work starts keeps getCalls, when called elsewhere
			// during the fetch, from starting a second page chain.
			closedLoads++;
			complaintService = ComplaintServiceImpl.getInstance();

			noDataText.setVisibility(View.GONE);

			if (close_call) {
			}
			Log.i("closed call", "calls:" + pageindex);

		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Fetches the page in pageindex, then waits four seconds before returning.
			complaintService.getClosedCallsFromServer(pageindex);

			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			// The decrement must come before getCalls, whose chaining check needs closedLoads to
			// be zero when no other task is running.
			closedLoads--;
			callLists.clear();
			callLists.addAll(getCalls(searchDTO));
			rAdapter.changeAdapterData(callLists);
		}

	}

	private ComplaintLineItemRepository complaintLineItemRepository = ComplaintLineItemRepository.getInstance();
	UserService userService;
	AttendanceRepository attendanceRepository = AttendanceRepository.getInstance();
	PunchAttendance punchAttendance;

	/**
	 * Linear scan of the master list that returns the first call with an equal external id, or
	 * null when none matches.
	 */
	public ComplaintDTO getByExternalId(String externalId) {
		for (ComplaintDTO dto : callLists)
			if (dto.getExternalId().equals(externalId))
				return dto;

		return null;
	}

	/**
	 * Keeps its own modelList, separate from callLists, so search animations can add, remove and
	 * move rows without touching the master list.
	 */
	public class CallListAdapter extends RecyclerView.Adapter<CallListAdapter.CallListViewHolder> {

		List<com.ralmevex.android.domain.dto.ComplaintDTO> modelList;
		private LayoutInflater inflater;

		private final int FIVE_ROW_VIEW = 0x2616;
		private final int FIVE_ROW_VIEW_CLOSED = 0x4dd1a;

		private final int FOUR_ROW_VIEW = 0x5fc0;
		private final int FOUR_ROW_VIEW_CLOSED = 0x86;

		private final int THREE_ROW_VIEW = 0x2e6;
		private final int THREE_ROW_VIEW_CLOSED = 0x7b36;

		private final int DISABLE_SWIPE = 31544532;

		private CallListAdapter(Context context, List<com.ralmevex.android.domain.dto.ComplaintDTO> list) {
			super();
			inflater = LayoutInflater.from(context);

			// The copy made here is why filtering never changes callLists.
			modelList = new ArrayList<com.ralmevex.android.domain.dto.ComplaintDTO>(list);
			invalidateEmptyRow();
		}

		/**
		 * All three values present gives FIVE_ROW_VIEW, organization and name without product
		 * gives FOUR_ROW_VIEW, and any other mix gives THREE_ROW_VIEW; for example, product and
		 * name without organization gives THREE_ROW_VIEW.
		 */
		@Override
		public int getItemViewType(int position) {

			boolean customerOrgPresent = !StringUtil.isEmpty(modelList.get(position).getCustomerOrganization());
			boolean customerNamePresent = !StringUtil.isEmpty(modelList.get(position).getCustomerName());
			boolean productNamePresent = !StringUtil.isEmpty(modelList.get(position).getProductName());

			if (customerOrgPresent && customerNamePresent && productNamePresent)
				return FIVE_ROW_VIEW;

			if (customerOrgPresent && customerNamePresent)
				return FOUR_ROW_VIEW;

			return THREE_ROW_VIEW;

		}

		/**
		 * Every row inflates the same layout; the view type decides which actions and extra lines
		 * are shown.
		 */
		@Override
		public CallListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View resultView = inflater.inflate(R.layout.call_list_row, parent, false);
			// PURCHASE ORDER workflows hide the line-item action for every row type.
			if (selectedWorkflow != null && selectedWorkflow.getTypeOfWorkflow() != null
					&& selectedWorkflow.getTypeOfWorkflow().equalsIgnoreCase("PURCHASE ORDER")) {
				resultView.findViewById(R.id.viewLineItem).setVisibility(View.GONE);
			}
			switch (viewType) {
			case FIVE_ROW_VIEW_CLOSED:
			case FOUR_ROW_VIEW_CLOSED:
			case THREE_ROW_VIEW_CLOSED:
				resultView.findViewById(R.id.updateActivity).setVisibility(View.GONE);
				resultView.findViewById(R.id.viewLineItem).setVisibility(View.GONE);
				resultView.findViewById(R.id.reschedule).setVisibility(View.GONE);
				break;
			default:
				// Action captions come from the global workflow's labels, with "Activity" and
				// "Line Item" when a label is null.
				String updateText = "Update " + (LabelUtil.getWorkflow().getActivityLabel() != null
						? LabelUtil.getWorkflow().getActivityLabel() : "Activity");

				((TextView) resultView.findViewById(R.id.updateActivityText)).setText(updateText);

				String itemText = LabelUtil.getWorkflow().getLineItemLabel() != null
						? LabelUtil.getWorkflow().getLineItemLabel() : "Line Item";

				((TextView) resultView.findViewById(R.id.viewLineItemText)).setText(itemText);

				entityName = null;

				User user = userService.getLoggedInUser();

				if (user != null) {
					// The line-item action stays only when the user has "create.line.item" and the
					// workflow allows creating line items; FMCG workflows hide it as well.
					if (userService.getLoggedInUser().hasPermission("create.line.item")
							&& LabelUtil.getWorkflow().isCreateLineItem()) {

					} else {
						resultView.findViewById(R.id.viewLineItem).setVisibility(View.GONE);
					}

					if (selectedWorkflow.getTypeOfWorkflow() != null
							&& selectedWorkflow.getTypeOfWorkflow().equalsIgnoreCase("FMCG")) {
						resultView.findViewById(R.id.viewLineItem).setVisibility(View.GONE);
					}

					if (!user.hasPermission("complaint.schedule")) {
						resultView.findViewById(R.id.reschedule).setVisibility(View.GONE);
					}

					// Users whose role type is not 2 see the assignee line.
					if (user.getRoleType() != 2) {
						resultView.findViewById(R.id.textview08).setVisibility(View.VISIBLE);
					}
				}
				break;
			}

			// The five-row type shows the product line (textview07), and the four-row type shows
			// the customer name line (textview02).
			if (viewType == FIVE_ROW_VIEW || viewType == FIVE_ROW_VIEW_CLOSED)
				resultView.findViewById(R.id.textview07).setVisibility(View.VISIBLE);

			if (viewType == FOUR_ROW_VIEW || viewType == FOUR_ROW_VIEW_CLOSED)
				resultView.findViewById(R.id.textview02).setVisibility(View.VISIBLE);

			CallListViewHolder holder = new CallListViewHolder(resultView);
			return holder;

		}

		@Override
		public void onBindViewHolder(CallListViewHolder holder, int position) {
			com.ralmevex.android.domain.dto.ComplaintDTO nodeData = modelList.get(position);
			holder.bindData(nodeData);
		}

		@Override
		public int getItemCount() {
			return modelList.size();

		}

		public class CallListViewHolder extends RecyclerView.ViewHolder {
			private final TextView textCustomerOrgNameView;
			private final TextView textCustomerNameView;
			private final TextView textExternalIdView;
			private final TextView textJobNoStatus;
			private final TextView status;
			private final TextView textLoggedDateView;
			private final TextView productName;
			private final TextView assigneeNameView;

			private final View outbox;
			private final CheckBox checkboxId;

			public CallListViewHolder(View itemView) {

				super(itemView);
				textCustomerOrgNameView = (TextView) itemView.findViewById(R.id.textview01);
				textCustomerNameView = (TextView) itemView.findViewById(R.id.textview02);
				textExternalIdView = (TextView) itemView.findViewById(R.id.textview03);
				textJobNoStatus = (TextView) itemView.findViewById(R.id.textview04);
				status = (TextView) itemView.findViewById(R.id.textview06);
				textLoggedDateView = (TextView) itemView.findViewById(R.id.textview05);
				productName = (TextView) itemView.findViewById(R.id.textview07);
				assigneeNameView = (TextView) itemView.findViewById(R.id.textview08);

				outbox = itemView.findViewById(R.id.outbox);
				checkboxId = (CheckBox) itemView.findViewById(R.id.checkboxId);

				// The checkbox is shown only in tagging mode.
				if (StringUtil.isEmpty(FROMTAG))
					checkboxId.setVisibility(View.GONE);
			}

			public void bindData(final com.ralmevex.android.domain.dto.ComplaintDTO cDto) {
				textJobNoStatus.setText(cDto.getWorkflowName());

				String customerOrganizationName = cDto.getCustomerOrganization();
				String customerName = LabelUtil.getCustomerName(cDto);

				// The listener is removed before setChecked so that a recycled holder's listener
				// for its previous row does not fire and change getTagCall.
				checkboxId.setOnCheckedChangeListener(null);
				// The checked state follows getTagCall, which holds the server id as a string.
				checkboxId.setChecked(getTagCall.contains(String.valueOf(cDto.getComplaintServerId())));

				if (!StringUtil.isEmpty(tagCallIds)) {
					// Re-split from tagCallIds on each bind, and selectedWorkflow is reset to the
					// entity's first workflow, a change the whole fragment sees.
					elephantList = new ArrayList<String>(Arrays.asList(tagCallIds.split(",")));

					if (LabelUtil.getWorkflowEntityName() != null
							&& cwr.getAllWorkflowByEntityNameExceptExpense(LabelUtil.getWorkflowEntityName()) != null) {

						selectedWorkflow=cwr.getAllWorkflowByEntityNameExceptExpense(LabelUtil.getWorkflowEntityName()).get(0);
					}

					// Integer.valueOf(...) == int unboxes the value, so the ids are compared as
					// numbers.
					for (int iLoop = 0; iLoop < elephantList.size(); iLoop++) {

						// Each tagged id must be numeric after trimming, or parseInt throws.
						Complaint com = complaintRepository.getByServerId(Integer.parseInt(elephantList.get(iLoop).trim()));

						// A row is pre-checked only if its server id is in the tagged list, is still
						// tagged (getTagCall), and the tagged complaint belongs to the same
						// workflow, by name, as selectedWorkflow.
						if (Integer.valueOf(elephantList.get(iLoop).trim()) == cDto.getComplaintServerId() && getTagCall.contains(elephantList.get(iLoop).trim()) && selectedWorkflow.getName().equals(com.getWorkflowName())) {

							checkboxId.setChecked(true);

						}

					}
				}

				// A server id of 0 means the call is not synced; it is unchecked and an alert is
				// shown instead of tagging it.
				checkboxId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

						String complaintIdc = String.valueOf(cDto.getComplaintServerId());

						if (complaintIdc.equalsIgnoreCase("0")) {

							checkboxId.setChecked(false);
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

							alertDialogBuilder.setMessage("Cannot Tag Non Sync Call").setTitle("Alert")
									.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						} else {

							try {

								if (getTagCall != null) {
									// Checking adds the id only when it is missing, and unchecking
									// removes it only when it is present, so getTagCall never
									// holds duplicates.
									if (!getTagCall.contains(complaintIdc) && isChecked) {

										getTagCall.add(complaintIdc.toString());
									} else if (getTagCall.contains(complaintIdc) && isChecked == false) {
										getTagCall.remove(complaintIdc.toString());
									}

									tagNextCallIdsCount = getTagCall.toString();
									tagNextCallIdsCount = tagNextCallIdsCount.replace("[", "");
									tagNextCallIdsCount = tagNextCallIdsCount.replace("]", "");

									int c = 0;

									if (!StringUtil.isEmpty(tagCallIds)) {

										// For example, getTagCall [12, 40] with tagCallIds "7"
										// gives "12, 40,7".
										tagNextCallIdsCount = tagNextCallIdsCount + "," + tagCallIds;
										System.out.print("Commas = " + c);

									} else {
										System.out.print("Commas = " + c);
									}
									System.out.print("c = " + c);
								} else {
									getTagCall.add(complaintIdc);
									int p = getTagCall.size();
									System.out.print("p = " + p);
								}
								System.out.print(getTagCall);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

				// LabelUtil decides how the organization and the customer name fill the two lines,
				// using "Name not available" as the fallback text.
				LabelUtil.decideTextViews(textCustomerOrgNameView, textCustomerNameView, customerOrganizationName,
						customerName, "Name not available");

				// The showExternalId resource flag shows or hides the external id and status lines
				// together.
				if (getResources().getBoolean(R.bool.showExternalId)) {

					if (cDto.getExternalId() != null) {
						textExternalIdView.setText(cDto.getExternalId().trim());
					}
					if (cDto.getStatus() != null) {
						status.setText(cDto.getStatus());
					}
				} else {
					textExternalIdView.setVisibility(View.GONE);
					status.setVisibility(View.GONE);
				}

				if (cDto.getStartTime() != null) {
					textLoggedDateView.setVisibility(View.VISIBLE);
					// A new SimpleDateFormat is built for each bind from the details date-time
					// format string.
					textLoggedDateView.setText(
							new SimpleDateFormat(getString(R.string.detailsDisplayDateTimeFormat))
									.format(cDto.getStartTime()));
				} else {
					textLoggedDateView.setVisibility(View.GONE);
				}
				/***** product name and assignee**********/

				if (!StringUtil.isEmpty(cDto.getProductName())) {
					productName.setText(cDto.getProductName());
				}

				// The outbox strip is red for dirty calls and green for the rest.
				if (cDto.isDirty()) {
					outbox.setBackgroundColor(
							ContextCompat.getColor(getActivity().getApplicationContext(), R.color.outbox_red));
				} else {
					outbox.setBackgroundColor(ContextCompat.getColor(
							getActivity().getApplicationContext(), R.color.outbox_green));
				}

				// The assignee name is shown only when the assignee's external id resolves to a
				// known user.
				if (cDto.getAssigneeExternalId() != null
						&& userService.getUserByExternalId(cDto.getAssigneeExternalId()) != null) {
					String nxtAssignee = userService.getUserByExternalId(cDto.getAssigneeExternalId()).getUserName();
					assigneeNameView.setText(nxtAssignee);
				}
			}
		}

		/*
		 * Animate to the data given in the list parameter. By comparing the
		 * current data set, with the given desired data set, the items will be
		 * added, removed or moved according to the needs.
		 */
		public void animateTo(List<ComplaintDTO> p) {
			// Order matters: removals first, then additions, then moves. For example, [A, B, C]
			// toward [C, A] removes B to get [A, C], adds nothing, then moves A from 0 to 1 to get
			// [C, A].
			applyAndAnimateRemovals(p);
			applyAndAnimateAdditions(p);
			applyAndAnimateMovedItems(p);
		}

		private void applyAndAnimateRemovals(List<ComplaintDTO> p) {
			// Walks backward so removing an item does not shift the indexes still to be visited;
			// matching relies on ComplaintDTO's equals.
			for (int i = modelList.size() - 1; i >= 0; i--) {
				ComplaintDTO model = modelList.get(i);
				if (!p.contains(model)) {
					removeItem(i);
				}
			}
		}

		private void applyAndAnimateAdditions(List<ComplaintDTO> p) {
			// Inserts each missing model at its target index, walking forward so earlier positions
			// are already in place.
			for (int i = 0, count = p.size(); i < count; i++) {
				ComplaintDTO model = p.get(i);
				if (!modelList.contains(model)) {
					addItem(i, model);
				}
			}
		}

		private void applyAndAnimateMovedItems(List<ComplaintDTO> p) {
			// Walks from the end of the target list, moving each model that is out of place to its
			// target index.
			for (int toPosition = p.size() - 1; toPosition >= 0; toPosition--) {
				ComplaintDTO model = p.get(toPosition);
				final int fromPosition = modelList.indexOf(model);
				if (fromPosition >= 0 && fromPosition != toPosition) {
					moveItem(fromPosition, toPosition);
				}
			}
		}

		public void removeItem(int position) {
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

		/**
		 * Positions at or past the end give null, which both click handlers check for.
		 */
		public com.ralmevex.android.domain.dto.ComplaintDTO getItemAtPosition(int position) {
			if (position >= modelList.size()) {
				return null;
			}
			return modelList.get(position);
		}

		/**
		 * Replace the existing data with new and notify the adapter.
		 *
		 * @param list
		 */
		public void changeAdapterData(List<com.ralmevex.android.domain.dto.ComplaintDTO> list) {
			// The list is copied after clearing, so the argument must not be modelList itself, or
			// both would end up empty.
			this.modelList.clear();
			this.modelList.addAll(list);
			notifyDataSetChanged();
			invalidateEmptyRow();
		}

		/**
		 * Code for state not available design
		 */

		public void invalidateEmptyRow() {

			// For example, an entity named "Visit" with no rows shows "No Visit Found".
			if (modelList.size() == 0) {
				noDataText.setVisibility(View.VISIBLE);
				noDataText.setText("No " + LabelUtil.getWorkflowEntityName() + " Found");
			} else {
				noDataText.setVisibility(View.GONE);
			}

		}
	}
}
