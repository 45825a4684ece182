/*
 * Implements the leave API as a lazily created singleton that turns each call into one or more
 * Volley JSON requests sent through VolleyQueue. Every method first needs a logged-in session and
 * a logged-in user; otherwise it returns without sending anything or calling back. Each URL is a
 * Constants endpoint plus path values, followed by apiKey and apiToken query parameters built from
 * the user's encoded external id and server password. Each request gets two fresh instances of one
 * response handler, one as the success listener and one as the error listener, and both hold the
 * caller's callback, so results reach the caller asynchronously.
 */
package com.ralmevex.android.AdvLeaveAPI;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmevex.android.AdvLeaveAPI.handlers.AdvCompOffPendingLeavesResponseHandler;
import com.ralmevex.android.AdvLeaveAPI.handlers.AdvLeaveHistoryResponseHandler;
import com.ralmevex.android.AdvLeaveAPI.handlers.AdvMasterDataResponseHandler;
import com.ralmevex.android.AdvLeaveAPI.handlers.AdvPendingLeavesResponseHandler;
import com.ralmevex.android.AdvLeaveAPI.handlers.AdvSubOrdinateCompOffResponseHandler;
import com.ralmevex.android.AdvLeaveAPI.handlers.AdvSubOrdinateLeaveResponseHandler;
import com.ralmevex.android.AdvLeaveAPI.handlers.AdvUserCompOffLogResponseHandler;
import com.ralmevex.android.AdvLeaveAPI.handlers.AdvUserLeaveLogResponseHandler;
import com.ralmevex.android.AdvLeaveAPI.handlers.ApproveOrRejectCompOffResponseHandler;
import com.ralmevex.android.AdvLeaveAPI.handlers.ApproveOrRejectLeaveResponseHandler;
import com.ralmevex.android.AdvLeaveAPI.handlers.CancelAppliedLeaveResponseHandler;
import com.ralmevex.android.AdvLeaveAPI.handlers.LeaveCallBackService;
import com.ralmevex.android.AdvLeaveAPI.handlers.SaveAppliedCompOffResponseHandler;
import com.ralmevex.android.AdvLeaveAPI.handlers.SaveAppliedLeaveResponseHandler;
import com.ralmevex.android.AdvLeaveAPI.handlers.SaveLeaveAppliedCallBackService;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.model.AdvCompOffLog;
import com.ralmevex.android.domain.model.AdvLeaveLog;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.http.VolleyQueue;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AdvLeaveServiceImpl implements AdvLeaveService {

    /**
     * Set by getInstance, which creates the object on the first call and returns that same object
     * on later calls.
     */
    private static AdvLeaveServiceImpl instance;
    /**
     * Both services are resolved once, when the class is loaded, and are shared by every instance.
     */
    private static UserService userService = UserServiceImpl.getInstance();
    private static UserRepository userRepository = UserRepository.getInstance();

    /**
     * Built from the application context in the constructor; each public method returns at once
     * when it is null or reports no login.
     */
    private SessionManager session;

    public AdvLeaveServiceImpl() {
        session = new SessionManager(ApplicationContext.getContext());
    }

    public static AdvLeaveServiceImpl getInstance() {
        if (instance == null)
            instance = new AdvLeaveServiceImpl();
        return instance;
    }

    // Strips the apiKey/apiToken query so credentials never reach the log
    private static String withoutCredentials(String url) {
        // The URL is cut at the first "?apiKey=", so "base/5/7?apiKey=k&apiToken=t" becomes
        // "base/5/7". A URL without that marker is returned whole, which is why every URL here
        // puts apiKey first in the query.
        int queryStart = url.indexOf("?apiKey=");
        return queryStart < 0 ? url : url.substring(0, queryStart);
    }

    @Override
    public void getAdvLeaveMasterData() {
        if (session == null || !session.isLoggedIn()) {
            return;
        }
        User currentUser = userService.getLoggedInUser();
        if (currentUser != null) {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // For year Y and org id 7 the path is the endpoint followed by "/Y/7", with the
            // credential query after it.
            String url = Constants.getAdvLeaveMasterData() + "/" +
                    year + "/" + currentUser.getOrgId() +
                    "?apiKey=" + Constants.getEncoded(currentUser.getExternalId()) + "&apiToken=" +
                    Constants.getEncoded(currentUser.getServerPassword());
            Log.e("AdvLeaveMaster-URL", "getAdvLeaveMasterData: URL: " + withoutCredentials(url));
            // Method 0 is Volley's GET. The two handler objects are separate instances, so the one
            // for success and the one for failure share no instance fields.
            JsonObjectRequest masterDataRequest = new JsonObjectRequest(0,
                    url, new AdvMasterDataResponseHandler(),
                    new AdvMasterDataResponseHandler());
            VolleyQueue.getInstance().addToRequestQueue(masterDataRequest,
                    Constants.getAdvLeaveMasterData());
        }
    }

    @Override
    public void getAdvLeaveHistoryData(int year, int userId, LeaveCallBackService callBackService) {

        if (session == null || !session.isLoggedIn()) {
            return;
        }
        User currentUser = userService.getLoggedInUser();
        if (currentUser != null) {
            // Unlike the master-data URL, the year follows the endpoint with no slash, so for year
            // Y and user 5 the path ends in "Y/5". Any separator before the year must already be
            // part of the constant.
            String url = Constants.getAdvLeaveHistory() +
                    year + "/" + userId +
                    "?apiKey=" + Constants.getEncoded(currentUser.getExternalId()) + "&apiToken=" +
                    Constants.getEncoded(currentUser.getServerPassword());
            Log.e("AdvLeaveHistory-URLAdvLeaveHistory-URL", "getAdvLeaveHistoryData: URL: " + withoutCredentials(url));
            JsonObjectRequest leaveHistoryRequest = new JsonObjectRequest(0,
                    url, new AdvLeaveHistoryResponseHandler(callBackService),
                    new AdvLeaveHistoryResponseHandler(callBackService));
            VolleyQueue.getInstance().addToRequestQueue(leaveHistoryRequest,
                    Constants.getAdvLeaveHistory());
        }
    }

    @Override
    public void getAdvUserLeaveLog(int year, int userId, LeaveCallBackService callBackService) {
        if (session == null || !session.isLoggedIn()) {
            return;
        }
        User currentUser = userService.getLoggedInUser();
        if (currentUser != null) {
            // Built the same way as the history URL, with the year appended straight after the
            // endpoint string.
            String url = Constants.getAdvUserLeaves() +
                    year + "/" + userId + "?apiKey="
                    + Constants.getEncoded(currentUser.getExternalId()) + "&apiToken=" +
                    Constants.getEncoded(currentUser.getServerPassword());
            Log.e("AdvUserLeaveLog-URLAdvUserLeaveLog-URL", "getAdvUserLeaveLogData: URL: " + withoutCredentials(url));
            JsonObjectRequest userLeaveLogRequest = new JsonObjectRequest(0,
                    url, new AdvUserLeaveLogResponseHandler(callBackService),
                    new AdvUserLeaveLogResponseHandler(callBackService));
            VolleyQueue.getInstance().addToRequestQueue(userLeaveLogRequest,
                    Constants.getAdvUserLeaves());

            // Users with role type 1, or a role of exactly "Manager" or "Admin", also get a second
            // GET for subordinates' pending leaves. Both handlers hold the same callback, so one
            // call can produce two results, in whatever order the responses arrive.
            if (currentUser.getRoleType() == 1
                    || currentUser.getRole().equals("Manager")
                    || currentUser.getRole().equals("Admin")) {
                // url is reused for the second request; the first request was already built with
                // the earlier value.
                url = Constants.getAdvSubOrdinatePendingLeaves() +
                        "?apiKey=" + Constants.getEncoded(currentUser.getExternalId()) + "&apiToken=" +
                        Constants.getEncoded(currentUser.getServerPassword());
                Log.e("AdvSubOrdinatePendingLeaves-URLAdvPendingLeaves-URL", "getAdvPendingLeaves: URL: " + withoutCredentials(url));
                JsonObjectRequest pendingLeaveRequest = new JsonObjectRequest(0,
                        url, new AdvPendingLeavesResponseHandler(callBackService),
                        new AdvPendingLeavesResponseHandler(callBackService));
                VolleyQueue.getInstance().addToRequestQueue(pendingLeaveRequest,
                        Constants.getAdvSubOrdinatePendingLeaves());
            }
        }
    }

    @Override
    public void getAdvUserCompOffLog(int year, int userId, LeaveCallBackService callBackService) {
        if (session == null || !session.isLoggedIn()) {
            return;
        }

        User currentUser = userService.getLoggedInUser();
        if (currentUser != null) {
            String url = Constants.getAdvUserCompOffLeaves() +
                    year + "/" + userId + "?apiKey="
                    + Constants.getEncoded(currentUser.getExternalId()) + "&apiToken=" +
                    Constants.getEncoded(currentUser.getServerPassword());
            Log.e("AdvUserCompOffLeaves-URLAdvUserCompOffLeaves-URL", "getAdvUserCompOffLeaves: URL: " + withoutCredentials(url));
            JsonObjectRequest compOffLog = new JsonObjectRequest(0,
                    url, new AdvUserCompOffLogResponseHandler(callBackService),
                    new AdvUserCompOffLogResponseHandler(callBackService));
            VolleyQueue.getInstance().addToRequestQueue(compOffLog,
                    Constants.getAdvUserCompOffLeaves());

            // Same role test as in getAdvUserLeaveLog. It adds a GET for comp-off requests
            // awaiting approval, whose result goes to the same callback.
            if (currentUser.getRoleType() == 1
                    || currentUser.getRole().equals("Manager")
                    || currentUser.getRole().equals("Admin")) {
                url = Constants.getAdvCompOffPendingLeaves() +
                        "?apiKey=" + Constants.getEncoded(currentUser.getExternalId()) + "&apiToken=" +
                        Constants.getEncoded(currentUser.getServerPassword());
                Log.e("AdvCompOffPendingLeaves-URLAdvCompOffLeaves-URL", "getAdvCompOffLeaves: URL: " + withoutCredentials(url));
                JsonObjectRequest compOffPendingApprovals = new JsonObjectRequest(0,
                        url, new AdvCompOffPendingLeavesResponseHandler(callBackService),
                        new AdvCompOffPendingLeavesResponseHandler(callBackService));
                VolleyQueue.getInstance().addToRequestQueue(compOffPendingApprovals,
                        Constants.getAdvCompOffPendingLeaves());
            }
        }
    }

    @Override
    public void cancelPendingLeaves(int leaveId, String leaveType, LeaveCallBackService callBackService) {
        if (session == null || !session.isLoggedIn()) {
            return;
        }

        User currentUser = userService.getLoggedInUser();
        if (currentUser != null) {
            // Errors from put are only printed, so the request is still sent with whatever keys
            // were set. For leaveId 12 and type "X" the body is
            // {"leave":{"leaveId":12,"leaveType":"X"}}.
            JSONObject leave = new JSONObject();
            try {
                leave.put("leaveId", leaveId);
                leave.put("leaveType", leaveType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String bodyJSON = "{\"leave\":" + leave + "}";
            String url = Constants.cancelPendingLeaves() + "?apiKey=" + Constants.getEncoded(currentUser.getExternalId())
                    + "&apiToken=" + Constants.getEncoded(currentUser.getServerPassword());
            Log.e("cancelPendingLeaves-URLcancelPendingLeaves-URL", "cancelPendingLeaves: URL: " + withoutCredentials(url));
            // Method 2 is Volley's PUT, and the wrapped JSON string is sent as the body.
            JsonObjectRequest cancelLeaveLog = new JsonObjectRequest(2,
                    url, bodyJSON, new CancelAppliedLeaveResponseHandler(callBackService),
                    new CancelAppliedLeaveResponseHandler(callBackService));
            VolleyQueue.getInstance().addToRequestQueue(cancelLeaveLog,
                    Constants.cancelPendingLeaves());
        }
    }

    @Override
    public void saveAppliedLeave(AdvLeaveLog leaveLog, SaveLeaveAppliedCallBackService callBackService) {
        if (session == null || !session.isLoggedIn()) {
            return;
        }

        User currentUser = userService.getLoggedInUser();
        if (currentUser != null) {
            JSONObject leave = new JSONObject();
            try {
                // Dates arrive as dd-MMM-yyyy and leave as MM/dd/yyyy. No locale is given, so
                // month names are read in the device's default locale. A parse failure skips every
                // put below it; no request is then sent and onError is called.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                Date startDate = dateFormat.parse(leaveLog.getStart_date());
                Date endDate = dateFormat.parse(leaveLog.getEnd_date());
                // The formatter is reused for output only after both dates have been parsed. A
                // start on day 5 of March is written as "03/05/" followed by the year.
                dateFormat.applyPattern("MM/dd/yyyy");
                // leaveId carries the leave's org id here, while the approve and reject methods
                // put the server id under that same key.
                leave.put("leaveId", leaveLog.getLeave_OrgId());
                leave.put("leaveCount", leaveLog.getLeave_count());
                leave.put("startDate", dateFormat.format(startDate));
                leave.put("endDate", dateFormat.format(endDate));
                leave.put("reason", leaveLog.getReason());
            } catch (Exception e) {
                e.printStackTrace();
                callBackService.onError(e.toString());
                return;
            }
            // The JSONObject is wrapped by string concatenation, giving a body of the form
            // {"leave":{...}}.
            String bodyJSON = "{\"leave\":" + leave + "}";
            String url = Constants.saveAppliedLeave() + "?apiKey=" + Constants.getEncoded(currentUser.getExternalId())
                    + "&apiToken=" + Constants.getEncoded(currentUser.getServerPassword());
            Log.e("saveAppliedLeave-URLsaveAppliedLeave-URL", "saveAppliedLeave: URL: " + withoutCredentials(url));
            // Method 1 is Volley's POST.
            JsonObjectRequest saveLeaveRequest = new JsonObjectRequest(1,
                    url, bodyJSON, new SaveAppliedLeaveResponseHandler(callBackService),
                    new SaveAppliedLeaveResponseHandler(callBackService));
            VolleyQueue.getInstance().addToRequestQueue(saveLeaveRequest,
                    Constants.saveAppliedLeave());
        }
    }

    @Override
    public void saveAppliedCompOffLeave(AdvCompOffLog compOffLeaveLog, SaveLeaveAppliedCallBackService callBackService) {
        if (session == null || !session.isLoggedIn()) {
            return;
        }

        User currentUser = userService.getLoggedInUser();
        if (currentUser != null) {
            JSONObject leave = new JSONObject();
            try {
                // Same date handling as saveAppliedLeave. A start or end date that cannot be
                // parsed means no request is sent and onError is called.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                Date startDate = dateFormat.parse(compOffLeaveLog.getStartDate());
                Date endDate = dateFormat.parse(compOffLeaveLog.getEndDate());
                dateFormat.applyPattern("MM/dd/yyyy");
                // As in saveAppliedLeave, the comp-off's org id goes under leaveId.
                leave.put("leaveId", compOffLeaveLog.getLeave_OrgId());
                leave.put("leaveCount", compOffLeaveLog.getLeave_count());
                leave.put("startDate", dateFormat.format(startDate));
                leave.put("endDate", dateFormat.format(endDate));
                leave.put("reason", compOffLeaveLog.getReason());
            } catch (Exception e) {
                e.printStackTrace();
                callBackService.onError(e.toString());
                return;
            }
            String bodyJSON = "{\"leave\":" + leave + "}";
            String url = Constants.saveAppliedCompOffLeave() + "?apiKey=" + Constants.getEncoded(currentUser.getExternalId())
                    + "&apiToken=" + Constants.getEncoded(currentUser.getServerPassword());
            Log.e("saveAppliedCompOffLeave-URLSaveAppliedCompOffLeave-URL", "saveAppliedCompOffLeave: URL: " + withoutCredentials(url));
            // Method 1 is Volley's POST, with the same {"leave":{...}} body shape as a normal
            // leave.
            JsonObjectRequest saveLeaveRequest = new JsonObjectRequest(1,
                    url, bodyJSON, new SaveAppliedCompOffResponseHandler(callBackService),
                    new SaveAppliedCompOffResponseHandler(callBackService));
            VolleyQueue.getInstance().addToRequestQueue(saveLeaveRequest,
                    Constants.saveAppliedCompOffLeave());
        }
    }

    @Override
    public void getSubOrdinatesLeaveLog(LeaveCallBackService callBackService) {
        if (session == null || !session.isLoggedIn()) {
            return;
        }
        User currentUser = userService.getLoggedInUser();
        if (currentUser != null) {
            List<User> users = userRepository.getUserExceptLoggedIn(userService.getLoggedInUser().getExternalId());
            if (users.size() > 0) {
                for (int i = 0; i < users.size(); i++) {
                    String url = Constants.getSubordinatesLeaves() +
                            users.get(i).getId() + "?apiKey="
                            + Constants.getEncoded(currentUser.getExternalId()) + "&apiToken=" +
                            Constants.getEncoded(currentUser.getServerPassword());
                    Log.e("AdvSubordinateLeaves-URLAdvSubordinateLeaves-URL", "getAdvSubordinateLeaves: URL: " + withoutCredentials(url));
                    JsonObjectRequest userLeaveLogRequest = new JsonObjectRequest(0,
                            url, new AdvSubOrdinateLeaveResponseHandler(callBackService),
                            new AdvSubOrdinateLeaveResponseHandler(callBackService));
                    VolleyQueue.getInstance().addToRequestQueue(userLeaveLogRequest,
                            Constants.getSubOrdinatesCompOffLeaves());

                }
            }
        }
    }

    @Override
    public void getSubOrdinatesCompOffLog(LeaveCallBackService callBackService) {
        if (session == null || !session.isLoggedIn()) {
            return;
        }
        User currentUser = userService.getLoggedInUser();
        if (currentUser != null) {
            List<User> users = userRepository.getUserExceptLoggedIn(userService.getLoggedInUser().getExternalId());
            if (users.size() > 0) {
                for (int i = 0; i < users.size(); i++) {
                    String url = Constants.getSubOrdinatesCompOffLeaves() +
                            users.get(i).getId() + "?apiKey="
                            + Constants.getEncoded(currentUser.getExternalId()) + "&apiToken=" +
                            Constants.getEncoded(currentUser.getServerPassword());
                    Log.e("AdvSubordinateCompOff-URLAdvSubordinateCompOff-URL", "getAdvSubordinateCompOff: URL: " + withoutCredentials(url));
                    JsonObjectRequest advCompOffListForSubOrdinatesRequest = new JsonObjectRequest(
                            0, url, new AdvSubOrdinateCompOffResponseHandler(callBackService),
                            new AdvSubOrdinateCompOffResponseHandler(callBackService));
                    VolleyQueue.getInstance().addToRequestQueue(advCompOffListForSubOrdinatesRequest,
                            Constants.getSubOrdinatesCompOffLeaves());
                }

            }
        }
    }

    @Override
    public void approveOrRejectCompOff(AdvCompOffLog advCompOffLog,
                                       SaveLeaveAppliedCallBackService callBackService) {
        if (session == null || !session.isLoggedIn()) {
            return;
        }

        User currentUser = userService.getLoggedInUser();
        if (currentUser != null) {
            // Errors from put are only printed, so the PUT still goes out with the keys set before
            // the failure. The record's server id is sent as leaveId and its org id as leaveOrgId,
            // and no dates are included.
            JSONObject leave = new JSONObject();
            try {
                leave.put("userId", advCompOffLog.getUsrId());
                leave.put("reason", advCompOffLog.getReason());
                leave.put("leaveId", advCompOffLog.getServerId());
                leave.put("firstName", advCompOffLog.getFirstName());
                leave.put("leaveOrgId", advCompOffLog.getLeave_OrgId());
                leave.put("year", advCompOffLog.getYear());
                leave.put("leaveCount", advCompOffLog.getLeave_count());
                leave.put("status", advCompOffLog.getStatus());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String bodyJSON = "{\"leave\":" + leave + "}";
            String url = Constants.approveOrRejectCompOff() + "?apiKey=" + Constants.getEncoded(currentUser.getExternalId())
                    + "&apiToken=" + Constants.getEncoded(currentUser.getServerPassword());
            Log.e("approveOrRejectCompOff-URLapproveOrRejectCompOff-URL", "approveOrRejectCompOff: URL: " + withoutCredentials(url));
            // Method 2 is Volley's PUT.
            JsonObjectRequest approveOrRejectCompOffRequest = new JsonObjectRequest(2,
                    url, bodyJSON, new ApproveOrRejectCompOffResponseHandler(callBackService),
                    new ApproveOrRejectCompOffResponseHandler(callBackService));
            VolleyQueue.getInstance().addToRequestQueue(approveOrRejectCompOffRequest,
                    Constants.saveAppliedLeave());
        }
    }

    @Override
    public void approveOrRejectLeave(AdvLeaveLog advLeaveLog, SaveLeaveAppliedCallBackService callBackService) {
        if (session == null || !session.isLoggedIn()) {
            return;
        }

        User currentUser = userService.getLoggedInUser();
        if (currentUser != null) {
            // Put failures are only printed here too, so the request is sent with the fields added
            // before the error.
            JSONObject leave = new JSONObject();
            try {
                leave.put("userId", advLeaveLog.getUsrId());
                leave.put("reason", advLeaveLog.getReason());
                leave.put("rejectedRemarks", advLeaveLog.getRejected_remarks());
                leave.put("startDate", advLeaveLog.getStart_date());
                leave.put("endDate", advLeaveLog.getEnd_date());
                leave.put("leaveId", advLeaveLog.getServerId());
                leave.put("firstName", advLeaveLog.getFirstName());
                leave.put("leaveCount", advLeaveLog.getLeave_count());
                leave.put("status", advLeaveLog.getStatus());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String bodyJSON = "{\"leave\":" + leave + "}";
            String url = Constants.approveOrRejectLeave() + "?apiKey=" + Constants.getEncoded(currentUser.getExternalId())
                    + "&apiToken=" + Constants.getEncoded(currentUser.getServerPassword());
            Log.e("approveOrRejectLeave-URLapproveOrRejectLeave-URL", "approveOrRejectLeave: URL: " + withoutCredentials(url) + bodyJSON);
            // Method 2 is Volley's PUT, carrying the status and remarks in the wrapped body.
            JsonObjectRequest approveOrRejectRequest = new JsonObjectRequest(2,
                    url, bodyJSON, new ApproveOrRejectLeaveResponseHandler(callBackService),
                    new ApproveOrRejectLeaveResponseHandler(callBackService));
            VolleyQueue.getInstance().addToRequestQueue(approveOrRejectRequest,
                    Constants.saveAppliedLeave());
        }

    }
}
