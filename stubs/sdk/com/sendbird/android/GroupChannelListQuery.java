// Part of the stand-in for the Sendbird Android SDK 3.x, which can't be had here (see SendBird).
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Pages through the current user's group channels, latest activity first.
 */
public class GroupChannelListQuery {

    public interface GroupChannelListQueryResultHandler {
        void onResult(List<GroupChannel> list, SendBirdException e);
    }

    private int limit = 20;
    private boolean includeEmpty;
    private int offset;
    private boolean hasNext = true;

    GroupChannelListQuery() {
    }

    public void setIncludeEmpty(boolean includeEmpty) {
        this.includeEmpty = includeEmpty;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public void next(final GroupChannelListQueryResultHandler handler) {
        User me = SendBird.currentUser();
        final List<GroupChannel> page = new ArrayList<>();
        final SendBirdException error;
        if (me == null) {
            error = SendBird.connectionRequired();
        } else {
            error = null;
            List<GroupChannel> mine = new ArrayList<>();
            synchronized (SendBird.LOCK) {
                // In this stub, channels come from the in-process SendBird.channels map, read
                // under SendBird.LOCK and filtered and sorted again on each call; the real SDK
                // fetches each page from the Sendbird server.
                for (GroupChannel channel : SendBird.channels.values()) {
                    if (channel.hasMember(me.getUserId()) && (includeEmpty || channel.getLastMessage() != null)) {
                        mine.add(channel);
                    }
                }
                Collections.sort(mine, new Comparator<GroupChannel>() {
                    @Override
                    public int compare(GroupChannel a, GroupChannel b) {
                        return Long.compare(b.lastActivity(), a.lastActivity());
                    }
                });
            }
            if (offset < mine.size()) {
                page.addAll(mine.subList(offset, Math.min(mine.size(), offset + Math.max(limit, 1))));
            }
            offset += page.size();
            hasNext = offset < mine.size();
        }
        if (handler != null) {
            SendBird.post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(error == null ? page : null, error);
                }
            });
        }
    }
}
