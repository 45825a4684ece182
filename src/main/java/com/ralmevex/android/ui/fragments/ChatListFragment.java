/*
 * Lists the signed-in user's SendBird group channels in a RecyclerView, first from a disk cache
 * and then from a server query, and keeps the list current with live channel events and a
 * debounced search box. onCreateView builds GroupChannelListAdapter and fills it from the cache.
 * onStart either registers with SendBird in an AsyncTask and then queries, or queries at once, and
 * the result replaces the adapter's lists. The adapter holds two lists: mPChannelList with every
 * known channel and mChannelList with the rows shown, which search rebuilds from the first. A
 * channel handler, added in onResume and removed in onPause, moves active channels to the top, and
 * onStop writes the shown rows back to the cache.
 */
package com.ralmevex.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sendbird.android.BaseChannel;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.GroupChannelListQuery;
import com.sendbird.android.FileMessage;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.UserMessage;
import com.squareup.picasso.Picasso;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.SendbirdService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.SendbirdServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.sendbirdUtils.DateUtils;
import com.ralmevex.android.sendbirdUtils.FileUtils;
import com.ralmevex.android.sendbirdUtils.TextUtils;
import com.ralmevex.android.sendbirdUtils.TypingIndicator;
import com.ralmevex.android.ui.activities.GroupChatActivity;
import com.ralmevex.android.util.CircleTransform;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * setRetainInstance(true) in onCreateView keeps this instance across activity re-creation, so
 * fields such as mChannelListQuery and searchPublishSubject survive it, while onCreateView builds
 * a new adapter each time it runs.
 */
public class ChatListFragment extends Fragment {
    /**
     * Page size for each GroupChannelListQuery: refresh asks for this many channels, and
     * loadNextChannelList gets the next page of the same size from the same query.
     */
    public static final int PAGE_SIZE_CHANNEL_NUMBERS = 15;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String identifier = "SendBirdGroupChannelList";
    /**
     * Key under which the channel handler is registered in onResume and removed in onPause; both
     * calls must use the same string for the removal to take effect.
     */
    private static final String CHANNEL_HANDLER_ID = "CHANNEL_HANDLER_GROUP_CHANNEL_LIST";
    private static String TAG = ChatListFragment.class.getSimpleName();
    private static int RESULT_CHAT = 453;
    private static UserService userService = UserServiceImpl.getInstance();
    /**
     * Static, so it is shared by every instance and overwritten on each newInstance call; the
     * adapter reads the logged-in user on its own instead.
     */
    private static User loggedInUser;
    MenuItem searchItem;
    /**
     * Null until the search item is first expanded; each expansion replaces it with a new subject,
     * and onQueryTextChange pushes every text change into it.
     */
    private PublishSubject<String> searchPublishSubject;
    private SearchView searchView;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private UserRepository userRepository = UserRepository.getInstance();
    private List<GroupChannel> channelList;
    private GroupChannelListAdapter mChannelListAdapter;
    /**
     * Read and cleared in the completion callback of GroupChannelListAdapter.load.
     */
    private boolean isFirstLoad = true;
    private SendbirdService sendbirdService = SendbirdServiceImpl.getInstance();
    private boolean fromPush = false;
    /**
     * Set by refreshChannelList; loadNextChannelList continues from the page this query reached,
     * so a refresh has to run first.
     */
    private GroupChannelListQuery mChannelListQuery;
    private ProgressBar progressBar;
    private GroupChannelListQuery mQuery;
    private RecyclerView chatRecycler;
    private Observable<String> observable;
    private Observer<String> observer;
    private CoordinatorLayout coordinatorLayout;

    public ChatListFragment() {
    }

