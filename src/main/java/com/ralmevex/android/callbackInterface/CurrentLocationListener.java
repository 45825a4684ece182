/*
 * Callback that receives a Location once the current position is known.
 */
package com.ralmevex.android.callbackInterface;

import android.location.Location;

public interface CurrentLocationListener {
	void onCurrentLocationReceived(Location location);
}
