/*
 * Contract for LocationStore entries: an upsert that returns an int, a list of synced entries, and
 * sending one to the server.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.model.LocationStore;

import java.util.List;

public interface LocationStoreService {

    int saveOrUpdate(LocationStore locationStore);

    List<LocationStore> getSyncedLocations();

    void saveToServer(LocationStore locationStore);
}
