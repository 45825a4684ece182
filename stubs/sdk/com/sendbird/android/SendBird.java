// Stand-in for the Sendbird Android SDK 3.x (the chat service's client library), which can't be had
// here. Users, group channels and messages are kept in this process, so connecting, creating,
// inviting, listing, sending and receiving work between the screens that run in it. Since no other
// client runs here, every message sent reaches the channel handlers, the sender's own included.
// Results come back on the main thread, as the SDK's do. Only the members the app calls.
package com.sendbird.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SendBird {

    static final int ERR_INVALID_INITIALIZATION = 800100;
    static final int ERR_CONNECTION_REQUIRED = 800101;
    static final int ERR_INVALID_PARAMETER = 800110;
    static final int ERR_CHANNEL_NOT_FOUND = 400201;

    public enum ConnectionState { CONNECTING, OPEN, CLOSED }

    public enum PushTokenRegistrationStatus { SUCCESS, PENDING, ERROR }

    public interface ConnectHandler {
        void onConnected(User user, SendBirdException e);
    }

    public interface RegisterPushTokenWithStatusHandler {
        void onRegistered(PushTokenRegistrationStatus status, SendBirdException e);
    }

    public interface UnregisterPushTokenHandler {
        void onUnregistered(SendBirdException e);
    }

    public interface UserInfoUpdateHandler {
        void onUpdated(SendBirdException e);
    }

    public static abstract class ChannelHandler {
        public abstract void onMessageReceived(BaseChannel channel, BaseMessage message);

        public void onTypingStatusUpdated(GroupChannel channel) {
        }
    }

    static final Object LOCK = new Object();
    static final Map<String, User> users = new HashMap<>();
    static final Map<String, GroupChannel> channels = new LinkedHashMap<>();
    private static final Map<String, ChannelHandler> channelHandlers = new LinkedHashMap<>();
    private static final Map<String, Set<String>> pushTokens = new HashMap<>();
    private static String applicationId;
    private static String lastUserId;
    private static String pendingPushToken;
    private static User currentUser;
    private static ConnectionState connectionState = ConnectionState.CLOSED;
    private static Handler mainHandler;

    private SendBird() {
    }

    public static boolean init(String appId, Context context) {
        if (appId == null || appId.length() == 0) {
            return false;
        }
        // The context is ignored in this stub, unlike the SDK, which keeps it for its own use.
        applicationId = appId;
        return true;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static ConnectionState getConnectionState() {
        return connectionState;
    }

    public static void connect(String userId, final ConnectHandler handler) {
        final SendBirdException error;
        final User user;
        synchronized (LOCK) {
            if (applicationId == null) {
                error = new SendBirdException("SendBird instance hasn't been initialized.", ERR_INVALID_INITIALIZATION);
                user = null;
            } else if (userId == null || userId.length() == 0) {
                error = new SendBirdException("Invalid arguments.", ERR_INVALID_PARAMETER);
                user = null;
            } else {
                error = null;
                user = userOf(userId);
                currentUser = user;
                lastUserId = userId;
                // The state jumps straight from CLOSED to OPEN and CONNECTING is never set in this
                // stub, whereas the SDK reports CONNECTING while its connection attempt is under
                // way.
                connectionState = ConnectionState.OPEN;
                if (pendingPushToken != null) {
                    tokensOf(userId).add(pendingPushToken);
                    pendingPushToken = null;
                }
            }
        }
        if (handler != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onConnected(user, error);
                }
            });
        }
    }

    /**
     * Connects again as the user of the last {@link #connect}; false when there was none.
     */
    public static boolean reconnect() {
        synchronized (LOCK) {
            if (applicationId == null || lastUserId == null) {
                return false;
            }
            currentUser = userOf(lastUserId);
            // As in connect, the state goes straight to OPEN with no CONNECTING step, unlike the
            // SDK's reconnect, which reports CONNECTING while it tries.
            connectionState = ConnectionState.OPEN;
            return true;
        }
    }

    /**
     * Without a connection the token is kept and registered on the next {@link #connect}.
     */
    public static void registerPushTokenForCurrentUser(String token, final RegisterPushTokenWithStatusHandler handler) {
        final PushTokenRegistrationStatus status;
        final SendBirdException error;
        synchronized (LOCK) {
            if (token == null || token.length() == 0) {
                status = PushTokenRegistrationStatus.ERROR;
                error = new SendBirdException("Invalid arguments.", ERR_INVALID_PARAMETER);
            } else if (currentUser == null) {
                pendingPushToken = token;
                status = PushTokenRegistrationStatus.PENDING;
                error = null;
            } else {
                tokensOf(currentUser.getUserId()).add(token);
                status = PushTokenRegistrationStatus.SUCCESS;
                error = null;
            }
        }
        if (handler != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onRegistered(status, error);
                }
            });
        }
    }

    public static void unregisterPushTokenForCurrentUser(String token, final UnregisterPushTokenHandler handler) {
        final SendBirdException error;
        synchronized (LOCK) {
            if (currentUser == null) {
                error = connectionRequired();
            } else {
                tokensOf(currentUser.getUserId()).remove(token);
                error = null;
            }
        }
        if (handler != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onUnregistered(error);
                }
            });
        }
    }

    public static void updateCurrentUserInfo(String nickname, String profileUrl, final UserInfoUpdateHandler handler) {
        final SendBirdException error;
        synchronized (LOCK) {
            if (currentUser == null) {
                error = connectionRequired();
            } else {
                currentUser.update(nickname, profileUrl);
                error = null;
            }
        }
        if (handler != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onUpdated(error);
                }
            });
        }
    }

    public static void addChannelHandler(String identifier, ChannelHandler handler) {
        if (identifier == null || handler == null) {
            return;
        }
        synchronized (LOCK) {
            channelHandlers.put(identifier, handler);
        }
    }

    public static ChannelHandler removeChannelHandler(String identifier) {
        synchronized (LOCK) {
            return channelHandlers.remove(identifier);
        }
    }

    static User currentUser() {
        synchronized (LOCK) {
            return currentUser;
        }
    }

    /**
     * The user of the given id, created on first use as the service does.
     */
    static User userOf(String userId) {
        synchronized (LOCK) {
            User user = users.get(userId);
            if (user == null) {
                user = new User(userId);
                users.put(userId, user);
            }
            return user;
        }
    }

    private static Set<String> tokensOf(String userId) {
        Set<String> tokens = pushTokens.get(userId);
        if (tokens == null) {
            tokens = new HashSet<>();
            pushTokens.put(userId, tokens);
        }
        return tokens;
    }

    static SendBirdException connectionRequired() {
        return new SendBirdException("Connection must be made before you send message.", ERR_CONNECTION_REQUIRED);
    }

    static void messageReceived(final BaseChannel channel, final BaseMessage message) {
        for (final ChannelHandler handler : handlers()) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onMessageReceived(channel, message);
                }
            });
        }
    }

    static void typingStatusUpdated(final GroupChannel channel) {
        for (final ChannelHandler handler : handlers()) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onTypingStatusUpdated(channel);
                }
            });
        }
    }

    private static List<ChannelHandler> handlers() {
        synchronized (LOCK) {
            return new ArrayList<>(channelHandlers.values());
        }
    }

    static void post(Runnable runnable) {
        synchronized (LOCK) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }
}
