/*
 * Handles the server's reply to a login request and turns it into local state. processResponse
 * sorts the raw XML by substring. A reply containing "name" is a successful login; one containing
 * "response" is a rejection whose details are parsed into the model; anything else, including
 * null, is a plain failure. On success it may log out a different stored session, queues downloads
 * for data sources not yet stored, marks the parsed user logged in and passes it to saveUser,
 * which syncs work locations and connected users. Each branch reports the login-success flag
 * through the context's UI handler, but only when one is set.
 */
package com.ralmevex.android.domain.handler;

import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.DataSources;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.model.WorkLocation;
import com.ralmevex.android.domain.repository.DataSourcesRepository;
import com.ralmevex.android.domain.repository.ProductRepository;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.repository.WorkLocationRepository;
import com.ralmevex.android.domain.service.ComplaintScheduleService;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.DataSourcesService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintScheduleServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.DataSourcesServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.http.VolleyQueue;
import com.ralmevex.android.ui.activities.LoginActivity;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.ServiceTools;
import com.ralmevex.android.util.XmlUtil;
import com.ralmevex.mobile.ApplicationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xml.sax.SAXException;

public class UserResponseHandler implements ResponseHandler {

    private static final String TAG = UserResponseHandler.class.getSimpleName();
    /**
     * Repositories and services are static singletons, so every instance of this handler shares
     * them.
     */
    private static UserRepository userRepository = UserRepository.getInstance();
    private static WorkLocationRepository workLocationRepository = WorkLocationRepository.getInstance();
    private static ComplaintScheduleService scheduleService = ComplaintScheduleServiceImpl.getInstance();
    private static ComplaintService complaintService = ComplaintServiceImpl.getInstance();
    private static DataSourcesRepository dsr = DataSourcesRepository.getInstance();
    /**
     * Holds the local lookup result for the data source currently being checked in the loop of
     * processResponse.
     */
    private DataSources dSources;
    private static UserService userService = UserServiceImpl.getInstance();
    DataSourcesService dataSourcesService = DataSourcesServiceImpl.getInstance();

    private static ProductRepository productRepository = ProductRepository.getInstance();
    private static Context mContext;
    private SessionManager session;

    public UserResponseHandler() {
    }

