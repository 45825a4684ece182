/*
 * Shows a chat group channel's name and members, and lets a user with role type 1 rename the group
 * and add or remove members when the channel's data is "GROUP". onCreate builds the views and an
 * empty member adapter, then initGroupChannel fetches the channel by the intent's "channel_url".
 * Its callback fills the list, decides which edit controls to show, and wires the rename button.
 * Renames and removals are both sent as PUT requests to the platform API through the shared Volley
 * queue. Both replies go to EditGroupNameHandler, which tells them apart by the isDeleted flag.
 * After a successful removal, or after the member picker returns, the channel is fetched again so
 * the list shows current members.
 */
package com.ralmevex.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;
import com.ralmevex.android.domain.handler.ResponseHandler;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.http.VolleyQueue;
import com.ralmevex.android.util.CircleTransform;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatGroupInfoActivity extends AbstractActivity {

    /**
     * Created empty in onCreate and refilled from the channel's member list each time a fetch
     * succeeds.
     */
    private ContactListAdaper rAdapter;
    /**
     * Stays null until the first fetch succeeds; changeAdapterData reads its members, so it may
     * only run after that.
     */
    private GroupChannel mGroupChannel;
    private RecyclerView rView;
    private Context context;
    private EditText et_group_name;
    private ImageButton btn_edit_group_name;
    /**
     * Starts as the intent's "title" extra. Used to skip renames that change nothing and to
     * restore the field after a failed rename; replaced by the server's name after a successful
     * reply.
     */
    private String title;
    private UserService userService = UserServiceImpl.getInstance();
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Set only in the fetch callback and never set back to false; rows bound before it is set hide
     * their delete buttons.
     */
    private boolean isGroup = false;
    /**
     * Request code for the member picker; onActivityResult compares the result code with this same
     * value, so the picker must also return it as its result code.
     */
    private int RESULT_SUCCESSFUL = 654;
    /**
     * When true, the edit button shows the done icon and its next tap commits the name; when
     * false, the next tap starts editing.
     */
    private boolean editingMode = false;
    /**
     * Set true just before a removal is queued so the shared handler picks removal messages and
     * refetches instead of renaming; the handler clears it on both success and error.
     */
    private boolean isDeleted = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creategroupchat);
        title = getIntent().getStringExtra("title");
        addSupportToolbar(this, title, true, false);
        context = getApplicationContext();
        btn_edit_group_name = (ImageButton)findViewById(R.id.btn_edit_group_name);
        et_group_name = (EditText) findViewById(R.id.et_group_name);
        // The name field stays locked until the edit button switches to editing mode.
        et_group_name.setClickable(false);
        et_group_name.setEnabled(false);
        // API 21 and later get a Material light dialog theme; older versions use the default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(
                    this, android.R.style.Theme_Material_Light_Dialog);
        } else {
            progressDialog = new ProgressDialog(this);
        }
        // Not cancelable, so it stays up until a handler callback dismisses it.
        progressDialog.setCancelable(false);
        TextView tvHeading = (TextView)findViewById(R.id.tv_group_heading);
        tvHeading.setText("Group Name");
        TextView tvSelectedText = (TextView)findViewById(R.id.tv_selected_user_text);
        tvSelectedText.setText("Group Users");
        TextView tvSelectCount = (TextView)findViewById(R.id.tv_select_count);
        // Count from the intent, 0 if absent; for role type 1 in a "GROUP" channel the callback
        // replaces it with the live member count.
        tvSelectCount.setText(String.valueOf(getIntent().getIntExtra("count", 0)) + " Users");
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        /*
         Contact list
          */
        rView = (RecyclerView) findViewById(R.id.createGroupRecyclerView);
        rAdapter = new ContactListAdaper(context);
        rView.setAdapter(rAdapter);

        rAdapter.notifyItemRangeChanged(0, rAdapter.getItemCount());

        RecyclerView.LayoutManager lManager = new LinearLayoutManager(context);
        rView.setLayoutManager(lManager);
        // The fetch starts after the adapter is attached, so its callback can fill the list
        // straight away.
        initGroupChannel();

        final LinearLayout add_member_layout = (LinearLayout)findViewById(R.id.add_member_layout);
        add_member_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SelectContactListActivity.class);
                // Forwards the same channel URL so the picker adds members to this channel.
                intent.putExtra("channel_url", getIntent().getStringExtra("channel_url"));
                startActivityForResult(intent, RESULT_SUCCESSFUL);
            }
        });


    }

    /**
     * Fetches the channel asynchronously; nothing in the callback runs until the reply arrives.
     * Called from onCreate, after a successful removal and after the picker returns; each call
     * installs a new click listener on the edit button in place of the old one.
     */
    private void initGroupChannel(){
        GroupChannel.getChannel(getIntent().getStringExtra("channel_url"), new GroupChannel.GroupChannelGetHandler() {
            @Override
            public void onResult(GroupChannel groupChannel, SendBirdException e) {
                // On error only a toast with code and message is shown; the list and mGroupChannel
                // keep their previous state, which is null on the first fetch.
                if (e != null) {
                    Toast.makeText(context, e.getCode() + ":" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    mGroupChannel = groupChannel;
                }
                rAdapter.changeAdapterData();
                if(title != null){
                    et_group_name.setText(title.toString());
                }

                // The data check ignores case. Add-member and rename controls stay hidden unless
                // the data is "GROUP" and the logged-in role type is 1.
                if(mGroupChannel.getData().equalsIgnoreCase("GROUP")){
                    if(userService.getLoggedInUser().getRoleType() == 1) {
                        LinearLayout add_member_layout = (LinearLayout) findViewById(R.id.add_member_layout);
                        add_member_layout.setVisibility(View.VISIBLE);
                        btn_edit_group_name.setVisibility(View.VISIBLE);
                        isGroup = true;
                        TextView tvSelectCount = (TextView)findViewById(R.id.tv_select_count);
                        tvSelectCount.setText(mGroupChannel.getMemberCount() + " Users");
                    }
                }
                final InputMethodManager inputManager = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                btn_edit_group_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Commit branch: locks the field, hides the keyboard the edit branch
                        // opened, and sends the name only if it changed.
                        if(editingMode){
                            et_group_name.clearFocus();
                            et_group_name.setEnabled(false);
                            inputManager.toggleSoftInputFromWindow(et_group_name.getApplicationWindowToken(),
                                    InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                            btn_edit_group_name.setImageResource(R.drawable.ic_pencil_black_24dp);
                            editingMode = false;
                            // Offline, the edited text stays in the field, but nothing is sent and
                            // title keeps the old name.
                            if(!CommonUtil.checkInternetConnection()) {
                                Snackbar.make(coordinatorLayout, "Check Internet connection!", Snackbar.LENGTH_LONG).show();
                            }else if (!(title.equals(et_group_name.getText().toString()))) {
                                String groupNameEditUrl = Constants.getSendbirdApiUrl() + "group_channels/" +getIntent().getStringExtra("channel_url").toString();
                                // JSONObject.quote adds the surrounding quotes and escapes the
                                // text, e.g. a"b becomes {"name":"a\"b"}.
                                String groupData = "{\"name\":" + JSONObject.quote(et_group_name.getText().toString()) + "}";
                                final Map<String, String> mHeader = new HashMap<>();
                                mHeader.put("Content-Type", "application/json");
                                mHeader.put("Api-Token", Constants.getSendbirdApiToken());
                                // Method 2 is Volley's PUT. Separate handler instances serve
                                // success and error, but they share activity state, so either
                                // could be used.
                                com.android.volley.toolbox.JsonObjectRequest groupNameEditRequest = new com.android.volley.toolbox.JsonObjectRequest(2, groupNameEditUrl, groupData,
                                        new EditGroupNameHandler(), new EditGroupNameHandler()) {
                                    @Override
                                    public Map<String, String> getHeaders() {
                                        return mHeader;
                                    }
                                };
                                progressDialog.setMessage("Updating Group Name...");
                                progressDialog.show();
                                // The URL doubles as the queue tag for this request.
                                VolleyQueue.getInstance().addToRequestQueue(groupNameEditRequest, groupNameEditUrl);
                            }
                        }else{
                            // Edit branch: unlocks the field, puts the cursor after the last
                            // character, forces the keyboard open and swaps in the done icon.
                            et_group_name.setEnabled(true);
                            et_group_name.setClickable(true);
                            et_group_name.requestFocus();
                            et_group_name.setSelection(et_group_name.getText().length());
                            inputManager.toggleSoftInputFromWindow(et_group_name.getApplicationWindowToken(),
                                    InputMethodManager.SHOW_FORCED, 0);
                            btn_edit_group_name.setImageResource(R.drawable.ic_done_24dp);
                            editingMode = true;
                        }

                    }
                });
            }
        });


    }

    /**
     * Handles replies from both the rename and the member-removal requests; isDeleted tells them
     * apart.
     */
    public class EditGroupNameHandler implements Response.ErrorListener, Response.Listener<JSONObject>, ResponseHandler{
        @Override
        public void onErrorResponse(VolleyError error) {
            System.out.print("hggh");
            // The message depends on which request failed.
            Snackbar.make(coordinatorLayout, isDeleted ? "Could not remove member!" : "Could not update group name!", Snackbar.LENGTH_LONG).show();
            // A failed rename puts the last confirmed name back into the field; a failed removal
            // leaves the field alone.
            if (!isDeleted) {
                et_group_name.setText(title);
            }
            // Cleared here so the next rename's reply is not read as a removal.
            isDeleted = false;
            progressDialog.dismiss();
        }

        @Override
        public void onResponse(JSONObject response) {
            if(null != response) {
                // the name the server took on a rename: the refreshes and the rename check go by it
                title = response.optString("name", title);
                // A removal triggers a refetch to drop the member from the list; a rename only
                // updates the action bar title.
                if(isDeleted){
                    isDeleted = false;
                    initGroupChannel();
                }else {
                    getSupportActionBar().setTitle(et_group_name.getText().toString());
                }
            }
            progressDialog.dismiss();
        }

        @Override
        public void processResponse(String response, HandlerContext context) {
            try {
                new JSONObject(response);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class ContactListAdaper extends RecyclerView.Adapter<ContactListAdaper.ContactListHolder> {

        /**
         * Starts empty; only changeAdapterData fills it.
         */
        private List<User> adapterList;
        private Context context;
        private LayoutInflater inflater;

        @Override
        public ContactListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cell = inflater.inflate(R.layout.chat_main_row_layout, parent, false);
            ContactListHolder holder = new ContactListHolder(cell);
            return holder;
        }

        @Override
        public void onBindViewHolder(ContactListHolder holder, final int position) {

            final User user = adapterList.get(position);
            holder.tv_username.setText(user.getNickname());
            // The delete button shows only in group mode, for role type 1, and never on the
            // logged-in user's own row (ids compared as strings, ignoring case). The else branch
            // matters because holders are recycled and keep the old visibility.
            if(isGroup && userService.getLoggedInUser().getRoleType() == 1 &&
                    !String.valueOf(userService.getLoggedInUser().getId()).equalsIgnoreCase(user.getUserId())){
                holder.delete_button.setVisibility(View.VISIBLE);
            }else{
                holder.delete_button.setVisibility(View.GONE);
            }
            // Loads the profile URL with ".thumbnail" appended, shows a placeholder while loading,
            // crops to a circle, and resizes to the image view's layout size.
            com.squareup.picasso.Picasso.with(context).load(user.getProfileUrl()+".thumbnail")
                    .placeholder( R.drawable.ic_user_placeholder)
                    .transform(new CircleTransform())
                    .resize(holder.user_image.getLayoutParams().width,holder.user_image.getLayoutParams().height).into(holder.user_image);

            // A new listener is set on each bind, so the captured user always matches the row now
            // shown.
            holder.delete_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String alertMessage = "You want to remove " + user.getNickname() + " ? ";
                    AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(ChatGroupInfoActivity.this);
                    mAlertDialogBuilder.setMessage(alertMessage)
                            .setCancelable(true).setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String groupDeleteUrl =
                                            Constants.getSendbirdApiUrl() + "group_channels/" + getIntent().getStringExtra("channel_url").toString() + "/leave";
                                    String groupData =
                                            "{\"user_ids\":[" + JSONObject.quote(user.getUserId()) + "]}";
                                    final Map<String, String> mHeader = new HashMap<>();
                                    mHeader.put("Content-Type", "application/json");
                                    mHeader.put("Api-Token", Constants.getSendbirdApiToken());
                                    com.android.volley.toolbox.JsonObjectRequest groupNameEditRequest =
                                            new com.android.volley.toolbox.JsonObjectRequest(2, groupDeleteUrl, groupData, new EditGroupNameHandler(), new EditGroupNameHandler()) {
                                                @Override
                                                public Map<String, String> getHeaders() {
                                                    return mHeader;
                                                }
                                            };
                                    dialog.cancel();
                                    // Set before queueing so the shared handler sees it whichever
                                    // callback fires.
                                    isDeleted = true;
                                    progressDialog.setMessage("Removing " + user.getNickname() + "...");
                                    progressDialog.show();
                                    VolleyQueue.getInstance().addToRequestQueue(groupNameEditRequest, groupDeleteUrl);
                                }
                            }).setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                // "No" only closes the dialog.
                                public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }});
                    AlertDialog alert = mAlertDialogBuilder.create();
                    alert.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return adapterList.size();
        }

        private ContactListAdaper(Context context) {
            this.context = context;
            adapterList = new ArrayList<>();
            this.inflater = LayoutInflater.from(this.context);
        }

        /**
         * Replaces the list in place from mGroupChannel, which must already be set, then redraws
         * every row.
         */
        public void changeAdapterData() {
            adapterList.clear();
            adapterList.addAll(mGroupChannel.getMembers());
            notifyDataSetChanged();
        }

        /**
         * Reuses the chat list row layout but hides its last-message, timestamp and new-message
         * views.
         */
        class ContactListHolder extends RecyclerView.ViewHolder {
            private TextView tv_username;
            private TextView tv_last_message;
            private TextView tv_timestamp;
            private ImageView user_image;
            private ImageButton delete_button;
            private ImageView new_message;

            public ContactListHolder(View itemView) {
                super(itemView);

                tv_username = (TextView) itemView.findViewById(R.id.tv_contact_name);
                user_image = (ImageView) itemView.findViewById(R.id.img_profile_pic);
                delete_button = (ImageButton) itemView.findViewById(R.id.btn_delete_member);
                tv_last_message = (TextView)itemView.findViewById(R.id.tv_last_message);
                tv_timestamp = (TextView)itemView.findViewById(R.id.tv_timestamp);
                new_message = (ImageView)itemView.findViewById(R.id.img_new_message_icon);

                tv_last_message.setVisibility(View.GONE);
                tv_timestamp.setVisibility(View.GONE);
                new_message.setVisibility(View.GONE);
                // This default is overridden on every bind, which sets the delete button's
                // visibility for each row.
                delete_button.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code equal to RESULT_SUCCESSFUL refetches; any other result leaves the
        // list as it was.
        if(resultCode == RESULT_SUCCESSFUL){
            Log.e("Member_Added", "successfuly_member_added");
            initGroupChannel();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
