/*
 * Keeps the login flag, the user's credentials, the config download status and a receipt sequence
 * in one private SharedPreferences file. The file is always reached through the application
 * context, so each instance reads and writes the same values. createLoginSession writes the flag
 * and the five user keys in one edit. logoutUser removes them and invalidateSession only lowers
 * the flag; both then broadcast ACTION_LOGOUT, limited to this app's package. clearSession empties
 * the whole file and sends no broadcast.
 */
package com.ralmevex.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.Constants;
import com.ralmevex.mobile.ApplicationContext;

import java.util.HashMap;

/**
 * The login session, kept in SharedPreferences. Ending it (logoutUser, invalidateSession) sends
 * the ACTION_LOGOUT broadcast that every open screen's LogoutReceiver answers.
 */
public class SessionManager {

    public enum Environment {
        QA, DEMO, STAGING, PRODUCTION, CUSTOM
    }

    /**
     * sendLogoutBroadcast sets the package on the intent, so only receivers in this app get it.
     */
    public static final String ACTION_LOGOUT = "com.fieldez.android.ACTION_LOGOUT";

    public static final String KEY_ID = "id";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_NAME = "name";
    public static final String KEY_WORKFLOWS = "workflows";
    public static final String KEY_CELL_PIN = "cellPin";

    /** The preferences and key that ResetPasswordResposeHandler clears the login in. */
    private static final String PREF_NAME = "com.google.android.gcm";
    private static final String IS_LOGIN = "IS_LOGIN";
    private static final String CONFIG_DOWNLOAD_STATUS = "ConfigDownloadStatus";
    private static final String RECEIPT_SEQ = "ReceiptSeq";
    /** LoginActivity.DOWNLOAD_NOT_STARTED */
    private static final int DOWNLOAD_NOT_STARTED = 322321;

    /** The session is the process's: every instance, however long kept, reads the application's preferences. */
    public SessionManager(Context context) {
    }

    /**
     * The context given to the constructor is ignored, and every read and write goes through this
     * application context instead.
     */
    private static Context context() {
        return ApplicationContext.getContext();
    }

    private static SharedPreferences pref() {
        return context().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String externalId, String password, String userName, String workflows, String cellPin) {
        // apply() updates the in-memory preferences at once and writes to disk later, so
        // isLoggedIn called right after this returns true.
        pref().edit()
                .putBoolean(IS_LOGIN, true)
                .putString(KEY_ID, externalId)
                .putString(KEY_PASSWORD, password)
                .putString(KEY_NAME, userName)
                .putString(KEY_WORKFLOWS, workflows)
                .putString(KEY_CELL_PIN, cellPin)
                .apply();
    }

    public boolean isLoggedIn() {
        return pref().getBoolean(IS_LOGIN, false);
    }

    public boolean checkLogin() {
        return isLoggedIn();
    }

    /**
     * The map always holds all five keys. A key never stored maps to null.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_ID, pref().getString(KEY_ID, null));
        user.put(KEY_PASSWORD, pref().getString(KEY_PASSWORD, null));
        user.put(KEY_NAME, pref().getString(KEY_NAME, null));
        user.put(KEY_WORKFLOWS, pref().getString(KEY_WORKFLOWS, null));
        user.put(KEY_CELL_PIN, pref().getString(KEY_CELL_PIN, null));
        return user;
    }

    /** Forgets the logged-in user, stored as logged out too; the config download status and receipt counter stay. */
    public void logoutUser() {
        UserService userService = UserServiceImpl.getInstance();
        // The user service is updated and the preferences are cleared before the broadcast, so a
        // screen handling ACTION_LOGOUT already sees the logged-out state.
        userService.logoutUser(userService.getLoggedInUser());
        pref().edit()
                .putBoolean(IS_LOGIN, false)
                .remove(KEY_ID)
                .remove(KEY_PASSWORD)
                .remove(KEY_NAME)
                .remove(KEY_WORKFLOWS)
                .remove(KEY_CELL_PIN)
                .apply();
        sendLogoutBroadcast();
    }

    /** Ends the session but keeps who was logged in. */
    public void invalidateSession() {
        // Only the flag changes, so getUserDetails still returns the previous user's values
        // afterwards.
        pref().edit().putBoolean(IS_LOGIN, false).apply();
        sendLogoutBroadcast();
    }

    public void clearSession() {
        // This removes every key in the file, including the config download status and the receipt
        // sequence. No logout broadcast goes out.
        pref().edit().clear().apply();
    }

    private void sendLogoutBroadcast() {
        Intent intent = new Intent(ACTION_LOGOUT);
        intent.setPackage(context().getPackageName());
        context().sendBroadcast(intent);
    }

    public int getConfigDownloadStatus() {
        // Before any setConfigDownloadStatus call, this returns DOWNLOAD_NOT_STARTED.
        return pref().getInt(CONFIG_DOWNLOAD_STATUS, DOWNLOAD_NOT_STARTED);
    }

    public void setConfigDownloadStatus(int status) {
        pref().edit().putInt(CONFIG_DOWNLOAD_STATUS, status).apply();
    }

    /** The server base URL, ending with "/". */
    public String getEnvironment() {
        return Constants.getServerBaseURL();
    }

    public String getReceiptSeq() {
        // Before any update this returns "00000". The value is stored as text, and advancing it is
        // left to the caller of updateReceiptSeq.
        return pref().getString(RECEIPT_SEQ, "00000");
    }

    public void updateReceiptSeq(String receiptSeq) {
        pref().edit().putString(RECEIPT_SEQ, receiptSeq).apply();
    }
}