    public UserResponseHandler(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Model taken from the handler context at the start of each branch. Its external id and
     * password also build the data-source download URL.
     */
    private User user;

    @Override
    public void processResponse(String responseStr, HandlerContext handlerContext) {
        // Checked first, so a reply containing both "name" and "response" is treated as a
        // successful login.
        if (responseStr != null && isLoginSuccess(responseStr)) {
            user = (User) handlerContext.getModel();
            session = new SessionManager(ApplicationContext.getContext());
            // Background services are stopped and the old session is logged out only when a user
            // switch is requested and the stored session holds a non-null id that differs,
            // ignoring case, from the incoming user's external id. This happens before the new
            // user's data is parsed and saved.
            if (LoginActivity.changeUser && !session.getUserDetails().isEmpty()
                    && session.getUserDetails().containsKey("id")
                    && session.getUserDetails().get("id") != null
                    && !user.getExternalId().equalsIgnoreCase(session.getUserDetails().get("id"))) {
                ServiceTools.stopServices();
                session.logoutUser();	
            }
            try {
                User parsedUser = XmlUtil.parseLoginInfoXml(responseStr, user);
                List<DataSources> dataSourcesList = XmlUtil.parseLoginDataSourcesInfoXml(responseStr);


                for(DataSources dataSources : dataSourcesList){
                    dataSources.setDataSourceId(dataSources.getDataSourceId());
                    try{

                        dSources = dsr.getDataSourcesByEntityId(dataSources.getDataSourceId());

                    }catch(Exception ex){
                    }

                    // A data source not found locally is saved first and then has its full content
                    // requested; a known one triggers no request.
                    if(dSources==null){
                        dataSourcesService.save(dataSources);
                        // The URL carries the encoded external id, the encoded password as
                        // apiToken and the data source id, so for id 7 it ends in "&id=7".
                        String url = Constants.getUrlToDownloadDataSources() + Constants.getEncoded(user.getExternalId()) +
                                "&apiToken=" + Constants.getEncoded(user.getPassword()) + "&id=" + dataSources.getDataSourceId();

                        // Method 0 is Volley's GET. One CustomModelHandler instance serves as the
                        // success listener and another as the error listener, and the request is
                        // tagged with its own URL in the queue.
                        JsonObjectRequest request = new JsonObjectRequest(0,url,new CustomModelHandler(),new CustomModelHandler());
                        VolleyQueue.getInstance().addToRequestQueue(request, url);
                    }
                }

                // The parsed user is stamped with the current time and marked logged in. This
                // keeps it out of the loggedIn-false query that saveUser uses to load connected
                // users.
                parsedUser.setCreatedDate(new Date());
                parsedUser.setLoggedIn(true);

                // The password is read from the context model before setModel replaces it; after
                // the next line the model is the parsed user.
                parsedUser.setServerPassword(((User) handlerContext.getModel()).getPassword());
                handlerContext.setModel(parsedUser);
                saveUser(parsedUser);
                


            } catch (SAXException | IOException e) {
                Log.e(TAG, "Exception", e);
                if (handlerContext.getUiHandler() != null) {
                    handlerContext.setLoginSuccess(false);
                    handlerContext.getUiHandler().receive(handlerContext);
                }
                return;
            }
            if (handlerContext.getUiHandler() != null) {
            	handlerContext.setLoginSuccess(true);
                handlerContext.getUiHandler().receive(handlerContext);
            }
        } else if(responseStr!=null && checkResponse(responseStr)){
            user = (User) handlerContext.getModel();
            try {
                user = XmlUtil.parseLoginResponseXml(responseStr, user);
                handlerContext.setModel(user);
            } catch (SAXException | IOException e) {
                Log.e(TAG, "Exception", e);
            }
            handlerContext.setLoginSuccess(false);
            if (handlerContext.getUiHandler() != null) {
                handlerContext.getUiHandler().receive(handlerContext);
            }
            
        }
        else {
            // Null or unrecognised replies report failure only if a UI handler is present.
            if (handlerContext.getUiHandler() != null) {
            	 handlerContext.setLoginSuccess(false);
                handlerContext.getUiHandler().receive(handlerContext);
            }
        }
    }

    /**
     * True when "name" appears at index 1 or later. indexOf gives -1 when the text is absent, and
     * a match at index 0 also yields false.
     */
    private boolean isLoginSuccess(String response) {
        int index = response.indexOf("name");
        return index > 0 ? true : false;
    }

    /**
     * Same substring test for "response", reached only when the login test has failed.
     */
    private boolean checkResponse(String response){
        int index = response.indexOf("response");
        return index > 0 ? true : false;
    }


    /**
     * Persists the user, then reconciles two local tables against the lists in the parsed user.
     * For work locations, when the received list is non-empty, stored ones missing from it are
     * deleted and every received one is saved: stored {X, Y} with received {Y, Z} deletes X and
     * saves Y and Z. A null or empty received list leaves storage unchanged. Set membership relies
     * on the model classes' equals and hashCode.
     */
    private void saveUser(final User user) {
        userRepository.saveOrUpdate(user);

        List<WorkLocation> loadedWorkLocation = workLocationRepository.getAll();

        if (user.getWorkLocation() != null && user.getWorkLocation().size() > 0) {
            if (loadedWorkLocation != null && loadedWorkLocation.size() > 0) {
                Set<WorkLocation> loadedSet = new HashSet(loadedWorkLocation);
                Set<WorkLocation> receivedSet = new HashSet(user.getWorkLocation());
                Set<WorkLocation> tmpSet = new HashSet(loadedSet);
                tmpSet.removeAll(receivedSet);
                workLocationRepository.delete(new ArrayList(tmpSet));
                for (WorkLocation workLocation : user.getWorkLocation()) {
                    workLocationRepository.saveOrUpdate(workLocation);
                }
            } else {
                for (WorkLocation workLocation : user.getWorkLocation()) {
                    workLocationRepository.saveOrUpdate(workLocation);
                }
            }
        }
        // Loaded after the logged-in user was saved with loggedIn true, so this list holds only
        // the other stored users.
        List<User> loadedUsers = userRepository.getEntityByProperty("loggedIn", false);

        if (user.getConnectedUsers() != null && user.getConnectedUsers().size() > 0) {
            if (loadedUsers != null && loadedUsers.size() > 0) {
                Set<User> loadedSet = new HashSet(loadedUsers);
                Set<User> receivedSet = new HashSet(user.getConnectedUsers());
                Set<User> tmpSet = new HashSet(loadedSet);
                // Stored users absent from the received list are deleted, along with every
                // complaint whose schedule is assigned to them. For example, stored {A, B} with
                // received {B, C} deletes A and A's complaints, then saves B and C.
                tmpSet.removeAll(receivedSet);
                userRepository.delete(new ArrayList(tmpSet));
                for (User delUser : tmpSet) {
                    List<ComplaintSchedule> scheduleList =
                            scheduleService.getByAssignee(delUser.getExternalId());
                    if (scheduleList != null && scheduleList.size() > 0) {
                        for (ComplaintSchedule schedule : scheduleList) {
                            int complaintId = schedule.getComplaintId();
                            complaintService.deleteComplaint(complaintId);
                        }
                    }
                }
                for (User linkedUser : user.getConnectedUsers()) {
                    // A connected user whose external id equals the logged-in user's, ignoring
                    // case, is not saved.
                    if(!linkedUser.getExternalId().equalsIgnoreCase(user.getExternalId())){
                        userRepository.saveOrUpdate(linkedUser);
                    }
                }
            } else {
                // With no stored connected users there is nothing to prune, so the received ones
                // are saved with the same exclusion of the logged-in user.
                for (User linkedUser : user.getConnectedUsers()) {
                    if(!linkedUser.getExternalId().equalsIgnoreCase(user.getExternalId())){
                        userRepository.saveOrUpdate(linkedUser);
                    }
                }
            }
        }

    }
}
