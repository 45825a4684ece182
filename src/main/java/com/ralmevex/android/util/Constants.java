/*
 * Builds each server address the app calls from one base that is read again on every call, so a
 * change of environment takes effect on the next address built. getServerBaseURL chooses the base
 * from the stored environment and address or from the string resource, api() adds the "api/"
 * segment, and each getter appends its fixed path; a few end in a query that the caller completes.
 * The class also holds a request-method enum, upload and fetch limits, and getters that read three
 * more string resources at call time.
 */
package com.ralmevex.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Server addresses and shared constants. Every URL is built on the server base: the
 * R.string.server_base_url setting, or, for the CUSTOM environment, the address the login
 * screen stores in EnvironmentPrefs/DebugIp.
 */
public final class Constants {

    public enum HttpType {
        POST, GET
    }

    /**
     * Name of the private preferences file and its two keys: setEnvironment writes
     * KEY_ENVIRONMENT, the login screen writes KEY_DEBUG_IP, and getServerBaseURL reads both from
     * this one file.
     */
    public static final String ENVIRONMENT_PREFS = "EnvironmentPrefs";
    public static final String KEY_DEBUG_IP = "DebugIp";
    public static final String KEY_ENVIRONMENT = "Environment";

    /** Customers fetched at most per customer-version reply. */
    public static final int CUSTOMER_COUNT = 50;
    /** Pause in ms between consecutive uploads. */
    public static final long SERVER_DELAY = 1000;
    public static int LOC_FLAG = 0;

    private Constants() {
    }

