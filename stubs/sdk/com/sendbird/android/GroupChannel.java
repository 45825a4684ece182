// Part of the stand-in for the Sendbird Android SDK 3.x, which can't be had here (see SendBird).
package com.sendbird.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GroupChannel extends BaseChannel {

    private static final long serialVersionUID = 1L;

    public interface GroupChannelCreateHandler {
        void onResult(GroupChannel groupChannel, SendBirdException e);
    }

    public interface GroupChannelGetHandler {
        void onResult(GroupChannel groupChannel, SendBirdException e);
    }

    public interface GroupChannelInviteHandler {
        void onResult(SendBirdException e);
    }

    private final boolean distinct;
    private final List<User> members = new ArrayList<>();
    private final Map<String, Integer> unreadCounts = new HashMap<>();
    private BaseMessage lastMessage;
    private transient Set<String> typingUserIds;

    GroupChannel(String url, boolean distinct, String name, String coverUrl, String data) {
        super(url, name, coverUrl, data);
        this.distinct = distinct;
    }

    /**
     * The current user always joins. A distinct channel with exactly these members is reused.
     */
    public static void createChannelWithUserIds(List<String> userIds, boolean isDistinct, String name,
                                                String coverUrl, String data, final GroupChannelCreateHandler handler) {
        GroupChannel result = null;
        SendBirdException error = null;
        User me = SendBird.currentUser();
        if (me == null) {
            error = SendBird.connectionRequired();
        } else if (userIds == null) {
            error = new SendBirdException("Invalid arguments.", SendBird.ERR_INVALID_PARAMETER);
        } else {
            Set<String> ids = new LinkedHashSet<>(userIds);
            ids.add(me.getUserId());
            synchronized (SendBird.LOCK) {
                if (isDistinct) {
                    for (GroupChannel channel : SendBird.channels.values()) {
                        if (channel.distinct && channel.memberIds().equals(ids)) {
                            result = channel;
                            break;
                        }
                    }
                }
                if (result == null) {
                    result = new GroupChannel("sendbird_group_channel_" + UUID.randomUUID().toString().replace("-", ""),
                            isDistinct, name != null ? name : "Group Channel", coverUrl != null ? coverUrl : "", data != null ? data : "");
                    for (String id : ids) {
                        result.members.add(SendBird.userOf(id));
                    }
                    SendBird.channels.put(result.getUrl(), result);
                }
            }
        }
        final GroupChannel channel = result;
        final SendBirdException e = error;
        if (handler != null) {
            SendBird.post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(channel, e);
                }
            });
        }
    }

    public static void getChannel(String channelUrl, final GroupChannelGetHandler handler) {
        final GroupChannel channel;
        final SendBirdException error;
        if (SendBird.currentUser() == null) {
            channel = null;
            error = SendBird.connectionRequired();
        } else {
            synchronized (SendBird.LOCK) {
                channel = SendBird.channels.get(channelUrl);
            }
            error = channel == null ? new SendBirdException("Channel not found.", SendBird.ERR_CHANNEL_NOT_FOUND) : null;
        }
        if (handler != null) {
            SendBird.post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(channel, error);
                }
            });
        }
    }

    public static GroupChannelListQuery createMyGroupChannelListQuery() {
        return new GroupChannelListQuery();
    }

    public void inviteWithUserIds(List<String> userIds, final GroupChannelInviteHandler handler) {
        final SendBirdException error;
        if (SendBird.currentUser() == null) {
            error = SendBird.connectionRequired();
        } else if (userIds == null) {
            error = new SendBirdException("Invalid arguments.", SendBird.ERR_INVALID_PARAMETER);
        } else {
            synchronized (SendBird.LOCK) {
                Set<String> ids = memberIds();
                for (String id : userIds) {
                    if (ids.add(id)) {
                        members.add(SendBird.userOf(id));
                    }
                }
            }
            error = null;
        }
        if (handler != null) {
            SendBird.post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(error);
                }
            });
        }
    }

    /**
     * The given users leave the channel, as the Platform API's leave call makes them (PlatformApi).
     */
    void leave(Set<String> userIds) {
        synchronized (SendBird.LOCK) {
            for (int i = members.size() - 1; i >= 0; i--) {
                if (userIds.contains(members.get(i).getUserId())) {
                    unreadCounts.remove(members.remove(i).getUserId());
                }
            }
        }
    }

    public List<User> getMembers() {
        synchronized (SendBird.LOCK) {
            return new ArrayList<>(members);
        }
    }

    public int getMemberCount() {
        synchronized (SendBird.LOCK) {
            return members.size();
        }
    }

    /**
     * The current user's count: messages of others since the user last read the channel.
     */
    public int getUnreadMessageCount() {
        User me = SendBird.currentUser();
        synchronized (SendBird.LOCK) {
            Integer count = me == null ? null : unreadCounts.get(me.getUserId());
            return count == null ? 0 : count;
        }
    }

    public void markAsRead() {
        User me = SendBird.currentUser();
        if (me != null) {
            synchronized (SendBird.LOCK) {
                unreadCounts.remove(me.getUserId());
            }
        }
    }

    public BaseMessage getLastMessage() {
        synchronized (SendBird.LOCK) {
            return lastMessage;
        }
    }

    /**
     * Whether a member other than the current user is typing.
     */
    public boolean isTyping() {
        User me = SendBird.currentUser();
        synchronized (SendBird.LOCK) {
            for (String id : typing()) {
                if (me == null || !id.equals(me.getUserId())) {
                    return true;
                }
            }
            return false;
        }
    }

    public void startTyping() {
        setTyping(true);
    }

    public void endTyping() {
        setTyping(false);
    }

    private void setTyping(boolean typing) {
        User me = SendBird.currentUser();
        if (me == null) {
            return;
        }
        boolean changed;
        synchronized (SendBird.LOCK) {
            changed = typing ? typing().add(me.getUserId()) : typing().remove(me.getUserId());
        }
        if (changed) {
            SendBird.typingStatusUpdated(this);
        }
    }

    long lastActivity() {
        return lastMessage != null ? lastMessage.getCreatedAt() : createdAt;
    }

    boolean hasMember(String userId) {
        return memberIds().contains(userId);
    }

    @Override
    void messageAdded(BaseMessage message, User sender) {
        lastMessage = message;
        for (User member : members) {
            if (!member.getUserId().equals(sender.getUserId())) {
                Integer count = unreadCounts.get(member.getUserId());
                unreadCounts.put(member.getUserId(), count == null ? 1 : count + 1);
            }
        }
        typing().remove(sender.getUserId());
    }

    private Set<String> memberIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (User member : members) {
            ids.add(member.getUserId());
        }
        return ids;
    }

    private Set<String> typing() {
        if (typingUserIds == null) {
            typingUserIds = new HashSet<>();
        }
        return typingUserIds;
    }
}
