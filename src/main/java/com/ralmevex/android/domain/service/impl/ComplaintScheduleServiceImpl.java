/*
 * Stores complaint schedules locally and sends them to the server, rebuilds the current user's
 * reminders, builds a chained schedule list and reports conflicting appointments. getInstance
 * creates one shared instance on its first call. The schedule repository, reminder service and
 * user service are static fields filled by that constructor, while the complaint service is set
 * when the class loads. Schedules are sent through HttpConnector with SaveScheduleHandler.
 */
package com.ralmevex.android.domain.service.impl;

import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.dto.ScheduleListDTO;
import com.ralmevex.android.domain.dto.ScheduledComplaintDTO;
import com.ralmevex.android.domain.handler.SaveScheduleHandler;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.EventReminder;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.Notification;
import com.ralmevex.android.domain.model.ScheduleComplaintWrapper;
import com.ralmevex.android.domain.repository.ComplaintScheduleRepository;
import com.ralmevex.android.domain.service.ComplaintScheduleService;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.EventReminderService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.HttpConnector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ComplaintScheduleServiceImpl implements ComplaintScheduleService {

	/**
	 * Static, yet assigned through the constructor, so it stays null until getInstance first runs.
	 */
	private static ComplaintScheduleRepository csr = null;

	private static ComplaintScheduleServiceImpl css = null;

	private static EventReminderService reminderService = null;

	private static ComplaintService complaintService = ComplaintServiceImpl.getInstance();

	private static UserService userService = null;

	private ComplaintScheduleServiceImpl() {
		this.csr = ComplaintScheduleRepository.getInstance();
		reminderService = EventReminderServiceImpl.getInstance();
		userService = UserServiceImpl.getInstance();
	}

	public static ComplaintScheduleServiceImpl getInstance() {
		if (css == null) {
			css = new ComplaintScheduleServiceImpl();
		}

		return css;
	}

	@Override
	public int save(ComplaintSchedule cs) {
		return csr.persist(cs);
	}

	@Override
	public int update(ComplaintSchedule cs) {
		return csr.update(cs);
	}

	@Override
	public ComplaintSchedule getByComplaintId(int id) {
		// Gives the repository's single match on complaintId, or null when none is found.
		ComplaintSchedule cs = csr.getSingleEntityByProperty("complaintId", id);

		return cs != null ? cs : null;
	}

	@Override
	public List<Notification> getAppointmentNotification() {
		return csr.getAppointmentNotification();
	}

	@Override
	public List<ComplaintSchedule> getByAssignee(String assigneeExternalId) {
		return csr.getEntityByProperty("assigneeExternalId", assigneeExternalId);
	}

	@Override
	public List<ScheduledComplaintDTO> getComplaintScheduleDTO(List<ComplaintDTO> complaints, Date serverTime) {
		List<ScheduledComplaintDTO> scheduledComplaints = new ArrayList<ScheduledComplaintDTO>();
		// ScheduleListDTO links the complaints into a chain. The loop walks it from the head
		// through getNextComplaint, keeping the chain's order; a null head gives an empty list.
		ScheduleListDTO calls = new ScheduleListDTO(complaints, serverTime);
		ScheduledComplaintDTO headCall = calls.getHeadCall();
		while (headCall != null) {
			scheduledComplaints.add(headCall);
			headCall = headCall.getNextComplaint();
		}
		return scheduledComplaints;
	}

	@Override
	public void saveToServer(ComplaintSchedule complaintSchedule) {
		// Prepares the save values and marks the schedule dirty before posting; no local save
		// happens in this overload.
		complaintSchedule.setKeyValueToSave();
		complaintSchedule.setDirty(Boolean.TRUE);
		HandlerContext handlerContext = new HandlerContext(new SaveScheduleHandler(), complaintSchedule, Constants.getUrlToPostSchedule(), Constants.HttpType.POST);
		HttpConnector httpConnector = new HttpConnector();
		httpConnector.postData(handlerContext);
	}

	@Override
	public void saveToServer(Complaint complaint) {
		ComplaintSchedule schedule = complaint.getSchedule();
		schedule.setKeyValueToSave();
		schedule.setDirty(Boolean.TRUE);
		// The local save comes first because the returned id is written into each reminder below.
		int id = csr.saveOrUpdate(schedule);

		// Reminders are always cleared first, so once a schedule is assigned to someone else the
		// current user keeps none. A null assignee keeps none either.
		reminderService.delete(complaint.getExternalId());
		// The assignee is matched against the logged-in user's external id, ignoring case.
		if (schedule.getAssigneeExternalId() != null && schedule.getAssigneeExternalId().equalsIgnoreCase(userService.getLoggedInUser().getExternalId())) {
			List<EventReminder> reminders = schedule.getReminders();
			for (EventReminder alarm : reminders) {
				alarm.setScheduleId(id);

				reminderService.save(alarm);
			}
		}

		// The schedule is posted whoever it is assigned to.
		HandlerContext handlerContext = new HandlerContext(new SaveScheduleHandler(), schedule, Constants.getUrlToPostSchedule(), Constants.HttpType.POST);
		HttpConnector httpConnector = new HttpConnector();
		httpConnector.postData(handlerContext);
	}

	@Override
	public List<ScheduleComplaintWrapper> showConflictionschedules(ComplaintSchedule schedule, Complaint complaint) {
		// Asks the repository for the assignee's schedules in the given start and end window.
		List<ComplaintSchedule> wSchedulesList = csr.isConflictingSchedule(schedule.getAssigneeExternalId(), schedule.getStartTime(), schedule.getEndTime());
		List<ScheduleComplaintWrapper> listWrapper = new ArrayList<ScheduleComplaintWrapper>();
		if (wSchedulesList != null && wSchedulesList.size() > 0) {
			for (ComplaintSchedule cs : wSchedulesList) {
				Complaint c = complaintService.getComplaintDetailsById(cs.getComplaintId());
				// Skips deleted complaints, and skips the complaint passed in so that a schedule
				// being edited is not reported against itself. The result is empty when nothing
				// conflicts.
				if (!c.isDeleted() && c.getId() != complaint.getId()) {
					listWrapper.add(new ScheduleComplaintWrapper(c, cs));
				}
			}
		}
		return listWrapper;
	}
}
