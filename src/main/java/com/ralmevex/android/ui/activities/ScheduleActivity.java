/*
 * Lets the user reschedule and reassign a complaint and edit its reminders, then save the result
 * to the server. onCreate loads the complaint named by the schedule DTO held in IntentUtil, fills
 * the date fields, the reminder rows, the assignee spinner and the details card. The search button
 * runs SearchDialog and then a results dialog; picking a result replaces the complaint and
 * refreshes the card and the assignee. Save copies the call number, assignee, dates and reminder
 * minutes into the complaint's schedule, validates them, checks for conflicts and then saves. The
 * reminder value and label lists, the row list and the complaint field are shared by all of these
 * paths.
 */
package com.ralmevex.android.ui.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.dto.ScheduledComplaintDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.EventReminder;
import com.ralmevex.android.domain.model.ScheduleComplaintWrapper;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.EventReminderRepository;
import com.ralmevex.android.domain.service.ComplaintScheduleService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintScheduleServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.dialogs.SearchDialog;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.IntentUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleActivity extends AbstractActivity implements View.OnClickListener {

	/**
	 * Upper bound on reminder rows; once five rows exist, addReminder returns false and inflates
	 * nothing.
	 */
	private static final int MAX_REMINDERS = 5;
	/**
	 * Public flag that onCreate sets to 1 each time the activity is created.
	 */
	public static int schedule = 0;
	/**
	 * Service and repository singletons, fetched once through getInstance and shared by every
	 * instance of this activity.
	 */
	private static ComplaintScheduleService css = ComplaintScheduleServiceImpl
			.getInstance();
	private static UserService userService = UserServiceImpl.getInstance();
	private static ComplaintRepository complaintRepository = ComplaintRepository
			.getInstance();
	private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository
			.getInstance();
	private static EventReminderRepository reminderRepository = EventReminderRepository
			.getInstance();
	/**
	 * Start and end of the schedule as Time objects; populateWhen sets them and DateListener edits
	 * their fields in place.
	 */
	private Time mStartTime;
	private Time mEndTime;
	private Spinner assigneesSpinner;
	private EditText callNo;
	private Complaint complaint;
	/**
	 * Criteria object handed to SearchDialog and later passed to complaintRepository.searchCall,
	 * so whatever the dialog stores in it drives the query.
	 */
	private CallSearchDTO searchDTO = new CallSearchDTO();
	/**
	 * Taken from the IS_FROM_LIST extra; true hides the search button, false hides the details
	 * heading and card.
	 */
	private boolean isFormList = false;
	private ImageView mStartDateButton;
	private ImageView mEndDateButton;
	private EditText mStartDateET;
	private EditText mEndDateET;
	private int mFirstDayOfWeek;
	private Button mDeleteButton;
	private ScheduledComplaintDTO scheduleDTO;
	/**
	 * Epoch milliseconds last written into the start and end date fields.
	 */
	long startMillis, endMillis;
	ScrollView scrollview;
	/**
	 * Minutes given to each new reminder row; also used for the single row added when no complaint
	 * is loaded.
	 */
	private int mDefaultReminderMinutes = 30;
	private LinearLayout mRemindersContainer;
	/**
	 * Parallel lists: the label at index i describes the minute value at index i, and spinner
	 * positions index into the value list, so both must keep the same length and order.
	 */
	private ArrayList<Integer> mReminderValues;
	private ArrayList<String> mReminderLabels;
	/**
	 * Inflated reminder rows in display order; reminderItemsToMinutes reads them in this order
	 * when saving.
	 */
	private ArrayList<LinearLayout> mReminderItems = new ArrayList<LinearLayout>(
			0);

	/**
	 * Gets the full name as displayed in UI.
	 *
	 * @return the full name ()
	 */
	private static String getCustomerFullName(Complaint complaint) {
		// Appends each non-null name part with a trailing space, except the last name. First
		// "Ann", no middle name and last "Lee" give "Ann Lee"; with no last name the result keeps
		// a trailing space, "Ann ".
		StringBuilder sb = new StringBuilder("");

		if (complaint.getCustomerName() != null) {
			sb.append(complaint.getCustomerName()).append(" ");
		}
		if (complaint.getCustomerMiddleName() != null) {
			sb.append(complaint.getCustomerMiddleName()).append(" ");
		}
		if (complaint.getCustomerLastName() != null) {
			sb.append(complaint.getCustomerLastName());
		}

		return sb.toString();

	}

	/**
	 * Inflates one reminder row into reminder_items_container, gives it a spinner over the labels
	 * and wires its remove icon to listener. It then selects the spinner position of minutes and
	 * records the row. Returns false without touching the layout when MAX_REMINDERS rows already
	 * exist.
	 */
	static boolean addReminder(Activity activity, View.OnClickListener listener,
							   ArrayList<LinearLayout> reminderItems,
							   ArrayList<Integer> reminderValues, ArrayList<String> reminderLabels,
							   int minutes) {
		if(reminderItems.size() >= MAX_REMINDERS) {
			return false;
		}

		LayoutInflater inflater =
				activity.getLayoutInflater();

		LinearLayout view = null;
		LinearLayout reminderItemsContainer
				= (LinearLayout) activity.findViewById(R.id.reminder_items_container);
		// Inflating with a null root drops the row root's layout attributes, so addView gives the
		// row the container's default layout params.
		view = (LinearLayout) inflater.inflate(R.layout.edit_reminder_item, null);
		reminderItemsContainer.addView(view);

		// Construct the ArrayAdapter containing the reminder labels.
		Spinner spinner = (Spinner) view.findViewById(R.id.reminder_value);
		spinner.setPrompt(activity.getResources().getString(R.string.reminders_label));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				R.layout.create_call_spinner_item, reminderLabels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		ImageView imageview = (ImageView) view.findViewById(R.id.reminder_remove);
		// The listener passed in is the activity, whose onClick removes the row by walking up from
		// the icon's parent.
		imageview.setOnClickListener(listener);

		// The spinner's label list and reminderValues share indexes, so this index selects the
		// label for the same minute value.
		spinner.setSelection(ScheduleActivity. findMinutesInReminderList(reminderValues, minutes));

		reminderItems.add(view);
		return true;
	}

	/**
	 * Returns the index of minutes in the value list. A value not in the list, such as 45 against
	 * [10, 30, 60], logs an error and falls back to index 0, so that row shows, and later saves,
	 * the first value.
	 */
	private static int findMinutesInReminderList(ArrayList<Integer> reminderValues, int minutes) {
		int index = reminderValues.indexOf(minutes);
		if (index == -1) {
			android.util.Log.e("Cal", "Cannot find minutes (" + minutes + ") in list");
			index = 0;
		}
		return index;
	}


	/**
	 * Inserts minutes into an ascending value list and its label at the same index, so both lists
	 * stay aligned. A value already present is ignored. With [10, 30, 60] and 45, the loop stops
	 * at i = 2 because 45 < 60, giving [10, 30, 45, 60]; 90 passes every entry and is appended.
	 */
	static void addMinutesToList(Context context, ArrayList<Integer> values, ArrayList<String> labels,
								 int minutes) {
		if (values.indexOf(minutes) != -1) {
			return;
		}
		String label = constructReminderLabel(context, minutes, false);
		int len = values.size();
		for (int i = 0; i < len; i++) {
			int value = values.get(i);
			if (minutes < value) {
				values.add(i, minutes);
				labels.add(i, label);
				return;
			}
		}
		values.add(minutes);
		// The labels list has the same length as values, so adding at len appends, just as
		// values.add does.
		labels.add(len, label);
	}

	/**
	 * Builds the label for a reminder given in minutes, using hours or days
	 * where the value divides evenly.
	 */
	static String constructReminderLabel(Context context, int minutes, boolean abbrev) {

		// Picks the largest unit that divides minutes exactly. 90 is not a multiple of 60, so it
		// stays 90 minutes; 120 becomes 2 hours; 2880 becomes 2 days. Zero divides both 60 and
		// 1440, so it is labelled as 0 days. abbrev only switches between the long and short
		// minute plurals.
		Resources resources = context.getResources();
		int valueIndex = minutes;
		int[] pluralArray;
		if (minutes % 60 != 0) {
			pluralArray = abbrev ? new int[]{R.plurals.Nmins} : new int[]{R.plurals.Nminutes};
		} else if (minutes % 1440 != 0) {
			pluralArray = new int[]{R.plurals.Nhours};
			valueIndex /= 60;
		} else {
			pluralArray = new int[]{R.plurals.Ndays};
			valueIndex /= 1440;
		}
		// getQuantityString picks the plural form for the count, and String.format puts the number
		// into it.
		String label = String.format(resources.getQuantityString(pluralArray[0], valueIndex),
				valueIndex);
		return label;
	}


	/**
	 * Maps each row's selected spinner position through values to minutes, in row order, keeping
	 * duplicates. values must be the same list the spinners were built against, or positions point
	 * at the wrong minutes.
	 */
	static ArrayList<Integer> reminderItemsToMinutes(
			ArrayList<LinearLayout> reminderItems, ArrayList<Integer> values) {
		int len = reminderItems.size();
		ArrayList<Integer> reminderMinutes = new ArrayList<Integer> (len);
		for (int index = 0; index < len; index++) {
			View reminderItem = reminderItems.get(index);
			Spinner spinner = (Spinner) reminderItem.findViewById(R.id.reminder_value);
			int position = spinner.getSelectedItemPosition();
			reminderMinutes.add(values.get(position));
		}
		return reminderMinutes;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks that the schedule screen has been created.
		schedule = 1;
		// The session is assigned again below with the activity as its context; that second
		// instance is the one that stays.
		session = new SessionManager(ApplicationContext.getContext());
		setContentView(R.layout.schedule_layout);
		addSupportToolbar(this, "Reschedule/Reassign", true, false);

		// getExtras must not be null here; a missing IS_FROM_LIST key reads as false.
		isFormList = getIntent().getExtras().getBoolean("IS_FROM_LIST");
		scheduleDTO = IntentUtil.getSchedule();
		IntentUtil.setSchedule(scheduleDTO);
		session = new SessionManager(this);
		scrollview = (ScrollView) findViewById(R.id.scroll_view);
		boolean getDefaultReminder = true;

		mRemindersContainer = (LinearLayout) findViewById(R.id.reminder_items_container);
		Resources r = getResources();
		// Minute values come from one resource array and labels from another; they pair by index,
		// so both arrays must list the same entries in the same order. A non-numeric entry makes
		// parseInt throw.
		String[] minuteStrings = r.getStringArray(R.array.reminder_minutes_values);
		int len = minuteStrings.length;
		ArrayList<Integer> minutes = new ArrayList<Integer>(len);
		for (String minute : minuteStrings) {
			minutes.add(Integer.parseInt(minute));
		}
		mReminderValues = minutes;

		String[] labelStrings = r.getStringArray(R.array.reminder_minutes_labels);
		mReminderLabels = new ArrayList<String> (Arrays.asList(labelStrings));


		//We have complaint
		if (scheduleDTO != null
				&& scheduleDTO.getComplaint() != null) {
			// Only the id is taken from the DTO; the complaint is reloaded from the repository.
			// Its workflow is set in LabelUtil before any getLabelName call below, such as the
			// call number hint, so labels resolve for this workflow.
			int complaintId = scheduleDTO.getComplaint().getComplaintId();
			complaint = complaintRepository.getById(complaintId);
			LabelUtil.setWorkflow(workflowRepository.getWorkflowById(complaint.getWorkflowId()));

			// Each stored reminder for this complaint becomes a row; rows past the fifth are
			// dropped because addReminder refuses them.
			List<EventReminder> reminders = reminderRepository.getEntityByProperty("complaintExternalId", complaint.getExternalId());

			if (reminders != null && reminders.size() > 0) {
				for (EventReminder eventReminder : reminders) {
					int minutes1 = eventReminder.getReminderMinutes();
					ScheduleActivity.addReminder(this, this, mReminderItems, mReminderValues, mReminderLabels, minutes1);
				}
			}
			// Cleared whenever a complaint is loaded, even one with no stored reminders, so such a
			// complaint opens with no reminder rows.
			getDefaultReminder = false;

		}

		mFirstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
		mStartTime = new Time();
		mEndTime = new Time();


		mStartDateButton = (ImageView) findViewById(R.id.fromDate);
		mEndDateButton = (ImageView) findViewById(R.id.toDate);
		mStartDateET = (EditText) findViewById(R.id.fromDateEditTextView);
		mEndDateET = (EditText) findViewById(R.id.toDateEditTextView);

		// Each date icon carries its EditText as a tag; populateWhen, DateClickListener and
		// DateListener reach the field through getTag, so the tags must be set before populateWhen
		// runs.
		mStartDateButton.setTag(mStartDateET);
		mEndDateButton.setTag(mEndDateET);


		if (getDefaultReminder && mDefaultReminderMinutes != 0) {
			addReminder(this, this, mReminderItems, mReminderValues, mReminderLabels, mDefaultReminderMinutes);
		}

		// Adds a row, then scrolls by the distance between the bottom of the scroll content and
		// the bottom of the visible area. With child bottom 1500, bottom padding 20, scrollY 400
		// and height 900, the offset is 1520 - 1300 = 220 pixels down.
		final View.OnClickListener newReminderOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addReminder();
				// Scroll the new reminder into view
				int scrollOffset = scrollview.getChildAt(scrollview.getChildCount() - 1)
						.getBottom() + scrollview.getPaddingBottom()
						- (scrollview.getScrollY() + scrollview.getHeight());

				scrollview.smoothScrollBy(0, scrollOffset);
			}
		};

