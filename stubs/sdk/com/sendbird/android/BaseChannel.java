// Part of the stand-in for the Sendbird Android SDK 3.x, which can't be had here (see SendBird).
package com.sendbird.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseChannel implements Serializable {

    private static final long serialVersionUID = 1L;

    public interface SendUserMessageHandler {
        void onSent(UserMessage userMessage, SendBirdException e);
    }

    private final String url;
    String name;
    String coverUrl;
    String data;
    final long createdAt;
    /**
     * Being transient, the message list is not written by serialize, so a channel rebuilt from
     * bytes in a process that no longer holds it starts with no history and its
     * PreviousMessageListQuery finds nothing, whereas the SDK loads earlier messages from the
     * service.
     */
    private transient List<BaseMessage> messages;

    BaseChannel(String url, String name, String coverUrl, String data) {
        this.url = url;
        this.name = name;
        this.coverUrl = coverUrl;
        this.data = data;
        this.createdAt = System.currentTimeMillis();
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getData() {
        return data;
    }

    public byte[] serialize() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            synchronized (SendBird.LOCK) {
                out.writeObject(this);
            }
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The channel that {@link #serialize} wrote, or null when the data can't be read. A channel
     * this process no longer holds is taken back into it.
     */
    public static BaseChannel buildFromSerializedData(byte[] data) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            Object read = in.readObject();
            if (!(read instanceof GroupChannel)) {
                return null;
            }
            GroupChannel channel = (GroupChannel) read;
            synchronized (SendBird.LOCK) {
                GroupChannel known = SendBird.channels.get(channel.getUrl());
                if (known != null) {
                    return known;
                }
                SendBird.channels.put(channel.getUrl(), channel);
                return channel;
            }
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public UserMessage sendUserMessage(String message, final SendUserMessageHandler handler) {
        final User sender = SendBird.currentUser();
        final UserMessage sent;
        final SendBirdException error;
        if (sender == null) {
            sent = null;
            error = SendBird.connectionRequired();
        } else {
            sent = new UserMessage(url, sender, message);
            error = null;
            synchronized (SendBird.LOCK) {
                messages().add(sent);
                messageAdded(sent, sender);
            }
        }
        if (handler != null) {
            SendBird.post(new Runnable() {
                @Override
                public void run() {
                    handler.onSent(sent, error);
                }
            });
        }
        if (sent != null) {
            SendBird.messageReceived(this, sent);
        }
        return sent;
    }

    public PreviousMessageListQuery createPreviousMessageListQuery() {
        return new PreviousMessageListQuery(this);
    }

    /**
     * Messages in the order they were sent; callers hold {@link SendBird#LOCK}.
     */
    List<BaseMessage> messages() {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        return messages;
    }

    abstract void messageAdded(BaseMessage message, User sender);
}
