// Part of the stand-in for the Sendbird Android SDK 3.x, which can't be had here (see SendBird).
package com.sendbird.android;

public class UserMessage extends BaseMessage {

    private static final long serialVersionUID = 1L;

    private final String message;
    private final User sender;

    UserMessage(String channelUrl, User sender, String message) {
        super(channelUrl);
        this.sender = sender;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public User getSender() {
        return sender;
    }
}
