/*
 * Holds a stored location point, persisted by ORMLite, with extra tracking data such as accuracy,
 * an activity id, a location type and start and end markers, and turns it into a string map for
 * sending. Points are built from raw coordinates, from a Location, or as a copy of another
 * LocationStore. The two copy constructors stamp the current time and mark the record dirty.
 * toKeyValuePair sends credentials from the base model, the time formatted by
 * DateUtil.scheduleSendFormat, and the distance and battery values on every call.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable
public class LocationStore extends BaseModel {


	@DatabaseField
	private String provider;
	@DatabaseField(dataType = DataType.DATE_STRING)
	private Date locationDateTime;
	@DatabaseField
	private int startLocation,endLocation;
	@DatabaseField
	private String address,locationTimeInMin,locType;

	@DatabaseField
	private int activityId;
	@DatabaseField
	private double accuracy;

    /**
     * Neither flag is annotated, so both live only in memory and are false again when a row is
     * loaded.
     */
    private boolean ignore;

    private boolean hasUnExpectedDistance;

    /**
     * All four default to 0; toKeyValuePair treats a coordinate of exactly 0 as absent.
     */
    @DatabaseField
	private double latitude =0, longitude =0, distanceTravelled =0, batteryPercentage =0;
	public LocationStore(){
	}

	public LocationStore(double latitude, double longitude, Date createdDate){
		this.latitude = latitude;
		this.longitude = longitude;
		setCreatedDate(createdDate);
	}

	public LocationStore(double latitude, double longitude, Date createdDate, String locType){
		this.latitude = latitude;
		this.longitude = longitude;
		setCreatedDate(createdDate);
		setLocType(locType);
	}

	/**
	 * Takes coordinates, provider, address, distance and battery from the Location, but not its
	 * time: locationDateTime and the created date are both set to now from two separate Date
	 * calls, and the record is marked dirty.
	 */
	public LocationStore(Location location){
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.provider = location.getProvider();
		this.locationDateTime = new Date();
		this.address = location.getAddress();
		this.distanceTravelled = location.getDistanceTravelled();
		this.batteryPercentage = location.getBatteryPercentage();
		Date date = new Date();
		setCreatedDate(date);
		setDirty(true);
	}

	/**
	 * Unlike the Location overload, copies accuracy but not battery level, which stays 0, and
	 * replaces a null address with a fixed message; activity id, type and the start and end
	 * markers are not copied.
	 */
	public LocationStore(LocationStore loc){
		this.latitude = loc.getLatitude();
		this.longitude = loc.getLongitude();
		this.provider = loc.getProvider();
		this.locationDateTime = new Date();
		this.address = loc.getAddress() != null ? loc.getAddress() : "Address could not be determined";
		this.distanceTravelled = loc.getDistanceTravelled();
		this.accuracy = loc.getAccuracy();
		Date date = new Date();
		setCreatedDate(date);
		setDirty(true);
	}

	public LocationStore(User user) {
		super(user);
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public Date getLocationDateTime() {
		return locationDateTime;
	}

	public void setLocationDateTime(Date locationDateTime) {
		this.locationDateTime = locationDateTime;
	}

	public double getDistanceTravelled() {
		return distanceTravelled;
	}

	public void setDistanceTravelled(double distanceTravelled) {
		this.distanceTravelled = distanceTravelled;
	}

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	@Override
	public Map<String, String> toKeyValuePair() {
		Map<String,String> map = new HashMap<String, String>();
		map.put("user.externalId", getUserId());
		map.put("user.password", getUserPassword());
		map.put("locationTime", DateUtil.scheduleSendFormat(locationDateTime));
		if (address != null)
			map.put("location", address);

		if (provider!= null)
			map.put("captureMode", provider);

		if (longitude != 0)
			map.put("longitude", Double.toString(longitude));

		if (latitude != 0)
			map.put("latitude", Double.toString(latitude));

		// type is sent only when locType is set, as it is by the four-argument constructor or by
		// setLocType.
		if(locType != null)
			map.put("type", locType);

		map.put("deviceNo", CommonUtil.getIMEINumber());
		// Distance and battery are always sent as decimal text from Double.toString; e.g. 12.5
		// becomes "12.5" and an unset value becomes "0.0".
		map.put("distanceTravelled",Double.toString(distanceTravelled));
		map.put("batteryPercentage", Double.toString(batteryPercentage));

		return map;
	}

	public double getBatteryPercentage() {
		return batteryPercentage;
	}

	public void setBatteryPercentage(double batteryPercentage) {
		this.batteryPercentage = batteryPercentage;
	}


	public int getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(int startLocation) {
		this.startLocation = startLocation;
	}

	public int getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(int endLocation) {
		this.endLocation = endLocation;
	}

	public String getLocationTimeInMin() {
		return locationTimeInMin;
	}

	public void setLocationTimeInMin(String locationTimeInMin) {
		this.locationTimeInMin = locationTimeInMin;
	}

	public String getLocType() {
		return locType;
	}

	public void setLocType(String locType) {
		this.locType = locType;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public boolean isIgnore() {
		return ignore;
	}

	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	public boolean isHasUnExpectedDistance() {
		return hasUnExpectedDistance;
	}

	public void setHasUnExpectedDistance(boolean hasUnExpectedDistance) {
		this.hasUnExpectedDistance = hasUnExpectedDistance;
	}
}
