/*
 * Shows three detail pages in a ViewPager linked to a tab bar with a white indicator. The pages
 * titled "Asset" and "Customer" are CallDetailsFragment instances built with two fixed numbers,
 * and the "Job" page is an AssetDetailFragment. The toolbar home button closes the screen.
 */
package com.ralmevex.android.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.ralmevex.android.ui.fragments.AssetDetailFragment;
import com.ralmevex.android.ui.fragments.CallDetailsFragment;
import com.ralmevex.mobile.R;

public class AssetDetailList extends AbstractActivity {

    DetailsViewPagerAdapter assetPageAdapter;
    private ViewPager assetViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_detail_list);
        addSupportToolbar(this, "Asset Details ", true, false);
        TabLayout assetTabLayout = (TabLayout) findViewById(R.id.assetTabLayout);
        assetTabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        assetPageAdapter = new DetailsViewPagerAdapter(getSupportFragmentManager());
        assetViewPager = (ViewPager) findViewById(R.id.assetViewPager);
        assetViewPager.setAdapter(assetPageAdapter);
        // A limit of 2 keeps both other pages alive whichever of the three is shown, so none of
        // the fragments is destroyed while swiping.
        assetViewPager.setOffscreenPageLimit(2);
        // Tab titles come from getPageTitle, and tapping a tab switches pages.
        assetTabLayout.setupWithViewPager(assetViewPager);
        assetViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(assetTabLayout));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Position order is fixed: getItem, getPageTitle and the tag switch all use positions 0 to 2,
     * matching getCount of 3. Any other position yields a null fragment and a null title.
     */
    private class DetailsViewPagerAdapter extends FragmentPagerAdapter {
        String frag1Tag, frag2Tag, frag3Tag;

        public DetailsViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position is already held
         * by the fragment manager; otherwise it reattaches the existing one.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {

                case 0:
                    fragment = CallDetailsFragment.newInstance(2594);
                    return fragment;
                case 1:
                    fragment = CallDetailsFragment.newInstance(2592);
                    return fragment ;
                case 2:
                   fragment = AssetDetailFragment.newInstance();
                   return fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Records the tag under which each page's fragment is registered, whether that fragment
         * was just created or reused.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment frag = (Fragment) super.instantiateItem(container, position);
            switch (position) {

                case 0:
                    frag1Tag = frag.getTag();
                    break;
                case 1:
                    frag2Tag = frag.getTag();
                    break;
                case 2:
                   frag3Tag = frag.getTag();
                    break;
            }
            return frag;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "Asset";
                    break;
                case 1:
                    title = "Customer";
                    break;

                case 2:
                    title = "Job";
                    break;
            }
            return title;
        }
    }
}
