/*
 * Reads and writes stored location fixes through the inherited DAO, using ORMLite query builders.
 * Most queries combine a few filters: nonzero latitude and longitude, the endLocation values 0, 1,
 * 2 or 3, the dirty flag, and a cutoff at local midnight that is recomputed on each call. Each
 * query method catches its query failures, logs them and returns null, so callers must handle null
 * rather than an empty list or an exception. saveFinalLocation is the write path: it clears the
 * LocationRepository table, builds a dirty record from a LocationInfo fix, links it to today's
 * last usable record through startLocation, and saves it. The static repository fields it relies
 * on are set only by getInstance, so getInstance must have run before saveFinalLocation is called.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.LocationUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.littlefluffylocationlibrary.LocationInfo;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class LocationStoreRepository extends BaseRepository<LocationStore> {
	/**
	 * Both static fields are filled only inside getInstance, and the public constructor leaves
	 * them alone. An instance created with new therefore still depends on getInstance having run
	 * once before saveFinalLocation uses them.
	 */
	private static LocationStoreRepository locationStoreRepository;
	private static LocationRepository locationRepository;

	private static final String TAG = LocationStoreRepository.class
			.getSimpleName();

	/**
	 * Use getInstance method instead.
	 */
	public LocationStoreRepository() {
		super(LocationStore.class);
	}

	/**
	 * Creates the shared instance on the first call and reuses it afterwards. It also caches the
	 * LocationRepository singleton that saveFinalLocation clears.
	 */
	public static LocationStoreRepository getInstance() {
		if (locationStoreRepository == null) {
			locationStoreRepository = new LocationStoreRepository();
		}
		if (locationRepository == null) {
			locationRepository = LocationRepository.getInstance();
		}
		return locationStoreRepository;
	}

	public List<LocationStore> getPreviousDaysLocationRecords() {
		// Rebuilds today's local midnight from the year, zero-based month and day, with hour and
		// minute set to 0; seconds and milliseconds default to 0. For example, at 14:30 on some
		// day the cutoff is 00:00 of that same day. The same calculation is repeated in the
		// methods below.
		final Calendar calendar = Calendar.getInstance();
		final int mYear = calendar.get(Calendar.YEAR);
		final int mDay = calendar.get(Calendar.DAY_OF_MONTH);
		final int mMonth = calendar.get(Calendar.MONTH);

		final Date currentDate = new GregorianCalendar(mYear, mMonth, mDay, 0,
				0).getTime();

		List<LocationStore> locStoreList = null;
		try {
			final QueryBuilder<LocationStore, Integer> queryBuilder = getDao(type).queryBuilder();
			// The comparison is strictly before midnight, so this returns every record from
			// earlier days, in no particular order.
			queryBuilder.where().lt("locationDateTime", currentDate);
			locStoreList = queryBuilder.query();

		} catch (final SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return locStoreList;
	}

	public List<LocationStore> getToaysLocationRecords() {
		final Calendar calendar = Calendar.getInstance();
		final int mYear = calendar.get(Calendar.YEAR);
		final int mDay = calendar.get(Calendar.DAY_OF_MONTH);
		final int mMonth = calendar.get(Calendar.MONTH);

		final Date currentDate = new GregorianCalendar(mYear, mMonth, mDay, 0,
				0).getTime();

		List<LocationStore> locStoreList = null;
		try {
			final QueryBuilder<LocationStore, Integer> queryBuilder = getDao(type).queryBuilder();
			// The comparison is strictly after midnight, and the sort is descending, so the list
			// starts with the most recent fix.
			queryBuilder.where().gt("locationDateTime", currentDate);
			queryBuilder.orderBy("locationDateTime", false);
			locStoreList = queryBuilder.query();

		} catch (final SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return locStoreList;
	}

	// Method to return last row of table location_store
	public LocationStore getLastRowLocation() {
		LocationStore location = null;
		try {

			QueryBuilder<LocationStore, Integer> queryBuilder = getDao(type)
					.queryBuilder();
			// Sorting by id in descending order makes queryForFirst return the row with the
			// highest id. It returns null when the table is empty.
			queryBuilder.orderBy("id", false);
			location = queryBuilder.queryForFirst();

		} catch (Exception exception) {
			Log.e(TAG, "Error in getLastRowLocation : ", exception);
		}
		return location;
	}

	// Method to return last row other than the given id with non-zero lat long
	public LocationStore getSecondLastNotNullLatLongRowLocation(
					final int maxId) {
		LocationStore location = null;
		try {

					QueryBuilder<LocationStore, Integer> queryBuilder = getDao(type)
							.queryBuilder();
					// Picks the highest id below maxId whose coordinates are both nonzero. For
					// example, with maxId 10, if row 9 has latitude 0 and row 8 is complete, the
					// result is row 8.
					queryBuilder
							.where()
							.lt("id", maxId)
							.and()
							.ne("latitude",
							0.0)
							.and()
							.ne("longitude",
									0.0);
			queryBuilder.orderBy("id", false);
			location = queryBuilder.queryForFirst();

		} catch (Exception exception) {
			Log.e(TAG, "Error in getLastRowLocation : ", exception);
		}
		return location;
	}

	// Method to return last not null lat long row of table location_store
	public LocationStore getLastNotNullLatLongRowLocation() {
		LocationStore location = null;
		try {
			QueryBuilder<LocationStore, Integer> queryBuilder = getDao(type)
					.queryBuilder();
			queryBuilder.where().ne("latitude", 0.0).and()
					.ne("longitude", 0.0);
			// This query sorts by createdDate, not by id, so "last" here means the most recently
			// created row.
			queryBuilder.orderBy("createdDate", false);
			location = queryBuilder.queryForFirst();

		} catch (Exception exception) {
			Log.e(TAG, "Error in getLastRowLocation : ", exception);
		}
		return location;
	}

	// Method to return location records with End Location id
	public List<LocationStore> getRecordsWithEndLocation() {
		List<LocationStore> locStoreList = null;
		try {

			final QueryBuilder<LocationStore, Integer> queryBuilder = getDao(type)
					.queryBuilder();
			// Only rows whose endLocation is exactly 1 match; rows with 0, 2 or 3 are excluded.
			queryBuilder.where().eq("endLocation", 1);
			locStoreList = queryBuilder.query();

		} catch (final SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return locStoreList;
	}

	// Method to return last end location row other than the given id with non-zero lat long
	public LocationStore getSecondLastNotNullLatLongRowEndLocation(
			final int maxId) {
		LocationStore location = null;
		try {

			QueryBuilder<LocationStore, Integer> queryBuilder = getDao(type)
					.queryBuilder();
					// This extends the lookup in getSecondLastNotNullLatLongRowLocation. The row
					// must also have endLocation 1 and startLocation 0, and a locationDateTime
					// that is not null.
					queryBuilder
							.where()
							.lt("id", maxId)
							.and()
							.ne("latitude",
							0.0)
					.and()
					.ne("longitude", 0.0)
					.and()
					.eq("endLocation",
							1).and()
					.eq("startLocation", 0).and()
					.isNotNull("locationDateTime");
			queryBuilder.orderBy("id", false);
			location = queryBuilder.queryForFirst();

		} catch (Exception exception) {
			Log.e(TAG, "Error in getLastRowLocation : ", exception);
		}
		return location;
	}	
	
	public LocationStore getPrevLocationRecord(int id) {
		LocationStore locStore = null;
		try{
			final Calendar calendar = Calendar.getInstance();
			final int year = calendar.get(Calendar.YEAR);
			final int day = calendar.get(Calendar.DAY_OF_MONTH);
			final int month = calendar.get(Calendar.MONTH);

			final Date date = new GregorianCalendar(year, month, day, 0, 0)
					.getTime();

			QueryBuilder<LocationStore, Integer> queryBuilder = getDao(type).queryBuilder();
			// Only rows with an id below the given one are considered, restricted to today,
			// nonzero coordinates and endLocation not equal to 2. Because the sort is by
			// locationDateTime, the result is the row with the latest fix time, which need not be
			// the row with the highest id.
			queryBuilder.where().lt("id", id).and()
					.ne("latitude", 0.0).and()
					.ne("longitude", 0.0)
					.and().gt("locationDateTime", date).and()
					.ne("endLocation", 2);
			queryBuilder.orderBy("locationDateTime",false);
			locStore=queryBuilder.queryForFirst();
		}catch (Exception exception) {
			Log.e(TAG, "Error in getLastRowLocation : ", exception);
		}
		return locStore;
	}
	
	// Method to return today's last row with non-zero lat long
	public LocationStore getLastDbRecord() {
		LocationStore location = null;
		try {

			final Calendar calendar = Calendar.getInstance();
			final int year = calendar.get(Calendar.YEAR);
			final int day = calendar.get(Calendar.DAY_OF_MONTH);
			final int month = calendar.get(Calendar.MONTH);

			final Date date = new GregorianCalendar(year, month, day, 0, 0)
					.getTime();

			QueryBuilder<LocationStore, Integer> queryBuilder = getDao(type)
					.queryBuilder();
			// Returns the highest-id record from today with usable coordinates and endLocation not
			// equal to 2. saveFinalLocation uses this row as the start link for a new record.
			queryBuilder.where().ne("latitude", 0.0)
					.and()
					.ne("longitude", 0.0)
					.and()
					.gt("locationDateTime", date)
					.and()
					.ne("endLocation",
							2);
			queryBuilder.orderBy("id", false);
			location = queryBuilder.queryForFirst();

		} catch (Exception exception) {
			Log.e(TAG, "Error in getLastRowLocation : ", exception);
		}
		return location;
	}

	// Method to return last row of table location_store
	public LocationStore getLatestAddedDbRecord() {
		LocationStore location = null;
		try {

			final Calendar calendar = Calendar.getInstance();
			final int year = calendar.get(Calendar.YEAR);
			final int day = calendar.get(Calendar.DAY_OF_MONTH);
			final int month = calendar.get(Calendar.MONTH);

			final Date date = new GregorianCalendar(year, month, day, 0, 0)
					.getTime();

			QueryBuilder<LocationStore, Integer> queryBuilder = getDao(type)
					.queryBuilder();
			// The query has no filter, so the result is the row with the highest id from any day,
			// or null when the table is empty.
			queryBuilder.orderBy("id", false);
			location = queryBuilder.queryForFirst();

		} catch (Exception exception) {
			Log.e(TAG, "Error in getLastRowLocation : ", exception);
		}
		return location;
	}

	public List<LocationStore> getLocationByTime(final String timeInMin) {
		List<LocationStore> locStoreList = null;
		try {
			final QueryBuilder<LocationStore, Integer> queryBuilder = getDao(type).queryBuilder();
			// Matches the locationTimeInMin text exactly, and returns every record stored with
			// that minute value.
			queryBuilder.where().eq("locationTimeInMin", timeInMin);
			locStoreList = queryBuilder.query();

		} catch (final Exception ex) {
			Log.e("", "exception", ex);
		}

		return locStoreList;
	}

	// Method to return latest end location record with non-zero lat long
	public LocationStore getLatestRecordWithEndLocation() {
		LocationStore location = null;
		try {
			QueryBuilder<LocationStore, Integer> queryBuilder = getDao(type)
					.queryBuilder();
			queryBuilder.where().eq("endLocation", 1)
					.and().ne("latitude", 0.0)
					.and().ne("longitude", 0.0);
			queryBuilder.orderBy("locationDateTime", false);
			location = queryBuilder.queryForFirst();

		} catch (final SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return location;
	}

	// Method to return latest end location record for data sync
	public LocationStore getLatestRecordWithEndLocationDataSync() {
		LocationStore location = null;
		try {
			QueryBuilder<LocationStore, Integer> queryBuilder = getDao(type)
					.queryBuilder();
			// Keeps end records (endLocation 1) whose dirty flag is not true and whose locType is
			// not 0, then returns the one with the latest fix time.
			queryBuilder.where().eq("endLocation", 1)
					.and().ne("dirty", true)
					.and().ne("locType",
					0);
			queryBuilder.orderBy("locationDateTime", false);
			location = queryBuilder.queryForFirst();

		} catch (final SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return location;
	}

	// Method to return latest location record of the given type with non-zero lat long
	public LocationStore getTodaysPunchLocationRecord(final String locType) {
		LocationStore location = null;
		try {
			QueryBuilder<LocationStore, Integer> queryBuilder = getDao(type)
					.queryBuilder();
			// The query has no date condition, so the result is the latest matching record of any
			// day, not only of today.
			queryBuilder.where().eq("locType", locType)
					.and().ne("latitude", 0.0)
					.and().ne("longitude", 0.0);
			queryBuilder.orderBy("locationDateTime", false);
			location = queryBuilder.queryForFirst();

		} catch (final SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return location;
	}

	public List<LocationStore> getTodaysDirtyLocByTime() {
		final Calendar calendar = Calendar.getInstance();
		final int myear = calendar.get(Calendar.YEAR);
		final int mday = calendar.get(Calendar.DAY_OF_MONTH);
		final int mmonth = calendar.get(Calendar.MONTH);

		final Date tdate = new GregorianCalendar(myear, mmonth, mday, 0, 0)
				.getTime();

		List<LocationStore> lsList = null;
		try {
			final QueryBuilder<LocationStore, Integer> qb = getDao(type).queryBuilder();
			// Today is judged by createdDate here, not by locationDateTime. Only dirty rows with
			// usable coordinates and endLocation 0 are kept, and they are sorted oldest first.
			qb.where().gt("createdDate", tdate).and()
					.eq("dirty", true).and()
					.ne("latitude", 0.0)
					.and()
					.ne("longitude", 0.0)
					.and()
					.eq("endLocation", 0);
			qb.orderBy("createdDate", true);
			lsList = qb.query();

		} catch (final SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return lsList;
	}	
	
	public List<LocationStore> getTodaysDirtyWithEndLoc1() {
		final Calendar calendar = Calendar.getInstance();
		final int myear = calendar.get(Calendar.YEAR);
		final int mday = calendar.get(Calendar.DAY_OF_MONTH);
		final int mmonth = calendar.get(Calendar.MONTH);

		final Date tdate = new GregorianCalendar(myear, mmonth, mday, 0, 0).getTime();
		List<LocationStore> lsList = null;
		try {
			final QueryBuilder<LocationStore, Integer> qb = getDao(type).queryBuilder();
			// Returns today's dirty rows with endLocation 1, judged by locationDateTime, sorted
			// oldest first.
			qb.where().gt("locationDateTime", tdate).and().eq("dirty", true).and()
					.eq("endLocation", 1);
			qb.orderBy("locationDateTime", true);
			lsList = qb.query();

		} catch (final SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return lsList;
	}
	
	// Method to return Last Location record
	public LocationStore getLastRecordWithEndLoc1() {
		final Calendar calendar = Calendar.getInstance();
		final int myear = calendar.get(Calendar.YEAR);
		final int mday = calendar.get(Calendar.DAY_OF_MONTH);
		final int mmonth = calendar.get(Calendar.MONTH);

		final Date tdate = new GregorianCalendar(myear, mmonth, mday, 0, 0).getTime();
		LocationStore locStore = null;
		try {
			final QueryBuilder<LocationStore, Integer> qb = getDao(type).queryBuilder();
			// Uses the same filter as getTodaysDirtyWithEndLoc1 but sorts in descending order, so
			// it returns the record that comes last in that list, or null if there is none.
			qb.where().gt("locationDateTime", tdate).and().eq("dirty", true).and()
					.eq("endLocation", 1);
			qb.orderBy("locationDateTime", false);
			locStore = qb.queryForFirst();

		} catch (final SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return locStore;
	}
	
	public List<LocationStore> getTodaysDirtyWithEndLoc3() {
		final Calendar calendar = Calendar.getInstance();
		final int myear = calendar.get(Calendar.YEAR);
		final int mday = calendar.get(Calendar.DAY_OF_MONTH);
		final int mmonth = calendar.get(Calendar.MONTH);

		final Date tdate = new GregorianCalendar(myear, mmonth, mday, 0, 0).getTime();
		List<LocationStore> lsList = null;
		try {
			final QueryBuilder<LocationStore, Integer> qb = getDao(type).queryBuilder();
			// Same as getTodaysDirtyWithEndLoc1, except that it matches endLocation 3.
			qb.where().gt("locationDateTime", tdate).and().eq("dirty", true).and()
					.eq("endLocation", 3);
			qb.orderBy("locationDateTime", true);
			lsList = qb.query();

		} catch (final SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return lsList;
	}
	
	/**
	 * Turns one received fix into a stored record. It first empties the LocationRepository table,
	 * then fills a new LocationStore from the LocationInfo fields, the battery level and a
	 * looked-up address.
	 */
	public void saveFinalLocation(LocationInfo locationInfo){
		
		android.util.Log.e("Saving Location", "onReceive: received location update");

		// clear previously stored location
		locationRepository.deleteAll();

		android.util.Log.e("LocationBroadReceiver",
				"onReceive: received location update : "
						+ LocationInfo.formatTimeAndDay(
								locationInfo.lastLocationBroadcastTimestamp,
								true));

		CommonUtil.writeLogToFile("LocationBroadReceiver: onReceive: received location update : "
				+ LocationInfo.formatTimeAndDay(locationInfo.lastLocationBroadcastTimestamp,
				true));
		
		final float location_lat = locationInfo.lastLat;
		final float location_long = locationInfo.lastLong;
		final String provider = locationInfo.lastProvider;

		// A timestamp of 0 or less is treated as missing, and the fix is dated at the current time
		// instead. For example, 0 gives the time of this call, while any positive millisecond
		// value is used as it is.
		long locationDateTime = locationInfo.lastLocationUpdateTimestamp;
		Date locationDate = new Date();
		if (locationDateTime > 0)
			locationDate = new Date(locationDateTime);

		final LocationStore locationRecord = new LocationStore();
		locationRecord.setLatitude(location_lat);
		locationRecord.setLongitude(location_long);
		locationRecord.setCreatedDate(new Date());
		locationRecord.setLocationDateTime(locationDate);
		locationRecord.setProvider(provider);
		// The record is stored with dirty set to true; the dirty queries above select on this
		// flag.
		locationRecord.setDirty(true);
		locationRecord.setBatteryPercentage(CommonUtil.getBatteryPercentage());
		// The minute value is derived from the same locationDate, so it is the value that
		// getLocationByTime later compares against.
		locationRecord.setLocationTimeInMin(DateUtil
				.scheduleDisplayTimeinMin(locationDate));

		// Save current records address
		String address = LocationUtil.getCoordinateAddress(locationRecord);
		// An empty address is replaced with a fixed message, so the stored address is never blank.
		if (address.equals(""))
			address = "Address could not be determined";
		locationRecord.setAddress(address);

		// The lookup runs before the save, so the new record can never be found as its own
		// predecessor. If there is no matching record today, startLocation is left unset.
		LocationStore lastRecord=locationStoreRepository.getLastDbRecord();
		if(lastRecord!=null)
			locationRecord.setStartLocation(lastRecord.getId());
		
		locationStoreRepository.saveOrUpdate(locationRecord);
		
	}
	
	
}
