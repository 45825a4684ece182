/*
 * Contract for saving, deleting and checking EventReminder entries, keyed by an internal id
 * string.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.model.EventReminder;

public interface EventReminderService {
    void save(EventReminder eventReminder);

    void delete(String internalId);

    boolean isReminderExists(String internalId);
}
