package com.ralmevex.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.CircleTransform;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;
import com.sendbird.android.AdminMessage;
import com.sendbird.android.BaseChannel;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.FileMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.PreviousMessageListQuery;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.UserMessage;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The conversation of one chat channel (extra "channel_url"): its messages, newest at the
 * bottom, and a box to send one. A group's info screen opens from the menu.
 */
public class GroupChatActivity extends AbstractActivity {

    private static final String CHANNEL_HANDLER_ID = "GroupChatActivity";
    private static final int PAGE_SIZE = 30;

    private UserService userService = UserServiceImpl.getInstance();
    private GroupChannel groupChannel;
    private String channelUrl;
    private boolean isGroup;
    private final List<BaseMessage> messages = new ArrayList<>();
    private MessageAdapter rAdapter;
    private RecyclerView rView;
    private EditText messageText;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM, hh:mm a");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        channelUrl = getIntent().getStringExtra("channel_url");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        addSupportToolbar(this, getIntent().getStringExtra("title"), true, false);
        String imageUrl = getIntent().getStringExtra("img_url");
        if (!StringUtil.isEmpty(imageUrl)) {
            Picasso.with(this).load(imageUrl).transform(new CircleTransform()).into((ImageView) findViewById(R.id.chatAvatar));
        }
        rView = (RecyclerView) findViewById(R.id.chatRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        rView.setLayoutManager(layoutManager);
        rAdapter = new MessageAdapter();
        rView.setAdapter(rAdapter);
        messageText = (EditText) findViewById(R.id.chatMessageText);
        findViewById(R.id.chatSendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        GroupChannel.getChannel(channelUrl, new GroupChannel.GroupChannelGetHandler() {
            @Override
            public void onResult(GroupChannel channel, SendBirdException e) {
                if (e != null) {
                    Toast.makeText(GroupChatActivity.this, "The chat could not be opened", Toast.LENGTH_SHORT).show();
                    return;
                }
                groupChannel = channel;
                invalidateOptionsMenu();
                loadMessages();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SendBird.addChannelHandler(CHANNEL_HANDLER_ID, new SendBird.ChannelHandler() {
            @Override
            public void onMessageReceived(BaseChannel channel, BaseMessage message) {
                if (channel.getUrl().equals(channelUrl) && !messages.contains(message)) {
                    showMessage(message);
                    if (groupChannel != null) {
                        groupChannel.markAsRead();
                    }
                }
            }
        });
        if (isGroup && groupChannel != null) {
            // the group's info screen may have renamed it
            getSupportActionBar().setTitle(" " + groupChannel.getName());
        }
    }

    @Override
    protected void onPause() {
        SendBird.removeChannelHandler(CHANNEL_HANDLER_ID);
        super.onPause();
    }

    private void loadMessages() {
        groupChannel.createPreviousMessageListQuery().load(PAGE_SIZE, false, new PreviousMessageListQuery.MessageListQueryResult() {
            @Override
            public void onResult(List<BaseMessage> list, SendBirdException e) {
                if (e != null) {
                    return;
                }
                messages.clear();
                messages.addAll(list);
                rAdapter.notifyDataSetChanged();
                rView.scrollToPosition(Math.max(messages.size() - 1, 0));
                groupChannel.markAsRead();
            }
        });
    }

    private void sendMessage() {
        String text = messageText.getText().toString().trim();
        if (groupChannel == null || text.length() == 0) {
            return;
        }
        messageText.setText("");
        groupChannel.sendUserMessage(text, new BaseChannel.SendUserMessageHandler() {
            @Override
            public void onSent(UserMessage userMessage, SendBirdException e) {
                if (e != null) {
                    Toast.makeText(GroupChatActivity.this, "The message could not be sent", Toast.LENGTH_SHORT).show();
                } else if (!messages.contains(userMessage)) {
                    showMessage(userMessage);
                }
            }
        });
    }

    private void showMessage(BaseMessage message) {
        messages.add(message);
        rAdapter.notifyItemInserted(messages.size() - 1);
        rView.scrollToPosition(messages.size() - 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isGroup && groupChannel != null) {
            menu.add(0, R.id.action_group_info, 0, "Group info");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_group_info) {
            Intent intent = new Intent(this, ChatGroupInfoActivity.class);
            intent.putExtra("title", groupChannel.getName());
            intent.putExtra("count", groupChannel.getMemberCount());
            intent.putExtra("channel_url", channelUrl);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {

        @Override
        public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_row, parent, false));
        }

        @Override
        public void onBindViewHolder(MessageHolder holder, int position) {
            BaseMessage message = messages.get(position);
            com.sendbird.android.User sender = null;
            String text = "";
            if (message instanceof UserMessage) {
                sender = ((UserMessage) message).getSender();
                text = ((UserMessage) message).getMessage();
            } else if (message instanceof FileMessage) {
                sender = ((FileMessage) message).getSender();
                text = "(file)";
            } else if (message instanceof AdminMessage) {
                text = ((AdminMessage) message).getMessage();
            }
            User user = userService.getLoggedInUser();
            boolean mine = sender != null && user != null && String.valueOf(user.getId()).equals(sender.getUserId());
            holder.sender.setText(sender == null || mine ? "" : sender.getNickname());
            holder.sender.setVisibility(sender == null || mine || !isGroup ? View.GONE : View.VISIBLE);
            holder.text.setText(text);
            holder.time.setText(timeFormat.format(new Date(message.getCreatedAt())));
            holder.bubble.setBackgroundResource(mine ? R.color.nav_drawer_color : R.color.disabledRowColor);
            ((LinearLayout) holder.itemView).setGravity(mine ? Gravity.END : Gravity.START);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        class MessageHolder extends RecyclerView.ViewHolder {
            View bubble;
            TextView sender;
            TextView text;
            TextView time;

            MessageHolder(View itemView) {
                super(itemView);
                bubble = itemView.findViewById(R.id.chatBubble);
                sender = (TextView) itemView.findViewById(R.id.chatSender);
                text = (TextView) itemView.findViewById(R.id.chatText);
                time = (TextView) itemView.findViewById(R.id.chatTime);
            }
        }
    }
}
