/*
 * Serves WorkLocation lookups from one lazily created shared instance. It can fetch a single
 * location by exact name through BaseRepository's property lookup, or return the whole table
 * sorted by name. getAllWorkLocations logs any exception and returns null instead of a list.
 */
package com.ralmevex.android.domain.repository;

import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ralmevex.android.domain.model.WorkLocation;

import java.util.List;

public class WorkLocationRepository extends BaseRepository<WorkLocation> {

    private WorkLocationRepository() {
        super(WorkLocation.class);
    }

    private static WorkLocationRepository repository;

    /**
     * The instance is created on the first call; every later call returns the same one.
     */
    public static WorkLocationRepository getInstance() {
        if (repository == null) {
            repository = new WorkLocationRepository();
        }

        return repository;
    }

    public WorkLocation getByWorklocationName(String name) {

        return super.getSingleEntityByProperty("name", name);
    }

    public List<WorkLocation> getAllWorkLocations() {
        List<WorkLocation> workLocationList = null;
        try {
            QueryBuilder<WorkLocation, Integer> builder = getDao(type).queryBuilder();
            // The false argument makes the name sort descending, from Z to A.
            builder.orderBy("name", false);

            workLocationList = builder.query();
        } catch (Exception ex) {
            Log.e("WorkLocation", "exception", ex);
        }

        return workLocationList;
    }

}
