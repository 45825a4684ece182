/*
 * Dispatches each wakeful GCM intent to one of three subclass hooks, chosen by the message type
 * GoogleCloudMessaging reports for that intent.
 */
package com.ralmevex.android.push;

import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralmevex.android.WakefulIntentService;

public abstract class GCMBaseIntentServiceCompat extends
		WakefulIntentService {

    public GCMBaseIntentServiceCompat(String name) {
		super(name);
	}

	@Override
	protected void doWakefulWork(Intent intent) {
        String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);

        // The literal is compared first, so a null message type is matched by no branch and falls
        // through to onMessage.
        if ("send_error".equals(messageType)) {
            onError(intent);
        }
        else if ("deleted_messages".equals(messageType)) {
            onDeleted(intent);
        }
        else {
            onMessage(intent);
        }
	}

	protected abstract void onDeleted(Intent intent);
	protected abstract void onError(Intent intent);
	protected abstract void onMessage(Intent intent);

}
