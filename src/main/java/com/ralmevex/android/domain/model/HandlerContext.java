/*
 * Bundles what one HTTP request needs while it is handled. The response handler and URL are fixed
 * at construction. Alongside them it carries the model being sent or received, the request type,
 * an optional UI handler, an event type, the content type and the create and login-success flags.
 * The three constructors differ only in which optional parts they accept. Anything a constructor
 * does not set starts as null or false and can be filled in later through the setters.
 */
package com.ralmevex.android.domain.model;

import com.ralmevex.android.domain.handler.ResponseHandler;
import com.ralmevex.android.domain.handler.UiHandler;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.EventType;

public class HandlerContext {
    /**
     * rh and url are final, so a different handler or URL needs a new context; every other field
     * can change after construction.
     */
    private final ResponseHandler rh;
    private final String url;
    private String contentType;
    private BaseModel model;
    private UiHandler uiHandler;
    private boolean isCreate;
    private boolean loginSuccess;
    private Constants.HttpType requestType;
    private EventType eventType;

    public HandlerContext(ResponseHandler responseHandler, BaseModel model, String url,
                          Constants.HttpType requestType, EventType eventType) {
        this.rh = responseHandler;
        this.model = model;
        this.url = url;
        this.requestType = requestType;
        this.eventType = eventType;
    }

    /**
     * Leaves eventType and uiHandler null until their setters are called.
     */
    public HandlerContext(ResponseHandler responseHandler, BaseModel model, String url,
                          Constants.HttpType requestType) {
        this.rh = responseHandler;
        this.model = model;
        this.url = url;
        this.requestType = requestType;
    }

    /**
     * Takes a UI handler but no event type, which stays null until setEventType is called.
     */
    public HandlerContext(ResponseHandler respHandler, BaseModel model, String url,
                          UiHandler uiHandler, Constants.HttpType requestType) {
        this.rh = respHandler;
        this.model = model;
        this.url = url;
        this.uiHandler = uiHandler;
        this.requestType = requestType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public ResponseHandler getRh() {
        return rh;
    }

    public BaseModel getModel() {
        return model;
    }

    public void setModel(BaseModel model) {
        this.model = model;
    }

    public String getUrl() {
        return url;
    }

    public UiHandler getUiHandler() {
        return uiHandler;
    }

    public void setUiHandler(UiHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    public boolean isCreate() {
        return isCreate;
    }

    public void setCreate(boolean isCreate) {
        this.isCreate = isCreate;
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    public void setLoginSuccess(boolean loginSuccess) {
        this.loginSuccess = loginSuccess;
    }

    public Constants.HttpType getRequestType() {
        return requestType;
    }

    public void setRequestType(Constants.HttpType requestType) {
        this.requestType = requestType;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }
}
