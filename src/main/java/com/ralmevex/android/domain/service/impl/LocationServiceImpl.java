/*
 * Stores a Location locally, posts it to the location-info endpoint, and returns the single stored
 * Location. saveToServer writes to LocationRepository first and then hands the same object to
 * HttpConnector with a SaveLocationHandler, so the local copy is written whatever happens to the
 * post.
 */
package com.ralmevex.android.domain.service.impl;

import android.content.Context;

import com.ralmevex.android.domain.handler.SaveLocationHandler;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.Location;
import com.ralmevex.android.domain.repository.LocationRepository;
import com.ralmevex.android.domain.service.LocationService;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.HttpConnector;

public class LocationServiceImpl implements com.ralmevex.android.domain.service.LocationService{
    /**
     * Held as the interface type and created on the first getInstance call, whose constructor also
     * sets the static repository.
     */
    private static LocationService locationService;
    private static LocationRepository locationRepository;
    Context nContext;

    private LocationServiceImpl(){
        locationRepository = LocationRepository.getInstance();
    }

    public static LocationService getInstance(){
        if(locationService == null){
            locationService = new LocationServiceImpl();
        }

        return locationService;
    }

    @Override
    public void saveToServer(Location l) {
        locationRepository.saveOrUpdate(l);

        // The model passed here is the Location that was just saved locally.
        HandlerContext handlerContext = new HandlerContext(new SaveLocationHandler(), l, Constants.getUrlToPostLocationInfo(), Constants.HttpType.POST);
        HttpConnector httpConnector = new HttpConnector();
        httpConnector.postData(handlerContext);


    }

    @Override
    public Location getIfExists()
    {
        return locationRepository.getSingle();
    }

}
