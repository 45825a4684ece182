/*
 * Collects a leave request from a form (type radio buttons, from/to dates picked through a date
 * dialog, and a reason) and checks it when the "Apply" menu item is tapped. The save path checks
 * that all fields are filled, that To is not before From, and that no non-rejected leave of the
 * logged-in user shares a day with the requested range. Only then does it fill the shared Leave
 * object, save it locally and to the server, and open LeaveListActivity. The chosen type lives in
 * leaveType, which is kept across saved instance state. Back and the toolbar home button ask for
 * confirmation before the form is discarded.
 */
package com.ralmevex.android.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.dto.CustomItemDTO;
import com.ralmevex.android.domain.model.Leave;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.LeaveRepository;
import com.ralmevex.android.domain.service.LeaveService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.LeaveServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.mobile.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ApplyLeaveActivity extends AbstractActivity {

	/**
	 * Static, so every instance of this activity shares it; only saveLeave uses it.
	 */
	private static LeaveService leaveService = LeaveServiceImpl.getInstance();
	private RadioButton mAnnualLeave;
	private RadioButton mCasualLeave;
	private RadioButton mSickLeave;
	private RadioButton mWeeklyOff;

	private RadioGroup radioGroup;

	private ImageView mStartLeaveButton;
	private EditText mStartLeaveDateEditText;
	private ImageView mEndLeaveButton;
	private EditText mEndLeaveDateEditText;
	private EditText mLeaveReasonEdittext;

	private ListView list;

	private Button applyLeaveBtn;

	/**
	 * Filled by populateLeave and then saved when Apply passes every check.
	 */
	Leave leave = new Leave();
	private List<CustomItemDTO> lstItem = new ArrayList<CustomItemDTO>(0);

	private boolean homeButtonClick = false;

	private UserService userService = UserServiceImpl.getInstance();
	private CallSearchDTO searchDTO = new CallSearchDTO();
	private ComplaintWorkflowRepository complaintWorkflowRepository = ComplaintWorkflowRepository.getInstance();

	private String workflowSeleted;
	private String leaveType;
	/**
	 * Recomputed from getLeaveBtwTwoDays on each Apply tap; true blocks saving.
	 */
	private Boolean allreadyApplied = false;
	private String TAG=ApplyLeaveActivity.class.getSimpleName();
	LeaveRepository leaveRepository=LeaveRepository.getInstance();
	private List<Leave> leaves;
	private String leaveTypeMessage;
	private String fromMessage;
	private String toMessage;
	private String reasonMessage;
	private String label4;

	private List<Leave> conflictingLeaves;
	private List<Leave> userLeavelList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.leave_apply);
		// Restores the type chosen before the activity was recreated; onSaveInstanceState writes
		// this key.
		if (savedInstanceState != null) {
			leaveType = savedInstanceState.getString("leaveType");
		}
		addSupportToolbar(this, "Apply Leave", true, false);

		mAnnualLeave = (RadioButton) findViewById(R.id.mAnnualLeave);
		mCasualLeave = (RadioButton) findViewById(R.id.mCasualLeave);
		mSickLeave = (RadioButton) findViewById(R.id.mSickLeave);
		mWeeklyOff = (RadioButton) findViewById(R.id.mWeeklyOff);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mStartLeaveButton = (ImageView) findViewById(R.id.fromLeaveDate);
		mStartLeaveDateEditText = (EditText) findViewById(R.id.fromLeaveDateEditText);

		mEndLeaveButton = (ImageView) findViewById(R.id.toLeaveDate);
		mEndLeaveDateEditText = (EditText) findViewById(R.id.toLeaveDateEditTextView);

		mLeaveReasonEdittext = (EditText) findViewById(R.id.leaveReasonvalue);

		// Each date icon carries its target EditText as its tag, so one DateClickListener class
		// can fill whichever field belongs to the tapped icon.
		mStartLeaveButton.setTag(mStartLeaveDateEditText);
		mEndLeaveButton.setTag(mEndLeaveDateEditText);
		mStartLeaveButton.setOnClickListener(new DateClickListener());
		mEndLeaveButton.setOnClickListener(new DateClickListener());

		// These handlers set leaveType; apart from restored state it stays null until a type is
		// tapped. Each handler also unchecks the other three buttons.
		mAnnualLeave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leaveType="Annual Leave";
				mAnnualLeave.setChecked(true);
				mCasualLeave.setChecked(false);
				mSickLeave.setChecked(false);
				mWeeklyOff.setChecked(false);

			}
		});



		mCasualLeave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			leaveType="Casual Leave";
				mAnnualLeave.setChecked(false);
				mCasualLeave.setChecked(true);
				mSickLeave.setChecked(false);
				mWeeklyOff.setChecked(false);

			}
		});



		mSickLeave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leaveType="Sick Leave";
				mAnnualLeave.setChecked(false);
				mCasualLeave.setChecked(false);
				mSickLeave.setChecked(true);
				mWeeklyOff.setChecked(false);

			}
		});


		mWeeklyOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leaveType="Weekly Off ";
				mAnnualLeave.setChecked(false);
				mCasualLeave.setChecked(false);
				mSickLeave.setChecked(false);
				mWeeklyOff.setChecked(true);

			}
		});


	}

	/**
	 * Builds the popup text listing every missing field, each stage appending to the previous
	 * stage's message. For example, no type chosen and an empty reason give "Leave Type is
	 * Mandatory \nReason is Mandatory \n". Only the Apply branch of onOptionsItemSelected calls
	 * it, when some field is missing.
	 */
	private String ValidateLeave()
	{
		if((!mAnnualLeave.isChecked()) && (!mSickLeave.isChecked()) &&(!mWeeklyOff.isChecked()) && (!mCasualLeave.isChecked()))
		{leaveTypeMessage="Leave Type is Mandatory \n";}
		else
		{leaveTypeMessage="";}

		if(mStartLeaveDateEditText.getText().length()==0)
		{fromMessage=leaveTypeMessage+"From is Mandatory \n";}
		else {
			fromMessage=leaveTypeMessage+"";
		}

		if(mEndLeaveDateEditText.getText().length()==0)
		{toMessage=fromMessage+"To is Mandatory \n";}
		else {
			toMessage=fromMessage+"";
		}

		if(mLeaveReasonEdittext.getText().length()==0)
		{reasonMessage=toMessage+"Reason is Mandatory \n";}
		else {
			reasonMessage=toMessage+"";
		}

		return reasonMessage;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the "Apply" action, always shown as an icon; its id R.id.menu_save drives the save
		// path in onOptionsItemSelected.
		menu.add(Menu.FIRST, R.id.menu_save, 100, "Apply").setIcon(
				android.support.v4.content.ContextCompat.getDrawable(this,
						R.drawable.ic_done_white_24dp)).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				homeButtonClick = false;
				// The toolbar home button asks for confirmation the same way as the back key.
				ShowAlertForBack();
				break;

			case R.id.menu_save:
				// Text in the date fields must match this day-month-year pattern, or parsing fails
				// and the popup below is shown.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
				Date fromDate = null;
				Date toDate = null;
				String fromDateString = mStartLeaveDateEditText.getText().toString();
				String toDateString = mEndLeaveDateEditText.getText().toString();
				// Dates are parsed only when both fields hold text; otherwise both stay null.
				// getListOfDaysBetweenTwoDates then returns an empty list for the null end date,
				// so no conflict is found and the missing-field popup follows.
				if (!(fromDateString.length() == 0) && !(toDateString.length() == 0))
				{
					try {
						fromDate = simpleDateFormat.parse(fromDateString);
						toDate = simpleDateFormat.parse(toDateString);
					} catch (ParseException e) {
						e.printStackTrace();
						CommonUtil.popupMessage(
								getString(R.string.MandatoryFieldMissingTitle),
								"Date format is invalid", this);
						// Leaves the switch without saving; super.onOptionsItemSelected still
						// runs.
						break;
					}

				}
				// Runs before the field check so that allreadyApplied is current when the save
				// branch reads it.
				conflictingLeaves = getLeaveBtwTwoDays(fromDate, toDate);
				if (conflictingLeaves != null && conflictingLeaves.size() > 0) {
					allreadyApplied = true;
				} else if ((conflictingLeaves.size() == 0)) {
					allreadyApplied = false;
				}
				if (!(mStartLeaveDateEditText.getText().length() == 0) &&
						!(mEndLeaveDateEditText.getText().length() == 0) &&
						!(mLeaveReasonEdittext.getText().length() == 0) &&
						((mAnnualLeave.isChecked())
								|| (mSickLeave.isChecked()) || (mWeeklyOff.isChecked())
								||(mCasualLeave.isChecked())))
				{
					// Both dates are non-null here because both fields were non-empty and parsed
					// above. A reversed range is reported first, then an overlap; only if neither
					// applies is the leave saved.
					if (toDate.compareTo(fromDate) < 0) {
						CommonUtil.popupMessage(
								getString(R.string.MandatoryFieldMissingTitle),
								"To is less than From", this);
					}else if(allreadyApplied)
					{
						CommonUtil.popupMessage(
								"Choose another date",
								"You have already Applied.", this);
					}
					else {
						// populateLeave reads the date fields again through DateUtil rather than
						// using the dates parsed above.
						populateLeave(leave);
						saveLeave(leave);
						// Apply is disabled right after the save, before the activity closes.
						item.setEnabled(false);
						final Intent intent = new Intent(this, LeaveListActivity.class);
						// CLEAR_TOP closes any activities above an existing LeaveListActivity in
						// the task, so the list is on top once this screen finishes.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				} else {
					CommonUtil.popupMessage(
							getString(R.string.MandatoryFieldMissingTitle),
							ValidateLeave(), this);
				}

				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the date dialog for the EditText stored as the clicked view's tag, passing
	 * "PAST_CURRENT_FUTURE" to LabelUtil as given.
	 */
	private class DateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			LabelUtil.initDateDialog(ApplyLeaveActivity.this, null, "Date",
					"PAST_CURRENT_FUTURE",(EditText) v.getTag());

		}
	}

	/**
	 * Returns one Date per calendar day from startDate through endDate inclusive, each keeping
	 * startDate's time of day. For the 1st to the 3rd of a month, the end is pushed to the 4th and
	 * the loop yields the 1st, 2nd and 3rd. An end before the start gives an empty list, and so
	 * does a null endDate.
	 */
	private List<Date> getListOfDaysBetweenTwoDates(Date startDate, Date endDate) {
		List<Date> dates = new ArrayList<Date>();
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		if(startCal!=null && endDate!=null) {
			startCal.setTime(startDate);
			endCal.setTime(endDate);
			// One day past the end, so the before() test still includes the end day itself.
			endCal.add(Calendar.DAY_OF_YEAR, 1);
			while (startCal.before(endCal)) {
				dates.add(startCal.getTime());
				startCal.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		return dates;
	}

	/**
	 * Finds leaves of the logged-in user, rejected ones excluded, that share a day with
	 * fromDate..toDate. Both ranges are expanded into day lists and compared with Date.equals,
	 * which matches exact instants, so two days only match when their times of day agree. The
	 * loops stop at the first match, so the result holds at most one leave: the first matching one
	 * in repository order.
	 */
	private List<Leave> getLeaveBtwTwoDays(Date fromDate, Date toDate) {
		List<Leave> conflictingLeaves = new ArrayList<>();
		leaves = new ArrayList<>();
		// Replaces the empty list just created; the filtering below removes entries from the list
		// the repository returned.
		leaves = leaveRepository.getAllLeaves();
		Boolean result = false;
		User user= userService.getLoggedInUser();
		if(leaves!=null) {
			for (int i = 0; i < leaves.size(); i++) {
				// User ids are held as strings, so the numeric id is converted and compared
				// ignoring case. After a removal the next element shifts into index i, so i is
				// stepped back to check that element too.
				if (!leaves.get(i).getUsrId().equalsIgnoreCase(String.valueOf(user.getId()))) {
					leaves.remove(i);
					i--;
				}
			}
		}
		for (int i = 0; leaves != null && i < leaves.size(); i++) {
			// Rejected leaves do not block a new request; the status is compared ignoring case.
			if (leaves.get(i).getLeaveStatus().equalsIgnoreCase("Rejected")) {
				leaves.remove(i);
				i--;
			}
		}

		if(leaves!=null) {
			List<Date> enteredDateList  = getListOfDaysBetweenTwoDates(fromDate, toDate);
			for (int i = 0; i < leaves.size(); i++) {
				List<Date> getDateListServerComparison = getListOfDaysBetweenTwoDates(leaves.get(i).getStartTime(), leaves.get(i).getEndTime());
				if(getDateListServerComparison!=null && enteredDateList!=null) {
					for (int j = 0; j < getDateListServerComparison.size(); j++) {
						for (int k = 0; k < enteredDateList.size(); k++) {
							if (enteredDateList.get(k).equals(getDateListServerComparison.get(j))) {
								result=true;
								conflictingLeaves.add(leaves.get(i));
								break;
							}
						}
						// result is set by the inner loop; this check and the one below stop the
						// day loop and then the leave loop after the first match.
						if(result)
						{
							break;
						}
					}
					if(result)
					{
						break;
					}
				}
			}
		}
		return conflictingLeaves;
	}

	@Override
	public void onBackPressed() {
		// The back key shows the discard prompt instead of closing directly.
		ShowAlertForBack();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate; no other form field is written here.
		outState.putString("leaveType", leaveType);
	}

	/**
	 * Asks before closing; setCancelable(false) means the dialog closes only through Yes, which
	 * finishes, or No, which dismisses it and stays.
	 */
	public void ShowAlertForBack() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.
				setMessage("All the form data will be lost. Do you wish to continue?").
				setCancelable(false).
				setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).
				setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Like ShowAlertForBack, but Yes opens HomePageBrickActivity before finishing.
	 */
	public void ShowAlertForHome() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.
				setMessage("All the form data will be lost. Do you wish to continue?").
				setCancelable(false).
				setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ApplyLeaveActivity.this, HomePageBrickActivity.class);
						startActivity(intent);
						finish();
					}
				}).
				setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Empty date fields become null. createdDate is the current time, the status starts as
	 * "Pending" with an empty rejection reason, and the user id is the logged-in user's numeric id
	 * as a string.
	 */
	private void populateLeave(Leave leave) {
		Date startDate = (mStartLeaveDateEditText != null
				&& mStartLeaveDateEditText.getText() != null && !(mStartLeaveDateEditText
				.getText().toString().equals("")))
				? DateUtil.stringToDate(mStartLeaveDateEditText.getText()
				.toString()) : null;
		Date endDate = (mEndLeaveDateEditText != null
				&& mEndLeaveDateEditText.getText() != null && !(mEndLeaveDateEditText
				.getText().toString().equals("")))
				? DateUtil.stringToDate(mEndLeaveDateEditText.getText()
				.toString()) : null;
		leave.setCreatedDate(Calendar.getInstance().getTime());
		leave.setLeaveType(leaveType);
		leave.setReason(mLeaveReasonEdittext.getText().toString().trim());
		leave.setStartTime(startDate);
		leave.setEndTime(endDate);
		leave.setUsrId("" + userService.getLoggedInUser().getId());
		leave.setLeaveStatus("Pending");
		leave.setRejectedReason("");
		leave.setFirstName((userService.getLoggedInUser().getUserName()));

	}

	/**
	 * Writes the leave locally first, then sends it to the server, both through LeaveService.
	 */
	private void saveLeave(Leave leave) {
		leaveService.save(leave);
		leaveService.saveToServer(leave);
	}

}
