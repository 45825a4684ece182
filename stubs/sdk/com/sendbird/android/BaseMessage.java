// Part of the stand-in for the Sendbird Android SDK 3.x, which can't be had here (see SendBird).
package com.sendbird.android;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BaseMessage implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

    private final long messageId;
    private final String channelUrl;
    private final long createdAt;

    BaseMessage(String channelUrl) {
        this.messageId = lastId.incrementAndGet();
        this.channelUrl = channelUrl;
        this.createdAt = System.currentTimeMillis();
    }

    public long getMessageId() {
        return messageId;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
