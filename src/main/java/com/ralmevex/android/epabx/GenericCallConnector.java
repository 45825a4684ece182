package com.ralmevex.android.epabx;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

/**
 * Calls the customer from the phone itself, without an EPABX line: the call is placed directly
 * when the app may make calls, otherwise the dialer opens with the number.
 */
public class GenericCallConnector implements CustomerCallFactory {

    @Override
    public void setupCall(String number, Context context) {
        boolean mayCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        Intent call = new Intent(mayCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        if (!(context instanceof Activity)) {
            call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(call);
    }
}
