/*
 * Manages local user records and login state, reading and writing users through UserRepository. A
 * user counts as logged in when its stored loggedIn property is true. Most methods start from that
 * user and save changes back with update. login checks the credentials locally and falls back to a
 * server request. resetPassword sends its request through the shared Volley queue.
 */
package com.ralmevex.android.domain.service.impl;

import com.android.volley.toolbox.JsonObjectRequest;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.handler.ResetPasswordResposeHandler;
import com.ralmevex.android.domain.handler.UiHandler;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.http.VolleyQueue;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.HttpConnector;
import com.ralmevex.mobile.ApplicationContext;

import java.util.List;

public class UserServiceImpl implements UserService {

    private static UserRepository userRepository;
    private static SessionManager session;
    private static UserService userService;

    private UserServiceImpl() {
        userRepository = UserRepository.getInstance();
        session = new SessionManager(ApplicationContext.getContext());
    }

    public static UserService getInstance() {
        if (userService == null) {
            userService = new UserServiceImpl();
        }
        return userService;
    }

    @Override
    public void login(HandlerContext handlerContext) {

        // check with null value
        String pass = "";
        // pass stays empty unless the session holds a non-null "password" entry; an empty pass
        // always takes the server path below.
        if (!session.getUserDetails().isEmpty() && session.getUserDetails().containsKey("password")) {
            if (session.getUserDetails().get("password") != null) {
                pass = session.getUserDetails().get("password");
            }
        }
        User u = userRepository.getSingleEntityByProperty("externalId", ((User) handlerContext.getModel()).getExternalId());

        User loggedInUser = getLoggedInUser();
        // Local path: a stored user with the given external id must exist and match the logged-in
        // user, and the saved session password must equal the one entered. The stored user then
        // replaces the model and goes straight to the UI handler, with no network call.
        if (u != null && loggedInUser != null && !pass.isEmpty()
                && u.getExternalId().equals(loggedInUser.getExternalId())
                && pass.equals(((User) handlerContext.getModel()).getPassword())) {
            handlerContext.setModel(u);
            if (handlerContext.getUiHandler() != null) {
                handlerContext.getUiHandler().receive(handlerContext);
            }
        } else {
            // Any mismatch, such as a different user or no saved password, sends the login to the
            // server instead.
            new HttpConnector().postData(handlerContext);
        }
    }

    @Override
    public User getLoggedInUser() {
        return userRepository.getSingleEntityByProperty("loggedIn", true);
    }

    @Override
    public List<User> getSubordinates() {
        // Subordinates are every stored user whose loggedIn flag is false.
        return userRepository.getEntityByProperty("loggedIn", false);
    }

    @Override
    public List<User> getAllUsers() {
        return userRepository.getSortedUsers();
    }

    @Override
    public User getUserByExternalId(String externalId) {
        return userRepository.getSingleEntityByProperty("externalId", externalId);
    }

    @Override
    public void logoutUser(User loggedInUSer) {
        // A null user is ignored; otherwise only the flag changes and the record is saved.
        if (loggedInUSer != null) {
            loggedInUSer.setLoggedIn(false);
            userRepository.update(loggedInUSer);
        }
    }

    @Override
    public void deleteAllUsers() {
        userRepository.deleteAll();
    }

    @Override
    public void resetPassword(String pass, UiHandler handler) {
        User loggedInUser = getLoggedInUser();

        loggedInUser.setNewPassword(pass);

        // Only the UI handler is set in this context. The success listener is built with it, and
        // the second handler, built without a context, receives errors.
        HandlerContext handlerContext = new HandlerContext(null, null, null, handler, null);
        // request method 1: POST
        JsonObjectRequest stringRequest = new JsonObjectRequest(1, loggedInUser.getResetPasswordUrl(),
                new ResetPasswordResposeHandler(handlerContext), new ResetPasswordResposeHandler());

        // The reset URL constant is the queue tag, so requests under that tag can be handled
        // together, e.g. cancelled by tag.
        String tag = Constants.getUrlToResetPassword();
        VolleyQueue.getInstance().addToRequestQueue(stringRequest, tag);
    }

    @Override
    public void setServerLoggedIn(boolean serverLoggedIn) {
        User loggedInUser = getLoggedInUser();
        if (loggedInUser != null) {
            loggedInUser.setServerLoggedIn(serverLoggedIn);
            userRepository.update(loggedInUser);
        }
    }

    @Override
    public void setNewProductVersion(int newProductVersion) {
        User loggedInUser = getLoggedInUser();
        loggedInUser.setNewProductVersion(newProductVersion);
        userRepository.update(loggedInUser);
    }

    @Override
    public void updateProductVersion() {
        User loggedInUser = getLoggedInUser();
        // Copies the pending version stored by setNewProductVersion into the current one; e.g.
        // after setNewProductVersion(5), productVersion becomes 5.
        loggedInUser.setProductVersion(loggedInUser.getNewProductVersion());
        userRepository.update(loggedInUser);
    }


}
