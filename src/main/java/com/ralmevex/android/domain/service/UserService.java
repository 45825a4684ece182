/*
 * Declares user operations: login driven by a HandlerContext, lookups of the logged-in user,
 * subordinates and users by external id, product version tracking, logout, password reset reported
 * through a UiHandler, and clearing stored users.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.handler.UiHandler;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.User;

import java.util.List;

public interface UserService {
    void login(HandlerContext context);

    List<User> getAllUsers();

    User getUserByExternalId(String employeeId);

    User getLoggedInUser();

    void updateProductVersion();

    void setNewProductVersion(int newVersion);

    void logoutUser(User loggedInUser);

    List<User> getSubordinates();

    void resetPassword(String emailIds, UiHandler handler);

    void setServerLoggedIn(boolean serverLogin);

    void deleteAllUsers();
}
