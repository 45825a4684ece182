/*
 * Persists LocationStore records in LocationStoreRepository and posts them to the same
 * location-info endpoint used for single Location objects. saveToServer saves locally first and
 * then sends the record through HttpConnector. saveOrUpdate only writes locally and returns the
 * repository's int result. getSyncedLocations returns the repository's previous-days records.
 */
package com.ralmevex.android.domain.service.impl;

import android.content.Context;

import com.ralmevex.android.domain.handler.SaveLocationHandler;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.repository.LocationStoreRepository;
import com.ralmevex.android.domain.service.LocationStoreService;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.HttpConnector;

import java.util.List;

public class LocationStoreServiceImpl implements com.ralmevex.android.domain.service.LocationStoreService{
    private static LocationStoreService locationStoreService;
    /**
     * Static, set by the private constructor on the first getInstance call.
     */
    private static LocationStoreRepository locationStoreRepository;
    Context nContext;

    private LocationStoreServiceImpl(){
            locationStoreRepository = LocationStoreRepository.getInstance();
    }

    public static LocationStoreService getInstance(){
        if(locationStoreService == null){
            locationStoreService = new LocationStoreServiceImpl();
        }

        return locationStoreService;
    }

    @Override
    public void saveToServer(LocationStore ls) {
        locationStoreRepository.saveOrUpdate(ls);

        // Reuses SaveLocationHandler and the location-info URL, so that handler receives a
        // LocationStore as its model on this path.
        HandlerContext handlerContext = new HandlerContext(new SaveLocationHandler(), ls, Constants.getUrlToPostLocationInfo(), Constants.HttpType.POST);
        HttpConnector syncHttpConnecter = new HttpConnector();
        syncHttpConnecter.postData(handlerContext);
    }

    @Override
    public List<LocationStore> getSyncedLocations() {
       return locationStoreRepository.getPreviousDaysLocationRecords();

    }

    @Override
    public int saveOrUpdate( LocationStore l) {

        // Returns the repository's int result as it stands, with no network request.
        return locationStoreRepository.saveOrUpdate(l);
    }
}
