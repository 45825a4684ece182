/*
 * Gives the app one shared ComplaintWorkLocation repository, created on the first getInstance
 * call, with all of its data access inherited from BaseRepository.
 */
package com.ralmevex.android.domain.repository;

import com.ralmevex.android.domain.model.ComplaintWorkLocation;

public class ComplaintWorkLocationRepository extends BaseRepository<ComplaintWorkLocation> {

    private static ComplaintWorkLocationRepository locationRepository;

    private ComplaintWorkLocationRepository() {

        super(ComplaintWorkLocation.class);
    }

    public static ComplaintWorkLocationRepository getInstance() {
        if (locationRepository == null) {
            locationRepository = new ComplaintWorkLocationRepository();
        }
        return locationRepository;
    }
}
