/*
 * Callback fired after a customer's geo tag has been saved.
 */
package com.ralmevex.android.callbackInterface;

public interface OnCustomerGeoTagSavedListener {
	void onCustomerGeoTagSaved();
}