// Setup reminders
		ImageView reminderAddBtn = (ImageView) findViewById(R.id.reminder_add);
		reminderAddBtn.setOnClickListener(newReminderOnClickListener);


		// Needs the tags set above, and a loaded complaint whenever the DTO carries both times,
		// because it calls complaint.getId().
		populateWhen();



		callNo = (EditText) findViewById(R.id.externalIdET);
		// The call number is not typed in; it comes from the loaded complaint or from a search
		// result.
		callNo.setClickable(false);
		TextInputLayout callNolayout = (TextInputLayout) findViewById(R.id.externalIdET_layout);
		callNolayout.setHint(LabelUtil.getLabelName("Complaint.callNo"));
		callNolayout.setClickable(false);

		if (complaint != null) {
			callNo.setText(complaint.getExternalId());
		}


		ImageView searchBtn = (ImageView) findViewById(R.id.searchBtn);
		if (isFormList) {
			searchBtn.setVisibility(View.GONE);
		} else {
			findViewById(R.id.detailsText).setVisibility(View.GONE);
			findViewById(R.id.detailsCard).setVisibility(View.GONE);
		}

		// Attached in both modes, even when the button is hidden.
		searchBtn.setOnClickListener(new SearchButtonListener());

		assigneesSpinner = (Spinner) findViewById(R.id.assignees);
		// Every user from the service is listed; each entry shows its toString text.
		ArrayAdapter<User> adapter = new ArrayAdapter<User>(this,
				R.layout.create_call_spinner_item, userService.getAllUsers());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		assigneesSpinner.setAdapter(adapter);

		if (scheduleDTO != null
				&& scheduleDTO.getComplaint() != null

				&& scheduleDTO.getComplaint().getSchedule() != null) {
			// Preselects the stored assignee; adapter.getPosition finds the user by equals in the
			// adapter's list.
			User assignee = userService.getUserByExternalId(scheduleDTO.getComplaint().getSchedule().getAssigneeExternalId());
			assigneesSpinner.setSelection(adapter.getPosition(assignee));
		}

		// Fills the details card only when onCreate loaded a complaint.
		if (complaint != null) {
			populateComplaintDetails(complaint);
		}
	}

	/**
	 * validate schedule start and end date.
	 *
	 * @param call the call
	 * @return the error message        ()
	 */
	private String validateSchedule(ComplaintSchedule call) {

		// Returns null when both times are missing, or when both are set and the end is not before
		// the start. Equal times pass because before is strict. A start of 10:00 with an end of
		// 09:00 returns the end-date message; only one time set returns the message for the
		// missing one.
		String errorMessage = null;

		Date startTime = call.getStartTime();
		Date endTime = call.getEndTime();

		if (startTime != null && endTime != null) {

			if (!DateUtil.isSameDay(startTime, endTime)) {
			}

			if (endTime.before(startTime)) {
				errorMessage = "End date should be greater than Start date";
			}

		} else if (startTime != null) {
			errorMessage = "End time cannot be empty";

		} else if (endTime != null) {
			errorMessage = "Start time cannot be empty";
		}

		return errorMessage;
	}

	/**
	 * Runs only with a DTO. When the DTO has both times, the complaint's stored schedule wins over
	 * the DTO's times. The date click listeners are attached whenever the DTO exists, even when no
	 * times were shown.
	 */
	private void populateWhen() {

		if (scheduleDTO != null) {
			if (scheduleDTO.getStartTime() != null && scheduleDTO.getEndTime() != null) {
				ComplaintSchedule call = css.getByComplaintId(complaint.getId());

				if (call != null) {
					mStartTime.set(call.getStartTime().getTime());
					mEndTime.set(call.getEndTime().getTime());
				} else {
					mStartTime.set(scheduleDTO.getStartTime().getTime());
					mEndTime.set(scheduleDTO.getEndTime().getTime());
				}

				// toMillis(false) uses each Time's own isDst field when converting.
				startMillis = mStartTime.toMillis(false /* use isDst */);
				endMillis = mEndTime.toMillis(false /* use isDst */);
				setDate((EditText) mStartDateButton.getTag(), startMillis);
				setDate((EditText) mEndDateButton.getTag(), endMillis);


			}
			mStartDateButton.setOnClickListener(new DateClickListener());
			mEndDateButton.setOnClickListener(new DateClickListener());


		}
	}

	/**
	 * Save parses this text back with DateUtil.stringToLongDate, so the display format here and
	 * that parser must agree.
	 */
	private void setDate(EditText view, long millis) {
		view.setText(DateUtil.getDisplayDateTime(new Date(millis)));
	}

	/**
	 * Formats the time of day only, adding the 24-hour flag when the device uses 24-hour time.
	 */
	private void setTime(TextView view, long millis) {
		int flags = DateUtils.FORMAT_SHOW_TIME;
		if (DateFormat.is24HourFormat(this)) {
			flags |= DateUtils.FORMAT_24HOUR;
		}

		view.setText(DateUtils.formatDateTime(this, millis, flags));
	}

	/**
	 * Gets the call details such as
	 * Product
	 * Status
	 * Created date and time
	 * Start date and time
	 * End date and time
	 * Assignee
	 *
	 * @param call the call
	 * @return the call details ()
	 */
	private String getCallDetails(Complaint call) {
		// Builds "label : value" lines and attaches a freshly fetched schedule to call as a side
		// effect. The schedule is dereferenced without a check, so one must exist for the
		// complaint. Status is listed only when its label is configured and the value is set.
		StringBuilder sb = new StringBuilder();

		ComplaintSchedule complaintSchedule = css.getByComplaintId(call.getId());
		call.setSchedule(complaintSchedule);

		sb.append("Product");
		sb.append(" \t:\t ");
		sb.append(call.getWorkflowName()).append("\n");

		if (LabelUtil.getLabelName("Complaint.status") != null && call.getStatus() != null) {
			sb.append(LabelUtil.getLabelName("Complaint.status"));
			sb.append(" \t:\t ");
			sb.append(call.getStatus()).append("\n");
		}

		sb.append("Created Time");
		sb.append(" \t:\t ");
		sb.append(DateUtil.getDisplayDateTime(call.getCreatedDate())).append("\n");

		if (complaintSchedule.getStartTime() != null) {
			sb.append("Start Time");
			sb.append(" \t:\t ");
			sb.append(DateUtil.getDisplayDateTime(complaintSchedule.getStartTime())).append("\n");
		}


		if (complaintSchedule.getEndTime() != null) {
			sb.append("End Time");
			sb.append(" \t:\t ");
			sb.append(DateUtil.getDisplayDateTime(complaintSchedule.getEndTime())).append("\n");
		}

		if (complaintSchedule.getAssigneeExternalId() != null) {
			// An empty assignee id is skipped like a null one; this last line has no trailing
			// newline.
			if (!complaintSchedule.getAssigneeExternalId().equals("")) {
				sb.append("Assignee");
				sb.append(" \t:\t ");
				sb.append(complaintSchedule.getAssigneeExternalId());
			}
		}
		return sb.toString();
	}

	/**
	 * Returns a full-width divider one pixel high with weight 1 and 5-pixel top and bottom
	 * margins; the margins are raw pixels, not dp.
	 */
	private TextView getSeperator() {
		TextView seperator = new TextView(this);
		LinearLayout.LayoutParams extParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1, 1);

		seperator.setBackgroundColor(ContextCompat.getColor(this, R.color.seperator));
		extParams.setMargins(0, 5, 0, 5);
		seperator.setLayoutParams(extParams);

		return seperator;
	}

	/**
	 * return product details.
	 *
	 * @param complaint the complaint
	 * @return string buffer.        ()
	 */
	private String getproductDetails(Complaint complaint) {
		// A line is written only when LabelUtil has a label for the field and the complaint has a
		// value, so unconfigured fields drop out. Every line but the last ends with a newline.
		StringBuilder sb = new StringBuilder();
		if (LabelUtil.getLabelName("Complaint.productName") != null && complaint.getProductName() != null) {
			sb.append(LabelUtil.getLabelName("Complaint.productName"));
			sb.append(" \t:\t ");
			sb.append(complaint.getProductName()).append("\n");
		}
		if (LabelUtil.getLabelName("Complaint.modelName") != null && complaint.getModelName() != null) {
			sb.append(LabelUtil.getLabelName("Complaint.modelName"));
			sb.append(" \t:\t ");
			sb.append(complaint.getModelName()).append("\n");
		}

		if (LabelUtil.getLabelName("Complaint.productSerialNo") != null && complaint.getProductSerialNo() != null) {
			sb.append(LabelUtil.getLabelName("Complaint.productSerialNo"));
			sb.append(" \t:\t ");
			sb.append(complaint.getProductSerialNo()).append("\n");
		}

		if (LabelUtil.getLabelName("Complaint.productWarrantyType") != null && complaint.getProductWarrantyType() != null) {
			sb.append(LabelUtil.getLabelName("Complaint.productWarrantyType"));
			sb.append(" \t:\t ");
			sb.append(complaint.getProductWarrantyType());
		}

		return sb.toString();
	}

	/**
	 * return customer details.
	 *
	 * @param complaint the complaint
	 * @return string buffer.        ()
	 */
	private String getCustomerDetails(Complaint complaint) {
		// Follows the same rule as getproductDetails: a line needs both a configured label and a
		// value.
		StringBuilder sb = new StringBuilder();

		if (LabelUtil.getLabelName("Complaint.customerName") != null && complaint.getCustomerName() != null) {
			sb.append(LabelUtil.getLabelName("Complaint.customerName"));
			sb.append(" \t:\t ");
			sb.append(complaint.getCustomerName()).append("\n");
		}
		if (LabelUtil.getLabelName("Complaint.customerContactNo") != null && complaint.getCustomerContactNo() != null) {
			sb.append(LabelUtil.getLabelName("Complaint.customerContactNo"));
			sb.append(" \t:\t ");
			sb.append(complaint.getCustomerContactNo()).append("\n");
		}

		if (LabelUtil.getLabelName("Complaint.customerContact") != null && complaint.getCustomerContact() != null) {
			sb.append(LabelUtil.getLabelName("Complaint.customerContact"));
			sb.append(" \t:\t ");
			sb.append(complaint.getCustomerContact());
		}

		return sb.toString();
	}

	/**
	 * Populate complaint details.
	 *
	 * @param complaint the complaint
	 */
	private void populateComplaintDetails(Complaint complaint) {

		// Attaches the current schedule, then rebuilds the card's rows. Customer rows need both a
		// label and a value, and the name row shows the joined full name. The workflow row is
		// always added. The schedule is fetched again for the time rows and must not be null.
		if (complaint != null) {
			ComplaintSchedule complaintSchedule = css.getByComplaintId(complaint.getId());
			complaint.setSchedule(complaintSchedule);
		}

		LinearLayout call_details_contaner = (LinearLayout) findViewById(R.id.call_details_contaner);

		if (complaint != null) {

			// Clearing first lets repeated calls, such as after picking a search result, replace
			// the rows instead of appending to them.
			call_details_contaner.removeAllViews();

			if (LabelUtil.getLabelName("Complaint.customerName") != null && complaint.getCustomerName() != null) {
				String fullName = getCustomerFullName(complaint);
				View view = getView(LabelUtil.getLabelName("Complaint.customerName"), fullName);
				call_details_contaner.addView(view);
			}
			if (LabelUtil.getLabelName("Complaint.customerContactNo") != null && complaint.getCustomerContactNo() != null) {
				View view = getView(LabelUtil.getLabelName("Complaint.customerContactNo"), complaint.getCustomerContactNo());
				call_details_contaner.addView(view);
			}
			if (LabelUtil.getLabelName("Complaint.customerContact") != null && complaint.getCustomerContact() != null) {
				View view = getView(LabelUtil.getLabelName("Complaint.customerContact"), complaint.getCustomerContact());
				call_details_contaner.addView(view);
			}

			View view = getView(LabelUtil.getLabelName("Complaint.workflow"), complaint.getWorkflowName());
			call_details_contaner.addView(view);

			if (LabelUtil.getLabelName("Complaint.status") != null && complaint.getStatus() != null) {
				view = getView(LabelUtil.getLabelName("Complaint.status"), complaint.getStatus());
				call_details_contaner.addView(view);
			}

			if (complaint.getCreatedDate() != null) {
				view = getView("Created Time", DateUtil.getDisplayDateTime(complaint.getCreatedDate()));
				call_details_contaner.addView(view);
			}


			ComplaintSchedule schedule = css.getByComplaintId(complaint.getId());

			if (schedule.getStartTime() != null) {
				view = getView("Start Time", DateUtil.getDisplayDateTime(schedule.getStartTime()));
				call_details_contaner.addView(view);
			}

			if (schedule.getEndTime() != null) {
				view = getView("End Time", DateUtil.getDisplayDateTime(schedule.getEndTime()));
				call_details_contaner.addView(view);
			}
		}
	}

	/**
	 * get the viewer for attribute
	 *
	 * @param attributeName      the attribute Name
	 * @param attributeValueText the attribute Value Text
	 * @return attribute
	 */
	private View getView(String attributeName, String attributeValueText) {

		// LabelUtil builds the label and value row; its icon is hidden here, and a null row is
		// returned as is.
		View attribute = LabelUtil.getView(attributeName, attributeValueText, null, this);

		if (attribute != null) {

			View attributeIconView = attribute.findViewById(R.id.attributeIcon);
			attributeIconView.setVisibility(View.GONE);
		}

		return attribute;
	}

	/* (non-Javadoc)
	 * @see com.ralmevex.android.ui.activities.AbstractActivity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds Save with id menu_save, always shown as an action, which onOptionsItemSelected
		// handles.
		menu.add(1, R.id.menu_save, 100, "Save")
				.setIcon(ContextCompat.getDrawable(this,R.drawable.ic_done_white_24dp))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	/**
	 * Allows user to save the schedule
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen. Save needs a call number and a loaded complaint. It writes the
		// assignee, the non-empty dates and the reminders into the complaint's own schedule
		// object, validates, asks css for conflicts and saves the complaint.
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				finish();
				break;

			case R.id.menu_save:

				if (callNo.getText() != null && callNo.getText().length() > 0) {
					if (complaint != null) {

						// The schedule was attached by populateComplaintDetails or by the search
						// path, so edits below change the complaint itself, and saveToServer
						// receives the complaint rather than the schedule.
						ComplaintSchedule call = complaint.getSchedule();

						call.setAssigneeExternalId(((User) assigneesSpinner.getSelectedItem()).getExternalId());

						// An empty date field leaves that schedule time as it was; the text must
						// be in the format setDate writes.
						if (mStartDateET != null && mStartDateET.getText() != null && !mStartDateET.getText().toString().equals("")) {
							call.setStartTime(DateUtil.stringToLongDate(mStartDateET.getText().toString()));

						}
						if (mEndDateET != null && mEndDateET.getText() != null && !mEndDateET.getText().toString().equals("")) {
							call.setEndTime(DateUtil.stringToLongDate(mEndDateET.getText().toString()));

						}

						String validationMessage = validateSchedule(call);

						if (validationMessage != null) {

							CommonUtil.popupMessage(validationMessage, validationMessage, this);

						} else {

							// One EventReminder per row, each with id 0, the schedule's start
							// time, the row's minutes, the call number and the customer name; the
							// list replaces the schedule's reminders.
							ArrayList<Integer> minutes =
									reminderItemsToMinutes(mReminderItems, mReminderValues);

							List<EventReminder> reminders = new ArrayList<EventReminder>();

							for (Integer reminderMinutes:minutes
									 ) {
								reminders.add(new EventReminder(0, call.getStartTime(), reminderMinutes.intValue(), callNo.getText().toString(), complaint.getCustomerName()));
							}
							call.setReminders(reminders);
							call.setComplaintExternalId(complaint.getExternalId());
							call.setUser(getSessionUser());

							// A non-empty list means overlapping schedules. The dialog lists each
							// one with its customer name and its start and end times, formatted
							// with detailsDisplayDateTimeFormat. OK saves anyway and closes the
							// screen; Cancel only closes the dialog.
							List<ScheduleComplaintWrapper> list = css.showConflictionschedules(call, complaint);
							if (list != null && list.size() > 0) {
								AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
								// Not cancelable, so the dialog closes only through one of its two
								// buttons.
								alertbox.setCancelable(false);
								StringBuilder stringBuilder = new StringBuilder("");
								stringBuilder.append("There are already existing schedule(s)o:\n\n");
								for (ScheduleComplaintWrapper cal : list) {
									stringBuilder.append("Name : " + cal.getComplaint().getCustomerName() + "\nStart Time : "
											+ new SimpleDateFormat(getString(R.string.detailsDisplayDateTimeFormat)).format(cal.getSchedule().getStartTime())
											+ "\nEnd Time : " + new SimpleDateFormat(getString(R.string.detailsDisplayDateTimeFormat))
											.format(cal.getSchedule().getEndTime()) + "\n");
								}
								alertbox.setTitle("Scheduling conflict !");
								alertbox.setMessage(stringBuilder);
								alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												css.saveToServer(complaint);
												finish();
											}
										}
								);

								alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}
								);
								alertbox.create().show();
							} else {
								css.saveToServer(complaint);
								finish();
							}
						}

					} else {
						// The message resource holds a {0} placeholder, replaced with the
						// configured call number label.
						CommonUtil.popupMessage("Invalid "+LabelUtil.getLabelName("Complaint.callNo"), getString(R.string.invalidCallNumberMsg).replace("{0}",LabelUtil.getLabelName("Complaint.callNo")), this);
					}
				} else {
					CommonUtil.popupMessage("Blank "+LabelUtil.getLabelName("Complaint.callNo"), getString(R.string.emptyCallNumberMsg).replace("{0}",LabelUtil.getLabelName("Complaint.callNo")), this);
				}
				break;


		}
		// Reached for every item, including after finish has been called.
		return super.onOptionsItemSelected(item);
	}

	public class AlertButtonClickHandler implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	/**
	 * Adds a row with the default minutes, or 30 when the default is 0, then refreshes the
	 * container's visibility. At the row cap no row is added, but visibility is still refreshed.
	 */
	private void addReminder() {
		if (mDefaultReminderMinutes == 0) {
			// When no reminder is set, set a new reminder to be the default first.
			addReminder(this, this, mReminderItems, mReminderValues,
					mReminderLabels, 30);
		} else {
			// Otherwise, base the new reminder time on the default reminder time.
			addReminder(this, this, mReminderItems, mReminderValues,
					mReminderLabels, mDefaultReminderMinutes);
		}
		updateRemindersVisibility();
	}

	/**
	 * The reminder container is hidden whenever the row list is empty.
	 */
	private void updateRemindersVisibility() {
		if (mReminderItems.size() == 0) {
			mRemindersContainer.setVisibility(View.GONE);
		} else {
			mRemindersContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Receives clicks from the reminder remove icons. The icon's parent is its row and the row's
	 * parent is the container. The row is dropped from both the layout and mReminderItems, so the
	 * save path no longer counts it.
	 */
	@Override
	public void onClick(View v) {
		// Handle remove reminder

		LinearLayout reminder_item = (LinearLayout) v.getParent();
		LinearLayout reminderContainer = (LinearLayout) reminder_item.getParent();

		reminderContainer.removeView(reminder_item);
		mReminderItems.remove(reminder_item);
		updateRemindersVisibility();
	}

	/**
	 * Opens LabelUtil's date-time dialog with the "CURRENT_AND_FUTURE" option, targeting the
	 * tagged EditText. Save reads the dates back from these fields, not from mStartTime or
	 * mEndTime.
	 */
	private class DateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			LabelUtil.initDateDialog(ScheduleActivity.this, null, "DateTime", "CURRENT_AND_FUTURE", (EditText) v.getTag());
		}
	}

	/**
	 * Changing the start moves the end by the same year, month and day differences, keeping the
	 * span. Start on day 10 and end on day 12 of one month, then a new start of day 20, gives an
	 * end of day 22. Changing the end pulls it back to the start when it would fall earlier.
	 */
	private class DateListener implements DatePickerDialog.OnDateSetListener {
		View mView;

		public DateListener(View view) {
			mView = view;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int monthDay) {
			Time startTime = mStartTime;
			Time endTime = mEndTime;

			// Compares by identity with the start icon; any other view counts as the end.
			if (mView == mStartDateButton) {
				// The start date was changed.
				int yearDuration = endTime.year - startTime.year;
				int monthDuration = endTime.month - startTime.month;
				int monthDayDuration = endTime.monthDay - startTime.monthDay;

				startTime.year = year;
				startTime.month = month;
				startTime.monthDay = monthDay;
				// normalize(true) ignores the isDst field and returns milliseconds, carrying
				// overflow such as day 33 into the next month.
				startMillis = startTime.normalize(true);

				endTime.year = year + yearDuration;
				endTime.month = month + monthDuration;
				endTime.monthDay = monthDay + monthDayDuration;
				endMillis = endTime.normalize(true);

			} else {
				// The end date was changed.
				startMillis = startTime.toMillis(true);
				endTime.year = year;
				endTime.month = month;
				endTime.monthDay = monthDay;
				endMillis = endTime.normalize(true);

				// Do not allow an event to have an end time before the start time.
				if (endTime.before(startTime)) {
					endTime.set(startTime);
					endMillis = startMillis;
				}
			}

			setDate((EditText) mStartDateButton.getTag(), startMillis);
			setDate((EditText) mEndDateButton.getTag(), endMillis);
		}

	}

	/**
	 * Opens SearchDialog over the shared searchDTO; the dismiss handler then shows results. The
	 * results dialog's own search button uses this listener too, so the user can search again from
	 * there.
	 */
	private class SearchButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			SearchDialog search = new SearchDialog(ScheduleActivity.this, searchDTO);
			search.requestWindowFeature(Window.FEATURE_NO_TITLE);
			search.setOnDismissListener(new DialogDismissHandler());
			search.show();
		}

	}

	/**
	 * The Class DialogDismissHandler.
	 */
	private class DialogDismissHandler implements DialogInterface.OnDismissListener {

		/* (non-Javadoc)
		 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
		 */
		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			// Does nothing if the search was cancelled. Otherwise it runs searchCall with the
			// criteria and shows either the matches or a no-results header. Choosing a match sets
			// the call number, reloads the complaint by external id, refreshes the card, selects
			// the stored assignee and closes the dialog. Any exception is printed and the dialog
			// stays open.
			SearchDialog search = (SearchDialog) dialogInterface;
			if (!search.isCancel()) {
				final Dialog dialog = new Dialog(ScheduleActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.search_results_layout);

				ImageView searchBtn = (ImageView) dialog.findViewById(R.id.search2Btn);
				searchBtn.setOnClickListener(new SearchButtonListener());

				final ListView listView = (ListView) dialog.findViewById(R.id.search_results_list);
				TextView resultsHeader = (TextView) dialog.findViewById(R.id.resultsHeader);
				// Moves focus to the list so it can react to touch at once.
				listView.requestFocusFromTouch();
				List<ComplaintDTO> calls = complaintRepository.searchCall(searchDTO, true, true);

				if (calls != null && calls.size() > 0) {
					CallListAdapter adapter = new CallListAdapter(ScheduleActivity.this, R.layout.search_results_row, calls);
					listView.setAdapter(adapter);

				} else {
					resultsHeader.setText("No Matching Results Found.");
				}

				dialog.show();

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						try {
							ComplaintDTO cDto = (ComplaintDTO) listView.getItemAtPosition(position);
							callNo.setText(cDto.getExternalId());
							complaint = complaintRepository.getByExternalId(cDto.getExternalId());
							populateComplaintDetails(complaint);

							// The position comes from a new adapter but is applied to the existing
							// spinner, so getAllUsers must return users in the same order both
							// times.
							ArrayAdapter<User> adapter = new ArrayAdapter<User>(ScheduleActivity.this,
									R.layout.create_call_spinner_item, userService.getAllUsers());
							ComplaintSchedule cs = css.getByComplaintId(complaint.getId());
							complaint.setSchedule(cs);
							User assignee = userService.getUserByExternalId(cs.getAssigneeExternalId());
							assigneesSpinner.setSelection(adapter.getPosition(assignee));
							dialog.dismiss();
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
				});

			}
		}

	}

	/**
	 * The Class CallListAdapter.
	 */
	private class CallListAdapter extends ArrayAdapter<ComplaintDTO> {

		/**
		 * The callss.
		 */
		private List<ComplaintDTO> callss;

		/**
		 * Instantiates a new call list adapter.
		 *
		 * @param context the context
		 * @param resource the resource
		 * @param callss the callss
		 */
		public CallListAdapter(Context context, int resource, List<ComplaintDTO> callss) {
			super(context, resource, callss);
			this.callss = callss;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Reuses a recycled row when one is given and inflates a new one otherwise; the
				// four text views are then looked up on every call.
				convertView = ViewGroup.inflate(getContext(), R.layout.search_results_row, null);
			}

			ComplaintDTO cDto = callss.get(position);

			TextView name = (TextView) convertView.findViewById(R.id.textview01);
			TextView externalId = (TextView) convertView.findViewById(R.id.textview02);
			TextView status = (TextView) convertView.findViewById(R.id.textview03);
			TextView textLoggedDate = (TextView) convertView.findViewById(R.id.textview04);

			name.setText(cDto.getCustomerName());
			externalId.setText(cDto.getExternalId());
			status.setText(cDto.getStatus());
			// Shows the schedule start in DateUtil's two-line format; the debug log lines below
			// print both the raw and the formatted value.
			textLoggedDate.setText(DateUtil.formatDateTimeToDisplayTwoLine(cDto.getScheduleStart()));

			Log.d("textLoggedDate","cDto.getScheduleStart():  " + cDto.getScheduleStart());
			Log.d("textLoggedDate","Formatted:  " +DateUtil.formatDateTimeToDisplayTwoLine(cDto.getScheduleStart()));
			Log.d("textLoggedDate","------------------------------------------------");

			return convertView;
		}
	}

}
