/*
 * Finds the newest stored location recorded within about the last 30 minutes, through a lazily
 * created shared repository.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ralmevex.android.domain.model.Location;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class LocationRepository extends BaseRepository<Location> {
	
	private static final String TAG = LocationRepository.class.getSimpleName();
	private static LocationRepository locationRepository;

	private LocationRepository(){
		super(Location.class);
	}

	public static LocationRepository getInstance() {
		if (locationRepository == null) {
			locationRepository = new LocationRepository();
		}
		return locationRepository;
	}
	
	public Location getLatestLocation() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int mon = calendar.get(Calendar.MONTH);
		int hrs = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		min -= 30;
		// The cutoff drops the seconds and subtracts 30 minutes. A negative minute rolls back into
		// the previous hour because GregorianCalendar is lenient, so at 10:05:40 min becomes -25
		// and the cutoff is 09:35:00.
		Date date = new GregorianCalendar(year, mon, day, hrs, min).getTime();
		try {
			QueryBuilder<Location,Integer> queryBuilder = getDao(type).queryBuilder();
			// Keeps locations strictly after the cutoff, newest first. The first row is the
			// result, and null is returned when there are none or the query fails.
			queryBuilder.where().gt("locationDateTime",date);
			queryBuilder.orderBy("locationDateTime", false);
			List<Location> locations = queryBuilder.query();
			if(locations!=null && locations.size() > 0) {
				return locations.get(0); 
			}
		} catch (SQLException e) {
			Log.e(TAG,"exception",e);
		}
		return null;
	}
}