    /**
     * The arguments go into a Bundle so the platform can recreate the fragment with them; the
     * logged-in user is also fetched here into the static field.
     */
    public static ChatListFragment newInstance(int param1, boolean param2) {
        ChatListFragment fragment = new ChatListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        fragment.setArguments(args);
        loggedInUser = userService.getLoggedInUser();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // Without setHasOptionsMenu the host never calls onCreateOptionsMenu, and the search item
        // would not be built.
        setHasOptionsMenu(true);
        setRetainInstance(true);

        View rootView = inflater.inflate(R.layout.chatlist_layout, container, false);
        // The adapter is created and filled from the cache before initUIComponents attaches it, so
        // cached rows are already in it when the RecyclerView first asks for items.
        mChannelListAdapter = new GroupChannelListAdapter(getActivity());
        mChannelListAdapter.load();
        initUIComponents(rootView);
        return rootView;
    }

    private static Picasso sharedPicasso;

    /**
     * Lazily builds one Picasso shared by all instances and rows, using the context from
     * ApplicationContext.getContext(); its listener only prints the stack trace of a failed image
     * load.
     */
    private static Picasso getPicasso() {
        if (sharedPicasso == null) {
            sharedPicasso = new Picasso.Builder(ApplicationContext.getContext())
                    .listener(new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
                        }
                    })
                    .build();
        }
        return sharedPicasso;
    }

    /**
     * Restarts paging with a new query for the first PAGE_SIZE_CHANNEL_NUMBERS channels.
     */
    private void refresh() {
        refreshChannelList(PAGE_SIZE_CHANNEL_NUMBERS);
    }

    private void initUIComponents(View rootView) {
        // The progress bar is found in the activity's layout, not in rootView, so it belongs to
        // the host; it is shown here and hidden when the first query result arrives, error or not.
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar1);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        progressBar.setVisibility(View.VISIBLE);
        createChatListLayout(rootView);
    }

    /**
     * Hides the divider and the add-group row of chatlist_layout, then attaches the adapter with a
     * vertical linear layout manager.
     */
    private void createChatListLayout(View rootView) {
        View view = rootView.findViewById(R.id.divider);
        view.setVisibility(View.GONE);
        LinearLayout grouplinear = (LinearLayout) rootView.findViewById(R.id.lin_layout_add_group);
        grouplinear.setVisibility(View.GONE);
        chatRecycler = (RecyclerView) rootView.findViewById(R.id.chatListRecyclerView);
        chatRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        chatRecycler.setAdapter(mChannelListAdapter);
    }

    /**
     * Text changes are fed to searchPublishSubject, and expanding or collapsing the search item
     * starts or ends the filtering chain built in createObservable; the text listener relies on an
     * expansion having created the subject first.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home_menu, menu);
        searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning false leaves submit to SearchView's default handling; filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchPublishSubject.onNext(newText.toString());
                // Returning true marks the change as handled here.
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            // Called when SearchView is collapsing
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Completing the subject ends the chain, so the observer logs completion, and
                // later text is dropped until the next expansion builds a new subject.
                searchPublishSubject.onComplete();
                return true;
            }

            // Called when SearchView is expanding
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // A previous subject that still has a subscriber is completed first, so the old
                // chain ends before a new subject and chain replace it.
                if (searchPublishSubject != null && searchPublishSubject.hasObservers())
                    searchPublishSubject.onComplete();
                searchPublishSubject = PublishSubject.create();
                createObservable();
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds the search pipeline on the current searchPublishSubject and subscribes to it at once.
     * debounce(400 ms) passes a query only after 400 ms without another change: typing "a", "al"
     * and "alp" quickly gives one filter pass, for "alp". The map step filters and passes the text
     * on unchanged; onNext then redraws the rows and scrolls to the top. After onError or
     * onComplete the chain stays ended until the next expansion builds a new one.
     */
    private void createObservable() {
        // The lambda only rewrites the adapter's list, and notifying is left to the observer. Both
        // run after AndroidSchedulers.mainThread() is applied, because the list RecyclerView reads
        // and its notifications belong to the main thread.
        observable = searchPublishSubject.debounce(400, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(s -> {
                    // Rebuilds mChannelList from mPChannelList without notifying the adapter.
                    searchInChatListRX(s);
                    return s;
                });
        observer = new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                Log.e(TAG, "Observable inside disposable : " + d.toString());
            }

            @Override
            public void onNext(String value) {
                Log.e("observer", "onNext" + value.toString());
                mChannelListAdapter.notifyDataSetChanged();
                chatRecycler.scrollToPosition(0);

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "Observable Error : " + e.getMessage());
            }

            @Override
            public void onComplete() {
                Log.e(TAG, "Observable completed");
            }
        };
        // The Disposable handed to onSubscribe is only logged, so this chain ends through the
        // subject's completion.
        observable.subscribe(observer);
    }

    /**
     * Case-insensitive substring match. GROUP channels are matched on getName(), and all others on the
     * other member's getNickname(). For example, "alp" matches a group whose getName() is "Team Alpha".
     */
    private List<GroupChannel> filter(List<GroupChannel> groupChannels, String query) {
        // The query is lowered once outside the loop; each candidate text is lowered per item
        // before contains().
        final String lowerCaseQuery = query.toLowerCase();
        final List<GroupChannel> filteredModelList = new ArrayList<>();
        for (GroupChannel item : groupChannels) {
            // getData() equal to "GROUP", in any case, marks a group channel; ChannelHolder.bind
            // uses the same test to pick the row title.
            if (item.getData().equalsIgnoreCase("GROUP")) {
                final String text = item.getName().toLowerCase();
                if (text.contains(lowerCaseQuery)) {
                    filteredModelList.add(item);
                }
            } else {
                // Non-GROUP channels without exactly two members including the logged-in user get
                // null from getMember and are skipped.
                com.sendbird.android.User mMember = mChannelListAdapter.getMember(item.getMembers());
                if (mMember == null) {
                    continue;
                }
                // For one-to-one channels the search text is the other member's nickname, which is
                // also the row title that bind shows.
                final String userName = mMember.getNickname().toLowerCase();
                if (userName.contains(lowerCaseQuery)) {
                    filteredModelList.add(item);
                }
            }
        }
        return filteredModelList;
    }

    /**
     * Same case-insensitive substring rule on User.getUserName(): "bo" matches "Bob" and "Robot",
     * not "Ben".
     */
    private List<User> filterUsers(List<User> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final List<User> filteredModelList = new ArrayList<>();
        for (User item : models) {
            final String text = item.getUserName().toLowerCase();
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(item);
            }
        }
        return filteredModelList;
    }

    /**
     * Each query filters the full list in mPChannelList, not the previous result, so going back
     * from "alp" to "al" widens the rows again. An empty query copies every channel back into the
     * shown list. The caller must notify the adapter afterwards; the observer's onNext does that.
     */
    private void searchInChatListRX(String query) {
        if (query.length() > 0) {
            List<GroupChannel> groupChannels = filter(mChannelListAdapter.getPChannelList(), query);
            if (groupChannels != null) {
                mChannelListAdapter.addAllWONotify(groupChannels);
            }
        } else {
            mChannelListAdapter.addAllWONotify(mChannelListAdapter.getPChannelList());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        android.util.Log.d("LIFECYCLE", "GroupChannelListFragment onPause()");
        // Removing the handler stops channel events from touching the adapter while the fragment
        // is paused; onResume adds it again.
        SendBird.removeChannelHandler(CHANNEL_HANDLER_ID);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        android.util.Log.d("LIFECYCLE", "GroupChannelListFragment onResume()");

        addChannelHandler();
    }

    private void addChannelHandler() {
        // Each event moves or inserts its channel at the top of both adapter lists through
        // updateOrInsert.
        SendBird.addChannelHandler(CHANNEL_HANDLER_ID, new SendBird.ChannelHandler() {
            @Override
            public void onMessageReceived(final BaseChannel baseChannel, BaseMessage baseMessage) {
                android.util.Log.d("CHANNEL_HANDLER", "Message received");
                // Adapter changes and their notifications belong to the main thread, so the
                // received message is applied there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChannelListAdapter.updateOrInsert(baseChannel);
                    }
                });
            }

            @Override
            public void onTypingStatusUpdated(GroupChannel channel) {
                android.util.Log.d("CHANNEL_HANDLER", "typingstatus received");
                // A change in typing state also goes through updateOrInsert, moving the channel to
                // the top and rebinding its row, where bind shows or hides the typing indicator.
                mChannelListAdapter.updateOrInsert(channel);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The connection is set up only when internet is available and SendBird.getConnectionState() is not SendBird.ConnectionState.OPEN. In
        // every other case, including no internet, the query is issued directly; if it fails, the
        // list from load() stays shown.
        if (CommonUtil.checkInternetConnection() && (SendBird.getConnectionState() == null || SendBird.getConnectionState() != SendBird.ConnectionState.OPEN)) {
            // The task registers in the background and queries only in onPostExecute, so the query
            // goes out after registration has returned.
            new EstablishConnection().execute();
        } else {
            refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends any live search chain while the fragment is stopped; a new one is built on the next
        // expansion.
        if (searchPublishSubject != null && searchPublishSubject.hasObservers())
            searchPublishSubject.onComplete();
        // Writes mChannelList, the rows currently shown, to the cache that load() reads on the
        // next onCreateView.
        mChannelListAdapter.save();
    }

    private void refreshChannelList(int numChannels) {
        // A fresh query each call, so paging restarts from the first page; setIncludeEmpty(true)
        // also returns channels that have no messages.
        mChannelListQuery = GroupChannel.createMyGroupChannelListQuery();
        mChannelListQuery.setIncludeEmpty(true);
        mChannelListQuery.setLimit(numChannels);

        mChannelListQuery.next(new GroupChannelListQuery.GroupChannelListQueryResultHandler() {
            @Override
            public void onResult(List<GroupChannel> list, SendBirdException e) {
                // The progress bar is hidden before the error check, so a failed query still
                // removes it and leaves the cached rows shown.
                progressBar.setVisibility(View.GONE);
                if (e != null) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    return;
                }
                // On success both the shown and the full list are replaced, which also drops any
                // search filter from the display.
                mChannelListAdapter.setGroupChannelList(list);
            }
        });
    }

    /**
     * Fetches the next page of mChannelListQuery and appends each channel to both lists, notifying
     * once per channel; an error leaves the lists as they were.
     */
    private void loadNextChannelList() {
        mChannelListQuery.next(new GroupChannelListQuery.GroupChannelListQueryResultHandler() {
            @Override
            public void onResult(List<GroupChannel> list, SendBirdException e) {
                if (e != null) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    return;
                }
                for (GroupChannel groupChannel : list) {
                    mChannelListAdapter.addLast(groupChannel);
                }
            }
        });
    }

    /*
    *task to establish connection & register the logged-in user with sendbird
     */
    private class EstablishConnection extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Registration runs on the AsyncTask's worker thread; onPostExecute runs afterwards on
            // the main thread.
            sendbirdService.registerToSendbird(userService.getLoggedInUser(), ChatListFragment.this.getContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            refreshChannelList(PAGE_SIZE_CHANNEL_NUMBERS);
        }
    }

    /**
     * Keeps mPChannelList as every channel known to the fragment and mChannelList as the rows
     * displayed; getItemCount and onBindViewHolder read only mChannelList. Updates that add
     * channels write both lists, while search writes only the displayed one.
     */
    public class GroupChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private List<GroupChannel> mChannelList = new ArrayList<>();
        private UserService userService = UserServiceImpl.getInstance();
        private User user;
        private String TAG = GroupChannelListAdapter.class.getSimpleName();
        private List<GroupChannel> mPChannelList;

        public GroupChannelListAdapter(Context context) {
            mContext = context;
            // The logged-in user is read once here; its id names the cache files and tells
            // getMember which member is the other party.
            user = userService.getLoggedInUser();
            mChannelList = new ArrayList<>();
            mPChannelList = new ArrayList<>();
        }

        /**
         * Reads the cache written by saveToFile. The file lives in a subdirectory of the app cache
         * dir named by SendBird.getApplicationId(), and its name is the MD5 of the user id plus "channel_list". For a
         * user id of 42, the digest is taken of "42channel_list" and ".data" is appended.
         */
        public void load() {
            // With no scheduler, this RxJava 1 create body runs synchronously inside subscribe(),
            // so the file is read on the calling thread and the rows exist when load() returns.
            // Every exception is caught inside the body, so onCompleted runs even when the file is
            // missing.
            rx.Observable.<String>create(subscriber -> {
                try {
                    File saveDir = new File(mContext.getCacheDir(), SendBird.getApplicationId());
                    saveDir.mkdirs();

                    String loadedData = FileUtils.loadFromFile(new File(saveDir, TextUtils.generateMD5(user.getId() + "channel_list") + ".data"));
                    // One serialized channel per line, matching the newline-joined records that
                    // saveToFile writes.
                    String[] split = loadedData.split("\n");


                    // String.split always returns at least one element, so the shown list is
                    // cleared whenever the file could be read.
                    if (split != null && split.length > 0) {
                        mChannelList.clear();
                    }

                    for (int i = 0; i < split.length; i++) {
                        // Each line is the Base64 of a channel's serialize() output, written with
                        // NO_WRAP so no record contains a newline.
                        byte[] data = Base64.decode(split[i], Base64.NO_WRAP);

                        BaseChannel baseChannel = BaseChannel.buildFromSerializedData(data);

                        mChannelList.add((GroupChannel) baseChannel);
                    }

                    // mPChannelList is copied only after every line decoded; a failure midway
                    // leaves mChannelList partly filled and mPChannelList as it was.
                    mPChannelList.clear();
                    mPChannelList.addAll(mChannelList);

                } catch (FileNotFoundException e) {
                    android.util.Log.e("FILEERRORNOTFOUND", "Message:" + e.getMessage() + " \n " + e.getStackTrace());
                } catch (IOException e) {
                    android.util.Log.e("FILEERRORIO]", "Message:" + e.getMessage() + " \n " + e.getStackTrace());
                } catch (Exception e) {
                    android.util.Log.e("FILEERROR", "Message:" + e.getMessage() + " \n " + e.getStackTrace());

                }
                subscriber.onCompleted();
            }).subscribe(new rx.Observer<String>() {
                @Override
                public void onCompleted() {

                    // isFirstLoad is cleared after the first completion; notifyDataSetChanged runs
                    // on every completion either way.
                    if (isFirstLoad) {
                        isFirstLoad = false;

                        notifyDataSetChanged();
                    }
                    notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                    android.util.Log.e("FILEERROR", "Message:" + e.getMessage() + " \n " + e.getStackTrace());

                }

                @Override
                public void onNext(String o) {

                }
            });
        }

        public void save() {
            // Runs saveToFile synchronously inside subscribe(), on the caller's thread, which is
            // the main thread when onStop calls it; the observer callbacks are empty, and
            // saveToFile catches its own exceptions.
            rx.Observable.<String>create(subscriber -> {

                saveToFile();
                subscriber.onCompleted();
            }).subscribe(new rx.Observer<String>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(String o) {

                }
            });
        }

        /**
         * Writes at most the first 100 shown channels, joined by newlines, to the .data cache
         * file, and the MD5 of that text to a .hash file beside it. An empty list writes nothing
         * and keeps the old cache.
         */
        public void saveToFile() {
            try {
                StringBuilder data = new StringBuilder();

                if (mChannelList != null && mChannelList.size() > 0) {
                    for (int i = 0; i < Math.min(mChannelList.size(), 100); i++) {
                        GroupChannel channel = mChannelList.get(i);
                        // Each record is preceded by a newline, so after the loop the text starts
                        // with one extra newline: for three channels A, B and C it is "\nA\nB\nC",
                        // which the delete below trims to "A\nB\nC".
                        data.append("\n").append(Base64.encodeToString(channel.serialize(), Base64.NO_WRAP));
                    }
                    data.delete(0, 1);

                    String dataString = data.toString();
                    String dataHashString = TextUtils.generateMD5(dataString);

                    File saveDir = new File(mContext.getCacheDir(), SendBird.getApplicationId());
                    saveDir.mkdirs();

                    File hashFile = new File(saveDir, TextUtils.generateMD5(user.getId() + "channel_list") + ".hash");
                    File dataFile = new File(saveDir, TextUtils.generateMD5(user.getId() + "channel_list") + ".data");

                    try {
                        // If the stored hash equals the new one, the data is unchanged and both
                        // writes are skipped. A missing hash file throws FileNotFoundException, an
                        // IOException, which is ignored so the first save writes both files.
                        String oldHashString = FileUtils.loadFromFile(hashFile);
                        if (dataHashString.equals(oldHashString)) {
                            return;
                        }
                    } catch (IOException ignore) {
                    }
                    // The data is written before the hash, so a failed data write keeps the old
                    // hash; the hashes then still differ and the next save tries again.
                    FileUtils.saveToFile(dataFile, dataString);
                    FileUtils.saveToFile(hashFile, dataHashString);
                }
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        /**
         * Replaces only the shown rows and notifies; mPChannelList keeps every channel.
         */
        public void addAll(List<GroupChannel> channelList) {
            mChannelList.clear();
            mChannelList.addAll(channelList);
            notifyDataSetChanged();
        }

        /**
         * Same replacement without notifying, for the search map step, which runs before the
         * observer notifies.
         */
        public void addAllWONotify(List<GroupChannel> channelList) {
            mChannelList.clear();
            mChannelList.addAll(channelList);
        }

        /**
         * Clears both lists only when the shown list has rows; with no shown rows, as after a
         * search that matched nothing, mPChannelList is left as it is.
         */
        private void clear() {
            if (mChannelList.size() > 0) {
                mChannelList.clear();
                mPChannelList.clear();
            }
        }

        public GroupChannel getItem(int position) {
            // Returns null only for an empty list; any other out-of-range position throws from
            // List.get.
            return mChannelList != null && mChannelList.size() > 0 ? mChannelList.get(position) : null;
        }

        /**
         * Returns the live list, not a copy, so search reads from and copies out of the adapter's
         * own storage.
         */
        public List<GroupChannel> getPChannelList() {
            return mPChannelList;
        }

        public List<GroupChannel> getChannelList() {
            return mChannelList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View layout = inflater.inflate(R.layout.list_item_group_channel, parent, false);

            // One row layout serves all items, so viewType is not consulted.
            return new ChannelHolder(layout);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChannelHolder channelHolder = (ChannelHolder) holder;
            // position indexes the shown list, so while a search is active it is the filtered row.
            channelHolder.bind(mContext, mChannelList.get(position));
        }

        @Override
        public int getItemCount() {
            return mChannelList.size();
        }

        /**
         * Replaces both lists with the same channels and notifies; used for the first page of a
         * query.
         */
        public void setGroupChannelList(List<GroupChannel> list) {
            mChannelList.clear();
            mChannelList.addAll(list);
            mPChannelList.clear();
            mPChannelList.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Appends to both lists, so a channel added while searching is shown even if it does not
         * match the query.
         */
        public void addLast(GroupChannel channel) {
            mChannelList.add(channel);
            mPChannelList.add(channel);
            notifyDataSetChanged();
        }

        /**
         * Moves a known channel to the top of both lists, or inserts an unknown one at the top.
         * Channels are matched by comparing getUrl(). Each list is searched on its own, because a
         * search filter leaves mChannelList shorter than mPChannelList.
         */
        public void updateOrInsert(BaseChannel baseChannel) {
            // Events for channels other than GroupChannel leave both lists unchanged.
            if (baseChannel instanceof GroupChannel) {
                GroupChannel channel = (GroupChannel) baseChannel;
                for (int i = 0; i < mPChannelList.size(); i++) {
                    if (mPChannelList.get(i).getUrl().equals(channel.getUrl())) {
                        mPChannelList.remove(i);
                        break;
                    }
                }
                // The full list gets the channel at index 0 whether or not an older copy was found
                // and removed.
                mPChannelList.add(0, channel);
                for (int i = 0; i < mChannelList.size(); i++) {
                    if (mChannelList.get(i).getUrl().equals(channel.getUrl())) {
                        // For example, a channel at index 3 is taken out and put at 0, rows 0 to 2
                        // shift down to 1 to 3, and the move is reported as 3 to 0;
                        // notifyItemChanged(0) then rebinds the row with the new channel object's
                        // data.
                        mChannelList.remove(i);
                        mChannelList.add(0, channel);
                        // The channel moves to the top of the list
                        notifyItemMoved(i, 0);
                        notifyItemChanged(0);
                        android.util.Log.v(TAG, "Channel replaced.");
                        return;
                    }
                }
                // No match was found in the shown list, so the channel goes to its top.
                mChannelList.add(0, channel);
                notifyItemInserted(0);
            }
        }

        /**
         * Only a channel with exactly two members gets a result: the member whose getUserId() differs,
         * ignoring case, from the logged-in user's id. Any other member count, or both members
         * matching, returns null.
         */
        public com.sendbird.android.User getMember(List<com.sendbird.android.User> memberList) {
            if (memberList.size() == 2) {
                for (com.sendbird.android.User member : memberList) {
                    // The app user's id is turned into text with String.valueOf before comparing;
                    // if neither member matches it, the first member in list order is returned.
                    if (!member.getUserId().equalsIgnoreCase(String.valueOf(user.getId()))) {
                        return member;
                    }
                }
            }
            return null;
        }

        /**
         * Finds each child view once when the row is created; bind only updates them, so every
         * value it sets must be set on each path, because rows are recycled.
         */
        private class ChannelHolder extends RecyclerView.ViewHolder {
            TextView topicText;

            TextView lastMessageText;
            TextView unreadCountText;
            TextView dateText;
            TextView memberCountText;
            ImageButton coverImage;
            LinearLayout typingIndicatorContainer;
            RelativeLayout mainLayout;

            ChannelHolder(View itemView) {
                super(itemView);
                topicText = (TextView) itemView.findViewById(R.id.text_group_channel_list_topic);
                lastMessageText = (TextView) itemView.findViewById(R.id.text_group_channel_list_message);
                unreadCountText = (TextView) itemView.findViewById(R.id.text_group_channel_list_unread_count);
                dateText = (TextView) itemView.findViewById(R.id.text_group_channel_list_date);
                memberCountText = (TextView) itemView.findViewById(R.id.text_group_channel_list_member_count);
                coverImage = (ImageButton) itemView.findViewById(R.id.image_group_channel_list_cover);
                typingIndicatorContainer = (LinearLayout) itemView.findViewById(R.id.container_group_channel_list_typing_indicator);
                mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);

            }

            void bind(Context context, GroupChannel groupChannel) {
                // The other member is looked up for every channel; group rows do not use it for
                // the title or cover.
                final com.sendbird.android.User member = getMember(groupChannel.getMembers());
                boolean isGroup = false;
                if (groupChannel.getData() != null && groupChannel.getData().equalsIgnoreCase("GROUP")) {
                    topicText.setText(groupChannel.getName());
                    // Cancelling any pending request for this recycled view stops an older avatar
                    // load from replacing the group placeholder later.
                    getPicasso().cancelRequest(coverImage);
                    coverImage.setImageResource(R.drawable.ic_group_placeholder);
                    isGroup = true;
                } else {
                    if (member != null && member.getNickname() != null) {
                        topicText.setText(member.getNickname());
                    } else {
                        topicText.setText("");
                    }
                    if (member != null && member.getProfileUrl() != null) {
                        // The profile URL with ".thumbnail" appended is loaded, cropped to a
                        // circle and resized to the cover's layout width and height, so the layout
                        // must give the cover fixed sizes.
                        getPicasso()
                                .load(member.getProfileUrl() + ".thumbnail")
                                .transform(new CircleTransform())
                                .placeholder(R.drawable.ic_user_placeholder)
                                .resize(coverImage.getLayoutParams().width, coverImage.getLayoutParams().height)
                                .centerCrop()
                                .into(coverImage);
                    } else {
                        // Same cancel as on the group path, before the user placeholder is set.
                        getPicasso().cancelRequest(coverImage);
                        coverImage.setImageResource(R.drawable.ic_user_placeholder);
                    }
                }
                memberCountText.setText(String.valueOf(groupChannel.getMemberCount()));

                if (groupChannel.getUnreadMessageCount() == 0) {
                    // INVISIBLE rather than GONE keeps the badge's space in the row layout.
                    unreadCountText.setVisibility(View.INVISIBLE);
                } else {
                    unreadCountText.setVisibility(View.VISIBLE);
                    unreadCountText.setText(String.valueOf(groupChannel.getUnreadMessageCount()));
                }

                BaseMessage lastMessage = groupChannel.getLastMessage();
                if (lastMessage != null) {
                    dateText.setText(String.valueOf(DateUtils.formatDateTime(lastMessage.getCreatedAt())));
                    if (lastMessage instanceof UserMessage) {
                        lastMessageText.setText(((UserMessage) lastMessage).getMessage());
                    } else if (lastMessage instanceof com.sendbird.android.AdminMessage) {
                        lastMessageText.setText(((com.sendbird.android.AdminMessage) lastMessage).getMessage());
                    } else {
                        // Any last message that is neither UserMessage nor AdminMessage is cast to FileMessage. Another type
                        // would throw ClassCastException here.
                        String fileMessageDisplayText = String.format(context.getString(R.string.group_channel_list_file_message_text), ((FileMessage) lastMessage).getSender().getNickname());
                        lastMessageText.setText(fileMessageDisplayText);
                    }
                } else {
                    // Clearing both fields matters for recycled rows, which would otherwise keep
                    // an older channel's date and preview.
                    dateText.setText("");
                    lastMessageText.setText("");
                }

                ArrayList<ImageView> typingIndicatorDots = new ArrayList<>();
                typingIndicatorDots.add((ImageView) typingIndicatorContainer.findViewById(R.id.typing_indicator_dot_1));
                typingIndicatorDots.add((ImageView) typingIndicatorContainer.findViewById(R.id.typing_indicator_dot_2));
                typingIndicatorDots.add((ImageView) typingIndicatorContainer.findViewById(R.id.typing_indicator_dot_3));

                // A new TypingIndicator over the three dot views is built and animated on each
                // bind, whether or not the container is shown.
                TypingIndicator typingIndicator = new TypingIndicator(typingIndicatorDots, 600);
                typingIndicator.animate();
                if (groupChannel.isTyping()) {
                    typingIndicatorContainer.setVisibility(View.VISIBLE);
                    // This runs after the last-message block, so the typing text replaces the
                    // message preview while someone types.
                    lastMessageText.setText("Someone is typing");
                } else {
                    typingIndicatorContainer.setVisibility(View.GONE);
                }
                // isGroup is reassigned above, so the listeners capture this effectively final
                // copy instead.
                boolean finalIsGroup = isGroup;
                // Listeners are set again on every bind, so a recycled row acts on the channel it
                // now shows.
                coverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.sendbird.android.User coverMember = getMember(groupChannel.getMembers());
                        // Tapping the cover opens the profile image in a popup only for a
                        // one-to-one channel with a known other member.
                        if (!finalIsGroup && coverMember != null)
                            CommonUtil.showImageInPopup(coverMember.getProfileUrl(), v);
                    }
                });
                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.sendbird.android.User member = getMember(groupChannel.getMembers());
                        // context is the adapter's mContext, the activity passed in from
                        // onCreateView.
                        Intent intent = new Intent(context, GroupChatActivity.class);
                        if (finalIsGroup) {
                            intent.putExtra("title", groupChannel.getName());
                            intent.putExtra("img_url", groupChannel.getCoverUrl());
                            intent.putExtra("isGroup", true);
                        } else {
                            // When no other member is found, the intent carries only channel_url.
                            if (member != null) {
                                intent.putExtra("title", member.getNickname());
                                intent.putExtra("img_url", member.getProfileUrl());
                                intent.putExtra("isGroup", false);
                            }
                        }
                        intent.putExtra("channel_url", groupChannel.getUrl());
                        context.startActivity(intent);
                    }
                });

            }
        }
    }

    /**
     * Forwards the uri to mListener when one is set; with none set, the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Callback a host can implement to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
