/*
 * Contract for syncing data groups with the server; only syncLocation returns a boolean.
 */
package com.ralmevex.android.domain.service;

public interface DataSyncService {

    void sync();

    boolean syncLocation();

    void syncCalls();

    void syncInvoice();

    void syncCustomers();

    void syncActivities();

    void syncMessages();
}
