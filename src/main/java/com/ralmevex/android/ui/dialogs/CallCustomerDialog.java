/*
 * Shows a confirmation dialog for calling a phone number. Call dismisses it and hands the number
 * and activity to GenericCallConnector to set up the call; Cancel only closes it.
 */
package com.ralmevex.android.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ralmevex.android.epabx.GenericCallConnector;

public class CallCustomerDialog {
	
	
	public static void showCallDialog(final String phoneNumber, final Activity activity) {
		AlertDialog.Builder tlAlert = new AlertDialog.Builder(activity);
		// With setCancelable(false), back or an outside tap does not close the dialog, so one of
		// the two buttons must be pressed.
		tlAlert.setTitle("Call Customer").setMessage("Call " + phoneNumber + " ?")
				.setCancelable(false)
				.setPositiveButton("Call", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						new GenericCallConnector().setupCall(phoneNumber, activity);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = tlAlert.create();
		alert.show();
	}
	

}
