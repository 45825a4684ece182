/*
 * Requests the support levels and support ids of an organisation from the server for the logged-in
 * user. Each method builds a GET URL from the organisation id and the user's encoded credentials
 * and queues a Volley JsonObjectRequest on the shared VolleyQueue. A response handler object
 * serves as both the success and the error listener. Nothing is sent unless the session is logged
 * in and a logged-in user exists.
 */
package com.ralmevex.android.domain.service.impl;

import android.util.Log;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.handler.virtualassistance.SupportIdResponseHandler;
import com.ralmevex.android.domain.handler.virtualassistance.SupportLevelResponseHandler;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.VirtualAssistanceService;
import com.ralmevex.android.http.VolleyQueue;
import com.ralmevex.android.util.Constants;
import com.ralmevex.mobile.ApplicationContext;

public class VirtualAssistanceServiceImpl implements VirtualAssistanceService
{
    private static VirtualAssistanceService instance;
    private static UserService userService = UserServiceImpl.getInstance();
    private static SessionManager session;

    public static VirtualAssistanceService getInstance()
    {
        // Replaced on every getInstance call, even when the instance already exists.
        session = new SessionManager(ApplicationContext.getContext());
        if (instance == null)
        {
            instance = new VirtualAssistanceServiceImpl();
        }
        return instance;
    }

    @Override
    public void getSupportLevelsFromServer(int organizationId)
    {
        if (session != null && session.isLoggedIn())
        {
            User loggedInUser = userService.getLoggedInUser();
            if (loggedInUser != null)
            {
                // The id goes straight after the base path; e.g. id 42 gives the base, then
                // "42?apiKey=...&apiToken=...", so the base must end exactly where the id belongs.
                String url = Constants.getSupportLevelsByOrg() + organizationId + "?apiKey=" + Constants.getEncoded(loggedInUser.getExternalId()) + "&apiToken=" + Constants.getEncoded(loggedInUser.getServerPassword());
                Log.e("getSupportLevels", "---" + Constants.getSupportLevelsByOrg() + organizationId);
                // request method 0: GET
                JsonObjectRequest getRequest = new JsonObjectRequest(0, url, new SupportLevelResponseHandler(), new SupportLevelResponseHandler());
                // A single attempt: zero retries and a backoff multiplier of zero.
                getRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 0.0F));
                // Tagged with the base URL, not the full one, so support-level requests share one
                // tag whatever the organisation.
                VolleyQueue.getInstance().addToRequestQueue(getRequest, Constants.getSupportLevelsByOrg());
            }
        }
    }

    @Override
    public void getSupportIdsFromServer(int organizationId)
    {
        if (session != null && session.isLoggedIn())
        {
            User loggedInUser = userService.getLoggedInUser();
            if (loggedInUser != null)
            {
                // Built like the support-level URL, but with the support-ids base path.
                String url = Constants.getSupportIdsByOrg() + organizationId + "?apiKey=" + Constants.getEncoded(loggedInUser.getExternalId()) + "&apiToken=" + Constants.getEncoded(loggedInUser.getServerPassword());
                Log.e("getSupportIds", "---" + Constants.getSupportIdsByOrg() + organizationId);
                // request method 0: GET
                JsonObjectRequest getRequest = new JsonObjectRequest(0, url, new SupportIdResponseHandler(), new SupportIdResponseHandler());
                getRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 0.0F));
                // As above, the tag is the base path, shared by all support-id requests.
                VolleyQueue.getInstance().addToRequestQueue(getRequest, Constants.getSupportIdsByOrg());
            }
        }
    }
}
