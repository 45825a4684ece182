/*
 * Adds shared items to an activity menu, tints their icons, and builds the assignee picker popup.
 * handleAssigneeFilter anchors its popup to the view of the item that addAssigneeFilter adds, so
 * that item must already be in the shown menu. The chosen user is reported through
 * OnAssigneeSelectedListener.
 */
package com.ralmevex.android.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.mobile.R;

import java.util.List;

public class MenuUtil {

    private static UserService userService = UserServiceImpl.getInstance();

    public static void tintMenuIcon(MenuItem item) {
        tintMenuIcon(item, Color.WHITE);
    }

    /**
     * SRC_ATOP paints the color only where the icon is opaque, so the icon's shape is kept; a null
     * item or icon is ignored.
     */
    public static void tintMenuIcon(MenuItem item, int color) {
        if (item != null && item.getIcon() != null) {
            item.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Of the three adders, only this item is made checkable and tinted, using the white default.
     */
    public static void addDatePicker(Menu menu, int order) {
        menu.add(1, R.id.menu_datepicker, order, "Pick Date")
                .setCheckable(true)
                .setIcon(R.drawable.ic_event_black_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        tintMenuIcon(menu.findItem(R.id.menu_datepicker));
    }

    public static void addTick(Menu menu, int order) {
        menu.add(1, R.id.menu_save, order, "Save")
                .setIcon(R.drawable.ic_done_white_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    public static void addAssigneeFilter(Menu menu, int order) {
        menu.add(1, R.id.menu_assignee_filter, order, "Select Assignee")
                .setIcon(R.drawable.ic_person_white_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Shows a popup with one entry per user; with showAllUsers, an "All" user with id "-1" is put
     * first. Nothing is shown when listener is null or no user is logged in. Item ids and order
     * equal the list index, so with "All" present the first real user gets index 1.
     */
    public static void handleAssigneeFilter(final AbstractActivity activity, boolean showAllUsers, final OnAssigneeSelectedListener listener) {
        if (listener != null) {
            View menuItemView = activity.findViewById(R.id.menu_assignee_filter);
            PopupMenu popup = new PopupMenu(activity, menuItemView);
            Menu menu = popup.getMenu();
            User user = userService.getLoggedInUser();
            if (user != null) {
                int i = 0;
                List<User> allUsers = userService.getAllUsers();
                if (showAllUsers) {
                    allUsers.add(0, new User("-1", "All", ""));
                }
                for (final User user1 : allUsers) {
                    menu.add(1, i, i, user1.toString()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Each item's listener captures its own user, so the popup hands back
                            // the User object itself rather than an index.
                            listener.onAssigneeSelected(user1);
                            return true;
                        }
                    });
                    i++;
                }

                popup.show();//showing popup menu
            }
        }
    }

    /**
     * Receives the User picked in the popup, including the "All" user when it is offered.
     */
    public interface OnAssigneeSelectedListener {
        void onAssigneeSelected(User user);
    }
}
