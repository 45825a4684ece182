/*
 * Validates ComplaintActivity updates for several workflows and, for appointment-type statuses,
 * also rewrites the complaint's schedule and reminders. validate picks rules from the current
 * workflow (from LabelUtil) and the activity status, returns a message for a bad date-time range,
 * and otherwise returns null. When a schedule changes, it calls saveToDb, which checks for
 * conflicting schedules. saveToDb either saves at once or shows a dialog whose OK button performs
 * the save later. The Context passed to validate is kept in a field because saveToDb needs it to
 * build that dialog.
 */
package com.ralmevex.android.customvalidator.icici;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.EventReminder;
import com.ralmevex.android.domain.model.ScheduleComplaintWrapper;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintScheduleRepository;
import com.ralmevex.android.domain.repository.EventReminderRepository;
import com.ralmevex.android.domain.service.ComplaintScheduleService;
import com.ralmevex.android.domain.service.EventReminderService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintScheduleServiceImpl;
import com.ralmevex.android.domain.service.impl.EventReminderServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.domain.validator.CustomValidator;
import com.ralmevex.android.ui.activities.StatusActivity;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("static-access")
public class ActivityUpdateValidator extends CustomValidator {

	/**
	 * The repositories and services are static singletons shared by all instances.
	 * reminderRepository, _context and diag belong to each instance.
	 */
	private static ComplaintScheduleRepository scheduleRepository = ComplaintScheduleRepository.getInstance();
	private static EventReminderService reminderService = EventReminderServiceImpl.getInstance();
	private static ComplaintScheduleService scheduleService = ComplaintScheduleServiceImpl.getInstance();
	private static UserService userService=UserServiceImpl.getInstance();
	private static ComplaintRepository complaintRepository=ComplaintRepository.getInstance();
	EventReminderRepository reminderRepository =EventReminderRepository.getInstance();
	/**
	 * Set at the start of each validate call. saveToDb reads it for the dialog builder and the
	 * date format resource, so saveToDb must only run after validate has stored it.
	 */
	Context _context=null;
	 
