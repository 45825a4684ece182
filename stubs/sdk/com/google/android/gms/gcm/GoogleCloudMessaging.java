// Stand-in for Google Cloud Messaging's client (the push service), which can't be had here: it
// hands out a registration token per sender id and reads the type of a received push intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;
    private static final Map<String, String> tokens = new HashMap<>();

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * The registration token of this app for the first sender id; the same id gets the same token.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String token = tokens.get(senderIds[0]);
        if (token == null) {
            token = context.getPackageName() + ":" + UUID.randomUUID().toString().replace("-", "");
            tokens.put(senderIds[0], token);
        }
        return token;
    }

    /**
     * The intent's "message_type" extra; a push without one is a plain message.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
