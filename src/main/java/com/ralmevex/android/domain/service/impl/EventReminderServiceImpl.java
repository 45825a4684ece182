/*
 * Keeps stored event reminders and their scheduled alerts in step, looking reminders up by
 * complaint external id. Saving persists the reminder and then sets its alert through
 * EventReminderUtil. Deleting finds every reminder for a complaint id, removes them from the
 * repository in one call and then removes the alert of each one. isReminderExists asks whether any
 * reminder is stored for a complaint.
 */
package com.ralmevex.android.domain.service.impl;

import com.ralmevex.android.domain.model.EventReminder;
import com.ralmevex.android.domain.repository.EventReminderRepository;
import com.ralmevex.android.domain.service.EventReminderService;
import com.ralmevex.android.util.EventReminderUtil;

import java.util.List;

public class EventReminderServiceImpl implements EventReminderService {

    private static EventReminderServiceImpl reminderService;

    private EventReminderRepository reminderRepository;

    public static EventReminderService getInstance() {
        if (reminderService == null) {
            reminderService = new EventReminderServiceImpl();
        }
        return reminderService;
    }

    public EventReminderServiceImpl() {
        reminderRepository = EventReminderRepository.getInstance();
    }


    /**
     * True when at least one reminder matches; a null or empty result gives false, and a null id
     * is passed to the repository unchecked.
     */
    @Override
    public boolean isReminderExists(String complaintId) {
        List<EventReminder> reminderList = reminderRepository.
                getEntityByProperty("complaintExternalId", complaintId);
        if (reminderList != null && reminderList.size() > 0) {
            return true;
        }

        return false;
    }

    @Override
    public void save(EventReminder reminder) {

        // The reminder is stored first, and its alert is then set from the same object.
        reminderRepository.persist(reminder);
        EventReminderUtil.setEventAlert(reminder);

    }

    @Override
    public void delete(String complaintExternalId) {

        // A null or empty id returns before any query, so nothing is deleted.
        if (complaintExternalId == null || complaintExternalId.equals("")) {
            return;
        }

        List<EventReminder> reminderList = reminderRepository.
                getEntityByProperty("complaintExternalId", complaintExternalId);

        if (reminderList != null && reminderList.size() > 0) {
            // Alerts are removed afterwards using the list fetched before the delete.
            reminderRepository.delete(reminderList);

            for (EventReminder eventReminder : reminderList) {
                EventReminderUtil.removeEventAlert(eventReminder);
            }
        }
    }
}
