/*
 * Lists every user except the logged-in one, lets the user filter them by name through a debounced
 * search box, and opens a one-to-one Sendbird group channel when a row is tapped. onCreateView
 * inflates the layout and initUIComponents fills the adapter, but only when arguments are present.
 * Expanding the search menu item creates a fresh PublishSubject and subscribes an observer to it.
 * Each text change is pushed into the subject, debounced, and then handled on the main thread: the
 * adapter's rows are swapped for the matching users and the observer redraws them. Collapsing the
 * item, stopping the fragment or opening a chat completes the subject; the add-group row opens the
 * group creation screen.
 */
package com.ralmevex.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sendbird.android.GroupChannelListQuery;
import com.sendbird.android.SendBirdException;
import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.SendbirdService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.SendbirdServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.activities.CreateGroupChatActivity;
import com.ralmevex.android.ui.activities.GroupChatActivity;
import com.ralmevex.android.util.CircleTransform;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ChatContactListFragment extends Fragment {

    public static final int INTENT_REQUEST_NEW_GROUP_CHANNEL = 302;
    public static final int PAGE_SIZE_CHANNEL_NUMBERS = 15;
    public static final String EXTRA_GROUP_CHANNEL_URL = "GROUP_CHANNEL_URL";
    private static final String CHANNEL_HANDLER_ID = "CHANNEL_HANDLER_GROUP_CHANNEL_LIST";
    private static final String CONNECTION_HANDLER_ID = "CONNECTION_HANDLER_GROUP_CHANNEL_LIST";
    private static final String identifier = "SendBirdGroupChannelList";
    /**
     * Static, so the same service instance is reached from the static newInstance and from every
     * fragment instance.
     */
    private static UserService userService = UserServiceImpl.getInstance();
    /**
     * Static and shared by all instances; newInstance overwrites it each time a fragment is made.
     */
    private static User loggedInUser;
    private static String TAG = ChatContactListFragment.class.getSimpleName();
    /**
     * Request code used for both the group creation screen and the chat screen, so results from
     * the two cannot be told apart by code alone.
     */
    private static int RESULT_CHAT = 453;
    private static NavigationDrawer nDrawer;
    private UserRepository userRepository = UserRepository.getInstance();
    private boolean isFirstLoad = true;
    private CoordinatorLayout coordinatorLayout;
    private GroupChannelListQuery mQuery;
    private List<com.sendbird.android.GroupChannel> channelList;
    private GroupChannelListQuery mChannelListQuery;
    private SendbirdService sendbirdService = SendbirdServiceImpl.getInstance();
    private UserAdaper rAdapter;
    private RecyclerView userRecyclerview;
    private List<User> userList;
    /**
     * Stays null until the search item is first expanded, and is replaced by a new subject on
     * every expand.
     */
    private io.reactivex.subjects.PublishSubject<String> searchPublishSubject;
    private io.reactivex.Observable<String> observable;
    private Observer<String> observer;

    private SearchView searchView;
    MenuItem searchItem;
    private RecyclerView chatRecycler;

    private ProgressBar progressBar;
    private TextView noDataText;
    private boolean fromPush = false;
    private int fragMode;


    /**
     * Only fragMode is put in the arguments bundle, under the key that initUIComponents reads
     * back; the logged-in user is captured into the static field at this point.
     */
    public static ChatContactListFragment newInstance(int fragMode, boolean fromPush) {
        final Bundle args = new Bundle();
        args.putInt("com.fieldez.android.fragmode", fragMode);
        final ChatContactListFragment fragment = new ChatContactListFragment();
        fragment.setArguments(args);
        loggedInUser = userService.getLoggedInUser();
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Without setHasOptionsMenu the search menu is never created. setRetainInstance keeps this
        // instance, with its user list and adapter, across configuration changes, while the view
        // is inflated again.
        setHasOptionsMenu(true);
        setRetainInstance(true);
        final View view = inflater.inflate(R.layout.chatlist_layout, container, false);
        initUIComponents(view);
        return view;
    }


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initUIComponents(final View view) {

        // The progress bar lives in the host activity's layout, not in this fragment's view, so it
        // is found through getActivity().
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar1);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);

        final LinearLayout addGroupLayout = (LinearLayout) view.findViewById(R.id.lin_layout_add_group);
        addGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The group creation screen is opened only when a connection is available;
                // otherwise a snackbar explains why nothing happened.
                if (!CommonUtil.checkInternetConnection()) {
                    Snackbar.make(coordinatorLayout, "Check your Internet connection!", Snackbar.LENGTH_LONG).show();
                } else {
                    final Intent intent = new Intent(getActivity(), CreateGroupChatActivity.class);
                    startActivityForResult(intent, RESULT_CHAT);
                }
            }
        });

        progressBar.setVisibility(View.VISIBLE);
        // If the fragment was not built through newInstance there are no arguments, so the list is
        // never built and the recycler view and adapter stay null.
        if (getArguments() != null) {
            fragMode = getArguments().getInt("com.fieldez.android.fragmode");
            addGroupLayout.setVisibility(View.VISIBLE);

            createUserListLayout(view);
        }
    }

    /**
     * Loads the full user list, drops the logged-in user, and binds it to the recycler view
     * through a new adapter.
     */
    private void createUserListLayout(View view) {
        view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        userList = userService.getAllUsers();
        // List.remove(Object) drops the first element that equals() the logged-in user; if none
        // matches, the list is left unchanged.
        userList.remove(userService.getLoggedInUser());

        userRecyclerview = (RecyclerView) view.findViewById(R.id.chatListRecyclerView);
        rAdapter = new UserAdaper(getActivity());
        userRecyclerview.setAdapter(rAdapter);
        rAdapter.notifyItemRangeChanged(0, rAdapter.getItemCount());
        userRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        userRecyclerview.setNestedScrollingEnabled(false);

        // The adapter copies the users into its own list, so later filtering swaps the adapter's
        // rows while userList keeps the full set.
        rAdapter.addAll(userList);
        userRecyclerview.scrollToPosition(0);

    }

    /**
     * The position indexes the adapter's current rows, which may be a filtered subset, so the user
     * picked is the one shown at that row at the time of the tap.
     */
    private void initiateChat(final int position) {

        final User chatUser = rAdapter.adapterList.get(position);

        final List<String> userIds = new ArrayList<>();
        userIds.add(String.valueOf(chatUser.getId()));
        userIds.add(String.valueOf(userService.getLoggedInUser().getId()));
        if (!CommonUtil.checkInternetConnection()) {
            Snackbar.make(coordinatorLayout, "No Internet connection!", Snackbar.LENGTH_LONG).show();
        } else {
            // The two ids are the tapped user and the logged-in user. Passing true asks Sendbird
            // for a distinct channel, so the same pair gets their existing channel back instead of
            // a new one.
            com.sendbird.android.GroupChannel.createChannelWithUserIds(userIds, true, chatUser.getUserName(), chatUser.getAttachmentUrl(), "ONE2ONE",
                    new com.sendbird.android.GroupChannel.GroupChannelCreateHandler() {
                        @Override
                        public void onResult(final com.sendbird.android.GroupChannel channel, final SendBirdException e) {
                            if (e != null) {    // Error.
                                Snackbar.make(coordinatorLayout, e.getMessage(), Snackbar.LENGTH_LONG).show();
                                return;
                            }
                            // A screen left before the channel came back opens no chat.
                            if (!isAdded()) {
                                return;
                            }

                            // The chat screen is given the channel URL and the contact's name as
                            // its title.
                            final Intent intent = new Intent(getActivity(), GroupChatActivity.class);
                            intent.putExtra("channel_url", channel.getUrl());
                            intent.putExtra("title", chatUser.getUserName());
                            startActivityForResult(intent, RESULT_CHAT);
                            // Completing the subject ends the search stream; the next expand of
                            // the search item builds a new one.
                            if (searchPublishSubject != null && searchPublishSubject.hasObservers()) {
                                searchPublishSubject.onComplete();
                            }
                        }
                    });
            // This runs as soon as the request is sent, before the callback arrives, and restores
            // the full unfiltered list in the adapter.
            rAdapter.addAll(userList);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // The menu must contain menu_search with a SearchView as its action view, or the lookups
        // below fail.
        inflater.inflate(R.menu.home_menu, menu);
        searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String s) {
                // Relies on the subject created when the item was expanded; every keystroke is
                // pushed, and debouncing decides which strings get through.
                searchPublishSubject.onNext(s.toString());
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(final MenuItem menuItem) {
                // An earlier subject that still has an observer is completed first, so that
                // observer receives onComplete before the new subject takes its place.
                if (searchPublishSubject != null && searchPublishSubject.hasObservers()) {
                    searchPublishSubject.onComplete();
                }
                searchPublishSubject = io.reactivex.subjects.PublishSubject.create();
                createObservable();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(final MenuItem menuItem) {
                // Once completed, a PublishSubject ignores further onNext calls, so text typed
                // after collapse reaches no observer.
                searchPublishSubject.onComplete();
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * debounce lets a string through only after 400 ms without a newer one: typing "a", "an" and
     * "ann" quickly yields only "ann", 400 ms after the last key. observeOn moves the map step
     * onto the main thread, so the adapter list is swapped on the UI thread.
     */
    private void createObservable() {
        observable = searchPublishSubject
                .debounce(400L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(s -> {
                    searchInUserListRX(s);
                    return (s);
                });
        observer = new Observer<String>() {
            @Override
            public void onSubscribe(final Disposable d) {
                // The Disposable is only logged and not kept, so the subscription ends only
                // through onComplete or onError.
                Log.e(TAG, "Observable inside disposable : " + d.toString());
            }

            @Override
            public void onNext(final String s) {
                Log.e("observer", "onNext" + s.toString());
                // The whole list was replaced in map, so a full redraw is used instead of per-item
                // notifications.
                rAdapter.notifyDataSetChanged();
                userRecyclerview.scrollToPosition(0);
            }


            @Override
            public void onError(final Throwable e) {
                Log.e(TAG, "Observable Error : " + e.getMessage());
            }

            @Override
            public void onComplete() {
                Log.e(TAG, "Observable completed");
            }
        };
        observable.subscribe(observer);
    }

    /**
     * Case-insensitive substring match on the user name. For example, query "An" becomes "an" and
     * "Dana" becomes "dana", which contains it, so Dana is kept. A new list is returned, possibly
     * empty.
     */
    private List<User> filterUsers(final List<User> userList, String query) {
        query = query.toLowerCase();
        final List<User> filteredUserList = new ArrayList<>();
        for (final User user : userList) {
            final String text = user.getUserName().toLowerCase();
            if (text.contains(query)) {
                filteredUserList.add(user);
            }
        }
        return filteredUserList;
    }

    private void searchInUserListRX(final String query) {
        // An empty query restores the full user list instead of filtering.
        if (query.length() > 0) {
            final List<User> searchResultUserList = filterUsers(userList, query);
            if (searchResultUserList != null) {
                // Rows are swapped here, on the main thread, without notifying the adapter; the
                // observer's onNext, which follows at once, does the notify.
                rAdapter.addAllWONotify(searchResultUserList);
            }
        } else {
            rAdapter.addAllWONotify(userList);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Completing on stop means no more search results update the adapter while the fragment is
        // not visible.
        if (searchPublishSubject != null && searchPublishSubject.hasObservers()) {
            searchPublishSubject.onComplete();
        }
    }


    /**
     * Static and created lazily on the first bind that has an image URL; it is built on the
     * application context, so one loader outlives any single fragment.
     */
    private static Picasso contactPicasso;

    /**
     * Holds its own copy of the rows. addAll notifies the view, while addAllWONotify leaves the
     * notify to the caller.
     */
    private class UserAdaper extends RecyclerView.Adapter<UserAdaper.ChatListHolder> {

        private final LayoutInflater inflater;
        List<User> adapterList;

        public UserAdaper(final Context context) {
            inflater = LayoutInflater.from(context);
            adapterList = new ArrayList<>();
        }

        @Override
        public ChatListHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = inflater.inflate(R.layout.chat_main_row_layout, parent, false);
            return new ChatListHolder(view);
        }

        @Override
        public void onBindViewHolder(final ChatListHolder holder, final int position) {
            final User user = adapterList.get(position);
            holder.tv_username.setText(user.getUserName());
            // The shared row layout also has message fields; for a contact row these are hidden,
            // and this is set on every bind because holders are recycled.
            holder.tv_last_message.setVisibility(View.GONE);
            holder.new_message.setVisibility(View.GONE);
            holder.tv_timestamp.setVisibility(View.GONE);

            if (user.getAttachmentUrl() != null) {
                // One loader, with its threads, serves every row of the process.
                if (contactPicasso == null) {
                    contactPicasso = new Picasso.Builder(ApplicationContext.getContext()).listener(new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(final Picasso picasso, final Uri uri, final Exception e) {
                            // A failed image load is only printed; the placeholder stays in place.
                            e.printStackTrace();
                        }
                    }).build();
                }

                // The layout params' width and height are used as the target pixel size, so the
                // row layout must give the image view fixed dimensions.
                contactPicasso.load(user.getAttachmentUrl())
                        .transform(new CircleTransform())
                        .placeholder(R.drawable.ic_user_placeholder)
                        .resize(holder.user_image.getLayoutParams().width, holder.user_image.getLayoutParams().height)
                        .into(holder.user_image);

            } else {
                holder.user_image.setImageResource(R.drawable.ic_user_placeholder);
            }

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The position captured at bind time is passed on, and initiateChat reads the
                    // adapter's list at that index.
                    initiateChat(position);
                }
            });

            holder.user_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Tapping the picture opens it in a popup instead of starting a chat, because
                    // it has its own listener separate from the row's.
                    CommonUtil.showImageInPopup(user.getAttachmentUrl(), holder.user_image);
                }
            });
        }

        /**
         * Empties the rows without notifying; callers notify as needed.
         */
        public void clear() {
            if (adapterList.size() > 0) {
                adapterList.clear();
            }
        }

        public void addAll(final List<User> newList) {
            clear();
            adapterList.addAll(newList);
            notifyDataSetChanged();
        }

        /**
         * Used by the search path, where the observer's onNext calls notifyDataSetChanged right
         * after.
         */
        public void addAllWONotify(final List<User> newList) {
            clear();
            adapterList.addAll(newList);
        }

        @Override
        public int getItemCount() {
            return adapterList.size();
        }

        public User getItem(final int position) {
            // Returns null for an empty list; otherwise the position must be in range or get
            // throws IndexOutOfBoundsException.
            return adapterList != null && adapterList.size() > 0 ? adapterList.get(position) : null;
        }

        class ChatListHolder extends RecyclerView.ViewHolder {
            private TextView tv_username;
            private TextView tv_last_message, tv_timestamp;
            private ImageView user_image;
            private RelativeLayout mainLayout;

            private ImageView new_message;

            /**
             * The view lookups are done once per created row and reused on each bind.
             */
            public ChatListHolder(final View itemView) {
                super(itemView);
                tv_username = (TextView) itemView.findViewById(R.id.tv_contact_name);
                user_image = (ImageView) itemView.findViewById(R.id.img_profile_pic);
                new_message = (ImageView) itemView.findViewById(R.id.img_new_message_icon);
                tv_last_message = (TextView) itemView.findViewById(R.id.tv_last_message);
                tv_timestamp = (TextView) itemView.findViewById(R.id.tv_timestamp);
                mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);

            }
        }
    }

}
