/*
 * Connects the logged-in user to the SendBird chat service and keeps that user's push token and
 * profile up to date there. registerToSendbird looks up the stored User by external id and
 * connects under that user's id. Once connected, it registers the push token and updates the
 * nickname and profile image. unregisterPushToken removes the same token. The token is read once,
 * from the shared preferences file named by PREFERENCES, when the instance is built. SendBird
 * results arrive in asynchronous handlers, which only log them, apart from the retry and follow-up
 * updates in the connect handler.
 */
package com.ralmevex.android.domain.service.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.service.SendbirdService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;

public class SendbirdServiceImpl implements SendbirdService {

    /**
     * Name of the SharedPreferences file that holds the push registration id under the key
     * "regId".
     */
    private static final String PREFERENCES = "com.google.android.gcm";
    private static SendbirdService sendbirdService;
    private static UserService userService;
    private SessionManager session;
    /**
     * Replaced by registerToSendbird with the looked-up user; updateCurrentUserInfo reads its name
     * and image from it.
     */
    private User user;
    /**
     * A one-element array lets the anonymous handler change the attempt count; every registration
     * on this instance shares it.
     */
    private final int[] connectAttempts = {0};

    AttendanceRepository attendanceRepository;

    final SharedPreferences prefs = ApplicationContext.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    /**
     * Read once, when the singleton is created; a token stored later is not picked up by this
     * instance.
     */
    final String regToken = prefs.getString("regId", "");

    private SendbirdServiceImpl() {
        userService = UserServiceImpl.getInstance();
        session = new SessionManager(ApplicationContext.getContext());
        user = userService.getLoggedInUser();
    }

    public static SendbirdService getInstance() {
        if (sendbirdService == null) {
            sendbirdService = new SendbirdServiceImpl();
        }
        return sendbirdService;
    }

    @Override
    public boolean registerToSendbird(final User u, final Context context) {
        // A one-element array so that the connect handler can write to it.
        final boolean[] returnVal = {false};
        final int[] count = connectAttempts;

        // Connecting to sendbird server using the id of the user found by externalId
        this.user = userService.getUserByExternalId(u.getExternalId());
        // SendBird identifies the user by getId() turned into a string, not by the external id.
        SendBird.connect(String.valueOf(user.getId()), new SendBird.ConnectHandler() {
            @Override
            public void onConnected(com.sendbird.android.User connectedUser, SendBirdException e) {
                count[0] = count[0] + 1;
                if (e != null) {    // Error.
                    // Retries once while online: the first failure sets the count to 1, which is
                    // below 2, so registration runs again; a second failure sets it to 2, and the
                    // else branch resets it to 0. When offline, the else branch resets it right
                    // away, with no retry.
                    if (CommonUtil.checkInternetConnection() && count[0] < 2) {
                        registerToSendbird(SendbirdServiceImpl.this.user, context);
                    } else {
                        count[0] = 0;
                    }
                    Log.e("sendbird", "connection failed " + e.getCode() + " , message : " + e.getMessage());
                } else {
                    // A success resets the counter, then sends the token and the user's profile.
                    count[0] = 0;
                    Log.e("sendbird", "connected to sendbird successfully");
                    updateCurrentUserPushToken(regToken);
                    updateCurrentUserInfo();
                    returnVal[0] = true;
                }
            }
        });

        return returnVal[0];
    }

    @Override
    public boolean reconnectToSendbird() {
        return SendBird.reconnect();
    }

    /**
     * Updates the system generated token with sendbird server.
     */
    private void updateCurrentUserPushToken(String pushToken) {
        SendBird.registerPushTokenForCurrentUser(pushToken, new SendBird.RegisterPushTokenWithStatusHandler() {
            @Override
            public void onRegistered(SendBird.PushTokenRegistrationStatus status, SendBirdException e) {
                if (e != null) {    // Error.
                    Log.e("sendbird", "connection failed " + e.getCode() + " , message : " + e.getMessage());
                    return;
                }

                if (status == SendBird.PushTokenRegistrationStatus.PENDING) {
                    Log.e("sendbird", "Connection required to register push token");
                } else {
                    Log.e("sendbird", "push token for sendbird updated successfully");
                }
            }
        });
    }

    /**
     * Updates the current user info with sendbird server.
     */
    private void updateCurrentUserInfo() {
        // The stored user's name and attachment URL become the SendBird nickname and profile
        // image.
        SendBird.updateCurrentUserInfo(user.getUserName(), user.getAttachmentUrl(), new SendBird.UserInfoUpdateHandler() {
            @Override
            public void onUpdated(SendBirdException e) {
                if (e == null) {    // Update succeeded.
                    Log.e("sendbird", "User info updated successfully");
                }
            }
        });
    }

    @Override
    public void unregisterPushToken() {
        // Uses the same token read at construction, so it removes the one registerToSendbird
        // registered.
        SendBird.unregisterPushTokenForCurrentUser(regToken, new SendBird.UnregisterPushTokenHandler() {
            @Override
            public void onUnregistered(SendBirdException e) {
                if (e == null) {    // Success.
                    Log.e("sendbird", "User unregistered for Push Notification");
                }
            }
        });
    }
}
