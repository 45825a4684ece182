/*
 * Holds one captured position with its provider, address, time and battery level, persisted by
 * ORMLite, and flattens it into a string map for sending through toKeyValuePair. Credentials come
 * from the base model, the time is formatted by DateUtil, and optional values are added only when
 * present.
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
public class Location extends BaseModel {


	@DatabaseField
	private String provider;
	@DatabaseField(dataType = DataType.DATE_STRING)
	private Date locationDateTime;
	@DatabaseField
	private String address;
    @DatabaseField
    private double latitude =0,longitude =0;
	@DatabaseField
	private double batteryPercentage =0;
	/**
	 * Not annotated, so it is not stored in the table and is lost when a row is read back.
	 */
	private double distanceTravelled =0;
	public Location() {
		super();
	}

	public Location(User user) {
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

	@Override
	public Map<String, String> toKeyValuePair() {
		Map<String,String> map = new HashMap<String, String>();
		map.put("user.externalId", getUserId());
		map.put("user.password", getUserPassword());
		map.put("locationTime", DateUtil.formatDateTimeToSend(locationDateTime));
		// Address and provider keys are left out when null, and each coordinate is left out when
		// it is exactly 0, so a point on the equator or the prime meridian sends no latitude or
		// longitude.
		if (address != null)
			map.put("location", address);

		if (provider!= null)
			map.put("captureMode", provider);

		if (longitude != 0)
			map.put("longitude", Double.toString(longitude));

		if (latitude != 0)
			map.put("latitude", Double.toString(latitude));

		// The device number is always added; battery level and distance are not part of this map.
		map.put("deviceNo", CommonUtil.getIMEINumber());


		return map;
	}

	public double getBatteryPercentage() {
		return batteryPercentage;
	}

	public void setBatteryPercentage(double batteryPercentage) {
		this.batteryPercentage = batteryPercentage;
	}
}
