/*
 * Gives access to stored event reminders through a lazily created shared repository, and returns
 * the reminders whose scheduleTime is on or after a cutoff date.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ralmevex.android.domain.model.EventReminder;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class EventReminderRepository extends BaseRepository<EventReminder> {
	private static EventReminderRepository eventReminderRepository;

	public EventReminderRepository() {
		super(EventReminder.class);
	}

	public static EventReminderRepository getInstance() {
		if (eventReminderRepository == null) {
			eventReminderRepository = new EventReminderRepository();
		}
		return eventReminderRepository;
	}
	public List<EventReminder> getRemindersFromDate() {
		List<EventReminder> orderList = null;
		try {
			Date currentDate = new Date();
			// The return value is not used, so the lower bound is whatever currentDate holds after
			// DateUtil.clearTime runs with -1.
			DateUtil.clearTime(currentDate, -1);
			// The DAO is reached through the static instance, so getInstance must have run before
			// this call. On SQLException the method returns null.
			QueryBuilder<EventReminder, Integer> builder = eventReminderRepository.getDao(type).queryBuilder();
			orderList = builder.where().ge("scheduleTime",currentDate).query();
		} catch (SQLException e) {
			Log.e("EventReminderRepository","Exception",e);
		}
		return orderList;

	}
}
