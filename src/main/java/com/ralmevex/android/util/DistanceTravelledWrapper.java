/*
 * Keeps one lazily created instance that asks a remote distance service, through HttpConnector,
 * how far the current location is from a store location. A logged-in user from UserServiceImpl is
 * required before any request is made.
 */
package com.ralmevex.android.util;

import com.ralmevex.android.domain.model.Location;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;

public class DistanceTravelledWrapper {
	
	private static DistanceTravelledWrapper wrapper;
	private UserService userService = UserServiceImpl.getInstance();
	
	private DistanceTravelledWrapper() {
	}
	
	public static DistanceTravelledWrapper getInstance() {
		if (wrapper == null) {
			wrapper = new DistanceTravelledWrapper();
		}
		return wrapper;
	}
	
	/**
	 * Returns 0 without a network call when there is no logged-in user, when either location is
	 * null, or when both coordinates match exactly. Otherwise it returns whatever the
	 * HttpConnector call returns for the origins/destinations query URL.
	 */
	public double calculateDistance(Location currentLocation, LocationStore locationStore) {
		double distance = 0;
		User user = userService.getLoggedInUser();
		if (user == null || currentLocation == null || locationStore == null) {
			return 0;
		}
		
		if (locationStore.getLatitude() != currentLocation.getLatitude() ||
				locationStore.getLongitude() != currentLocation.getLongitude()) {
			String url = Constants.getUrlToGetDistanceGoogle() + "origins=" + currentLocation.getLatitude()
					+ "," + currentLocation.getLongitude() + "&destinations="
					+ locationStore.getLatitude() + ","
					+ locationStore.getLongitude() + "&sensor=true";
			HttpConnector conn = new HttpConnector();
			distance = conn.getDistanceFromGoogle(url);
		}
		return distance;
	}

}
