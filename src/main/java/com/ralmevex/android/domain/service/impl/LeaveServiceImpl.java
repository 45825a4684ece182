/*
 * Keeps leave records in the local LeaveRepository and moves them to and from the server. Local
 * writes go straight to the repository. saveToServer posts one leave through HttpConnector with a
 * SaveLeaveHandler. saveApprovalToServer first writes the new status into the stored leave and
 * then queues a PUT on the Volley queue. syncLeaves uploads every local leave that has no server
 * id and then queues GET requests that LeaveSyncHandler handles, plus LeaveManagerSyncHandler for
 * role type 1. The repository and user service are static fields shared through the singleton.
 */
package com.ralmevex.android.domain.service.impl;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.dto.LeaveDTO;
import com.ralmevex.android.domain.handler.LeaveManagerSyncHandler;
import com.ralmevex.android.domain.handler.LeaveSyncHandler;
import com.ralmevex.android.domain.handler.SaveLeaveHandler;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.Leave;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.LeaveRepository;
import com.ralmevex.android.domain.service.LeaveService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.http.VolleyQueue;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.HttpConnector;
import com.ralmevex.android.util.InternalStorage;
import com.ralmevex.mobile.ApplicationContext;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveServiceImpl implements LeaveService {
    /**
     * Static but assigned in the private constructor, so it is only set once getInstance has run.
     */
    private static LeaveRepository leaveRepository;
    private static LeaveServiceImpl instance;
    private static UserService userService = UserServiceImpl.getInstance();
    private SessionManager session;


    private LeaveServiceImpl() {
        leaveRepository = LeaveRepository.getInstance();
        session = new SessionManager(ApplicationContext.getContext());
    }

    public static LeaveServiceImpl getInstance() {
        if (instance == null) {
            instance = new LeaveServiceImpl();
        }
        return instance;
    }

    @Override
    public void save(Leave leave) {
        // Delegates to saveOrUpdate and drops the int result that update returns.
        leaveRepository.saveOrUpdate(leave);
    }

    @Override
    public void saveOrUpdate(Leave leave) {

    }

    @Override
    public int update(Leave leave) {
       // Returns the repository's int result; saveApprovalToServer reaches this through the
       // singleton.
       return leaveRepository.saveOrUpdate(leave);


    }

    @Override
    public void saveToServer(Leave leave) {

        // When no one is logged in the leave is not sent and keeps server id 0, so the next
        // syncLeaves will try it again.
        if (session != null && session.isLoggedIn()) {
            User user = userService.getLoggedInUser();
            // Attaches the logged-in user, then copies getUsrId into userId before the leave
            // becomes the request model.
            leave.setUser(user);
            leave.setUserId(leave.getUsrId());
            // The encoded external id is appended straight after getUrlForAllLeave with no
            // parameter name of its own, and the token follows as apiToken.
            String requestUrl = Constants.getUrlForAllLeave() + Constants.getEncoded(user.getExternalId()) + "&apiToken=" + Constants.getEncoded(user.getServerPassword());

            HandlerContext leaveHandlerContext = new HandlerContext(new SaveLeaveHandler(), leave, requestUrl, Constants.HttpType.POST);
            // Marks the POST body as JSON for HttpConnector.
            leaveHandlerContext.setContentType("application/json");
            HttpConnector httpConnector = new HttpConnector();
            httpConnector.postData(leaveHandlerContext);
            }
    }

    @Override
    public void saveApprovalToServer(LeaveDTO leave, String status, int leaveId, String rejectedReason) {
        if (session != null && session.isLoggedIn())
        {
              User user = userService.getLoggedInUser();
              // The leave must already be stored locally under this server id; a null result makes
              // the setters below throw NullPointerException.
              Leave leave1=getLeaveByServerId(leaveId);
              // This URL puts the leave id in the path and names apiKey itself before the token.
              String requestUrl= Constants.getUrlToPostApproveLeave()+leaveId+"?apiKey="+ Constants.getEncoded(user.getExternalId())+"&apiToken="+Constants.getEncoded(user.getServerPassword());
              leave1.setUserId(leave.getUserId());
              leave1.setRejectedReason(rejectedReason);
              leave1.setLeaveStatus(status);
              // The local record takes the new status, reason and user before the request is even
              // built, so it does not wait on the server's answer.
              instance.update(leave1);
              // hh together with a gives 12-hour time, so a leave starting at 14:30 has the time
              // part "02:30 PM".
              SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
              String leaveFromDate = format.format(leave.getStartTime());
              String leaveToDate = format.format(leave.getEndTime());
              JSONObject leaveJSON = new JSONObject();
              try {
                  // parseInt throws NumberFormatException rather than JSONException when the DTO's
                  // userId is not numeric, so the catch below does not cover that case.
                  leaveJSON.put("userId", Integer.parseInt(leave.getUserId()));
                  leaveJSON.put("reason", leave.getReason());
                  leaveJSON.put("leaveFromDate", leaveFromDate);
                  leaveJSON.put("leaveToDate", leaveToDate);
                  leaveJSON.put("rejectedRemarks", rejectedReason);
                  leaveJSON.put("status", status);
              } catch (JSONException e) {
                  // On a JSON error the request is still sent, carrying only the fields put before
                  // the failure.
                  ThrowableExtension.printStackTrace(e);
              }

              // Wraps the fields under a top-level leave key, giving a body such as
              // {"leave":{"userId":5,"status":"...",...}}.
              String jsonLeaveObj = "{" + '"' + "leave" + '"' + ":" + leaveJSON.toString() + "}";

              // request method 2 is PUT
              JsonObjectRequest leaveHttpRequest = new JsonObjectRequest(2, requestUrl,
                      jsonLeaveObj, new SaveLeaveHandler(), new SaveLeaveHandler());
              // Deletes the LEAVES object held in internal storage before the PUT is queued.
              InternalStorage.deleteObject(ApplicationContext.getContext(), "LEAVES");
              // The full request URL doubles as the Volley tag.
              VolleyQueue.getInstance().addToRequestQueue(leaveHttpRequest, requestUrl);
         }

    }

    @Override
    public void syncLeaves() {
        // The uploads are started before the GET requests are queued; whether they finish first
        // depends on HttpConnector.
        List<Leave> leaves = leaveRepository.getAllLeaves();

        uploadUnsyncedLeaves(leaves);
        updateLeaveFromServer();
    }

    private void updateLeaveFromServer() {

        // This path asks UserService for the user and does not check the session; a null user
        // means no request is queued.
        User user = userService.getLoggedInUser();
        if (user != null) {
            // Adds the user's id as userId; the manager request below uses the same URL without
            // it.
            String requestUrl = Constants.getUrlForAllLeave() + Constants.getEncoded(user.getExternalId()) + "&apiToken=" + Constants.getEncoded(user.getServerPassword()) + "&userId=" + user.getId();
            // request method 0 is GET
            JsonObjectRequest leaveHttpRequest = new JsonObjectRequest(0, requestUrl, new LeaveSyncHandler(), new LeaveSyncHandler());
            // Tagged with the bare leave URL rather than the full request URL, so both requests
            // here share one tag.
            VolleyQueue.getInstance().addToRequestQueue(leaveHttpRequest, Constants.getUrlForAllLeave());
            // managers also fetch the leaves they have to approve
            if(user.getRoleType() == 1) {
                String requestUrl1 = Constants.getUrlForAllLeave() + Constants.getEncoded(user.getExternalId()) + "&apiToken=" + Constants.getEncoded(user.getServerPassword());
                JsonObjectRequest leaveHttpRequest1 = new JsonObjectRequest(0, requestUrl1, new LeaveManagerSyncHandler(), new LeaveManagerSyncHandler());
                VolleyQueue.getInstance().addToRequestQueue(leaveHttpRequest1, Constants.getUrlForAllLeave());

            }
}

}

/**
 * A null list is ignored; a server id of 0 marks a leave that has never been uploaded.
 */
private void uploadUnsyncedLeaves(List<Leave> leaves) {
    if (leaves != null) {


        for(Leave l: leaves) {
            if(l.getServerId() == 0) {
                saveToServer(l);
            }
        }
    }
}

    @Override
    public Leave getLeaveByServerId(int serverId) {
       return leaveRepository.getLeaveByServerId(serverId);
    }
}