	 /**
	  * Holds the most recent conflict dialog created by saveToDb.
	  */
	 AlertDialog diag=null;
	@Override
	public String validate(BaseModel model, String key, Context context) {
		// Stored before any branch runs, so every saveToDb call below sees this call's context.
		_context=context;
		ComplaintWorkflow workflow = LabelUtil.getWorkflow();
		ComplaintActivity activity = (ComplaintActivity)model;
		if(activity!=null){
			if(workflow.getName().equalsIgnoreCase("Onboarding SA") || workflow.getName().equalsIgnoreCase("Onboarding CA"))
				{
					
					if(activity.getStatus().equalsIgnoreCase("Onboarding Appointment")){
						// The lookup takes a single schedule entity for the complaint id, so one
						// schedule per complaint is expected here.
						ComplaintSchedule schedule=scheduleRepository.getSingleEntityByProperty("complaintId", activity.getComplaintId());
						String start=activity.getAttribute1();
						String end=activity.getAttribute2();
						// Existing reminders are read before anything changes, so their minute
						// offsets can be copied onto the new start time further down.
						List<EventReminder> prevReminders=reminderRepository.getEntityByProperty("scheduleId", schedule.getId());
						List<EventReminder> newReminders=new ArrayList<EventReminder>();
						if(start!=null && !start.equals("") && end!=null && !end.equals("") ){
							Date _start=DateUtil.stringToDateTimeSendFormat(start);
							Date _end=DateUtil.stringToDateTimeSendFormat(end);
							// The same-day check runs first. Equal start and end are rejected.
							if(!DateUtil.isSameDay(_start, _end)) return "Appointment should Start and End on the same day";
							// Example: start 10:00 and end 09:30 on the same day gives this
							// message. Start 10:00 on one day and end 09:00 the next day gives the
							// same-day message instead, because that check runs first.
							if(_end.before(_start)) return "End date should be greater than Start date";
							if(_end.compareTo(_start)==0) return "Start and End Date/Time could not be same";
							// Start and end are written only after all three checks pass, so an
							// error return leaves the schedule as loaded. When either attribute is
							// empty, the schedule keeps its stored times.
							schedule.setStartTime(_start);
							schedule.setEndTime(_end);
						}
						schedule.setComplaintExternalId(activity.getComplaintExternalId()); 
						schedule.setUser(activity.getUser());
						// Each old reminder becomes a new one at the schedule's current start time
						// with the same minutes. For example, old reminders at 15 and 60 minutes
						// yield two new ones at 15 and 60. With no old reminders, a single
						// 30-minute reminder is created.
						if(prevReminders!=null && prevReminders.size()>0){
							for(EventReminder rem : prevReminders){
								EventReminder nRem=new EventReminder(schedule.getId(), schedule.getStartTime(), rem.getReminderMinutes(),activity.getComplaintExternalId(),activity.getComplaintCustomerName());
								newReminders.add(nRem);
							}
						} 
						else{
							EventReminder newReminder=new EventReminder(schedule.getId(), schedule.getStartTime(), 30,activity.getComplaintExternalId(),activity.getComplaintCustomerName());
							newReminders.add(newReminder);
						}
						schedule.setReminders(newReminders);
						// The Complaint wraps the updated schedule only so saveToDb can read it.
						// validate then goes on and returns null without waiting for any conflict
						// dialog the save may show.
						saveToDb(new Complaint(schedule,activity.getComplaintExternalId(),activity.getComplaintId()));
	
					}
					// These statuses only validate attribute2/attribute3 as a same-day range.
					// Nothing is saved for them.
					if(activity.getStatus().equalsIgnoreCase("Products Attached") || activity.getStatus().equalsIgnoreCase("Digital Channel Activated")){
						String start=activity.getAttribute2();
						String end=activity.getAttribute3();
						if(start!=null && !start.equals("") && end!=null && !end.equals("") ){
							Date _start=DateUtil.stringToDateTimeSendFormat(start);
							Date _end=DateUtil.stringToDateTimeSendFormat(end);
							if(!DateUtil.isSameDay(_start, _end)) return "Appointment should Start and End on the same day";
							if(_end.before(_start))	return "End Date/Time should be greater than Start Date/Time";
							if(_end.compareTo(_start)==0) return "Start and End Date/Time could not be same";
						}
					}
					
				} 
			if(workflow.getName().equalsIgnoreCase("Current Account")
					|| workflow.getName().equalsIgnoreCase("Savings Account")){
				if(activity.getStatus().equalsIgnoreCase("Setup Customer Appointment")
						|| activity.getStatus().equalsIgnoreCase("Needs Follow up") || 
						activity.getStatus().equalsIgnoreCase("Prospect Needs Follow up")){
					// The CA pair (attribute3/attribute4) is only validated. The SA pair
					// (attribute1/attribute2) is validated and also copied into the schedule.
					ComplaintSchedule schedule=scheduleRepository.getSingleEntityByProperty("complaintId", activity.getComplaintId());
					
					String saStart= activity.getAttribute1();
					String saEnd= activity.getAttribute2();
					String caStart= activity.getAttribute3();
					String caEnd= activity.getAttribute4();
				
					// Checked before reminders are loaded or the schedule is touched, so a bad CA
					// range returns with nothing changed.
					if(caStart!=null && !caStart.equals("") && caEnd!=null && !caEnd.equals("") ){
						Date start=DateUtil.stringToDateTimeSendFormat(caStart);
						Date end=DateUtil.stringToDateTimeSendFormat(caEnd);
						if(!DateUtil.isSameDay(start, end)) return "Appointment should Start and End on the same day";
						if(end.before(start)) return "End Date/Time should be greater than Start Date/Time";
						if(end.compareTo(start)==0) return "Start and End Date/Time could not be same";
					}
						
					List<EventReminder> prevReminders=reminderRepository.getEntityByProperty("scheduleId", schedule.getId());
					List<EventReminder> newReminders=new ArrayList<EventReminder>();
					if(saStart!=null && !saStart.equals("") && saEnd!=null && !saEnd.equals("") ){
						Date start=DateUtil.stringToDateTimeSendFormat(saStart);
						Date end=DateUtil.stringToDateTimeSendFormat(saEnd);
						if(!DateUtil.isSameDay(start, end)) return "Appointment should Start and End on the same day";
						if(end.before(start)) return "End Date/Time should be greater than Start Date/Time";
						if(end.compareTo(start)==0) return "Start and End Date/Time could not be same";
						 schedule.setStartTime(start);
						 schedule.setEndTime(end);
					}
					schedule.setComplaintExternalId(activity.getComplaintExternalId()); 
					schedule.setUser(activity.getUser());
			
					// Same reminder rebuild as in the onboarding branch: each old reminder's
					// minutes move to the new start time, or one 30-minute reminder is made when
					// there were none.
					if(prevReminders!=null && prevReminders.size()>0){
						for(EventReminder rem : prevReminders){
							EventReminder nRem=new EventReminder(schedule.getId(), schedule.getStartTime(), rem.getReminderMinutes(),activity.getComplaintExternalId(),activity.getComplaintCustomerName());
							newReminders.add(nRem);
						}
						
					} else{
						EventReminder newReminder=new EventReminder(schedule.getId(), schedule.getStartTime(), 30,activity.getComplaintExternalId(),activity.getComplaintCustomerName());
						newReminders.add(newReminder);
					}
					schedule.setReminders(newReminders);
				    saveToDb(new Complaint(schedule,activity.getComplaintExternalId(),activity.getComplaintId()));
				}
				
			
				// The status checks from here to the end of the block sit inside the
				// Current/Savings Account branch, so they apply only to those two workflows. Each
				// one reads a different attribute pair.
				if(activity.getStatus().equalsIgnoreCase("AOF Inwarded")){
					String from=activity.getAttribute4();
					String to = activity.getAttribute5();
					if(from!=null && !from.equals("") && to!=null && !to.equals("") ){
						Date start=DateUtil.stringToDateTimeSendFormat(from);
						Date end=DateUtil.stringToDateTimeSendFormat(to);
						if(!DateUtil.isSameDay(start, end)) return "Appointment should Start and End on the same day";
						if(end.before(start)) return "End Date/Time should be greater than Start Date/Time";
						if(end.compareTo(start)==0) return "Start and End Date/Time could not be same";
					}
				}
				if(activity.getStatus().equalsIgnoreCase("Not Interested")){
					String caFrom=activity.getAttribute2();
					String caTo = activity.getAttribute3();
					if(caFrom!=null && !caFrom.equals("") && caTo!=null && !caTo.equals("") ){
						Date start=DateUtil.stringToDateTimeSendFormat(caFrom);
						Date end=DateUtil.stringToDateTimeSendFormat(caTo);
						if(!DateUtil.isSameDay(start, end)) return "Appointment should Start and End on the same day";
						if(end.before(start)) return "End Date/Time should be greater than Start Date/Time";
						if(end.compareTo(start)==0) return "Start and End Date/Time could not be same";
					}
				}
				
				
				if(activity.getStatus().equalsIgnoreCase("Telephone Call")){
					String from=activity.getAttribute1();
					String to = activity.getAttribute2();
					if(from!=null && !from.equals("") && to!=null && !to.equals("") ){
						Date start=DateUtil.stringToDateTimeSendFormat(from);
						Date end=DateUtil.stringToDateTimeSendFormat(to);
						if(!DateUtil.isSameDay(start, end)) return "Appointment should Start and End on the same day";
						if(end.before(start)) return "End Date/Time should be greater than Start Date/Time";
						if(end.compareTo(start)==0) return "Start and End Date/Time could not be same";
					}
				}
				
				
				// Same schedule update as for "Setup Customer Appointment", but the SA pair is in
				// attribute3/attribute4 and the CA pair in attribute5/attribute6.
				if(activity.getStatus().equalsIgnoreCase("New Prospect added today")){
					ComplaintSchedule schedule=scheduleRepository.getSingleEntityByProperty("complaintId", activity.getComplaintId());					
					String saStart= activity.getAttribute3();
					String saEnd= activity.getAttribute4();
					String caStart= activity.getAttribute5();
					String caEnd= activity.getAttribute6();
					if(caStart!=null && !caStart.equals("") && caEnd!=null && !caEnd.equals("") ){
						Date start=DateUtil.stringToDateTimeSendFormat(caStart);
						Date end=DateUtil.stringToDateTimeSendFormat(caEnd);
						if(!DateUtil.isSameDay(start, end)) return "Appointment should Start and End on the same day";
						if(end.before(start)) return "End Date/Time should be greater than Start Date/Time";
						if(end.compareTo(start)==0) return "Start and End Date/Time could not be same";
						 
					}
					List<EventReminder> prevReminders=reminderRepository.getEntityByProperty("scheduleId", schedule.getId());
					List<EventReminder> newReminders=new ArrayList<EventReminder>();
					 
					if(saStart!=null && !saStart.equals("") && saEnd!=null && !saEnd.equals("") ){
						Date start=DateUtil.stringToDateTimeSendFormat(saStart);
						Date end=DateUtil.stringToDateTimeSendFormat(saEnd);
						if(!DateUtil.isSameDay(start, end)) return "Appointment should Start and End on the same day";
						if(end.before(start)) return "End Date/Time should be greater than Start Date/Time";
						if(end.compareTo(start)==0) return "Start and End Date/Time could not be same";
						 schedule.setStartTime(start);
						 schedule.setEndTime(end);
					}
					schedule.setComplaintExternalId(activity.getComplaintExternalId()); 
					schedule.setUser(activity.getUser());
				
					if(prevReminders!=null && prevReminders.size()>0){
						for(EventReminder rem : prevReminders){
							EventReminder nRem=new EventReminder(schedule.getId(), schedule.getStartTime(), rem.getReminderMinutes(),activity.getComplaintExternalId(),activity.getComplaintCustomerName());
							newReminders.add(nRem);
						}
					} else{
						EventReminder newReminder=new EventReminder(schedule.getId(), schedule.getStartTime(), 30,activity.getComplaintExternalId(),activity.getComplaintCustomerName());
						newReminders.add(newReminder);
					}
					
					schedule.setReminders(newReminders);
				    saveToDb(new Complaint(schedule,activity.getComplaintExternalId(),activity.getComplaintId()));
				}
			}
			if(workflow.getName().equalsIgnoreCase("Activity"))
			{
				
				// The new times come from the complaint, not the activity. specialInstructions
				// supplies the start and remarks the end, both parsed with the same date-time
				// format as the attributes. No reminders are rebuilt on this path.
				if(activity.getStatus().equalsIgnoreCase("Approved")){
					ComplaintSchedule schedule=scheduleRepository.getSingleEntityByProperty("complaintId", activity.getComplaintId());
					Complaint complaint=complaintRepository.getById(activity.getComplaintId());
					String scheduleStart=complaint.getSpecialInstructions();
					String scheduleEnd=complaint.getRemarks();
					Date start=DateUtil.stringToDateTimeSendFormat(scheduleStart);
					Date end=DateUtil.stringToDateTimeSendFormat(scheduleEnd);
					schedule.setStartTime(start);
					schedule.setEndTime(end);
					// Attaches the schedule to the loaded complaint so that saveToDb can read it
					// back with getSchedule.
					complaint.setSchedule(schedule);
					saveToDb(complaint);
				}
				
				
			}
			if(workflow.getName().equalsIgnoreCase("Task")){
				
				// Same-day range check on attribute1/attribute2. Nothing is stored for this
				// status.
				if(activity.getStatus().equalsIgnoreCase("Task Completed")){
					String from=activity.getAttribute1();
					String to = activity.getAttribute2();
					if(from!=null && !from.equals("") && to!=null && !to.equals("") ){
						Date start=DateUtil.stringToDateTimeSendFormat(from);
						Date end=DateUtil.stringToDateTimeSendFormat(to);
						if(!DateUtil.isSameDay(start, end)) return "Appointment should Start and End on the same day";
						if(end.before(start)) return "End Date/Time should be greater than Start Date/Time";
						if(end.compareTo(start)==0) return "Start and End Date/Time could not be same";	
					}
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * Saves a complaint's schedule and its reminders, asking the user first when scheduleService
	 * reports overlapping schedules. The schedule is marked with setKeyValueToSave and flagged
	 * dirty before the conflict query runs.
	 */
	private void saveToDb(final Complaint complaint){
		 final ComplaintSchedule schedule=complaint.getSchedule();
		 schedule.setKeyValueToSave();
		schedule.setDirty(true);	
		// A null or empty list means there are no conflicts, and the else branch saves
		// immediately.
		List<ScheduleComplaintWrapper> list =scheduleService.showConflictionschedules(schedule,complaint);
		AlertDialog.Builder alertBuilder=new AlertDialog.Builder(_context);
		if(list!=null && list.size()>0)
		{
			// While the dialog is open, the static StatusActivity flags are HOLD true and
			// DISMISSED false. Only the OK path resets them. Cancel just dismisses the dialog and
			// leaves them as set here.
			StatusActivity.HOLD=true;
			StatusActivity.DISMISSED=false;
			// The dialog is not cancelable, so the back key or an outside touch cannot close it.
			// The user must pick OK or Cancel.
			alertBuilder.setCancelable(false);  
			StringBuilder message=new StringBuilder("");
			message.append("There are already existing schedule(s).\n");
			message.append("--------------------------------------\n");
			for(ScheduleComplaintWrapper wrapper : list){
				// Each conflict shows the customer name, start and end, formatted with the
				// detailsDisplayDateTimeFormat string resource.
				message.append("Name : "+wrapper.getComplaint().getCustomerName()+"\n"
						 +"Start :"+ new SimpleDateFormat(_context.getString(R.string.detailsDisplayDateTimeFormat)).format(wrapper.getSchedule().getStartTime())+"\n"
						 +"End :"+ new SimpleDateFormat(_context.getString(R.string.detailsDisplayDateTimeFormat)).format(wrapper.getSchedule().getEndTime())+"\n");
				 message.append("--------------------------------------\n");
			}
			alertBuilder.setTitle("Scheduling conflict !");
			alertBuilder.setMessage(message);
			alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
        			// The id returned by saveOrUpdate is written into every reminder below,
        			// replacing the schedule id the reminders were built with.
        			int scheduleId=scheduleRepository.saveOrUpdate(schedule);
    				// Reminders are deleted by the complaint's external id before the new ones are
    				// saved, so the new set replaces the old one rather than adding to it.
    				reminderService.delete(complaint.getExternalId());
    				// New reminders are saved only when the schedule's assignee is the logged-in
    				// user. Otherwise the old reminders are still deleted and none are stored.
    				if(schedule.getAssigneeExternalId().equalsIgnoreCase(userService.getLoggedInUser().getExternalId())){
    					List<EventReminder> reminders=schedule.getReminders();
    					for(EventReminder every:reminders){
    						every.setScheduleId(scheduleId);
    						reminderService.save(every);
    					}
    				}
    				StatusActivity.HOLD=false;
    				StatusActivity.DISMISSED=true;
                }
            });
			alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
            });
			diag=alertBuilder.create();
			diag.show();
		}else{
			// Same save sequence as the OK button, run at once because nothing conflicts.
			int scheduleId=scheduleRepository.saveOrUpdate(schedule);
			reminderService.delete(complaint.getExternalId());
			if(schedule.getAssigneeExternalId().equalsIgnoreCase(userService.getLoggedInUser().getExternalId())){
				List<EventReminder> reminders=schedule.getReminders();
				for(EventReminder every:reminders){
					every.setScheduleId(scheduleId);
					reminderService.save(every);
					
				}
			}
			StatusActivity.HOLD=false;
			StatusActivity.DISMISSED=true;
		}
	}
}
