/*
 * Lets the logged-in user request leave for a date range and submit it as a pending leave log.
 * Editing either date field recounts the chargeable days into the count field. That count uses the
 * working-day names and holiday dates from the single AdvLeave record. On save, the handler
 * re-parses both dates and checks them against the user's pending and approved leaves for the
 * current year. It then validates the form and passes an AdvLeaveLog to the leave service, whose
 * callback reports the result and closes the screen. Back and home both ask for confirmation
 * before the form is discarded.
 */
package com.ralmevex.android.ui.advanceLeave;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralmevex.android.AdvLeaveAPI.AdvLeaveService;
import com.ralmevex.android.AdvLeaveAPI.AdvLeaveServiceImpl;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveLogRepository;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveMasterRepository;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveRepository;
import com.ralmevex.android.AdvLeaveAPI.handlers.SaveLeaveAppliedCallBackService;
import com.ralmevex.android.domain.model.AdvLeave;
import com.ralmevex.android.domain.model.AdvLeaveLog;
import com.ralmevex.android.domain.model.AdvLeaveMaster;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * startDate and endDate are shared state: both getLeaveCount and the save handler write them, and
 * the save handler reads them for the overlap and order checks.
 */
public class AdvApplyLeaveActivity extends AbstractActivity
{


	private EditText et_advLeaveFromDate,et_advLeaveToDate,et_advLeaveCount,et_advLeaveReason;
	private TextInputLayout etl_advLeaveFromDate,etl_advLeaveToDate,etl_advLeaveCount,etl_advLeaveReason;
	private ImageView iv_advLeaveFromDate,iv_advLeaveToDate;
	private Spinner sp_advLeaveType;
	/**
	 * leaveStartDate and leaveEndDate hold the raw field text as last read by getLeaveCount or the
	 * save handler.
	 */
	private String userEmployeeType,leaveStartDate,leaveEndDate;
	/**
	 * year is captured once in onCreate and used for the leave-type lookup and the applied-leave
	 * query.
	 */
	private int year,userId;
	private Toolbar mToolbar;
	private UserService userService = UserServiceImpl.getInstance();
	private AdvLeaveMasterRepository advLeaveMasterRepository = AdvLeaveMasterRepository.getInstance();
	private AdvLeaveRepository advLeaveRepository = AdvLeaveRepository.getInstance();
	private AdvLeaveLogRepository advLeaveLogRepository = AdvLeaveLogRepository.getInstance();
	private AdvLeaveService advLeaveService = AdvLeaveServiceImpl.getInstance();
	private ProgressDialog progressDialog;
	/**
	 * sdf parses the date fields, sdfddmmyy parses the start and end dates stored in leave logs,
	 * and sdfyyyyMMdd parses holiday entries.
	 */
	SimpleDateFormat sdf,sdfddmmyy,sdfyyyyMMdd;
	private Date startDate = null,endDate = null;
	/**
	 * Recomputed on every save from the overlap check, so a value from an earlier save never leaks
	 * into a later one.
	 */
	private Boolean leaveAllreadyApplied = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adv_apply_leave);
		mToolbar = addSupportToolbar(this, "Apply Leave ",true,false);
		// Fixed for the life of the screen, so the leave types and the overlap query always use
		// the year in which the screen was opened.
		year = Calendar.getInstance().get(Calendar.YEAR);

		userId = userService.getLoggedInUser().getId();
		userEmployeeType = userService.getLoggedInUser().getEmployeeType();
		
		et_advLeaveFromDate = (EditText)findViewById(R.id.et_advLeaveFromDate);
		et_advLeaveToDate = (EditText)findViewById(R.id.et_advLeaveToDate);
		iv_advLeaveFromDate = (ImageView)findViewById(R.id.iv_advLeaveFromDate);
		iv_advLeaveToDate = (ImageView)findViewById(R.id.iv_advLeaveToDate);
		sp_advLeaveType = (Spinner)findViewById(R.id.sp_advLeaveType);
		et_advLeaveCount = (EditText)findViewById(R.id.et_advLeaveCount);
		et_advLeaveReason = (EditText)findViewById(R.id.et_advLeaveReason);

		etl_advLeaveFromDate = (TextInputLayout)findViewById(R.id.etl_advLeaveFromDate);
		etl_advLeaveToDate = (TextInputLayout)findViewById(R.id.etl_advLeaveToDate);
		etl_advLeaveCount = (TextInputLayout)findViewById(R.id.etl_advLeaveCount);
		etl_advLeaveReason = (TextInputLayout)findViewById(R.id.etl_advLeaveReason);
		
		// Both watchers recount on every text change, so the count field follows whatever the date
		// dialog or the user writes into either field.
		TextWatcher fromDateChangeListener = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				getLeaveCount();
			}
		};
		
		TextWatcher toDateChangeListener = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				getLeaveCount();
			}
		};
		
		// The tag on both the icon and the field is the EditText to fill, so DateClickListener can
		// serve all four views with a single class.
		iv_advLeaveFromDate.setTag(et_advLeaveFromDate);
		et_advLeaveFromDate.setTag(et_advLeaveFromDate);
		et_advLeaveFromDate.setOnClickListener(new DateClickListener());
		iv_advLeaveFromDate.setOnClickListener(new DateClickListener());

		iv_advLeaveToDate.setTag(et_advLeaveToDate);
		et_advLeaveToDate.setTag(et_advLeaveToDate);
		et_advLeaveToDate.setOnClickListener(new DateClickListener());
		iv_advLeaveToDate.setOnClickListener(new DateClickListener());
		
		et_advLeaveFromDate.addTextChangedListener(fromDateChangeListener);
		et_advLeaveToDate.addTextChangedListener(toDateChangeListener);

		// The lookup key is the lower-cased employee type with a prefix; for example, an employee
		// type of "Permanent" gives "leave_permanent".
		String leave_utype = "leave_"+userEmployeeType.toLowerCase();
		List<AdvLeaveMaster> leaveOrgList = advLeaveMasterRepository.getAllLeaveOrgNameByType(year, leave_utype);
		ArrayList<String> leaveType = new ArrayList<>();
		// With no matching leave types the spinner stays empty, its selected position is negative,
		// and saving then falls through to ValidateLeave, which reports the missing leave type.
		if(leaveOrgList.size() > 0)
		{
			for (AdvLeaveMaster advLeaveMaster : leaveOrgList) {
				leaveType.add(advLeaveMaster.getLeave_orgName());
			}
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this,R.layout.create_call_spinner_item, leaveType);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		sp_advLeaveType.setAdapter(spinnerArrayAdapter);

		// These formats are created after the watchers are registered; this is fine because the
		// watchers only fire on later text edits.
		sdf = new	SimpleDateFormat("dd-MMM-yyyy");
		sdfddmmyy = new SimpleDateFormat("dd/MM/yyyy");
		sdfyyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");

	}
	
	// Counts the working days in the chosen range, skipping configured holidays
	private void getLeaveCount()
	{
		// Stays 0, and is written to the count field as "0", when a field is empty, a date fails
		// to parse, the end precedes the start, or there is no AdvLeave record.
		int totalLeaveCount = 0;
		// "EEEE" gives the full weekday name in the default locale, which is compared
		// case-insensitively with the entries of the working-days list.
		DateFormat simpleDateformat = new SimpleDateFormat("EEEE");
		AdvLeave advLeave = advLeaveRepository.getSingle();
			
		leaveStartDate = et_advLeaveFromDate.getText().toString();
		leaveEndDate = et_advLeaveToDate.getText().toString();
		if(leaveStartDate.length() != 0 && leaveEndDate.length() != 0)
		{
			try {
				startDate = sdf.parse(leaveStartDate);
				endDate = sdf.parse(leaveEndDate);
				if(endDate.compareTo(startDate) > 0 || startDate.equals(endDate))
				{
					List<Date> dates = new ArrayList<>();
					Calendar date1 = Calendar.getInstance();
					Calendar date2 = Calendar.getInstance();
					date1.setTime(startDate);
					date2.setTime(endDate);

					// Collects every day from start to end inclusive, so a single-day range yields
					// exactly one date.
					while (date1.before(date2) || date1.equals(date2)) {
						dates.add(date1.getTime());
						date1.add(Calendar.DAY_OF_YEAR, 1);
					}

					if(advLeave!=null)
					{
						// Both settings are comma-separated strings: working days as weekday names
						// and holidays as yyyy-MM-dd dates.
						ArrayList<String> workingDays = new ArrayList<>(Arrays.asList(advLeave.getWorkingDays().split(",")));
						ArrayList<String> holidays = new ArrayList<>(Arrays.asList(advLeave.getHolidays().split(",")));


						// A day counts once for each working-day entry that matches its name; for
						// example, with "Monday,Tuesday" a Monday-to-Wednesday range counts 2,
						// because Wednesday is not listed.
						for(int i=0;i<workingDays.size();i++)
						{
							for(int j=0; j < dates.size(); j++)
							{
								if(workingDays.get(i).equalsIgnoreCase(simpleDateformat.format(dates.get(j))))
								{
									// Holidays are only checked when the holiday list has more
									// than one entry; otherwise every day whose weekday matches is
									// counted.
									if(holidays.size() > 1)
									{
										// flag counts holiday entries that are blank or fall on a
										// different day, so the day is counted only when every
										// entry passes; with three entries and one on that day,
										// flag ends at 2 and the day is skipped.
										int flag = 0;
										for(int k=0;k<holidays.size();k++)
										 {
											// An entry that fails to parse throws before flag is
											// incremented, which leaves flag short of the list
											// size, so that day is not counted.
											try {
												// Both sides are midnight dates parsed in the
												// default time zone, which is why Date.equals can
												// match a holiday against a range day.
												if(holidays.get(k).equalsIgnoreCase("") || !sdfyyyyMMdd.parse(holidays.get(k)).equals(dates.get(j)))
												{
													flag++;
												}											
											} catch (Exception e) {
												e.printStackTrace();
											}
										 }
										if(flag == holidays.size())
											totalLeaveCount++;
									}
									else
										totalLeaveCount++;
								}
							}
						}
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		et_advLeaveCount.setText(String.valueOf(totalLeaveCount));
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.advance_applyleave_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();
		// Home goes through the same confirmation as the back button instead of closing the screen
		// at once.
		if (id == android.R.id.home) {
			ShowAlertForBack();
		}
		
		if(id == R.id.menu_advApplyLeave_save)
		{
			// If parsing fails or a field is empty, startDate and endDate keep the values from the
			// last successful parse.
			leaveStartDate = et_advLeaveFromDate.getText().toString();
			leaveEndDate = et_advLeaveToDate.getText().toString();
			if(leaveStartDate.length() != 0 && leaveEndDate.length() != 0)
			{
				try {
					startDate = sdf.parse(leaveStartDate);
					endDate = sdf.parse(leaveEndDate);
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			// The overlap check runs before the form is validated, using whatever dates were
			// parsed.
			List<AdvLeaveLog> alreadyAppliedLeaves = getLeaveBtwTwoDays(startDate,endDate);
			if (alreadyAppliedLeaves!=null && alreadyAppliedLeaves.size() > 0) {
				leaveAllreadyApplied = true;
			} else if (alreadyAppliedLeaves.size() == 0) {
				leaveAllreadyApplied = false;
			}

			// This toast does not stop the save; applyLeave checks the connection again and stops
			// there.
			if(!CommonUtil.checkInternetConnection())
			{
				Toast.makeText(this, "No data network connection", Toast.LENGTH_SHORT).show();
			}
			// The leave count is not part of this gate; it is only reported by ValidateLeave when
			// another required field is missing.
			if(et_advLeaveFromDate.getText().length() != 0 && et_advLeaveToDate.getText().length() != 0 && et_advLeaveReason.getText().length() != 0 && (sp_advLeaveType.getSelectedItemPosition()>=0))
			{
				// Clears any earlier field errors, because this popup replaces the per-field
				// messages.
				if(endDate.compareTo(startDate) < 0){
					etl_advLeaveFromDate.setErrorEnabled(false);
					etl_advLeaveToDate.setErrorEnabled(false);
					etl_advLeaveCount.setErrorEnabled(false);
					etl_advLeaveReason.setErrorEnabled(false);
					CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle), "To Date is less than From Date", this);
				} else if (leaveAllreadyApplied) {
					etl_advLeaveFromDate.setErrorEnabled(false);
					etl_advLeaveToDate.setErrorEnabled(false);
					etl_advLeaveCount.setErrorEnabled(false);
					etl_advLeaveReason.setErrorEnabled(false);
					CommonUtil.popupMessage("Choose another date", "You have already Applied.", this);
				} else {
					// The progress dialog is dismissed by applyLeave's no-network branch or by
					// either service callback.
					progressDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
					progressDialog.setMessage("Please Wait......");
					progressDialog.show();
					applyLeave();
				}

			}else {
				CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle), ValidateLeave(), this);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds one newline-separated message from the missing fields, sets an error on each empty
	 * field's layout and clears it on filled ones; the spinner has no layout, so it only adds to
	 * the message.
	 */
	private String ValidateLeave() {
		String msg = "";
		
		if(et_advLeaveFromDate.getText().length() == 0)
		{
			msg = msg+"From Date is Mandatory \n";
			etl_advLeaveFromDate.setError("From Date is Mandatory");
		}else{
			msg = msg+"";
			etl_advLeaveFromDate.setErrorEnabled(false);
		}

		if(et_advLeaveToDate.getText().length() == 0)
		{
			msg = msg+"To Date is Mandatory \n";
			etl_advLeaveToDate.setError("To Date is Mandatory");
		}
		else{
			msg = msg+"";
			etl_advLeaveToDate.setErrorEnabled(false);
		}
			
			
		if(sp_advLeaveType.getSelectedItemPosition()<0)
			msg = msg+"Leave Type is Mandatory \n";
		else
			msg = msg+"";
		
		if(et_advLeaveCount.getText().length() == 0)
		{
			msg = msg+"Leave Count is Mandatory \n";
			etl_advLeaveCount.setError("Leave Count is Mandatory");
		}
		else{			
			msg = msg+"";
			etl_advLeaveCount.setErrorEnabled(false);
		}
		
		if(et_advLeaveReason.getText().length() == 0)
		{
			msg = msg+"Reason is Mandatory \n";
			etl_advLeaveReason.setError("Reason is Mandatory");
			
		}	
		else{
			msg = msg+"";
			etl_advLeaveReason.setErrorEnabled(false);
		}
		
		return msg;
	}
	
	@Override
	public void onBackPressed() {
		ShowAlertForBack();
	}
	
	
	/**
	 * The dialog cannot be cancelled from outside, so the user has to choose: Yes finishes the
	 * activity and No keeps the form.
	 */
	private void ShowAlertForBack()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(AdvApplyLeaveActivity.this);
		builder.setMessage("All the form data will be lost. Do you wish to continue?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AdvApplyLeaveActivity.this.finish();
				}
			
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		AlertDialog alerMsg=builder.create();
		 alerMsg.show();
	}

	/**
	 * Returns at most one log: the first pending or approved leave that shares any day with the
	 * requested range. Requested days come from sdf, log days from sdfddmmyy, and all are compared
	 * as midnight dates.
	 */
	private List<AdvLeaveLog> getLeaveBtwTwoDays(Date fromDate, Date toDate) {
		Boolean flag = false;
		List<AdvLeaveLog> alreadyAppliedLeaves = new ArrayList<>();
		List<AdvLeaveLog> leavesTaken = advLeaveLogRepository.getPendingApprovedLeaves(year, userId);
		Log.i("leavesTaken","----"+leavesTaken+"----"+userId+"----"+year);
		// The returned user is not used here.
		userService.getLoggedInUser();
		if(leavesTaken!=null) {
			// The requested range is expanded once and reused against every stored leave.
			List<Date> leavesBetweenTwoDates = getListOfDaysBetweenTwoDates(fromDate,toDate);
			for (int i = 0; i < leavesTaken.size(); i++) {
				try {
					// A log whose dates fail to parse is skipped by the catch below, and the loop
					// goes on to the next one.
					List<Date> takenLeavesbetweenDays = getListOfDaysBetweenTwoDates(sdfddmmyy.parse(leavesTaken.get(i).getStart_date()), sdfddmmyy.parse(leavesTaken.get(i).getEnd_date()));

					if (takenLeavesbetweenDays != null && leavesBetweenTwoDates != null) {
						for (int j = 0; j < takenLeavesbetweenDays.size(); j++) {
							for (int tempJ = 0; tempJ < leavesBetweenTwoDates.size(); tempJ++) {
								if (leavesBetweenTwoDates.get(tempJ).equals(takenLeavesbetweenDays.get(j))) {
									flag = true;
									alreadyAppliedLeaves.add(leavesTaken.get(i));
									break;
								}
							}
							if (flag)
								break;
						}
					}
					// Stops scanning the remaining logs once any overlap is found.
					if (flag) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return alreadyAppliedLeaves;
	}

	/**
	 * Builds an inclusive list of days by moving the end one day forward and looping while before
	 * it. For example, equal dates give one day, an end before the start gives none, and a null
	 * end gives an empty list.
	 */
	private List<Date> getListOfDaysBetweenTwoDates(Date startDate,
			 Date endDate){
		List<Date> listOfDays=new ArrayList<>();
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		if(cal1!=null && endDate!=null) {
			cal1.setTime(startDate);
			cal2.setTime(endDate);
			cal2.add(Calendar.DAY_OF_YEAR, 1);
			while (cal1.before(cal2)) {
				listOfDays.add(cal1.getTime());
				cal1.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		return listOfDays;
	}
	
	private void applyLeave()
	{
		if(!CommonUtil.checkInternetConnection())
		{
			Toast.makeText(this, "No data network connection", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}
		else
		{
			if(et_advLeaveFromDate.getText().toString() != "" || et_advLeaveToDate.getText().toString() != "" || et_advLeaveReason.getText().toString() != "" || sp_advLeaveType.getSelectedItem().toString() != null)
			{
				AdvLeaveLog advLeaveLog = new AdvLeaveLog();
				// The selected organisation name is used to look up the master record that
				// supplies both the leave id and the organisation id.
				AdvLeaveMaster advLeaveMaster = advLeaveMasterRepository.getLeaveOrgId(sp_advLeaveType.getSelectedItem().toString()) ;
						
				advLeaveLog.setLeave_Id(advLeaveMaster.getLeave_Id());
				advLeaveLog.setLeave_OrgName(sp_advLeaveType.getSelectedItem().toString());
				advLeaveLog.setStart_date(et_advLeaveFromDate.getText().toString());
				advLeaveLog.setEnd_date(et_advLeaveToDate.getText().toString());
				// Taken from the current clock rather than the cached year field.
				advLeaveLog.setYear(Calendar.getInstance().get(Calendar.YEAR));
				// The count field only ever receives digits from getLeaveCount, which lets
				// parseInt read it.
				advLeaveLog.setLeave_count(Integer.parseInt(et_advLeaveCount.getText().toString()));
				advLeaveLog.setStatus("Pending");
				advLeaveLog.setReason(et_advLeaveReason.getText().toString());
				advLeaveLog.setUsrId(userService.getLoggedInUser().getId());
				advLeaveLog.setFirstName(userService.getLoggedInUser().getUserName());
				advLeaveLog.setLeave_OrgId(advLeaveMaster.getLeave_orgId());
				// The callbacks post to runOnUiThread before touching the dialog or the views.
				advLeaveService.saveAppliedLeave(advLeaveLog,new SaveLeaveAppliedCallBackService() {	
					@Override
					public void onSuccess(final String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {	
								String msg = "";
								
								// An empty result is shown as a failure message, but in both cases
								// pressing Ok closes the screen.
								if(result.equalsIgnoreCase(""))
									msg = "Failed to Apply Leave";
								else
									msg = result;
								
								Log.i("responseMessage", result);
								progressDialog.dismiss();
								
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(AdvApplyLeaveActivity.this);
								alertDialog.setTitle(msg).setCancelable(true)
										.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
												AdvApplyLeaveActivity.this.finish();
												}
											
								});
								alertDialog.show();
							}
						});
					}
					
					@Override
					public void onError(String result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								progressDialog.dismiss();
								Toast.makeText(getApplicationContext(), "Error while Connecting Server. Check Internet Connection", Toast.LENGTH_SHORT).show();
								AdvApplyLeaveActivity.this.finish();
							}
						});
					}
				});
			}
		}
	}
	
	/**
	 * Opens the date dialog for the EditText stored in the clicked view's tag; the text watchers
	 * then recount whenever that field changes.
	 */
	private class DateClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View view) {
			LabelUtil.initDateDialog(AdvApplyLeaveActivity.this, null, "Date", "PAST_CURRENT_FUTURE", (EditText)view.getTag());
		}
	}
	

}
