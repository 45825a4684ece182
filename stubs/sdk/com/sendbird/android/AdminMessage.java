// Part of the stand-in for the Sendbird Android SDK 3.x, which can't be had here (see SendBird).
// Only the service's console writes these; nothing in this process does.
package com.sendbird.android;

public class AdminMessage extends BaseMessage {

    private static final long serialVersionUID = 1L;

    private final String message;

    AdminMessage(String channelUrl, String message) {
        super(channelUrl);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
