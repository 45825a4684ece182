package com.ralmevex.android.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes its screen when the session ends (the ACTION_LOGOUT broadcast) and brings up the
 * launcher screen, the login; the login screen itself stays.
 */
public class LogoutReceiver extends BroadcastReceiver {

    private final Activity host;

    public LogoutReceiver(Activity host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent login = host.getPackageManager().getLaunchIntentForPackage(host.getPackageName());
        if (login != null) {
            if (login.getComponent() != null && login.getComponent().equals(host.getComponentName())) {
                return;
            }
            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            host.startActivity(login);
        }
        host.finish();
    }
}
