// Part of the stand-in for the Sendbird Android SDK 3.x, which can't be had here (see SendBird).
// The app sends no files, so nothing in this process makes these.
package com.sendbird.android;

public class FileMessage extends BaseMessage {

    private static final long serialVersionUID = 1L;

    private final User sender;

    FileMessage(String channelUrl, User sender) {
        super(channelUrl);
        this.sender = sender;
    }

    public User getSender() {
        return sender;
    }
}
