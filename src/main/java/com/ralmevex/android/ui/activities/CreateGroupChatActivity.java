/*
 * Lets the logged-in user name a group, pick members from a searchable list and create a SendBird
 * group channel with them. onCreate fills userList through fillUserList and hands it to an inner
 * adapter, which keeps its own copy of the rows plus a set of selected user ids. Tapping a row
 * first asks the chat platform's REST users endpoint about that user and toggles the selection
 * only when that request succeeds. The search view filters userList into the adapter, and
 * collapsing the search reloads the full list. The save item sends the selected ids plus the
 * logged-in user's id to channel creation and opens the new group.
 */
package com.ralmevex.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sendbird.android.SendBirdException;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.http.VolleyQueue;
import com.ralmevex.android.util.CircleTransform;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CreateGroupChatActivity extends AbstractActivity {
    /**
     * Application context, set in onCreate and used for the adapter, the layout manager and the
     * intent that opens the created group.
     */
    private Context ctx;
    private CoordinatorLayout coordinatorLayout;
    private TextView noDataText;
    private EditText et_groupname;
    private TextView tv_user_count;
    private MenuItem searchItem;
    private RecyclerView rView;
    /**
     * Holds the rows on screen, which may be a search-filtered subset, and the selection; userList
     * stays the unfiltered source for every search.
     */
    private CreateGroupAdaper rAdapter;
    /**
     * Candidate members rebuilt by fillUserList; it is empty unless the logged-in user's role type
     * is 1.
     */
    private List<User> userList;
    /**
     * One dialog is shared by every row check: it is shown before a request and dismissed in both
     * the success and error listeners.
     */
    private ProgressDialog progressDialog;
    UserService userService = UserServiceImpl.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ctx = getApplicationContext();
        setContentView(R.layout.creategroupchat);
        addSupportToolbar(CreateGroupChatActivity.this, "Create Group", true, false);
        // On API 21 and later the dialog gets the Material light dialog theme; older devices use
        // the default theme.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(CreateGroupChatActivity.this, android.R.style.Theme_Material_Light_Dialog);

        } else {
            progressDialog = new ProgressDialog(CreateGroupChatActivity.this);
        }
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        tv_user_count = (TextView) findViewById(R.id.tv_select_count);
        et_groupname = (EditText) findViewById(R.id.et_group_name);
        LinearLayout ll_addMemberToggle = (LinearLayout) findViewById(R.id.add_member_layout);
        ll_addMemberToggle.setVisibility(View.GONE);

        // Must run before the adapter is built, because the adapter constructor copies userList at
        // that moment.
        fillUserList();
        rView = (RecyclerView) findViewById(R.id.createGroupRecyclerView);
        rAdapter = new CreateGroupAdaper(ctx, userList);
        rView.setAdapter(rAdapter);
        rView.setLayoutManager(new LinearLayoutManager(ctx));
        rView.setNestedScrollingEnabled(false);
        // The position reported on a click indexes rAdapter.adapterList, the filtered rows, not
        // userList.
        com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener rowTouchHelper = new com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener(CreateGroupChatActivity.this, rView).setClickable(new com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {
                myToggleSelection(position);
            }

            // A user is only selectable once the chat server confirms the account exists
            private void myToggleSelection(final int idx) {
                // The dialog stays up until the lookup answers, one way or the other.
                progressDialog.setMessage("Checking user,Please wait..");
                progressDialog.show();

                String url = null;
                // The user's numeric id is used as the chat user id and encoded as a single URL
                // path segment; UTF-8 must be supported by every Java platform, so the catch is
                // not expected to run.
                String userId = String.valueOf(rAdapter.adapterList.get(idx).getId());
                try {
                    url = Constants.getSendbirdApiUrl() + "users/" + URLEncoder.encode(userId, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Headers are built once per tap and handed to Volley through the getHeaders
                // override below; Api-Token authenticates the call to the chat platform's server
                // API.
                final Map<String, String> mHeader = new HashMap<>();
                mHeader.put("Content-Type", "application/json");
                mHeader.put("Api-Token", Constants.getSendbirdApiToken());
                // Method 0 is Volley's GET, so this only reads the user record.
                JsonObjectRequest userValidater = new JsonObjectRequest(0, url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonResponse) {
                        Log.d("UserInfo", "jsonresponse : " + jsonResponse.toString());
                        progressDialog.dismiss();
                        // Any successful response toggles, so deselecting an already selected user
                        // also needs a successful lookup first.
                        rAdapter.toggleSelection(idx);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Every error, whether a missing user, a network failure or another HTTP
                        // error, shows this same message and leaves the selection unchanged.
                        Snackbar.make(coordinatorLayout, rAdapter.adapterList.get(idx).getUserName() + " doesn't have latest app update!", Snackbar.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                        return mHeader;
                    }
                };

                // The url doubles as the request's tag in the queue.
                VolleyQueue.getInstance().addToRequestQueue(userValidater, url);

            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {

            }
        });
        rView.addOnItemTouchListener(rowTouchHelper);

    }

    /**
     * Only role type 1 gets candidates: all users minus the logged-in user, removed through
     * User.equals. Any other role gets an empty list, so no row can be tapped and saving always
     * ends in "Select more than one user!".
     */
    private void fillUserList() {
        if (userService.getLoggedInUser().getRoleType() == 1) {
            userList = userService.getAllUsers();
            userList.remove(userService.getLoggedInUser());
        } else {
            userList = new ArrayList<>();
        }
    }

    /**
     * Shows the candidate users, tracks which are selected by id and updates the selected-count
     * label on every toggle.
     */
    private class CreateGroupAdaper extends RecyclerView.Adapter<CreateGroupAdaper.CreateGroupHolder> {

        private final LayoutInflater inflater;
        List<User> adapterList;
        /**
         * Stores user ids rather than positions, so a selection survives filtering and reloading
         * of adapterList.
         */
        private Set<Integer> selectedItems;

        public CreateGroupAdaper(Context context, List<User> list) {
            inflater = LayoutInflater.from(context);
            this.adapterList = new ArrayList<>(list);
            selectedItems = new HashSet<>();
        }

        /**
         * Example: with ids {7, 12} selected, tapping user 7 leaves {12}, redraws that row and
         * sets the label to "1 User Selected".
         */
        public void toggleSelection(int idx) {
            int userId = adapterList.get(idx).getId();
            if (selectedItems.contains(userId)) {
                selectedItems.remove(userId);
            } else {
                selectedItems.add(userId);
            }
            notifyItemChanged(idx);
            tv_user_count.setText(getSelectedItemCount() + " User Selected");
        }

        /**
         * Empties the selection and redraws every row, but leaves the count label as it is.
         */
        public void clearSelections() {
            selectedItems.clear();
            notifyDataSetChanged();
        }

        /**
         * The constructor copied its list, so clearing here never empties userList, which the
         * search callbacks pass in.
         */
        public void changeAdapterData(List<User> removeListItem) {
            adapterList.clear();
            adapterList.addAll(removeListItem);
            notifyDataSetChanged();
        }

        /**
         * Uses noDataText to show "No User Found" when there are no rows and hides it otherwise.
         */
        public void invalidateEmptyRow() {
            if (adapterList.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText("No User Found");
            } else {
                noDataText.setVisibility(View.GONE);
            }
        }

        public int getSelectedItemCount() {
            return selectedItems.size();
        }

        /**
         * Returns the selected ids as strings and then always appends the logged-in user's id so
         * the creator joins the channel. Example: selecting users 4 and 9 gives three entries, the
         * first two in HashSet order. This is why saving requires more than one entry, meaning at
         * least one other member.
         */
        public List<String> getSelectedItems() {
            List<String> items = new ArrayList<>(selectedItems.size());
            for (int i : selectedItems) {
                items.add(String.valueOf(i));
            }
            items.add(String.valueOf(userService.getLoggedInUser().getId()));
            return items;
        }


        @Override
        public CreateGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.chat_main_row_layout, parent, false);
            CreateGroupHolder sampleHolder = new CreateGroupHolder(view);
            return sampleHolder;
        }

        @Override
        public void onBindViewHolder(CreateGroupHolder holder, final int position) {
            User user = adapterList.get(position);
            holder.tv_username.setText(user.getUserName());

            String url = user.getAttachmentUrl();
            // Loads the avatar circle-cropped and resized to the ImageView's layout-param width
            // and height, with a placeholder until the image arrives.
            com.squareup.picasso.Picasso.with(ApplicationContext.getContext()).load(url).placeholder(R.drawable.ic_user_placeholder).transform(new CircleTransform()).resize(holder.user_image.getLayoutParams().width, holder.user_image.getLayoutParams().height).into(holder.user_image);
            // The activated state mirrors the selection by user id, so a highlight follows the
            // user when filtering moves the row.
            holder.itemView.setActivated(selectedItems.contains(adapterList.get(position).getId()));
        }

        @Override
        public int getItemCount() {
            return adapterList.size();
        }


        class CreateGroupHolder extends RecyclerView.ViewHolder {
            private ImageView new_message;
            private TextView tv_username;
            private ImageView user_image;

            public CreateGroupHolder(View itemView) {
                super(itemView);
                // Only the name and picture views are looked up; rows reuse the chat list row
                // layout.
                tv_username = (TextView) itemView.findViewById(R.id.tv_contact_name);
                user_image = (ImageView) itemView.findViewById(R.id.img_profile_pic);
            }


        }

    }

    private ActionMode actionMode;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.creategroup_menu, menu);
        // Wires live search: every text change filters, and collapsing the search view restores
        // the full list.
        searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filtering always starts from the full userList, so deleting characters widens
                // the results again, and the list jumps back to the top.
                final List<User> filteredModelList = filter(userList, query);
                rAdapter.changeAdapterData(filteredModelList);
                rView.scrollToPosition(0);
                return true;
            }

            private List<User> filter(List<User> models, String query) {
                // The match is a lower-cased substring test. An empty query matches every user
                // with a non-null name, and users with a null name never appear in a filtered
                // list.
                query = query.toLowerCase();
                final List<User> filteredModelList = new ArrayList<>();
                for (User model : models) {
                    if (model.getUserName() != null && model.getUserName().toLowerCase().contains(query)) {
                        filteredModelList.add(model);
                    }
                }
                return filteredModelList;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Rebuilds userList from the service and shows all of it; selected ids are kept
                // because the selection is stored separately.
                fillUserList();
                rAdapter.changeAdapterData(userList);
                return true;
            }
        });
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu_save) {
            String groupName = et_groupname.getText().toString();
            // An empty name stops the save before any ids are gathered or a network call is made.
            if (groupName.length() <= 0) {
                Snackbar.make(coordinatorLayout, "Enter Group Name!", Snackbar.LENGTH_LONG).show();
                return false;
            }
            List<String> userIds = rAdapter.getSelectedItems();


            // The connection is checked first; only when it is up does the member count decide
            // between creating the channel and showing a warning.
            if (!CommonUtil.checkInternetConnection()) {
                Snackbar.make(coordinatorLayout, "Error!Please Check your Internet!", Snackbar.LENGTH_SHORT).show();
            } else if (userIds.size() > 1) {
                // Creates the channel with the typed group name, no cover URL and "GROUP" as the
                // string data; the result arrives in the handler below.
                com.sendbird.android.GroupChannel.createChannelWithUserIds(userIds, false, groupName, null, "GROUP", new com.sendbird.android.GroupChannel.GroupChannelCreateHandler() {
                    @Override
                    public void onResult(com.sendbird.android.GroupChannel groupChannel, SendBirdException e) {

                        if (e != null) {

                            // On failure the connection is checked again to choose between a
                            // connectivity message and a generic creation error.
                            if (!CommonUtil.checkInternetConnection()) {
                                Snackbar.make(coordinatorLayout, "Error! Please Check your Internet!", Snackbar.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(coordinatorLayout, "Error! Creating group", Snackbar.LENGTH_SHORT).show();
                            }
                            return;
                        } else {
                            // On success this opens the group screen with the channel URL, title,
                            // group flag and cover URL, then finishes so Back does not return to
                            // this form.
                            Intent openGroupIntent = new Intent(ctx, GroupChatActivity.class);
                            openGroupIntent.putExtra("channel_url", groupChannel.getUrl());
                            openGroupIntent.putExtra("title", groupName);
                            openGroupIntent.putExtra("isGroup", true);
                            openGroupIntent.putExtra("img_url", groupChannel.getCoverUrl());
                            startActivity(openGroupIntent);
                            finish();
                        }

                    }
                });

            } else {
                Snackbar.make(coordinatorLayout, "Select more than one user!", Snackbar.LENGTH_LONG).show();
            }
        } else if (id == android.R.id.home) {
            finish();
        }

        // Every item, including save and home, also passes to the superclass handler, whose result
        // is returned.
        return super.onOptionsItemSelected(item);
    }

}
