/*
 * Shows the slots of one day as a list and lets the user open a booked slot or book an empty one.
 * onCreate reads a CallSearchDTO from the launching intent, shows its date in the title and binds
 * an empty shared list to CustomListAdapter. Each onResume calls refresh, which searches calls
 * ordered by start time, turns them into slots through the schedule service and refills that list.
 * Row height follows slot length, and a tap on a row goes to NewEventAddListener. A logout
 * receiver is registered in onCreate or onResume while the field is null and is unregistered in
 * onDestroy.
 */
package com.ralmevex.android.ui.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.dto.ScheduledComplaintDTO;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.service.ComplaintScheduleService;
import com.ralmevex.android.domain.service.impl.ComplaintScheduleServiceImpl;
import com.ralmevex.android.services.LogoutReceiver;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.ui.activities.HomePageBrickActivity;
import com.ralmevex.android.ui.activities.ScheduleActivity;
import com.ralmevex.android.ui.activities.ShowDetailsActivity;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.IntentUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class DayViewActivity extends AbstractActivity  {


	/**
	 * Static singletons, so every instance of this activity shares the same repositories and
	 * schedule service.
	 */
	private static ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
	private static ComplaintScheduleService complaintScheduleService = ComplaintScheduleServiceImpl.getInstance();
	private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
	
	CallSearchDTO searchDto;
	SessionManager session;
	CustomListAdapter adapter;
	private TextView title;
	List<ScheduledComplaintDTO> scheduleDtos;
	private ListView mListView;

	private LogoutReceiver logoutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Theme and action bar settings are applied before super.onCreate.
		setTheme(R.style.Theme_fieldez);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.drawable.actionbar_icon);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(false);
		super.onCreate(savedInstanceState);

		// Registration depends on the field being null, and onResume repeats the check, so an
		// instance holds at most one registration at a time.
		if (logoutReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fieldez.android.ACTION_LOGOUT");
			logoutReceiver = new LogoutReceiver(this);
			registerReceiver(logoutReceiver, filter);

		}

		setContentView(R.layout.day_view_list_layout);
		mListView = (ListView) findViewById(R.id.list);
		title = (TextView) findViewById(R.id.title);
		session = new SessionManager(ApplicationContext.getContext());
		
		Button cancel = (Button) findViewById(R.id.cancelButton);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// The launching intent must carry extras with a CallSearchDTO under this key, and that DTO
		// must have a schedule date, or the next lines dereference null.
		Bundle bundle = getIntent().getExtras();
		searchDto = (CallSearchDTO) bundle.getSerializable("com.fieldez.android.searchDTO");
   	 	setDate(title,searchDto.getScheduleDate().getTime());
		// Starts empty and is filled in onResume; the adapter receives this same list object.
		scheduleDtos = new ArrayList<ScheduledComplaintDTO>();
		
		adapter = new CustomListAdapter(this, scheduleDtos);
		mListView.setAdapter(adapter);
		

	}
	
	/**
	 * Sets start-time ordering on the search, then replaces scheduleDtos with the service's slot
	 * list built for the schedule date. If searchDto or the search result is null, it returns the
	 * current scheduleDtos unchanged.
	 */
	private List<ScheduledComplaintDTO> getSchedules() {
		if (searchDto != null) {
			searchDto.setOrderBy("startTime");
			List<ComplaintDTO> calls = complaintRepository.searchCall(
					searchDto, true,true);
			if (calls != null) {

				scheduleDtos =  complaintScheduleService.getComplaintScheduleDTO(calls, searchDto.getScheduleDate());
			}
		}
			return scheduleDtos;

		}

	/**
	 * The field is reset to null so a later onCreate or onResume registers again.
	 */
	@Override
	protected void onDestroy() {
		if (logoutReceiver != null) {
			unregisterReceiver(logoutReceiver);
			logoutReceiver = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		
		if (logoutReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fieldez.android.ACTION_LOGOUT");
			logoutReceiver = new LogoutReceiver(this);
			registerReceiver(logoutReceiver, filter);

		}
		// Runs on every return to the screen, so slots booked elsewhere appear without recreating
		// the activity.
		refresh();
		super.onResume();
	}
	
	private void refresh() {
		// The receiver of addAll is read before getSchedules runs, so the new items go into the
		// list the adapter already holds. If the search returns null, getSchedules returns that
		// same list, which was just cleared, so the result is empty.
		scheduleDtos.clear();
		scheduleDtos.addAll(getSchedules());
		adapter.notifyDataSetChanged();
	}
	

	/**
	 * Opens the schedule screen for an empty slot, or the details of the call in a booked slot.
	 */
	private class NewEventAddListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The slot was attached to the row in CustomListAdapter.getView.
			ScheduledComplaintDTO scheduled = (ScheduledComplaintDTO) v
					.getTag(R.id.SELECTED_TIME_LAYOUT);
		
			
			IntentUtil.setSchedule(scheduled);
			
			final Intent schedule = new Intent(getApplicationContext(),
					ScheduleActivity.class);
			schedule.putExtra("IS_FROM_LIST", false);
			
			IntentUtil.setSchedule(scheduled);
			
			// A slot with no complaint is empty. The user picks a workflow from a single-choice
			// dialog listing every workflow in the repository, and the schedule screen opens
			// afterwards.
			if(scheduled.getComplaint() == null){
				final ListView wfsToAdd = new ListView(DayViewActivity.this);
				final ArrayAdapter<ComplaintWorkflow> adapter = new ArrayAdapter<ComplaintWorkflow>(
						DayViewActivity.this,
						android.R.layout.simple_list_item_1,
						new ArrayList<ComplaintWorkflow>(
								workflowRepository.getAll())

				);

				wfsToAdd.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

				wfsToAdd.setAdapter(adapter);
				wfsToAdd.setCacheColorHint(Color.TRANSPARENT);
				
				android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(
						DayViewActivity.this);
				builder.setTitle("Select");
				builder.setView(wfsToAdd);
				final AlertDialog dialog = builder.create();
				wfsToAdd.setBackgroundColor(Color.WHITE);
				dialog.getWindow()
						.setBackgroundDrawable(new ColorDrawable(0x0000000));
				

				wfsToAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {

						// The tapped position is selected, and its workflow is read from the
						// adapter below.
						wfsToAdd.requestFocusFromTouch();
						wfsToAdd.setSelection(position);
						
						// Stores the full workflow fetched by the picked item's id and that item's
						// entity names. It then dismisses the dialog and starts the schedule
						// intent built above.
						LabelUtil.setWorkflow(workflowRepository.getWorkflowById(adapter.getItem(position)
								.getId()));
						
						LabelUtil.setWorkflowEntityName(adapter.getItem(position).getEntityNames());

						dialog.dismiss();
						startActivity(schedule);

					}
				});
				dialog.show();
			}else{
				// For a booked slot, the details screen receives the complaint's id and external
				// id, and the complaint's workflow is stored in LabelUtil first.
				final Intent showDetails = new Intent(getApplicationContext(),ShowDetailsActivity.class);
				showDetails.putExtra("com.fieldez.android.complaintId", scheduled.getComplaint().getComplaintId());
				showDetails.putExtra("com.fieldez.android.complaintExternalId", scheduled.getComplaint().getExternalId());
				LabelUtil.setWorkflow(workflowRepository.getWorkflowById(scheduled.getComplaint().getWorkflowId()));
				startActivity(showDetails);
			}
		}

	}

	/**
	 * Reads rows from its list field. notifyDataSetChanged points that field back at scheduleDtos,
	 * which keeps it on the list that refresh last assigned.
	 */
	public class CustomListAdapter extends BaseAdapter {
		private Context mContext;
		private List<ScheduledComplaintDTO> list;

		public CustomListAdapter(Context mContext,
				List<ScheduledComplaintDTO> elements) {
			this.mContext = mContext;
			list = elements;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position is used as the item id.
			return i;
		}
		
		
		
		
		/**
		 * Falls back to the platform list id when mListView is null. The result is used only as
		 * the inflate parent with attachToRoot false.
		 */
		protected ListView getListView() {
			if (mListView == null) {
				mListView = (ListView) findViewById(android.R.id.list);
			}
			return mListView;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			Log.d("+++++++++++++++++++++++++++++++++",
					"ELEMENTS " + "" + list.get(i));

			// Inflates a fresh row on every call and does not reuse the recycled view.
			final View layout = getLayoutInflater().inflate(R.layout.day_view,
					getListView(), false);


			final TextView hourView = (TextView) layout
					.findViewById(R.id.hourTV);

			final LinearLayout eventsLL = (LinearLayout) layout
					.findViewById(R.id.eventsLL);
			hourView.setText(DateUtil.scheduleDisplayTime(list.get(i).getStartTime()));
			// Slot length in milliseconds, cast to int and made positive. For example, a 30-minute
			// slot gives 1,800,000 ms, divided by 120,000 gives a height of 15 pixels.
			int diffInMillis = Math.abs((int) (list.get(i).getEndTime().getTime() - list.get(i).getStartTime().getTime()));

			// one pixel of height per two minutes of the slot
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, diffInMillis / (60 * 1000 * 2));
			eventsLL.setLayoutParams(params);
			
			// Only booked slots get a label. The showExternalId resource decides whether the
			// external id and a line break are included.
			if (list.get(i).getComplaint() != null) {
				TextView eventTV = new TextView(mContext);
				eventTV.setTextColor(Color.BLACK);
				
				ComplaintDTO complaint = list.get(i).getComplaint();
				if(getResources().getBoolean(R.bool.showExternalId)){
					eventTV.setText(complaint.getExternalId()+"-"+complaint.getCustomerName()+"\n"+complaint.getWorkflowName());
				}else{
					eventTV.setText(complaint.getCustomerName()+"-"+complaint.getWorkflowName());
				}
				
				eventTV.setBackgroundColor(getResources().getColor(R.color.day_view_call));
				// Uses the same params as eventsLL, so the label fills the slot's height.
				eventTV.setLayoutParams(params);
				eventsLL.addView(eventTV);
			}

			// NewEventAddListener reads this tag to tell which slot was tapped.
			layout.setTag(R.id.SELECTED_TIME_LAYOUT, list.get(i));
			layout.setOnClickListener(new NewEventAddListener());

			return layout;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

			this.list = scheduleDtos;
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items are added by title only, and onOptionsItemSelected matches these exact strings.
		menu.add("Logout").setIcon(R.drawable.logout)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add("Home").setIcon(R.drawable.home)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		
		
		// Logout only invalidates the session here. Home opens the home page and finishes this
		// activity so it leaves the back stack.
		if (item.getTitle().equals("Logout")) {
			session.invalidateSession();
		}
		else if (item.getTitle().equals("Home")) {
			Intent schedule = new Intent(this,
					HomePageBrickActivity.class);
			startActivity(schedule);
			finish();
		}

		return super.onOptionsItemSelected(item);
	}
	  /**
	   * Formats the date with an abbreviated weekday and month plus the year, in the device
	   * locale.
	   */
	  private void setDate(TextView timeDisplay, long timeInMills) {
	        String dateTimeDisplay = DateUtils.formatDateTime(this, timeInMills, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
	        timeDisplay.setText(dateTimeDisplay);
	    }


	

	}
