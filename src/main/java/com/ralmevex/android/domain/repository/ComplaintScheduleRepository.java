/*
 * Queries ComplaintSchedule rows together with their complaints to supply calendar events,
 * appointment notifications and schedule conflict checks, through one shared instance from
 * getInstance. The two event methods build raw SQL that joins complaint and complaintschedule, can
 * narrow it by workflow and assignee, and map each row into a CalendarEvent with
 * CallListRowMapper. getAppointmentNotification finds schedules that start within a configured
 * number of minutes and loads each complaint through ComplaintRepository to build a Notification.
 * The ComplaintRepository instance and the application Context are static fields, read when the
 * class is initialised.
 */
package com.ralmevex.android.domain.repository;

import android.content.Context;

import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.Notification;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.NotificationType;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.openintents.calendarpicker.data.CalendarEvent;

public class ComplaintScheduleRepository extends BaseRepository<ComplaintSchedule> {
	
	private static final String TAG = ComplaintScheduleRepository.class.getSimpleName();
	private static ComplaintScheduleRepository csr;
	/**
	 * Used only to load the complaint behind each upcoming schedule in getAppointmentNotification.
	 */
	private static ComplaintRepository cr = ComplaintRepository.getInstance();
	/**
	 * Used to read the reminder-window string resource.
	 */
	private static Context _context = ApplicationContext.getContext();
	
	
	private ComplaintScheduleRepository(){
		super(ComplaintSchedule.class);
	}
	
	public static ComplaintScheduleRepository getInstance(){
		if(csr == null){
			csr = new ComplaintScheduleRepository();
		}
		return csr;
	}
	
	/**
	 * Returns events for every undeleted complaint that has both a start and an end time, open or
	 * closed. Returns null when the query throws.
	 */
	public List<CalendarEvent> getEvents(CallSearchDTO search){
		List<CalendarEvent> entityList = null;
		 try {
			 entityList = getDao(type).queryRaw(getSelectSQLQuery(search), new CallListRowMapper()).getResults();
		 } catch (SQLException e) {
			 Log.e(TAG, "exception", e);
		 }
		 return entityList;
	}
	
   /**
    * Works like getEvents, but its SQL also requires c.closed=0, so closed complaints are left
    * out.
    */
   public List<CalendarEvent> getEventsforCalendar(CallSearchDTO search){
		List<CalendarEvent> entityList = null;
		 try {
			 entityList = getDao(type).queryRaw(getSelectSQLQueryforCaldendar(search), new CallListRowMapper()).getResults();
		 } catch (SQLException e) {
			 Log.e(TAG, "exception", e);
		 }
		 return entityList;
	}


	
	/**
	 * Rows come back in the column order externalId, customerName, status, startTime, c.id, and
	 * CallListRowMapper reads them in that order by index.
	 */
	private String getSelectSQLQuery(CallSearchDTO search){
		StringBuilder sb = new StringBuilder();
		
		sb.append("select externalId, customerName,status, startTime, c.id from complaint c " +
				",complaintschedule cs where c.id=cs.complaintId " +
				"AND c.deleted=0 AND startTime is NOT NULL AND endTime is NOT NULL ");
		// A null workflow adds no workflow filter; otherwise only complaints of that workflow id
		// remain.
		if (search.getCwf() != null) {
			sb.append(" AND c.workflowId=").append(search.getCwf().getId());
		}
		// An empty assignee or the value -1 adds no assignee filter. Otherwise the assignee is
		// matched as a substring, so ab also matches xabc.
		if(!StringUtil.isEmpty(search.getAssignee()) && !search.getAssignee().equals("-1")) {
			// quotes are doubled so the assignee cannot break out of the SQL literal
			sb.append(" AND cs.assigneeExternalId ").append("like '%").append(search.getAssignee().replace("'", "''")).append("%'");
		}
		sb.append(" order By startTime");
		Log.d(TAG, sb.toString());
		return sb.toString();
	}
	