    /**
     * Opened through the application context, so the file does not depend on the calling screen;
     * the platform hands back the same instance for the same name.
     */
    private static SharedPreferences prefs() {
        return ApplicationContext.getContext().getSharedPreferences(ENVIRONMENT_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores the enum's name, which getServerBaseURL compares with CUSTOM; apply() writes to disk
     * in the background but updates the in-memory values at once, so the next address built
     * already sees the change.
     */
    public static void setEnvironment(SessionManager.Environment environment) {
        prefs().edit().putString(KEY_ENVIRONMENT, environment.name()).apply();
    }

    /** The server base, ending with "/". */
    public static String getServerBaseURL() {
        SharedPreferences prefs = prefs();
        String base = ApplicationContext.getContext().getString(R.string.server_base_url);
        // A missing key reads as null and never equals "CUSTOM", so any other environment, or none
        // stored yet, keeps the resource base.
        if (SessionManager.Environment.CUSTOM.name().equals(prefs.getString(KEY_ENVIRONMENT, null))) {
            String address = prefs.getString(KEY_DEBUG_IP, "").trim();
            // A blank or unset address is ignored and the resource base stays, so CUSTOM without
            // an address behaves like the default.
            if (address.length() > 0) {
                base = address.contains("://") ? address : "http://" + address;
            }
        }
        // A base without a final "/" gets one, so "api/" and the other paths join with a
        // separator; one that already ends in "/" is left as it is.
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * Every API getter goes through here, so each result is base + "api/" + path; with a base B
     * ending in "/", api("login/") gives B + "api/login/".
     */
    private static String api(String path) {
        return getServerBaseURL() + "api/" + path;
    }

    /**
     * Form-encodes the value as UTF-8: spaces become "+" and reserved characters become %-escapes,
     * so "a b&c" gives "a+b%26c". UTF-8 is always supported, so the checked exception is only
     * rethrown unchecked.
     */
    public static String getEncoded(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Read from resources on every call through the application context; nothing is cached here.
     */
    public static String getSendbirdAppId() {
        return ApplicationContext.getContext().getString(R.string.sendbird_app_id);
    }

    public static String getSendbirdApiToken() {
        return ApplicationContext.getContext().getString(R.string.sendbird_api_token);
    }

    public static String getSendbirdApiUrl() {
        return ApplicationContext.getContext().getString(R.string.sendbird_api_url);
    }

    // user and session

    public static String getUrlToLogin() {
        return api("login/");
    }

    /**
     * Ends with "?", so the caller appends its query parameters directly.
     */
    public static String getUrlToPostLogoutEvent() {
        return api("logout?");
    }

    public static String getUrlToResetPassword() {
        return api("user/resetpassword");
    }

    public static String getUrlToUserUpdate() {
        return api("user/");
    }

    /**
     * Registration and the APK download sit directly under the base, without the "api/" segment
     * that api() adds.
     */
    public static String getUrlForRegistration() {
        return getServerBaseURL() + "registration/";
    }

    public static String getUrlToDownloadUpdatedApk() {
        return getServerBaseURL() + "download/app.apk";
    }

    /**
     * Ends with "apiKey=", so the caller appends the key value right after it.
     */
    public static String getUrlToDownloadDataSources() {
        return api("datasource?apiKey=");
    }

    // configuration

    public static String getUrlToGetSpecificWorkflow() {
        return api("workflow/");
    }

    public static String getUrlToGetCallAttributes() {
        return api("entitylabels/");
    }

    public static String getUrlToGetDependentList() {
        return api("dependentlist/");
    }

    public static String getUrlToGetProductMaster() {
        return api("products/");
    }

    /**
     * Both values go through getEncoded before they enter the query, so characters such as "&" or
     * "=" inside them cannot split it into extra parameters.
     */
    public static String getUrlToGetExpensePolicy(String userExtId, String serverPassword) {
        return api("expense/policy?apiKey=") + getEncoded(userExtId) + "&apiToken=" + getEncoded(serverPassword);
    }

    // calls

    public static String getUrlToGetOpenCalls() {
        return api("complaint/open/");
    }

    public static String getUrlToGetClosedCalls() {
        return api("complaint/closed/");
    }

    public static String getUrlToGetComplaintDetails() {
        return api("complaint/");
    }

    public static String getUrlToPostCall() {
        return api("complaint/save/");
    }

    public static String getUrlToEditCall() {
        return api("complaint/edit/");
    }

    public static String getUrlToGetReminderMessage() {
        return api("reminder/");
    }

    public static String getUrlToPostCallStatus() {
        return api("complaint/activity/");
    }

    public static String getUrlToEditCallStatus() {
        return api("complaint/activity/edit/");
    }

    public static String getUrlToPostCallAttachments() {
        return api("complaint/attachment/");
    }

    public static String getUrlToGetCallAttachments() {
        return api("complaint/attachment/download");
    }

    public static String getUrlToPostSchedule() {
        return api("complaint/schedule/");
    }

    public static String getUrlToCreateLineItem() {
        return api("lineitem/");
    }

    public static String getUrlToUpdateLineItem() {
        return api("lineitem/edit/");
    }

    public static String getUrlToBulkUploadLineItems() {
        // Same address as getUrlToGetComplaintDetails; the two differ only in how the caller uses
        // them.
        return api("complaint/");
    }

    public static String getUrlToDeleteLineItem(int complaintId, int lineItemId) {
        // The ids enter the path as decimal text: complaint 12 and line item 3 give base +
        // "api/complaint/12/lineitems/3/delete".
        return api("complaint/" + complaintId + "/lineitems/" + lineItemId + "/delete");
    }

    /**
     * The save, get and delete getters for part details all return the same address; which request
     * is made on it is up to the caller.
     */
    public static String getUrlToSavePartDetails() {
        return api("partdetails/");
    }

    public static String getUrlToGetPartDetails() {
        return api("partdetails/");
    }

    public static String getUrlToDeletePartDetails() {
        return api("partdetails/");
    }

    // attachments, location, attendance

    public static String getUrlToUploadAttachments() {
        return api("attachment/");
    }

    public static String getUrlToPostLocationInfo() {
        return api("location/");
    }

    public static String getUrlToPostPunchInfo() {
        return api("punch/");
    }

    public static String getUrlToGetDistanceGoogle() {
        // Ends with "?", so getDistanceBetweenCoordinates can append its parameters directly.
        return api("distance?");
    }

    public static String getDistanceBetweenCoordinates(LocationStore source, LocationStore destination) {
        // Each coordinate is appended in its string form as "lat,lng": origin 12.5/77.6 and
        // destination 13.1/77.7 give
        // "distance?origins=12.5,77.6&destinations=13.1,77.7&sensor=true" after the API prefix.
        return getUrlToGetDistanceGoogle() + "origins=" + source.getLatitude() + "," + source.getLongitude()
                + "&destinations=" + destination.getLatitude() + "," + destination.getLongitude() + "&sensor=true";
    }

    // messages

    public static String getUrlToGetOpenMessageList() {
        return api("message/open/");
    }

    public static String getUrlToGetMessageDetails() {
        return api("message/details/");
    }

    public static String getUrlToDownloadMessageAttachment() {
        return api("message/attachment");
    }

    // customers

    public static String getUrlToSearchCustomers() {
        return api("customer/search");
    }

    public static String getUrlToGetCustomer() {
        return api("customer/");
    }

    public static String getUrlToGetCustomerIdAndVersion() {
        // Same "user/" address as getUrlToUserUpdate.
        return api("user/");
    }

    public static String getUrlToEditCustomer() {
        // Ends with "apiKey=", for the caller to append the key value.
        return api("customer?apiKey=");
    }

    public static String getUrlToGeoTagCustomer() {
        return api("customer/geotag/");
    }

    // expenses

    public static String getUrlToGetExpenseById() {
        return api("expense/");
    }

    public static String getUrlToGetExpenseList() {
        return api("expense/list");
    }

    public static String getUrlToPostExpense() {
        return api("expense/save");
    }

    // leave

    public static String getUrlForAllLeave() {
        // Like the customer edit address, this ends with "apiKey=" and is completed by the caller.
        return api("leave?apiKey=");
    }

    public static String getUrlToPostApproveLeave() {
        return api("leave/");
    }

    public static String getAdvLeaveMasterData() {
        return api("advleave/masterdata");
    }

    public static String getAdvLeaveHistory() {
        return api("advleave/history/");
    }

    public static String getAdvUserLeaves() {
        return api("advleave/user/");
    }

    public static String getAdvUserCompOffLeaves() {
        return api("advleave/compoff/user/");
    }

    public static String getAdvSubOrdinatePendingLeaves() {
        return api("advleave/pending");
    }

    public static String getAdvCompOffPendingLeaves() {
        return api("advleave/compoff/pending");
    }

    public static String getSubordinatesLeaves() {
        return api("advleave/subordinate/");
    }

    public static String getSubOrdinatesCompOffLeaves() {
        return api("advleave/compoff/subordinate/");
    }

    public static String cancelPendingLeaves() {
        return api("advleave/cancel");
    }

    public static String saveAppliedLeave() {
        return api("advleave/apply");
    }

    public static String saveAppliedCompOffLeave() {
        return api("advleave/compoff/apply");
    }

    public static String approveOrRejectLeave() {
        return api("advleave/approve");
    }

    public static String approveOrRejectCompOff() {
        return api("advleave/compoff/approve");
    }

    // virtual assistance

    public static String getSupportLevelsByOrg() {
        return api("support/levels/");
    }

    public static String getSupportIdsByOrg() {
        return api("support/ids/");
    }

    // invoices and payments

    public static String getUrlToListOfInvoice() {
        // The list, detail and create getters for invoices share one address, as do the two
        // payment getters below.
        return api("invoice/");
    }

    public static String getUrlToInvoiceDetail() {
        return api("invoice/");
    }

    public static String createInvoice() {
        return api("invoice/");
    }

    public static String sendInvoiceToCustomers() {
        return api("invoice/send/");
    }

    public static String getUrlToInvoicePayment() {
        return api("payment/");
    }

    public static String addPayment() {
        return api("payment/");
    }
}
