/*
 * Checks a complaint before it is created, choosing its rules by the current workflow's name from
 * LabelUtil, and returns the first error message or null. The Activity, Current/Savings Account
 * and Task branches each read start and end date-time text from reused complaint fields. Each
 * checks that both times fall on the same day and that the end is not before the start, then
 * copies the times into the complaint's schedule. checkConflictSchedule then looks up overlapping
 * schedules and shows a dialog, setting the shared static CreateCallActivity.HOLD flag. The
 * account branches also set a new status and build the matching activity through updateStatus.
 */
package com.ralmevex.android.customvalidator.icici;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.model.ScheduleComplaintWrapper;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintActivityRepository;
import com.ralmevex.android.domain.repository.ComplaintScheduleRepository;
import com.ralmevex.android.domain.repository.ComplaintStatusRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.EventReminderRepository;
import com.ralmevex.android.domain.repository.LocationStoreRepository;
import com.ralmevex.android.domain.service.ComplaintScheduleService;
import com.ralmevex.android.domain.service.EventReminderService;
import com.ralmevex.android.domain.service.LocationService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintScheduleServiceImpl;
import com.ralmevex.android.domain.service.impl.EventReminderServiceImpl;
import com.ralmevex.android.domain.service.impl.LocationServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.domain.validator.CustomValidator;
import com.ralmevex.android.ui.activities.CreateCallActivity;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.mobile.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ComplaintCreateValidator extends CustomValidator {

	/**
	 * These singletons are static, so every validator instance shares them.
	 */
	private static ComplaintScheduleRepository scheduleRepository = ComplaintScheduleRepository.getInstance();
	private static EventReminderService reminderService = EventReminderServiceImpl.getInstance();
	private static UserService userService = UserServiceImpl.getInstance();
	private static ComplaintScheduleService scheduleService = ComplaintScheduleServiceImpl.getInstance();
	private LocationStoreRepository locationStoreRepository = LocationStoreRepository.getInstance();
	EventReminderRepository reminderRepository = EventReminderRepository.getInstance();
	ComplaintActivityRepository activityRepository = ComplaintActivityRepository.getInstance();
	ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
	LocationService locationService = LocationServiceImpl.getInstance();
	/**
	 * validate sets this on every call, and checkConflictSchedule uses it to build the dialog and
	 * read format strings, so validate must run before any conflict check.
	 */
	Context _context = null;
	/**
	 * Holds the most recent conflict dialog shown.
	 */
	AlertDialog diag = null;
	private ComplaintStatusRepository statusRepository = ComplaintStatusRepository.getInstance();

	@Override
	public String validate(BaseModel model, String statusName, Context ctx) {

		_context = ctx;
		String errorMessage = null;
		// Workflow names are compared ignoring case; a name matching none of the three branches
		// passes with a null result and no checks.
		ComplaintWorkflow workflow = LabelUtil.getWorkflow();
		// The model must be a Complaint; any other type fails the cast with ClassCastException.
		Complaint complaint = (Complaint) model;
		if (workflow.getName().equalsIgnoreCase("Activity")) {

			// In the Activity workflow these two fields hold counts. Null, empty or non-numeric
			// text returns a message. With leads 5 and conversion 8 this fails; 8 and 8 passes.
			int expectedConversion;
			int expectedLead;
			try {
				expectedConversion = Integer.parseInt(complaint.getProductWarrantyType());
				expectedLead = Integer.parseInt(complaint.getProductSerialNo());
			} catch (NumberFormatException e) {
				errorMessage = "Please enter valid numbers for Leads Expected and Expected Conversion";
				return errorMessage;
			}
			if (expectedLead < expectedConversion) {
				errorMessage = "Leads Expected Should be equal to or greater than Expected Conversion";
				return errorMessage;
			}

			// In this workflow special instructions and remarks carry the start and end text; if
			// either is null, the whole block is skipped, including the approval step below.
			if (complaint.getSpecialInstructions() != null && complaint.getRemarks() != null) {
				String start = complaint.getSpecialInstructions();
				String end = complaint.getRemarks();

				// The user is fetched once and used for both the scheduling decision and the
				// approval step below.
				User loggedInUser = userService.getLoggedInUser();

				ComplaintSchedule schedule = complaint.getSchedule();
				if (start != null && !start.equals("") && end != null && !end.equals("")) {
					Date startDate = DateUtil.stringToDateTimeSendFormat(start);
					Date endDate = DateUtil.stringToDateTimeSendFormat(end);

					// The same-day test runs first, so a range crossing midnight gets this message
					// even when its end is also earlier, e.g. 10:00 on day 1 to 09:00 on day 2.
					if (!DateUtil.isSameDay(startDate, endDate)) {
						errorMessage = "Appointment should Start and End on the same day";
						return errorMessage;
					}

					else if (endDate.before(startDate)) {
						errorMessage = "End Date/Time should be greater than Start date";
						return errorMessage;
					}

					else {

						if (loggedInUser != null) {
							// Only role type 1 schedules; a non-empty statusName clears HOLD
							// without a conflict check, while an empty one runs the check.
							if (loggedInUser.getRoleType() == 1) {
								if (statusName != null && !statusName.equals("")) {

									CreateCallActivity.HOLD = false;

								}

								else {

									schedule.setStartTime(startDate);
									schedule.setEndTime(endDate);
									checkConflictSchedule(schedule, complaint);

								}
							}
						}
					}

				}

				// Runs whenever both texts are non-null, including when both are empty, so a
				// role-1 user creating with an empty statusName always gets status Approved.
				if (loggedInUser != null
						&& (loggedInUser.getRoleType() == 1))
					if (statusName == null || statusName.equals("")) {
						complaint.setStatus("Approved");
					}
			}

		}

		if (workflow.getName().equalsIgnoreCase("Current Account")||workflow.getName().equalsIgnoreCase("Savings Account")) {

			// The warranty-type field must be non-null here because the method is called on it
			// directly; Referral complaints also need an employee ID.
			if(complaint.getProductWarrantyType().equalsIgnoreCase("Referral"))
			{
				if(complaint.getAttribute1() == null || complaint.getAttribute1().equals("") ){
					
					errorMessage = "Please enter Referral Employee ID";
					return errorMessage;
				}
				// Only Referral complaints that passed the employee ID check get version -1.
				model.setVersion(-1);
			}
			// Account workflows carry start and end text in attribute2 and attribute3.
			String start = complaint.getAttribute2();
			String end = complaint.getAttribute3();
			if (start != null && !start.equals("") && end != null && !end.equals("")) {

				ComplaintSchedule schedule = complaint.getSchedule();
				
				Date startTime = DateUtil.stringToDateTimeSendFormat(start);
				Date endTime = DateUtil.stringToDateTimeSendFormat(end);

				if (!DateUtil.isSameDay(startTime, endTime)) {
					errorMessage = "Appointment should Start and End on the same day";
					return errorMessage;
				}

				else if (endTime.before(startTime)) {
					errorMessage = "End Date/Time should be greater than Start date";
					return errorMessage;
				}

				else {
					// Schedule, conflict check and status change all run only when statusName is
					// empty. The dialog does not block, so updateStatus runs even when conflicts
					// are shown.
					if (statusName == null || statusName.equals("")) {
						schedule.setStartTime(startTime);
						schedule.setEndTime(endTime);
						checkConflictSchedule(schedule, complaint);
						
						// This text is set as the status and is also the action looked up in the
						// workflow to find the matching ComplaintStatus.
						updateStatus(complaint,"Setup Customer Appointment");
						
					}

				}

			}

		}
		

		if (workflow.getName().equalsIgnoreCase("Task")) {
			// Task reuses the serial number as start text and the warranty type as end text.
			if (complaint.getProductSerialNo() != null
					&& complaint.getProductWarrantyType() != null) {
			
			ComplaintSchedule schedule = complaint.getSchedule();
		
			String startTime = complaint.getProductSerialNo();
			String endTime = complaint.getProductWarrantyType();

			if (startTime != null && !startTime.equals("") && endTime != null
					&& !endTime.equals("")) {
				Date startDateTime;
				Date endDateTime;
				
				startDateTime = DateUtil.stringToDateTimeSendFormat(startTime);
				endDateTime = DateUtil.stringToDateTimeSendFormat(endTime);

				if (!DateUtil.isSameDay(startDateTime, endDateTime)) {
					errorMessage = "Appointment should Start and End on the same day";
					return errorMessage;
				}

				else if (endDateTime.before(startDateTime)) {
					errorMessage = "End Date/Time should be greater than Start Date/Time";
					return errorMessage;
				} 
				
				else if(endDateTime.compareTo(startDateTime)==0){
					errorMessage = "Start and End Date/Time could not be same";
					return errorMessage;
				} else {
					schedule.setStartTime(startDateTime);
					schedule.setEndTime(endDateTime);
					// Task checks conflicts whatever the statusName or user role.
					checkConflictSchedule(schedule, complaint);
				
				}

			}

			}
		}

		// Conflicts never reach this value; they are reported only through the dialog and the HOLD
		// flag.
		return errorMessage;

	}

	/**
	 * Returns a message for a different-day or reversed range, otherwise null; it writes the times
	 * into the schedule only when both texts are non-empty and valid.
	 */
	private String setSchedule(ComplaintSchedule schedule,
			String startDateText, String endDateText) {
		if (startDateText != null && !startDateText.equals("")
				&& endDateText != null && !endDateText.equals("")) {
			Date startDate = DateUtil.stringToDateTimeSendFormat(startDateText);
			
			Date endDate = DateUtil.stringToDateTimeSendFormat(endDateText);

			if (!DateUtil.isSameDay(startDate, endDate))

				return "Appointment should Start and End on the same day";
			else if (endDate.before(startDate))
				return "End date should be greater than Start date";
			else {
				schedule.setStartTime(startDate);
				schedule.setEndTime(endDate);
			}

		}

		return null;

	}


	/**
	 * The status is always set, but an activity is built only when the schedule has both start and
	 * end times.
	 */
	private void updateStatus(Complaint complaint, String complaintStatus) {
		
		complaint.setStatus(complaintStatus);
		
		
		ComplaintSchedule schedule = complaint.getSchedule();
		if(schedule.getStartTime()!=null && schedule.getEndTime()!=null){
			ComplaintActivity activity = new ComplaintActivity();
			activity.setAttribute1(DateUtil.formatDateTimeToSend(schedule.getStartTime()));
			activity.setAttribute2(DateUtil.formatDateTimeToSend(schedule.getEndTime()));
		
		
		// The workflow is fetched by the complaint's workflow id, and the ComplaintStatus is found
		// from the action text; its status and id are copied to the activity.
		ComplaintWorkflow workflow = workflowRepository
				.getWorkflowById(complaint.getWorkflowId());
		ComplaintStatus currentStatus = workflow
				.getComplaintStatusFromAction(complaintStatus);
		activity.setStatus(currentStatus.getStatus());
		activity.setAction(complaintStatus);
		// Requires a logged-in user, since its external id is read directly.
		activity.setActorExternalId(userService.getLoggedInUser()
				.getExternalId());
		activity.setDirty(true);
		activity.setStatusId(currentStatus.getId());
		activity.setActorDeviceNo(CommonUtil.getIMEINumber());
		activity.setActorMobileNumber(CommonUtil.getMobileNumber());
		Date currentDate = new Date();
		activity.setCreatedDate(currentDate);
		activity.setActivityTime(currentDate);
		activity.setComplaintExternalId(complaint.getExternalId());

		// Uses the last stored location row; when there is none, the activity keeps no coordinates
		// or address.
		LocationStore latestLocation = locationStoreRepository
				.getLastRowLocation();

		if (latestLocation != null) {
			activity.setLatitude(latestLocation.getLatitude());
			activity.setLongitude(latestLocation.getLongitude());
			activity.setLocation(latestLocation.getAddress());
		}

		// The dirty activity becomes the complaint's current activity.
		complaint.setCurrentActivity(activity);

		}
	}

	/**
	 * Asks the schedule service for schedules overlapping the given one. With any conflicts it
	 * sets HOLD true and shows a dialog listing each conflicting customer with start and end
	 * times; OK clears HOLD. With none, HOLD is cleared at once.
	 */
	private void checkConflictSchedule(ComplaintSchedule schedule,
			Complaint complaint) {

		// Built from _context, so validate must have set it beforehand.
		AlertDialog.Builder alert = new AlertDialog.Builder(_context);

		List<ScheduleComplaintWrapper> conflicsScheduleList = scheduleService
				.showConflictionschedules(schedule, complaint);

		if (conflicsScheduleList != null && conflicsScheduleList.size() > 0) {
			CreateCallActivity.HOLD = true;

			// Back press or an outside touch cannot dismiss it; the user must pick OK or Cancel.
			alert.setCancelable(false);

			StringBuilder textMessage = new StringBuilder("");
			textMessage.append("There are already existing schedule(s).\n");
			textMessage
					.append("--------------------------------------\n");

			for (ScheduleComplaintWrapper wrapper : conflicsScheduleList) {

				// Times use the display date-time format from string resources, with a new
				// SimpleDateFormat for each value.
				textMessage.append("Name : "
						+ wrapper.getComplaint().getCustomerName() + "\nStart :"
						+ new SimpleDateFormat(
								_context.getString(R.string.detailsDisplayDateTimeFormat))
								.format(wrapper.getSchedule().getStartTime())
						+ "\nEnd :"
						+ new SimpleDateFormat(
								_context.getString(R.string.detailsDisplayDateTimeFormat))
								.format(wrapper.getSchedule().getEndTime())
						+ "\n");

				textMessage
						.append("--------------------------------------\n");

			}

			alert.setTitle("Scheduling conflict !");
			alert.setMessage(textMessage);
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					CreateCallActivity.HOLD = false;

				}
			});

			// Cancel only dismisses the dialog, so HOLD stays true.
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();

				}
			});
			diag = alert.create();
			diag.show();

		} else

		{
			CreateCallActivity.HOLD = false;

		}

	}

	
}
