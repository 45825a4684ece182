/*
 * Shows the stored messages in a swipeable list that can be narrowed by a type spinner, a
 * favourites toggle in the options menu and free-text search. getData fills the shared messages
 * list from the repository using the reused searchDTO. refresh and the menu and search handlers
 * then pass a target list to the adapter's animateTo, which turns the difference into item-level
 * insert, remove and move notifications. Row taps mark a message read and open its details. Swipe
 * options flip the read or favourite flag on the row's DTO and in the repository. The adapter
 * reaches back into the fragment for favouriteMode and noDataText.
 */
package com.ralmevex.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralmevex.android.domain.dto.MessageDTO;
import com.ralmevex.android.domain.dto.MessageSearchDTO;
import com.ralmevex.android.domain.repository.MessageRepository;
import com.ralmevex.android.ui.activities.MessageDetailsActivity;
import com.ralmevex.android.util.MenuUtil;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessagesFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Repository singleton used for the type list, for searches and for the read and favourite
     * updates.
     */
    private static MessageRepository messageRepository = MessageRepository.getInstance();
    private TextView noDataText;
    private RecyclerView rView;

    /**
     * Label for the spinner's first entry; getData turns it into a null type, so the search
     * applies no type criterion.
     */
    private final String ALL = "All";

    private MessagesAdapter rAdapter;
    /**
     * Latest search results. getData clears and refills this same list object, so filter and
     * filterFavourites always read the current results, while the adapter works on its own copy.
     */
    private List<MessageDTO> messages;
    /**
     * Starts as ALL in onCreate; getData skips the search entirely while this is null.
     */
    private String selectedType;

    /**
     * Reused criteria object; getData overwrites both its type and its favourite fields before
     * each search.
     */
    private MessageSearchDTO searchDTO = new MessageSearchDTO();
    /**
     * Flipped by the favourites menu item; it feeds the search criteria, the text filter, the menu
     * icon and the empty-state text.
     */
    private boolean favouriteMode = false;

    private MenuItem searchItem;

    public MessagesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before onViewCreated, which loads data into it and builds the adapter from
        // it.
        messages = new ArrayList<>();
        selectedType = ALL;
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.message_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noDataText = (TextView) view.findViewById(R.id.noDataMessage);

        // Set types in spinner
        final List<String> typeList = new ArrayList<>();
        // ALL sits at position 0 ahead of the repository's types, so a spinner position indexes
        // typeList directly.
        typeList.add(ALL);
        typeList.addAll(messageRepository.getMessageTypes());
        Spinner typeSpinner = (Spinner) view.findViewById(R.id.messageTypeSpinner);
        ArrayAdapter spinnerAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, typeList);
        typeSpinner.setAdapter(spinnerAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Example: picking position 0 sets ALL, and getData then searches with a null
                // type.
                selectedType = typeList.get(pos);
                refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Get Data
        getData();

        // Initialize Recycler View
        rView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Initialize Adapter and attach Adapter to Layout
        rAdapter = new MessagesAdapter(getContext(), messages);
        // The adapter copies the freshly loaded messages, so later reloads reach the screen only
        // through animateTo.
        rView.setAdapter(rAdapter);
        // Setup layout manager for items with orientation
        rView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Handles plain row taps and the options revealed by swiping the foreground view aside.
        com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener rowTouchHelper = new com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener(getActivity(), rView);
        rowTouchHelper.setClickable(new com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {
                // Position is resolved against the adapter's list, which may be a filtered subset
                // of messages.
                MessageDTO message = rAdapter.getItemAtPosition(position);
                // Only the repository is updated here; the DTO keeps its old flag until onResume's
                // refresh reloads it after returning from the details screen.
                messageRepository.markMessageRead(message.getId(), 1);
                Intent intent = new Intent(getContext(), MessageDetailsActivity.class);
                intent.putExtra("com.fieldez.android.msgId", message.getId());
                startActivity(intent);
            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {
            }
        }).setSwipeable(R.id.messageForeground, R.id.messagesBackground, new com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener.OnSwipeOptionsClickListener() {
            @Override
            public void onSwipeOptionClicked(int viewID, int position) {
                // The DTO is flipped first so notifyItemChanged rebinds the row with its new
                // state. The repository receives the new value: a message that was read gets 0 and
                // an unread one gets 1.
                if (viewID == R.id.markAsRead) {
                    MessageDTO message = rAdapter.getItemAtPosition(position);
                    boolean markedRead = message.isRead();
                    message.setRead(!markedRead);
                    messageRepository.markMessageRead(message.getId(), markedRead ? 0 : 1);
                    rAdapter.notifyItemChanged(position);
                } else if (viewID == R.id.favourite) {
                    MessageDTO message = rAdapter.getItemAtPosition(position);
                    boolean markedFav = message.isFavorite();
                    message.setFavorite(!markedFav);
                    // Same pattern as the read toggle: a message that was a favourite is stored as
                    // 0 and one that was not is stored as 1.
                    messageRepository.markMessageFav(message.getId(), markedFav ? 0 : 1);
                    rAdapter.notifyItemChanged(position);
                }
            }
        }).setSwipeOptionViews(R.id.markAsRead, R.id.favourite);
        rView.addOnItemTouchListener(rowTouchHelper);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made elsewhere, such as the read flag set on a row
        // tap, reach the list.
        this.refresh();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d("VIVZ", "onPrepareOptionsMenu: " + hasOptionsMenu());
        super.onPrepareOptionsMenu(menu);
        MenuItem favMenu = menu.findItem(R.id.menu_favourites);
        // Picks the filled or outline icon from favouriteMode; invalidateOptionsMenu in
        // onOptionsItemSelected makes this run again after a toggle.
        favMenu.setIcon(favouriteMode ? R.drawable.ic_favorite_24dp : R.drawable.ic_favorite_border_24dp);
        MenuUtil.tintMenuIcon(favMenu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d("VIVZ", "onCreateOptionsMenu: " + hasOptionsMenu());
        inflater.inflate(R.menu.messages_menu, menu);

        MenuItem item = menu.findItem(R.id.menu_assignee_filter);
        // The shared menu resource has an assignee filter that this screen hides.
        item.setVisible(false);

        MenuItem favMenu = menu.findItem(R.id.menu_favourites);
        MenuUtil.tintMenuIcon(favMenu);

        searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Each keystroke in the search field is routed to onQueryTextChange.
        searchView.setOnQueryTextListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the full messages list rather than the adapter's current rows, so deleting
        // characters brings rows back.
        final List<MessageDTO> filteredModelList = filter(messages, newText);
        rAdapter.animateTo(filteredModelList);
        rView.scrollToPosition(0);
        rAdapter.invalidateEmptyRow();
        return true;
    }

    private List<MessageDTO> filter(List<MessageDTO> models, String query) {
        // Both the query and the fields are lower-cased for case-insensitive matching; a null
        // subject or body is treated as an empty string.
        query = query.toLowerCase();

        final List<MessageDTO> filteredModelList = new ArrayList<>();
        for (MessageDTO model : models) {
            String subject = "";
            String message = "";
            if (model.getSubject() != null)
                subject = model.getSubject().toLowerCase();
            if (model.getMessage() != null)
                message = model.getMessage().toLowerCase();

            // Example: query "inv" matches subject "Invoice due". In favourite mode the message is
            // kept only if it is a favourite; otherwise every match is kept.
            if (subject.contains(query) || message.contains(query)) {
                if (favouriteMode && model.isFavorite()) {
                    filteredModelList.add(model);
                } else if (!favouriteMode)
                    filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Outside favourite mode this returns the messages list itself, not a copy.
     */
    private List<MessageDTO> filterFavourites() {
        List<MessageDTO> favourites = null;
        if (!favouriteMode) {
            favourites = messages;
        } else {
            favourites = new ArrayList<>();
            for (MessageDTO model : messages) {
                if (favouriteMode && model.isFavorite()) {
                    favourites.add(model);
                }
            }
        }
        return favourites;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("VIVZ", "onOptionsItemSelected: " + hasOptionsMenu());
        switch (item.getItemId()) {
            case R.id.menu_favourites:
                // Order: flip the mode, reload with the new favourite criterion, rebuild the menu
                // so the icon changes, then animate the adapter to the favourites view of the
                // reloaded list.
                favouriteMode = !favouriteMode;
                getData();
                getActivity().invalidateOptionsMenu();
                final List<MessageDTO> filteredModelList = filterFavourites();
                rAdapter.animateTo(filteredModelList);
                rView.scrollToPosition(0);
                rAdapter.invalidateEmptyRow();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getData() {
        if (selectedType != null) {
            // ALL is matched case-insensitively and becomes a null type; the favourite criterion
            // is 1 in favourite mode and null otherwise.
            searchDTO.setType(selectedType.equalsIgnoreCase(ALL) ? null : selectedType);
            searchDTO.setFavourite(favouriteMode ? 1 : null);
            // Clearing and refilling in place keeps the list object that the filters read.
            messages.clear();
            messages.addAll(messageRepository.searchMessages(searchDTO));
        }
    }

    private void refresh() {
        getData();
        rAdapter.animateTo(messages);
        rAdapter.invalidateEmptyRow();
    }

    /**
     * Keeps its own list of displayed models and, through animateTo, updates it in steps that each
     * issue a matching change notification to the RecyclerView.
     */
    public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessagesViewHolder> {
        List<MessageDTO> modelList;
        LayoutInflater inflater;

        public MessagesAdapter(Context context, List<MessageDTO> modelList) {
            this.inflater = LayoutInflater.from(context);
            // The copy keeps the displayed rows separate from messages, so getData's clear does
            // not empty the list under the RecyclerView.
            this.modelList = new ArrayList<>(modelList);
            // Uses the fragment's noDataText, so the adapter must be built after onViewCreated has
            // looked that view up.
            invalidateEmptyRow();
        }

        @Override
        public MessagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.message_list_row, parent, false);
            MessagesViewHolder holder = new MessagesViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(MessagesViewHolder holder, int position) {
            holder.bindData(modelList.get(position));
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }


        /**
         * Removals run first, then additions, then moves; membership and index lookups use
         * MessageDTO equality. Example: rows [A,B,C], target [C,A,D]. Removing B gives [A,C].
         * Adding D at index 2 gives [A,C,D]. Walking the target backwards, A moves from 0 to 1,
         * giving [C,A,D].
         */
        public void animateTo(List<MessageDTO> models) {
            applyAndAnimateRemovals(models);
            applyAndAnimateAdditions(models);
            applyAndAnimateMovedItems(models);
        }

        private void applyAndAnimateRemovals(List<MessageDTO> newModels) {
            // Walks backwards so removing index i does not shift the indices still to be visited.
            for (int i = modelList.size() - 1; i >= 0; i--) {
                final MessageDTO model = modelList.get(i);
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        private void applyAndAnimateAdditions(List<MessageDTO> newModels) {
            // Inserting at the target index i relies on the earlier target items already sitting
            // before i.
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final MessageDTO model = newModels.get(i);
                if (!modelList.contains(model)) {
                    addItem(i, model);
                }
            }
        }

        private void applyAndAnimateMovedItems(List<MessageDTO> newModels) {
            // Walks from the end so each placement fixes the tail before earlier positions are
            // checked.
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final MessageDTO model = newModels.get(toPosition);
                final int fromPosition = modelList.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

        public void removeItem(int position) {
            final MessageDTO model = modelList.remove(position);
            notifyItemRemoved(position);
        }

        public void addItem(int position, MessageDTO model) {
            modelList.add(position, model);
            notifyItemInserted(position);
        }

        public void moveItem(int fromPosition, int toPosition) {
            final MessageDTO model = modelList.remove(fromPosition);
            modelList.add(toPosition, model);
            // The notification follows the list change so the RecyclerView sees a consistent
            // count.
            notifyItemMoved(fromPosition, toPosition);
        }

        public MessageDTO getItemAtPosition(int position) {
            return modelList.get(position);
        }

        /**
         * Replaces every row at once with a full data-set notification and no per-item animation.
         */
        public void changeAdapterData(List<MessageDTO> newData) {
            modelList.clear();
            modelList.addAll(newData);
            notifyDataSetChanged();
            invalidateEmptyRow();
        }

        /**
         * Reads the fragment's favouriteMode to choose the message, so the empty text matches the
         * current view.
         */
        public void invalidateEmptyRow() {
            if (modelList.size() == 0) {
                String text = favouriteMode ? "No Favourites Found" : "No Messages Found";
                noDataText.setText(text);
                noDataText.setVisibility(View.VISIBLE);
            } else {
                noDataText.setVisibility(View.GONE);
            }

        }

        public class MessagesViewHolder extends RecyclerView.ViewHolder {
            final View layout;
            final TextView messageTitle, messageDetail, messageDuration, messageType;
            final ImageView thumbnail;
            /**
             * Resolved from the fragment's string resources each time a holder is created.
             */
            final String dateFormat = getString(R.string.ActivityAttribDateTimeDisplayFormat);
            final ImageView favIndicator;
            /**
             * Background used for unread rows; read rows get plain white.
             */
            final int unreadColor = 0xffefefef;

            final TextView favouriteText;
            final TextView markAsReadText;
            final ImageView favouriteIcon;
            final ImageView markAsReadIcon;

            public MessagesViewHolder(View v) {
                super(v);
                this.layout = v.findViewById(R.id.messageForeground);
                this.messageTitle = (TextView) v.findViewById(R.id.title);
                this.messageDetail = (TextView) v.findViewById(R.id.details);
                this.messageDuration = (TextView) v.findViewById(R.id.duration);
                this.messageType = (TextView) v.findViewById(R.id.type);
                this.thumbnail = (ImageView) v.findViewById(R.id.thumbnail_message);
                this.favIndicator = (ImageView) v.findViewById(R.id.favIndicator);
                this.favouriteText = (TextView) v.findViewById(R.id.favouriteText);
                this.markAsReadText = (TextView) v.findViewById(R.id.markAsReadText);
                this.favouriteIcon = (ImageView) v.findViewById(R.id.favouriteImage);
                this.markAsReadIcon = (ImageView) v.findViewById(R.id.markAsReadImage);
            }

            public void bindData(MessageDTO message) {
                messageTitle.setText(message.getSubject());
                // A null body becomes an empty string before HTML parsing; the subject is set as
                // it is.
                messageDetail.setText(Html.fromHtml(message.getMessage() == null ? "" : message.getMessage()));
                messageDuration.setText(DateFormat.format(dateFormat, message.getExpiryDate()));
                messageType.setText(message.getType());

                // Read state sets the background, the title weight and the swipe option; the
                // option's label and icon name the action it will perform, so a read message
                // offers "Mark Unread".
                if (message.isRead()) {
                    layout.setBackgroundColor(0xffffffff);
                    messageTitle.setTypeface(markAsReadText.getTypeface(), Typeface.NORMAL);
                    // Read message

                    markAsReadText.setText("Mark Unread");
                    markAsReadIcon.setImageResource(R.drawable.ic_done_24dp);
                } else {
                    layout.setBackgroundColor(unreadColor);
                    messageTitle.setTypeface(markAsReadText.getTypeface(), Typeface.BOLD);
                    // Unread message

                    markAsReadText.setText("Mark as Read");
                    markAsReadIcon.setImageResource(R.drawable.ic_mark_read_24dp);
                }

                // The swipe option shows the opposite state: a favourite gets the outline icon
                // with "Unfavourite", and others get the filled icon with "Favourite".
                if (message.isFavorite()) {
                    // Favourite
                    favIndicator.setVisibility(View.VISIBLE);

                    favouriteText.setText("Unfavourite");
                    favouriteIcon.setImageResource(R.drawable.ic_favorite_border_24dp);
                } else {
                    // Not Favourite
                    favIndicator.setVisibility(View.INVISIBLE);

                    favouriteText.setText("Favourite");
                    favouriteIcon.setImageResource(R.drawable.ic_favorite_24dp);
                }

                // The default icon is used when the path is empty or the file does not exist.
                if (!StringUtil.isEmpty(message.getThumbnailPath())) {
                    File thumbFile = new File(message.getThumbnailPath());
                    if (thumbFile.exists()) {
                        // Try to show thumbnail
                        Picasso.with(getContext()).load(thumbFile).fit().into(this.thumbnail);
                        // Clears any tint left by setDefaultThumbnail when this holder was used
                        // for an earlier row.
                        thumbnail.clearColorFilter();
                    } else {
                        // Show default icon
                        setDefaultThumbnail();
                    }
                } else {
                    // Show default icon
                    setDefaultThumbnail();
                }
            }

            private void setDefaultThumbnail() {
                // Cancels a pending load into this recycled view, so a late result cannot
                // overwrite the default icon.
                Picasso.with(getContext()).cancelRequest(thumbnail);
                thumbnail.setColorFilter(0xffffd600, PorterDuff.Mode.SRC_ATOP);
                thumbnail.setImageResource(R.drawable.ic_message_24dp);
            }
        }
    }
}
