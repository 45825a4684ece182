/*
 * Hosts the chat home screen: a toolbar with a navigation drawer, and a tab strip bound to a view
 * pager. The pager adapter is built from the logged-in user's role type. Role type 1 gets two
 * tabs, "Chats" and "Users", and every other role gets only "Chats". Fragments are created on
 * demand, and their manager-assigned tags are recorded as they are instantiated. Each time the
 * screen resumes, the pager goes back to the first tab.
 */
package com.ralmevex.android.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.fragments.ChatContactListFragment;
import com.ralmevex.android.ui.fragments.ChatListFragment;
import com.ralmevex.mobile.R;

public class ChatMainActivity extends AbstractActivity {

    private ViewPager mViewPager;
    private ChatListAdapter mAdapter;
    /**
     * Static, so it is shared by all instances and reassigned in each onCreate.
     */
    private static User user;
    private boolean fromPush = false;
    private static UserService userService = UserServiceImpl.getInstance();
    private ProgressBar progressBar;
    private TextView noDataText;
    private String TAG = ChatMainActivity.class.getSimpleName();
    private Toolbar mToolbar;
    NavigationDrawer nDrawer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        disableEntryTransition(true);

        setContentView(R.layout.chat_main_layout);


        mToolbar = addSupportToolbar(this, "Chat", false, true);

        nDrawer = new NavigationDrawer(this,mToolbar);
        // Read from the intent, false when the extra is absent.
        fromPush = getIntent().getBooleanExtra("FROM_PUSH", false);
        user = userService.getLoggedInUser();

        createLayout();


    }

    private void createLayout() {
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

        // Role type 1 decides whether the pager gets the second, "Users" tab.
        if(userService.getLoggedInUser().getRoleType() == 1){
            mAdapter = new ChatListAdapter(getSupportFragmentManager(), true);
        }else {
            mAdapter = new ChatListAdapter(getSupportFragmentManager(), false);
        }

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(mAdapter);
        // Keeps one neighbour page alive; with at most two pages, both stay in memory.
        mViewPager.setOffscreenPageLimit(1);

        // Tabs take their titles from getPageTitle, and the page listener keeps the tab selection
        // in step with swipes.
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        mViewPager.setCurrentItem(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen resets the pager to the "Chats" tab.
        mViewPager.setCurrentItem(0);
    }

    private class ChatListAdapter extends FragmentPagerAdapter {

        boolean isManager;

        /**
         * Filled in by instantiateItem with the tags the fragment manager assigned.
         */
        String frag1Tag, frag2Tag;

        public ChatListAdapter(FragmentManager fm, boolean isManager) {
            super(fm);
            this.isManager = isManager;
        }

        @Override
        public Fragment getItem(int position) {

            // Only positions 0 and 1 build a fragment; getCount never exceeds 2, so other
            // positions are not requested.
            Fragment f = null;

            switch (position) {
                case 0:
                    f = ChatListFragment.newInstance(0, true);
                    break;

                case 1:
                    f = ChatContactListFragment.newInstance(1, false);
                    break;
            }

            return f;
        }

        @Override
        public int getCount() {

            // Returns 2 pages for role type 1 and 1 page otherwise.
            int count = 1;

            if (isManager) {
                count = 2;
            } else {
                count = 1;
            }

            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass reuses a fragment the manager already holds or creates one through
            // getItem; the tag read here comes from that fragment.
            Fragment f = (Fragment) super.instantiateItem(container, position);

            if (isManager) {
                switch (position) {
                    case 0:
                        frag1Tag = f.getTag();
                        break;

                    case 1:
                        frag2Tag = f.getTag();
                        break;
                }
            } else {
                switch (position) {
                    case 0:
                        frag1Tag = f.getTag();
                        break;
                }
            }

            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence seq = null;

            // Titles follow the same role split as getCount; unknown positions get null.
            if (isManager) {
                switch (position) {
                    case 0:
                        seq = "Chats";
                        break;

                    case 1:
                        seq = "Users";
                        break;
                }
            } else {
                switch (position) {
                    case 0:
                        seq = "Chats";
                        break;

                }
            }


            return seq;

        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Sets the slide-left animations for the transition that follows this activity stopping.
        overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_left_activity);
    }

}
