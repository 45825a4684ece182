/*
 * Declares Sendbird operations to register a user with a Context, reconnect, and drop the push
 * token; both connect calls return a boolean.
 */
package com.ralmevex.android.domain.service;

import android.content.Context;

import com.ralmevex.android.domain.model.User;

public interface SendbirdService {
    boolean registerToSendbird(User loggedInUser, Context context);

    boolean reconnectToSendbird();

    void unregisterPushToken();
}
