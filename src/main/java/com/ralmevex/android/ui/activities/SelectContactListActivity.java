/*
 * Lists every user except the logged-in one and lets the user invite a tapped user into the group
 * channel named by the "channel_url" extra. onCreate loads the users at once but fetches the
 * channel asynchronously. The adapter is built and attached only in that fetch's success callback,
 * so rows appear, and can be tapped, only once mGroupChannel is set. A tap asks for confirmation,
 * then sends an invite. When the invite succeeds, the activity finishes with result code 654 and
 * ADDED=true. The home button finishes with RESULT_CANCELED and ADDED=false.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBirdException;
import com.squareup.picasso.Picasso;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.CircleTransform;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class SelectContactListActivity extends AbstractActivity {

    /**
     * Static instance shared by all instances of this activity; fillUserList uses it for both the
     * full user list and the logged-in user.
     */
    private static UserService userService = UserServiceImpl.getInstance();
    private RecyclerView rView;
    private Context ctx;
    /**
     * Assigned only in the success branch of initGroupChannel; row taps send their invite through
     * it.
     */
    private GroupChannel mGroupChannel;
    /**
     * Created in the same callback as mGroupChannel, so it stays null until the channel fetch
     * succeeds.
     */
    private ContactListAdaper rAdapter;
    private CoordinatorLayout coordinatorLayout;
    /**
     * The list returned by the service, minus the logged-in user; the adapter keeps this same list
     * object rather than a copy.
     */
    private List<User> userList;
    /**
     * Result code reported to the caller after a successful invite.
     */
    private int RESULT_SUCCESSFUL = 654;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contact_layout);
        // The application context is later passed to the adapter, for its inflater and Picasso,
        // and to the layout manager.
        ctx = getApplicationContext();

        addSupportToolbar(SelectContactListActivity.this, "Select Contact", true, false);
        // The callback of this request reads userList and rView, which are assigned below in
        // onCreate, so it relies on running after these assignments.
        initGroupChannel();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        fillUserList();


        rView = (RecyclerView) findViewById(R.id.selectContactRecylerview);




        RecyclerTouchListener onTouchListener = new RecyclerTouchListener(this,rView).setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {
                // The position indexes userList as left by fillUserList; for example, tapping the
                // third row gives position 2, the third user after the logged-in user was removed.
                final User u = rAdapter.getItemAt(position);
                String message = "Add "+u.getUserName()+" to Group";
                // The invite takes a list of id strings; here it holds a single entry, the tapped
                // user's id as text, so id 42 becomes "42".
                final List inList = new ArrayList();
                inList.add(String.valueOf(u.getId()));
                AlertDialog.Builder dialog = new AlertDialog.Builder(SelectContactListActivity.this);
                dialog
                        .setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // The invite runs asynchronously; its handler runs later,
                                        // after the dialog below has already been closed.
                                        mGroupChannel.inviteWithUserIds(inList, new GroupChannel.GroupChannelInviteHandler() {
                                            @Override
                                            public void onResult(SendBirdException groupChannelException) {
                                                // The activity closes only when no error comes back.
                                                // On an error the dialog has already gone and the
                                                // user stays on the list and sees a toast.
                                                if (groupChannelException == null) {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("ADDED",true);
                                                    // The caller tells a successful invite by code 654
                                                    // together with ADDED=true.
                                                    setResult(RESULT_SUCCESSFUL,intent);
                                                    finish();
                                                } else {
                                                    Toast.makeText(SelectContactListActivity.this,groupChannelException.getCode()+":"+groupChannelException.getMessage(),Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                        // This runs right after the request is sent, without
                                        // waiting for its result.
                                        dialog.cancel();
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Choosing No only closes the dialog; no invite is sent.
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            }

            // No per-view click ids are registered, so nothing is handled here.
            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {

            }
        });



        rView.addOnItemTouchListener(onTouchListener);




    }

    private void initGroupChannel() {
        String channelUrl = getIntent().getStringExtra("channel_url");
        GroupChannel.getChannel(channelUrl, new GroupChannel.GroupChannelGetHandler() {
            @Override
            public void onResult(GroupChannel g, SendBirdException e) {
                // On failure only a toast with the error code and message is shown; mGroupChannel
                // and the adapter stay null, so the list stays empty and cannot be tapped.
                if (e != null) {
                    Toast.makeText(SelectContactListActivity.this,e.getCode()+":"+e.getMessage(),Toast.LENGTH_SHORT).show();
                    return;
                }
                mGroupChannel = g;
                // The adapter wraps userList itself, so changes made through the adapter also show
                // up in userList.
                rAdapter=new ContactListAdaper(ctx,userList);
                rView.setAdapter(rAdapter);
                rAdapter.notifyItemRangeChanged(0,rAdapter.getItemCount());
                // The list is laid out once both the adapter and this layout manager are set.
                rView.setLayoutManager(new LinearLayoutManager(ctx));
            }
        });



    }

    /**
     * Fills userList from the service, then drops the current user so that nobody can invite
     * themselves.
     */
    private void fillUserList()
    {
        userList = userService.getAllUsers();
        // List.remove(Object) drops the first element equal to the logged-in user by User.equals;
        // if none is equal, the list is unchanged and that user stays selectable.
        userList.remove(userService.getLoggedInUser());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button returns a cancelled result with ADDED=false, then still
        // passes the item to super.
        if(item.getItemId()==android.R.id.home){

            Intent intent = new Intent();
            intent.putExtra("ADDED",false);
            setResult(RESULT_CANCELED,intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a Yes/No dialog with the given message; show() does not wait for a button press, and
     * the method returns the flag's value at that point.
     */
    public boolean showAlert(String message) {
        // A one-element array lets the anonymous click listeners write the flag, since they can
        // only capture final locals.
        final boolean[] returnVal = {false};
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                returnVal[0] = true;
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                returnVal[0] = false;
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        return returnVal[0];
    }

    /**
     * Binds users to the shared chat row layout, showing only the name and the round profile
     * picture.
     */
    class ContactListAdaper extends RecyclerView.Adapter<ContactListAdaper.ContactListHolder> {
        private Context context;
        private LayoutInflater inflater;
        private List<User> adapterList;

        /**
         * Keeps the passed list by reference, so the adapter and the activity share one list.
         */
        private ContactListAdaper(Context context, List<User> chatList) {
            this.context = context;
            this.adapterList = chatList;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public ContactListAdaper.ContactListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View rowView = inflater.inflate(R.layout.chat_main_row_layout, parent, false);
            ContactListAdaper.ContactListHolder contactListHolder = new ContactListAdaper.ContactListHolder(rowView);
            return contactListHolder;
        }

        @Override
        public void onBindViewHolder(ContactListAdaper.ContactListHolder holder, int position) {
            User user = adapterList.get(position);

            holder.tv_username.setText(user.getUserName());

            // The picture URL is the user's attachment URL with ".thumbnail" appended, so "x"
            // becomes "x.thumbnail". A placeholder shows while it loads, and the image is cut to a
            // circle and scaled to the image view's layout width and height.
            Picasso.with(context).load(user.getAttachmentUrl()+".thumbnail").placeholder(R.drawable.ic_user_placeholder).transform(new CircleTransform()).resize(holder.user_image.getLayoutParams().width, holder.user_image.getLayoutParams().height).into(holder.user_image);
            // The holder hides this button, so in this screen the listener is attached to a view
            // that is not shown.
            holder.delete_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String alertMessage = "You want to remove "+user.getUserName()+" ? ";
                    showAlert(alertMessage);
                }
            });
        }


        @Override
        public int getItemCount() {
            return adapterList.size();
        }

        /**
         * Lets the row click handler turn a tapped position into its User.
         */
        public User getItemAt(int position) {
            return adapterList.get(position);
        }

        /**
         * Clears the list and refills it in place, so the activity's userList changes too. If data
         * is this same list object, clear() empties it first and the result is an empty list.
         */
        public void changeAdapterData(List<User> data) {
            this.adapterList.clear();
            this.adapterList.addAll(data);
            this.notifyDataSetChanged();
        }


        // ViewHolder With Caching
        class ContactListHolder extends RecyclerView.ViewHolder {
            private TextView tv_username;
            private TextView tv_last_message;
            private TextView tv_timestamp;
            private ImageView new_message;
            private ImageView user_image;
            private ImageButton delete_button;

            /**
             * Looks up the row's views once, then hides the last-message, timestamp, new-message
             * and delete views, which the shared row layout has but this screen does not use.
             */
            public ContactListHolder(View itemView) {
                super(itemView);
                tv_username = (TextView) itemView.findViewById(R.id.tv_contact_name);
                user_image = (ImageView) itemView.findViewById(R.id.img_profile_pic);

                delete_button = (ImageButton) itemView.findViewById(R.id.btn_delete_member);
                tv_last_message = (TextView) itemView.findViewById(R.id.tv_last_message);
                tv_timestamp = (TextView) itemView.findViewById(R.id.tv_timestamp);
                new_message = (ImageView) itemView.findViewById(R.id.img_new_message_icon);
                tv_last_message.setVisibility(View.GONE);
                tv_timestamp.setVisibility(View.GONE);
                new_message.setVisibility(View.GONE);
                delete_button.setVisibility(View.GONE);
            }

}
}

}