	private String getSelectSQLQueryforCaldendar(CallSearchDTO search){
		StringBuilder sb = new StringBuilder();
		
		sb.append("select externalId, customerName,status, startTime, c.id from complaint c " +
				",complaintschedule cs where c.id=cs.complaintId " +
				"AND c.deleted=0 AND startTime is NOT NULL AND "
				+ " c.closed=0 AND endTime is NOT NULL ");
		if (search.getCwf() != null) {
			sb.append(" AND c.workflowId=").append(search.getCwf().getId());
		}
		if(!StringUtil.isEmpty(search.getAssignee()) && !search.getAssignee().equals("-1")) {
			// quotes are doubled so the assignee cannot break out of the SQL literal
			sb.append(" AND cs.assigneeExternalId ").append("like '%").append(search.getAssignee().replace("'", "''")).append("%'");
		}
		sb.append(" order By startTime");
		Log.d(TAG, sb.toString());
		return sb.toString();
	}
	
	/**
	 * Looks ahead from now by the number of minutes in the callAlertReminderTimeInMins resource.
	 * Each schedule whose startTime falls in that window becomes an APPOINTMENT Notification
	 * carrying its complaint's id, externalId and customer name. Returns null when no schedule
	 * falls in the window or the query fails.
	 */
	public List<Notification> getAppointmentNotification() {
		List<Notification> callNotifications = null;
		try {
			QueryBuilder<ComplaintSchedule, Integer> qb = getDao(type).queryBuilder();
			Where<ComplaintSchedule, Integer> w = qb.where();
			Date curDate = new Date();
			// Example: a resource value of 15 puts the deadline 15 * 60 * 1000 = 900000 ms after
			// now. The resource must hold a whole number, since parseInt throws on anything else.
			Date deadlineDate = new Date(curDate.getTime() + (Integer.parseInt(_context.getString(R.string.callAlertReminderTimeInMins)) * 60 * 1000));
			// BETWEEN includes both ends, so a schedule starting exactly now or exactly at the
			// deadline is included.
			w.between("startTime", curDate, deadlineDate);
			List<ComplaintSchedule> notificationList = qb.query();
			if(notificationList != null && notificationList.size() > 0){
				callNotifications = new ArrayList<Notification>(notificationList.size());
				for(ComplaintSchedule complaintSchedule : notificationList){
					Complaint callPlan = cr.getById(complaintSchedule.getComplaintId());
					callNotifications.add(new Notification(callPlan.getId(),callPlan.getExternalId(),NotificationType.APPOINTMENT,complaintSchedule.getStartTime(), complaintSchedule.getStartTime(), callPlan.getCustomerName(),0));
				}
			}
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return callNotifications;
	}
	
	/**
	 * The id here is compared with complaintId, not with the schedule's own row id.
	 */
	public ComplaintSchedule getComplaintSchedule(int id){
		return getSingleEntityByProperty( "complaintId", id);
	}
	
	
	/**
	 * The conditions compare startTime and endTime with the given range using < and >.
	 * Null, not an empty list, when nothing matches or the query fails.
	 */
	public List<ComplaintSchedule> isConflictingSchedule(String assignee, Date startDate, Date endDate){
		
		try {
			QueryBuilder<ComplaintSchedule, Integer> qb = getDao(type).queryBuilder();
			Where<ComplaintSchedule, Integer> w = qb.where();
			// Without wildcards in assignee, like acts as an exact match. Example: an existing
			// 10:00 to 11:00 slot and a new 11:00 to 12:00 slot give 11:00 > 11:00, which is
			// false, so there is no conflict; a new 10:30 to 12:00 slot does conflict.
			w.like("assigneeExternalId", assignee).and().rawComparison("startTime", "<", endDate).and().rawComparison("endTime", ">", startDate);
			List<ComplaintSchedule> list = qb.query();
			if(list != null && list.size() > 0){
				return list;
			}
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return null;
	}
	
	
	private class CallListRowMapper implements RawRowMapper<CalendarEvent> {
		
		public CallListRowMapper(){
		}
		@Override
		public CalendarEvent mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
			//externalId, customerName, status, startTime, c.id
			long startTime = 0;
			if(resultColumns[3] != null) {
				startTime = DateUtil.getDbDateTime(resultColumns[3]).getTime();
			}
			CalendarEvent event = new CalendarEvent(Integer.parseInt(resultColumns[4]), startTime, resultColumns[0]);
			event.setCategory(resultColumns[1]);
			event.setStatus(resultColumns[2]);
			return event;
		}
	}

}
