// Part of the stand-in for the Sendbird Android SDK 3.x, which can't be had here (see SendBird).
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pages back through a channel's messages, from the newest to the oldest.
 */
public class PreviousMessageListQuery {

    public interface MessageListQueryResult {
        void onResult(List<BaseMessage> messages, SendBirdException e);
    }

    private final BaseChannel channel;
    private long oldestLoadedId = Long.MAX_VALUE;
    private boolean hasMore = true;

    PreviousMessageListQuery(BaseChannel channel) {
        this.channel = channel;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * The next {@code limit} older messages, oldest first, or newest first when {@code reverse}.
     */
    public void load(int limit, boolean reverse, final MessageListQueryResult handler) {
        final List<BaseMessage> page = new ArrayList<>();
        final SendBirdException error;
        if (SendBird.currentUser() == null) {
            error = SendBird.connectionRequired();
        } else {
            error = null;
            synchronized (SendBird.LOCK) {
                List<BaseMessage> all = channel.messages();
                int end = 0;
                while (end < all.size() && all.get(end).getMessageId() < oldestLoadedId) {
                    end++;
                }
                int start = Math.max(0, end - Math.max(limit, 1));
                page.addAll(all.subList(start, end));
                if (!page.isEmpty()) {
                    oldestLoadedId = page.get(0).getMessageId();
                }
                hasMore = start > 0;
            }
            if (reverse) {
                Collections.reverse(page);
            }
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
