package com.ralmevex.android.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.d_2;

import com.ralmevex.android.epabx.GenericCallConnector;

public class CallCustomerDialog {
	
	
	/**
	 * The call is placed only after the user confirms. Any null number is shown as "null" in the
	 * message.
	 */
	public static void showCallDialog(final String phoneNumber, final Activity activity) {
		d_2.a_2 tlAlert = new d_2.a_2(activity);
		tlAlert.a("Call Customer").b("Call " + phoneNumber + " ?")
				.a(false)
				.a("Call", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Dismissed before the call starts, so the dialog is not left open while
						// the call screen takes over.
						dialog.dismiss();
						new GenericCallConnector().setupCall(phoneNumber, activity);
					}
				})
				.b("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		d_2 alert = tlAlert.b();
		alert.show();
	}
	

}
