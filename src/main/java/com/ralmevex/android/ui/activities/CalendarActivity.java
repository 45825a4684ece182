/*
 * Shows scheduled complaints as a timeline of 1, 3 or 7 days under a one-week calendar strip, with
 * a month calendar that slides in from the options menu. GetSchedulesTask returns per-day labels
 * through onSchedulesReceived, which feeds the calendar decorators. GetEventsTask turns repository
 * search results into mEvents, and the week view reads that list through mMonthChangeListener. The
 * week strip, the month calendar, the today button and week-view scrolling all route through
 * dateSelected. It updates selectedDate, the decorators and the header text. A long press on an
 * empty slot adds a temporary pair of create and reschedule events to mEvents.
 */
package com.ralmevex.android.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.ralmevex.android.GetSchedulesTask;
import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.dto.ScheduledComplaintDTO;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.ui.CurrentDayDecorator;
import com.ralmevex.android.ui.OneDayUniqueDecorator;
import com.ralmevex.android.ui.dialogs.WorkflowChooseDialog;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.ConvertMetrics;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.IntentUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.MenuUtil;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.DayLabelDecorator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarActivity extends AbstractActivity implements GetSchedulesTask.OnSchedulesReceivedListener{

	/**
	 * Sizes in dp; RING_WIDTH is converted to pixels before it reaches currentDayDecorator, and
	 * the tile sizes go to the calendars, which take dp.
	 */
	private static final int RING_WIDTH = 25;
	private static final int TILE_WIDTH = 50;
	private static final int TILE_HEIGHT = 50;

	//cal views
	private MaterialCalendarView mWeekCalendar;
	private MaterialCalendarView mMonthCalendar;
	private WeekView mWeekView;
	private DayLabelDecorator dayLabelDecorator;
	private LinearLayout mCalendarLayout;
	private RelativeLayout weekViewLayout;
	private ProgressDialog progressDialog;
	private Handler mHandler;
	private TextView dateText;
	private TextView userText;
	private ImageView todayButton;
	private Date selectedDate;
	private OneDayUniqueDecorator oneDayDecorator;
	private CurrentDayDecorator currentDayDecorator;
	/**
	 * Sentinel ids for the temporary long-press events; the event click listener checks these
	 * before treating an id as a complaint id.
	 */
	private final long ADD_EVENT_ID = -100;
	private final long SCHEDULE_EVENT_ID = -200;
	/**
	 * Number of days the week view shows (1, 3 or 7); setLimits widens the date range when it is
	 * 3.
	 */
	private int mode = 1;// days visible
	private boolean monthCalendarVisible = false;

	//DTOs & Repository
	private CallSearchDTO searchDTO;
	/**
	 * Fixed when the activity is constructed, so it keeps the start-up day even if the activity
	 * stays open past midnight.
	 */
	private CalendarDay currentCalendarDay = CalendarDay.from(Calendar.getInstance());
	/**
	 * Backing list for the week view: complaint events from GetEventsTask plus, after a long
	 * press, addEvent and scheduleEvent.
	 */
	private List<WeekViewEvent> mEvents = new ArrayList<WeekViewEvent>();
	private ComplaintRepository complaintRepository = ComplaintRepository.getInstance();

	private WeekViewEvent addEvent;
	private WeekViewEvent scheduleEvent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_activity);
		//init views and other objects
		selectedDate = CalendarDay.from(Calendar.getInstance()).getDate();
		searchDTO = new CallSearchDTO();
		
		Toolbar toolbar = addSupportToolbar(this, "Calendar", false, true);
		new NavigationDrawer(this, toolbar);		
		mHandler = new Handler();

		dateText = (TextView) findViewById(R.id.calendarDateText);
		userText = (TextView) findViewById(R.id.calendarUserText);
		todayButton = (ImageView) findViewById(R.id.todayButton);
		TextView todayText = (TextView) findViewById(R.id.todayText);
		weekViewLayout = (RelativeLayout) findViewById(R.id.weekViewLayout);		
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd");		
		todayText.setText(dateFormat.format(Calendar.getInstance().getTime()));
		userText.setText("");
		
		// Sets selectedDate before setLimits, because setLimits centres both ranges on that field,
		// then syncs the calendars and the week view.
		todayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CalendarDay day = CalendarDay.today();
				selectedDate = day.getDate();
				setLimits(true, true);
				mMonthCalendar.setSelectedDate(day);
				mWeekCalendar.setSelectedDate(day);
				mWeekView.goToDate(day.getCalendar());
				dateSelected(day.getDate());
				
			}
		});
		
		setDateTexts();

		// Runs before initWeekCalendar, because setLimits there calls mWeekView.setDateRange.
		initWeekView();			
		
		// Both decorators are built before initWeekCalendar and initMonthCalendar, which add them
		// to the calendars.
		oneDayDecorator = new OneDayUniqueDecorator(this, Color.WHITE, Color.WHITE);			
		currentDayDecorator = new CurrentDayDecorator(this, ConvertMetrics.dpToPx(CalendarActivity.this, RING_WIDTH),Color.RED, getColour(R.color.text_dark), getColour(R.color.text_gold));			
		
		mCalendarLayout = (LinearLayout) findViewById(R.id.calendarForeground);

		mWeekCalendar = (MaterialCalendarView) findViewById(R.id.weekCalendarView);
		mMonthCalendar = (MaterialCalendarView) findViewById(R.id.monthCalendarView);

		initWeekCalendar();
		initMonthCalendar();

		// The result arrives in onSchedulesReceived; a null searchDTO-independent date range is
		// passed, so the task uses only the search criteria.
		new GetSchedulesTask(searchDTO, null, null, this).execute();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the week strip and shows the month calendar one week at a time; portrait
		// restores the strip and the full month grid.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mWeekCalendar.setVisibility(View.GONE);
			mMonthCalendar.state().edit().setCalendarDisplayMode(CalendarMode.WEEKS).commit();
		} else {
			mWeekCalendar.setVisibility(View.VISIBLE);
			mMonthCalendar.state().edit().setCalendarDisplayMode(CalendarMode.MONTHS).commit();
		}        
	}

	/**
	 * Runs on the GetEventsTask worker thread; complaints without a start or an end time are
	 * skipped, and every event gets the same colour.
	 */
	private List<WeekViewEvent> getEvents() {
		List<ComplaintDTO> complaints = getSchedules();
		List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
		int color = android.support.v4.content.ContextCompat.getColor(this, R.color.calendarEventColor);		
		for(int i = 0 ; i < complaints.size(); i++) {
			ComplaintDTO scheduledComplaint = complaints.get(i);
			if(scheduledComplaint.getStartTime() != null && scheduledComplaint.getEndTime() != null) {
				WeekViewEvent event = new WeekViewEvent(scheduledComplaint.getComplaintId(),getEventTitle(scheduledComplaint),DateUtil.dateToCalendar(scheduledComplaint.getStartTime()), DateUtil.dateToCalendar(scheduledComplaint.getEndTime()));
				event.setColor(color);
				events.add(event);
			}			
		}
		return events;
	}

	private List<ComplaintDTO> getSchedules() {
		List<ComplaintDTO> complaints = null;
		if(searchDTO != null) {
			// Orders results by start time before the search, so events are built in time order.
			searchDTO.setOrderBy("startTime");
			complaints = complaintRepository.searchCall(searchDTO, true, false);
		}
		return complaints;
	}

	/**
	 * Builds the label from customer name, falling back to organisation, then optional external
	 * id, then workflow name. Example with showExternalId on: name C, id E7, workflow W gives "C
	 * (E7) - W"; with no name or organisation it gives "E7 - W"; with the flag off and no name,
	 * just "W".
	 */
	private String getEventTitle(ComplaintDTO complaint) {
		String name = LabelUtil.getCustomerName(complaint);
		String orgName = complaint.getCustomerOrganization();
		if(StringUtil.isEmpty(name)) {//populate org name
			if(!StringUtil.isEmpty(orgName)) {
				name = orgName;
			} else
				name = "";
		}
		if(getResources().getBoolean(R.bool.showExternalId)) {
			if(!StringUtil.isEmpty(name)) {
				name +=" ("+complaint.getExternalId() +")";
			} else
				name += complaint.getExternalId();
		}
		if(!StringUtil.isEmpty(name)) {
			name += " - "+ complaint.getWorkflowName();
		} else {
			name += complaint.getWorkflowName();
		}
		Log.d("CalendarActivity", "getEventTitle: " + name);
		return name;
	}

	/**
	 * Writes the selected day as two-digit day plus short month name into the header.
	 */
	private void setDateTexts() {
		String selectedDateText;
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM");		
		selectedDateText = dateFormat.format(selectedDate.getTime());		
		dateText.setText(selectedDateText);
	}	

	private void initMonthCalendar() {
		// Selecting a day here also closes the month calendar (see dateChangedListenerMonth).
		mMonthCalendar.setOnDateChangedListener(dateChangedListenerMonth);
		mMonthCalendar.setTileWidthDp(TILE_WIDTH);
		mMonthCalendar.setTileHeightDp(TILE_HEIGHT);
		mMonthCalendar.setShowOtherDates(0);
		mMonthCalendar.addDecorators(oneDayDecorator, currentDayDecorator);
		mMonthCalendar.setSelectedDate(Calendar.getInstance());
	}

	/**
	 * Hides the top bar so it acts as a single-week strip whose range setLimits controls.
	 */
	private void initWeekCalendar() {
		mWeekCalendar.setOnDateChangedListener(dateChangedListenerWeek);
		mWeekCalendar.setTopbarVisible(false);
		mWeekCalendar.setTileSizeDp(TILE_WIDTH);
		mWeekCalendar.setShowOtherDates(0);
		mWeekCalendar.setSelectedDate(Calendar.getInstance());
		setLimits(true, true);
		// Replaces the oneDayDecorator built in onCreate; initMonthCalendar runs afterwards and
		// adds this same instance, so both calendars and dateSelected share one object.
		oneDayDecorator = new OneDayUniqueDecorator(this, Color.WHITE, Color.WHITE);			
		mWeekCalendar.addDecorators(oneDayDecorator, currentDayDecorator);
	}

	private void initWeekView() {
		mWeekView = (WeekView) findViewById(R.id.weekView);

		mWeekView.goToDate(DateUtil.dateToCalendar(selectedDate));
		mWeekView.setHourSeparatorHeight(ConvertMetrics.dpToPx(this, 2));
		mWeekView.setHourHeight(ConvertMetrics.dpToPx(this, 60));		
		// 24 hours at 60 dp each plus the 2 dp separator gives 62 dp per hour, 1488 dp in all.
		mWeekView.setMinimumHeight(ConvertMetrics.dpToPx(this, 24 * 62));

		// Hands the week view mEvents only for the month holding selectedDate and null for other
		// months. Calendar.MONTH is zero-based, so +1 puts it on the same scale as newMonth as it
		// is compared here.
		mMonthChangeListener = new com.alamkanak.weekview.MonthLoader.MonthChangeListener() {
			@Override
			public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
				List<WeekViewEvent> events;				
				Calendar selectedCal = DateUtil.dateToCalendar(selectedDate);
				int year = selectedCal.get(Calendar.YEAR);
				int month = selectedCal.get(Calendar.MONTH)+1;
				if(newYear == year && newMonth == month) {
					events = mEvents;
				} else {
					events = null;
				}
				return events;
			}
		};
		mWeekView.setOnEventClickListener(new WeekView.EventClickListener() {
			@Override
			public void onEventClick(WeekViewEvent event, RectF eventRect) {
				// Sentinel ids open the create or reschedule flow; any other id is looked up as a
				// complaint, and its schedule and workflow are stored in IntentUtil and LabelUtil
				// before ShowDetailsActivity starts.
				if(event.getId() == ADD_EVENT_ID){
					createJob(event);
				} else if(event.getId() == SCHEDULE_EVENT_ID) {
					rescheduleJob(event);
				} else {
					removeCalendarActionButtons(true);
					ComplaintDTO complaint = complaintRepository.getDTOById((int)event.getId());				
					Intent intent = new Intent(CalendarActivity.this, ShowDetailsActivity.class);
					IntentUtil.setSchedule(new ScheduledComplaintDTO(complaint.getStartTime(), complaint.getEndTime(), complaint));
					intent.putExtra("com.fieldez.android.complaintId", complaint.getComplaintId());
					intent.putExtra("com.fieldez.android.complaintExternalId", complaint.getExternalId());
					ComplaintWorkflow workflow = workflowRepository.getWorkflowById(complaint.getWorkflowId());
					LabelUtil.setWorkflow(workflow);
					LabelUtil.setWorkflowEntityName(workflow.getEntityNames());
					startActivity(intent);
				}
			}
		});
		mWeekView.setMonthChangeListener(mMonthChangeListener);
		mWeekView.setEmptyViewLongPressListener(new WeekView.EmptyViewLongPressListener() {			
			@Override
			public void onEmptyViewLongPress(Calendar time) {	
				// Snaps the slot to the start of the hour: a press at 14:37 gives a 14:00 to 15:00
				// pair of events.
				time.set(Calendar.MINUTE,00);
				time.set(Calendar.SECOND, 00);
				Calendar endCal = (Calendar) time.clone();
				endCal.add(Calendar.HOUR, 1);
				// Drops any previous pair without redrawing, since notifyDatasetChanged runs once
				// after the new pair is added.
				removeCalendarActionButtons(false);
				addEvent = new WeekViewEvent(ADD_EVENT_ID, "Create Job", time,endCal);
				scheduleEvent = new WeekViewEvent(SCHEDULE_EVENT_ID, "Reschedule Job", time, endCal);
				addEvent.setColor(getColour(R.color.calendarAddEventColor));
				scheduleEvent.setColor(getColour(R.color.calendarRescheduleEventColor));	
				addEvent.setGravity(WeekViewEvent.Gravity.CENTER_VERTICAL);
				scheduleEvent.setGravity(WeekViewEvent.Gravity.CENTER_VERTICAL);
				addEvent.setIconResource(R.drawable.ic_plus);
				scheduleEvent.setIconResource(R.drawable.ic_reschedule);
				scheduleEvent.setTextColor(Color.BLACK);
				mEvents.add(addEvent);
				mEvents.add(scheduleEvent);
				mWeekView.notifyDatasetChanged();
			}
		});
		// Scrolling to a new first day moves both calendars and the header to that day; vertical
		// scrolling dismisses the temporary action events.
		mWeekView.setScrollListener(new com.alamkanak.weekview.WeekView.ScrollListener() {

			@Override
			public void onFirstVisibleDayChanged(Calendar newFirstVisibleDay, Calendar oldFirstVisibleDay) {	
				mWeekCalendar.setSelectedDate(newFirstVisibleDay);
				mMonthCalendar.setSelectedDate(newFirstVisibleDay);
				dateSelected(newFirstVisibleDay.getTime());
			}

			@Override
			public void onVerticallyScrolled() {
				removeCalendarActionButtons(true);
			}
		});
		new GetEventsTask().execute();	

	}

	/**
	 * The dialog receives the long-pressed slot so the new job starts with that time.
	 */
	private void createJob(WeekViewEvent event) {
		WorkflowChooseDialog dialog = new WorkflowChooseDialog();
		dialog.setTime(event.getStartTime(), event.getEndTime());
		dialog.show(getSupportFragmentManager(), "workflowDialog");
	}

	/**
	 * Builds a schedule for the chosen slot with no complaint attached and asks which workflow to
	 * use before opening ScheduleActivity.
	 */
	private void rescheduleJob(WeekViewEvent event){
		ScheduledComplaintDTO schedule = new ScheduledComplaintDTO(event.getStartTime().getTime(),event.getEndTime().getTime(),null);
		IntentUtil.setSchedule(schedule);
		final Intent scheduleIntent = new Intent(getApplicationContext(), ScheduleActivity.class);
		scheduleIntent.putExtra("IS_FROM_LIST", false);		
		IntentUtil.setSchedule(schedule);
				
		final List<ComplaintWorkflow> wfGroup = workflowRepository.getAll();
		new ArrayList<String>(wfGroup.size());
		// workflowArray keeps the order of wfGroup, so the index picked in the dialog maps
		// straight back to a workflow.
		final String[] workflowArray = new String[wfGroup.size()];
		for(int i = 0 ; i < wfGroup.size(); i++) {
			workflowArray[i] = wfGroup.get(i).getName();
		}
		// Reset to 0 to match the item preselected in setSingleChoiceItems, so pressing Ok without
		// tapping picks the first workflow.
		emptyWorkflowChoice = 0;
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setTitle("Select Process");
		builder.setSingleChoiceItems(workflowArray, 0, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				emptyWorkflowChoice = which;				
			}
		});
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen workflow is stored in LabelUtil before the activity starts.
				LabelUtil.setWorkflow(wfGroup.get(emptyWorkflowChoice));
				LabelUtil.setWorkflowEntityName(wfGroup.get(emptyWorkflowChoice).getEntityNames());
				dialog.dismiss();
				startActivity(scheduleIntent);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	/**
	 * Does nothing when no action pair is shown; redraw lets a caller skip the refresh when it
	 * will call notifyDatasetChanged itself.
	 */
	private void removeCalendarActionButtons(boolean redraw) {
		if(addEvent != null || scheduleEvent != null) {
			mEvents.remove(addEvent);
			mEvents.remove(scheduleEvent);
			addEvent = null;
			scheduleEvent = null;
			if(redraw)
				mWeekView.notifyDatasetChanged();	
		}
	}

	/**
	 * Centres a window on selectedDate: 3 days back and 3 forward, or 5 forward in 3-day mode. For
	 * the 10th that is the 7th to the 13th, or the 7th to the 15th.
	 */
	private void setLimits(boolean calendarLimits, boolean weekViewLimits) {
		Calendar min = DateUtil.dateToCalendar(selectedDate);
		Calendar max = DateUtil.dateToCalendar(selectedDate);
		min.add(Calendar.DAY_OF_MONTH, -3);
		max.add(Calendar.DAY_OF_MONTH, mode == 3 ? 5 : 3);

		if(calendarLimits){
			// Starting the week on min's weekday makes the strip begin at min, so the selected day
			// sits in its middle.
			mWeekCalendar.state().edit().setFirstDayOfWeek(min.get(Calendar.DAY_OF_WEEK)).setMinimumDate(min).setMaximumDate(max).setCalendarDisplayMode(CalendarMode.WEEKS).commit();
		}
		if(weekViewLimits) {
			mWeekView.setDateRange(min,max);
		}	

	}

	/**
	 * Only changes the assignee and redraws; it does not reload schedules or events.
	 */
	private void setSearchDtoUser(User user) {
		searchDTO.setAssignee(user.getExternalId());
		mWeekView.notifyDatasetChanged();		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem calendarItem = menu.findItem(R.id.menu_datepicker);
		MenuItem weekItem = menu.findItem(R.id.menu_7day);
		if(monthCalendarVisible) {
			MenuUtil.tintMenuIcon(calendarItem, android.support.v4.content.ContextCompat.getColor(this, R.color.menuAccentTint));
		} else {
			MenuUtil.tintMenuIcon(calendarItem, Color.WHITE);
		}
		// The 7-day option is offered only when not in portrait.
		if(!CommonUtil.isPortrait(this)) {			
			weekItem.setVisible(true);
		} else {
			weekItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Rebuilt each time the menu is created; onOptionsItemSelected uses it to keep one view-mode
	 * item checked at a time.
	 */
	private List<MenuItem> checkableMenuItems = new ArrayList<MenuItem>(3);
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuUtil.addDatePicker(menu,0);
		MenuUtil.addAssigneeFilter(menu,1);

		// The three view modes share group 1 and order 100; 1 Day starts checked to match the
		// initial mode of 1.
		menu.add(1, R.id.menu_1day, 100, "1 Day").setCheckable(true).setChecked(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(1, R.id.menu_3day, 100, "3 Day").setCheckable(true).setChecked(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(1, R.id.menu_7day, 100, "Week").setCheckable(true).setChecked(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		checkableMenuItems.clear();
		checkableMenuItems.add(menu.findItem(R.id.menu_1day));
		checkableMenuItems.add(menu.findItem(R.id.menu_3day));
		checkableMenuItems.add(menu.findItem(R.id.menu_7day));		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == R.id.menu_datepicker) {
			toggleMonthCalendar();
		} else if(id == R.id.menu_assignee_filter) {
			MenuUtil.handleAssigneeFilter(this, true, new MenuUtil.OnAssigneeSelectedListener() {
				@Override
				public void onAssigneeSelected(User user) {
					searchDTO.setAssignee(user.getExternalId());
					// An external id of "-1" clears the user label; otherwise the user name is
					// shown, and both labels and events are reloaded for the new assignee.
					userText.setText(user.getExternalId().equalsIgnoreCase("-1") ? "" : user.getUserName());
					new GetSchedulesTask(searchDTO, null,null, CalendarActivity.this).execute();
					new GetEventsTask().execute();
				}
			});

		} else {
			if (id == R.id.menu_1day) {
				mWeekView.setNumberOfVisibleDays(1);
				mode = 1;
				// Updates only the week-view range; the week strip keeps its current limits.
				setLimits(false, true);
			} else if(id == R.id.menu_3day){
				mWeekView.setNumberOfVisibleDays(3);
				mode = 3;
				setLimits(false, true);
			} else if(id == R.id.menu_7day){
				mWeekView.setNumberOfVisibleDays(7);
				// Week mode does not call setLimits, so the week view keeps its last range.
				mode = 7; }
			// The items are checkable but not a single-choice group, so the others are unchecked
			// by hand.
			item.setChecked(true);
			for(int i = 0 ; i< checkableMenuItems.size(); i++) {
				if(!checkableMenuItems.get(i).equals(item)){
					checkableMenuItems.get(i).setChecked(false);
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows a modal progress dialog, runs the repository search off the UI thread and swaps the
	 * result into mEvents on the UI thread, dropping any action pair in the list.
	 */
	private class GetEventsTask extends AsyncTask<String, String, List<WeekViewEvent>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// On Lollipop and later the dialog uses the Material light dialog theme.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				progressDialog = new ProgressDialog(CalendarActivity.this, android.R.style.Theme_Material_Light_Dialog);
			} else {
				progressDialog = new ProgressDialog(CalendarActivity.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		protected List<WeekViewEvent> doInBackground(String... params) {
			return getEvents();
		}

		@Override
		protected void onPostExecute(List<WeekViewEvent> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Clears and refills the existing list instead of replacing it, because
			// mMonthChangeListener returns this same mEvents object.
			mEvents.clear();
			mEvents.addAll(result);
			mWeekView.notifyDatasetChanged();
		}
	}

	@Override
	public void onSchedulesReceived(HashMap<CalendarDay, String> result) {		
		oneDayDecorator.setMap(result);
		// Today's entry is handed to currentDayDecorator and then removed from the map passed to
		// dayLabelDecorator, so dayLabelDecorator does not mark today.
		currentDayDecorator.setUniqueString(result.get(CalendarDay.from(Calendar.getInstance())));
		result.remove(CalendarDay.from(Calendar.getInstance()));
		if(!isFinishing()){
			// Removes the previous dayLabelDecorator from both calendars before adding the new one, so
			// repeated loads do not stack decorators.
			if(dayLabelDecorator != null) {
				mWeekCalendar.removeDecorator(dayLabelDecorator);
				mMonthCalendar.removeDecorator(dayLabelDecorator);
			}		
			dayLabelDecorator = new DayLabelDecorator(this, android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.text_gold), result);
			dayLabelDecorator.setTextSize(12);
			dayLabelDecorator.setUnderlined(true);
			dayLabelDecorator.setOffset(12);
			mWeekCalendar.addDecorator(dayLabelDecorator);
			mMonthCalendar.addDecorator(dayLabelDecorator);			
			Date currentSearch = searchDTO.getScheduleDate();
			Date currentCal = currentCalendarDay.getDate();
			Log.d("CalendarActivity", "onSchedulesReceived: " +currentSearch+ "      " +currentCal);
			// Reapplies the current selection so the new dayLabelDecorator and the override flag reflect it.
			dateSelected(selectedDate);

		}

	}

	/**
	 * Opening slides the calendar foreground down by the month calendar's height and the week view
	 * up by the strip's height; closing returns both to 0. The flag flips before the animation,
	 * and invalidateOptionsMenu makes onPrepareOptionsMenu re-tint the icon.
	 */
	private void toggleMonthCalendar() {
		ObjectAnimator calAnimation;	
		ObjectAnimator weekAnimation;		
		if(!monthCalendarVisible) {			
			calAnimation = ObjectAnimator.ofFloat(mCalendarLayout,View.TRANSLATION_Y,mMonthCalendar.getHeight());
			weekAnimation = ObjectAnimator.ofFloat(weekViewLayout,View.TRANSLATION_Y,-mWeekCalendar.getHeight());
		}
		else {
			calAnimation = ObjectAnimator.ofFloat(mCalendarLayout,View.TRANSLATION_Y,0);
			weekAnimation = ObjectAnimator.ofFloat(weekViewLayout,View.TRANSLATION_Y,0);
		}
		monthCalendarVisible = !monthCalendarVisible;
		invalidateOptionsMenu();		
		AnimatorSet set = new AnimatorSet();
		// In landscape the week strip is hidden, so only the calendar layout moves.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			set.play(calAnimation).with(weekAnimation);
		} else {
			set.play(calAnimation);
		}				

		set.setInterpolator(new DecelerateInterpolator(1.5f));
		set.setDuration(500);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Redraws decorators on whichever calendar is showing once it has settled.
				if(monthCalendarVisible)
					mMonthCalendar.invalidateDecorators();
				else
					mWeekCalendar.invalidateDecorators();
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		});
		set.start();
	}

	/**
	 * Moves the week view to the tapped day; setLimits is not called here, so the strip's range
	 * stays put.
	 */
	private OnDateSelectedListener dateChangedListenerWeek = new OnDateSelectedListener() {		
		@Override
		public void onDateSelected(MaterialCalendarView widget, CalendarDay date,boolean selected) {
			mWeekView.goToDate(date.getCalendar());
			dateSelected(date.getDate());

		}
	};

	private OnDateSelectedListener dateChangedListenerMonth = new OnDateSelectedListener() {		
		@Override
		public void onDateSelected(MaterialCalendarView widget, CalendarDay date,boolean selected) {	
			// Closes the month calendar after 100 ms, while the steps below run at once.
			mHandler.postDelayed(new Runnable() {				
				@Override
				public void run() {
					toggleMonthCalendar();
				}
			}, 100);	

			// selectedDate is set before setLimits so the new ranges centre on the tapped day.
			selectedDate = date.getDate();		
			setLimits(true, true);
			mWeekCalendar.setSelectedDate(date);
			mWeekView.goToDate(date.getCalendar());
			dateSelected(date.getDate());
		}
	};

	private com.alamkanak.weekview.MonthLoader.MonthChangeListener mMonthChangeListener;

	/**
	 * Shared path for every date change.
	 */
	private void dateSelected(Date selected) {			
		this.selectedDate = selected;
		oneDayDecorator.setDate(selectedDate);
		setDateTexts();
		// The override is set only after schedules have arrived (dayLabelDecorator exists) and when the
		// selected date equals currentCalendarDay. That day is taken when the activity is created,
		// not at each call.
		if(dayLabelDecorator!= null && selected.equals(currentCalendarDay.getDate()))
			currentDayDecorator.setOverride(true);
		else
			currentDayDecorator.setOverride(false);
		// Before the first schedule result there is no dayLabelDecorator, so it is skipped.
		if(dayLabelDecorator!= null)
			dayLabelDecorator.setSelectedDate(selected);
		// Only the calendar on screen is redrawn; toggleMonthCalendar redraws the other when it is
		// shown.
		if(monthCalendarVisible)
			mMonthCalendar.invalidateDecorators();
		else
			mWeekCalendar.invalidateDecorators();
	}
	
	/**
	 * Used by the event click handler and rescheduleJob to look up workflows.
	 */
	private ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
	/**
	 * Index of the workflow picked in rescheduleJob's dialog, read when Ok is pressed.
	 */
	private int emptyWorkflowChoice;
	
}
