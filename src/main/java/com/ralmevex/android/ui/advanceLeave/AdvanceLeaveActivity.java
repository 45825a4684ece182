/*
 * Shows one user's leave summary for a year as a horizontally scrolling row of pie charts, one per
 * leave type, above a two-tab pager holding a leave fragment and a comp-off fragment. onCreate
 * takes the year and user from the logged-in user or, when opened for a subordinate, from the
 * intent extras, and then asks the leave service to fetch history. Both the success and error
 * callbacks read the repository and pass the records to setPieChartDataToAdapter, which builds
 * three parallel lists and a new PieAdapter. The same year, user id and employee type go into a
 * bundle given as arguments to both tab fragments. The options menu opens apply and approve popups
 * that start other activities.
 */
package com.ralmevex.android.ui.advanceLeave;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.AdvLeaveAPI.AdvLeaveService;
import com.ralmevex.android.AdvLeaveAPI.AdvLeaveServiceImpl;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveHistoryRepository;
import com.ralmevex.android.AdvLeaveAPI.handlers.LeaveCallBackService;
import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.domain.model.AdvLeaveHistory;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AdvanceLeaveActivity extends AbstractActivity {

    private Toolbar mToolbar;
    private AdvLeaveService advLeaveService;
    private AdvLeaveHistoryRepository advLeaveHistoryRepository;
    /**
     * Year whose history is fetched and read back: the current calendar year, unless the screen
     * shows a subordinate.
     */
    private int year;
    private UserService userService;
    private List<AdvLeaveHistory> advLeaveHistoryList;
    /**
     * Boxed, but the constructor sets it to false, so the unboxing in onCreate and
     * onPrepareOptionsMenu never meets null.
     */
    private Boolean isFromSubOrdinate;
    private int userId;
    private String userEmployeeType;
    private Handler handler;
    private TextView noDataText;
    private ProgressBar progress;
    private PieAdapter pieAdapter;
    /**
     * Intent extras, or null when the activity is started without extras; only read when the
     * subordinate flag is true.
     */
    private Bundle userDetails;
    private int currentVisibleItem = 0;
    private ImageButton leftArrow, rightArrow;
    private ArrayList<PieChart> pieCharts;
    private Bundle bundle;
    RecyclerView rView;
    /**
     * leaveType, totalLeaveCount and leavesApproved are parallel: index i in each describes the
     * same leave type, and setPieChartDataToAdapter rebuilds all three together.
     */
    private ArrayList<String> leaveType;
    DetailsViewPageAdapter PageAdapter;
    private ArrayList<Float> totalLeaveCount, leavesApproved;
    /**
     * Assigned only in setPieChartDataToAdapter; updateArrowVisibility and the arrow clicks read
     * it, so they depend on data having been shown first.
     */
    LinearLayoutManager layoutManager;
    /**
     * Set through setFragmentAdvLeaveRefreshListener; onCreate and onResume call it only when it
     * is non-null.
     */
    private FragmentAdvLeaveRefreshListener fragmentAdvLeaveRefreshListener;


    /**
     * The Handler is created on the thread that builds the activity, which is the main thread, so
     * the delayed runnable in onSuccess can touch views.
     */
    public AdvanceLeaveActivity() {
        advLeaveService = AdvLeaveServiceImpl.getInstance();
        advLeaveHistoryRepository = AdvLeaveHistoryRepository.getInstance();
        userService = UserServiceImpl.getInstance();
        handler = new Handler();
        isFromSubOrdinate = false;
    }

    /**
     * Callback a tab fragment can register so the activity can ask it to reload.
     */
    public interface FragmentAdvLeaveRefreshListener {
        public void onRefresh();
    }

    public FragmentAdvLeaveRefreshListener getFragmentRefreshListener() {
        return fragmentAdvLeaveRefreshListener;
    }

    public void setFragmentAdvLeaveRefreshListener(FragmentAdvLeaveRefreshListener fragmentAdvLeaveRefreshListener) {
        this.fragmentAdvLeaveRefreshListener = fragmentAdvLeaveRefreshListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_leave);
        mToolbar = addSupportCollapsingToolbar(this, "Advance Leave ", false, true);
        addSupportStatusBar(this);
        setSupportActionBar(mToolbar);
        new NavigationDrawer(this, mToolbar);
        // The check only warns; the fetch below still runs without a connection and ends up in
        // onError or onSuccess.
        if (!CommonUtil.checkInternetConnection()) {
            Toast.makeText(this, "No data network connection", Toast.LENGTH_SHORT).show();
        }

        userDetails = getIntent().getExtras();
        if (userDetails != null) {
            // getBoolean returns false when the key is absent, so missing extras mean the
            // logged-in user's own view.
            isFromSubOrdinate = userDetails.getBoolean("com.fieldez.android.isFromSubordinate");
        }

        progress = (ProgressBar) findViewById(R.id.leaveHistory_progressBar);
        noDataText = (TextView) findViewById(R.id.advLeaveHistory_noDataMessage);
        rView = (RecyclerView) findViewById(R.id.ll_layout);
        leftArrow = (ImageButton) findViewById(R.id.left_arrow);
        rightArrow = (ImageButton) findViewById(R.id.right_arrow);
        pieCharts = new ArrayList<>();

        TabLayout tabLayout = (TabLayout) findViewById(R.id.adv_leave_tabLayout);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        PageAdapter = new DetailsViewPageAdapter(getSupportFragmentManager());
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(PageAdapter);
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Defaults for the logged-in user; the block below replaces all three values for a
        // subordinate.
        year = Calendar.getInstance().get(Calendar.YEAR);
        userId = userService.getLoggedInUser().getId();
        userEmployeeType = userService.getLoggedInUser().getEmployeeType();

        if (isFromSubOrdinate) {
            // getInt yields 0 and getString yields null for missing keys, so a caller setting the
            // subordinate flag must supply all three extras.
            year = userDetails.getInt("com.fieldez.android.subordinateYear");
            userId = userDetails.getInt("com.fieldez.android.subordinateUserId");
            userEmployeeType = userDetails.getString("com.fieldez.android.subordinateEmployeeType");
        }

        // The fetch asks for `year`, the same year both callbacks read from the repository, which
        // comes from the extras when viewing a subordinate.
        advLeaveService.getAdvLeaveHistoryData(year, userId, new LeaveCallBackService() {
            @Override
            public void onSuccess(Boolean success) {
                try {
                    Log.e("LeaveHistory-Success", "---" + success);

                    // The success flag is only logged. Two seconds later the repository is read
                    // for year and userId, and whatever it holds then is charted.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                            advLeaveHistoryList = advLeaveHistoryRepository
                                    .getLeaveHistory(year, userId);
                            Log.e("historyData", "---" + String.valueOf(advLeaveHistoryList));
                            setPieChartDataToAdapter(advLeaveHistoryList);
                        }

                    }, 2000);
                } catch (Exception e) {
                    // Only exceptions thrown while posting land here; the runnable runs later,
                    // outside this try.
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // On failure, falls back to history the repository already holds for this year and
                // user; with none, only the no-data message shows. A parse failure reports from the
                // worker thread, so the views are updated on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        advLeaveHistoryList = advLeaveHistoryRepository
                                .getLeaveHistory(year, userId);
                        if (advLeaveHistoryList.size() > 0) {
                            setPieChartDataToAdapter(advLeaveHistoryList);
                            Toast.makeText(AdvanceLeaveActivity.this, "Error While Connecting to Server", Toast.LENGTH_SHORT).show();
                        } else {
                            noDataText.setVisibility(View.VISIBLE);
                            noDataText.setText("No Available Leave Details");
                            rView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        // getItem passes this bundle to the fragments when the pager creates its pages, which
        // happens during layout after onCreate returns, so the field must be assigned before that.
        bundle = new Bundle();
        bundle.putInt("com.fieldez.android.AdvLeaveYear", year);
        bundle.putInt("com.fieldez.android.AdvLeaveUserId", userId);
        bundle.putString("com.fieldez.android.AdvLeaveUserEmployeeType", userEmployeeType);
        if (getFragmentRefreshListener() != null) {
            getFragmentRefreshListener().onRefresh();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.advance_leavelist_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // item2 is the approve entry and item3 the add entry.
        MenuItem item2 = menu.findItem(R.id.menu_advLeave_approve);
        MenuItem item3 = menu.findItem(R.id.menu_advLeave_add);

        // For a subordinate both entries are hidden. Otherwise add keeps the visibility set in the
        // menu resource, and approve shows only when the role equals Manager or Admin, ignoring
        // case.
        if (isFromSubOrdinate) {
            item2.setVisible(false);
            item3.setVisible(false);
        } else {
            if (UserServiceImpl.getInstance().getLoggedInUser().getRole().equalsIgnoreCase("Manager") ||
                    UserServiceImpl.getInstance().getLoggedInUser().getRole().equalsIgnoreCase("Admin")) {
                item2.setVisible(true);
            } else {
                item2.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes the activity and still falls through to the last branch below, which
        // returns the superclass result.
        if (id == android.R.id.home) {
            finish();
        }

        if (id == R.id.menu_advLeave_add) {
                // The popup is anchored to the toolbar view carrying the add item.
                View addMenuView = findViewById(R.id.menu_advLeave_add);
                PopupMenu popupMenu = new PopupMenu(this, addMenuView);
                Menu menuAddLeave = popupMenu.getMenu();
                // The ids 1 and 2 are local to this popup. Each entry has its own click listener,
                // so the popup needs no shared listener.
                menuAddLeave.add(Menu.FIRST, 1, 0, "Apply Leave").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent = new Intent(getApplication(), AdvApplyLeaveActivity.class);
                        startActivity(intent);
                        return true;
                    }
                });
                menuAddLeave.add(Menu.FIRST, 2, 0, "Request CompOff").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent = new Intent(getApplication(), AdvApplyCompOffActivity.class);
                        startActivity(intent);
                        return true;
                    }
                });
                popupMenu.show();
            } else if (id == R.id.menu_advLeave_approve) {

                View approveMenuView = findViewById(R.id.menu_advLeave_approve);
                PopupMenu popupMenu = new PopupMenu(this, approveMenuView);
                Menu menuApproveLeave = popupMenu.getMenu();
                menuApproveLeave.add(Menu.FIRST, 1, 0, "Approve Leave").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent = new Intent(getApplication(), AdvApproveLeaveActivity.class);
                        startActivity(intent);
                        return true;
                    }
                });
                menuApproveLeave.add(Menu.FIRST, 2, 0, "Approve CompOff").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent = new Intent(getApplication(), AdvApproveCompOffActivity.class);
                        startActivity(intent);
                        return true;
                    }
                });

                popupMenu.show();
            } else {
                return super.onOptionsItemSelected(item);
            }


        return true;
    }

    /**
     * Binds one pie chart per index of the parallel lists. getItemCount counts totalLeaveCount
     * while invalidateEmptyRow checks leaveType; the two always match in length because
     * setPieChartDataToAdapter fills them in one loop.
     */
    public class PieAdapter extends RecyclerView.Adapter<PieAdapter.PieViewHolder> {
        private final LayoutInflater inflater;
        private ArrayList<Float> leavesApproved, totalLeaveCount;
        private ArrayList<String> leaveType;

        public PieAdapter(Context ctx, ArrayList<Float> leavesApproved, ArrayList<Float> totalLeaveCount,
                          ArrayList<String> leaveType) {
            inflater = LayoutInflater.from(ctx);
            this.leavesApproved = leavesApproved;
            this.totalLeaveCount = totalLeaveCount;
            this.leaveType = leaveType;
            // Toggles the activity's shared views for the initial lists: an empty list shows the
            // no-data message and hides the recycler and both arrows.
            invalidateEmptyRow();
        }

        @Override
        public PieViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_piechart_item, null);
            PieViewHolder holder = new PieViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(PieViewHolder holder, int position) {
            holder.onBind(position);

            // Arrow visibility follows the visible range of the layout manager, not the bound
            // position.
            updateArrowVisibility();
        }

        @Override
        public int getItemCount() {
            return totalLeaveCount.size();
        }

        /**
         * Runs only from the constructor, and setData does not call it, so the visibility reflects
         * the lists passed at construction.
         */
        private void invalidateEmptyRow() {
            if (leaveType.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText("No Available Leave Details");
                rView.setVisibility(View.GONE);
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
            } else {
                noDataText.setVisibility(View.GONE);
                rView.setVisibility(View.VISIBLE);
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Each holder registers itself on the activity's two arrow buttons, so the most recently
         * created holder handles clicks. onClick only uses activity fields, so any holder behaves
         * the same.
         */
        public class PieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            PieChart pieChart;
            TextView tvAdvLeaveType;

            public PieViewHolder(View itemView) {
                super(itemView);
                pieChart = (PieChart) itemView.findViewById(R.id.pie_chart);
                tvAdvLeaveType = (TextView) itemView.findViewById(R.id.tv_advleave_type);
                leftArrow.setOnClickListener(this);
                rightArrow.setOnClickListener(this);
            }

            public void onBind(final int position) {
                // Slices show as percentages of their sum. With total 10 and approved 4 the slices
                // are 10 and 4, displayed as about 71.4% and 28.6%.
                pieChart.setUsePercentValues(true);
                pieChart.getDescription().setEnabled(false);
                pieChart.setExtraOffsets(5, 10, 5, 5);

                pieChart.setDragDecelerationFrictionCoef(0.9f);

                pieChart.setTransparentCircleRadius(61f);

                pieChart.setHoleColor(Color.WHITE);

                // enable rotation of the chart by touch
                pieChart.setRotationEnabled(true);

                // A duration of 0 draws the chart at once, with no visible animation.
                pieChart.animateY(0, com.github.mikephil.charting.animation.Easing.EaseInOutQuad);

                ArrayList<PieEntry> entries = new ArrayList<>();

                Log.i("totalLeaveCount", "----" + String.valueOf(totalLeaveCount.get(position)) + "---" + String.valueOf(leavesApproved.get(position)));

                // a zero total still gets a full slice so the chart is drawn
                if (totalLeaveCount.get(position) == 0) {
                    // The label still shows the real count: a zero total gives a 100 slice
                    // labelled "Total:\n0", and with 0 approved the chart is all total.
                    entries.add(new PieEntry(100f, "Total:\n" + (int) (totalLeaveCount.get(position) + 0)));
                } else {
                    entries.add(new PieEntry(totalLeaveCount.get(position), "Total:\n" + (int) (totalLeaveCount.get(position) + 0)));

                }
                // The approved count is added as its own slice next to the total, not subtracted
                // from it, so its share is approved / (total + approved).
                entries.add(new PieEntry(leavesApproved.get(position), "Approved:\n" + (int) (leavesApproved.get(position) + 0)));

                PieDataSet dataSet = new PieDataSet(entries, "");

                dataSet.setSliceSpace(3f);
                dataSet.setSelectionShift(5f);
                dataSet.setDrawIcons(false);
                dataSet.setValueTextColor(Color.parseColor("#000000"));

                // Colours follow entry order: the first (teal) is the total and the second (pink)
                // is approved. The legend below repeats the same RGB values, so change both
                // together.
                dataSet.setColors(new int[]{Color.rgb(128, 205, 205), Color.rgb(255, 99, 132)});

                PieData data = new PieData(dataSet);
                pieChart.setEntryLabelColor(Color.BLACK);
                pieChart.setData(data);

                Legend l = pieChart.getLegend();
                // The data set label is empty, so the legend uses these fixed entries; resetting
                // first clears any custom entries from an earlier bind of a recycled holder.
                l.resetCustom();
                l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
                l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
                l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                l.setDrawInside(false);
                l.setXEntrySpace(10f);
                l.setWordWrapEnabled(true);

                LegendEntry total = new LegendEntry("Total Leaves", Legend.LegendForm.SQUARE,
                        7f, 7f, null, Color.rgb(128, 205, 205));

                LegendEntry approved = new LegendEntry("Leaves Approved", Legend.LegendForm.SQUARE,
                        7f, 7f, null, Color.rgb(255, 99, 132));

                l.setCustom(new LegendEntry[]{total, approved});
                l.setEnabled(true);

                // Uses the same position as the counts, so the title matches its chart.
                tvAdvLeaveType.setText(leaveType.get(position));

            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.left_arrow:
                        // Scrolls one item before the first visible one. The left arrow is
                        // invisible while the first visible position is 0 or less.
                        rView.getLayoutManager().scrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1);
                        // Setting the same adapter again rebinds the rows, and each bind also
                        // refreshes the arrows through onBindViewHolder.
                        rView.setAdapter(pieAdapter);
                        break;
                    case R.id.right_arrow:
                        // Scrolls one item past the last visible one. The right arrow is invisible
                        // once the last item is visible.
                        rView.getLayoutManager().scrollToPosition(layoutManager.findLastVisibleItemPosition() + 1);
                        rView.setAdapter(pieAdapter);
                        break;
                }
            }
        }

        /**
         * Replaces the lists without notifying the RecyclerView. In setPieChartDataToAdapter it
         * gets the same lists the constructor already received.
         */
        public void setData(ArrayList<Float> leavesApproved, ArrayList<Float> totalLeaveCount, ArrayList<String> leaveType) {
            this.leavesApproved = leavesApproved;
            this.totalLeaveCount = totalLeaveCount;
            this.leaveType = leaveType;
        }
    }

    /**
     * Builds the parallel lists from the history records in order. For example, Casual with 2
     * approved of 12 and Sick with 0 of 6 give leavesApproved [2, 0], totalLeaveCount [12, 6] and
     * leaveType [Casual, Sick]. It then installs a new horizontal layout manager and adapter.
     */
    public void setPieChartDataToAdapter(List<AdvLeaveHistory> advLeaveHistory) {

        leavesApproved = new ArrayList<>();
        totalLeaveCount = new ArrayList<>();
        leaveType = new ArrayList<>();

        for (int i = 0; i < advLeaveHistory.size(); i++) {

            float numberOfDaysApproved = advLeaveHistory.get(i).getApproved();
            float numberOfDaysTotal = advLeaveHistory.get(i).getLeave_count();
            leavesApproved.add(numberOfDaysApproved);
            totalLeaveCount.add(numberOfDaysTotal);
            leaveType.add(advLeaveHistory.get(i).getLeaveName());
        }

        // Horizontal and not reversed, so index 0 is the leftmost chart and the arrows step
        // through indexes.
        layoutManager = new LinearLayoutManager(AdvanceLeaveActivity.this, LinearLayoutManager.HORIZONTAL, false);
        rView.setLayoutManager(layoutManager);
        pieAdapter = new PieAdapter(ApplicationContext.getContext(), leavesApproved, totalLeaveCount, leaveType);
        pieAdapter.setData(leavesApproved, totalLeaveCount, leaveType);

        rView.setAdapter(pieAdapter);
        // Keeps the arrows in step while the user swipes the row directly.
        rView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateArrowVisibility();
            }
        });

    }

    /**
     * Both arrows use INVISIBLE rather than GONE, so their space in the layout stays fixed. With
     * three types and items 0 to 1 visible, the left arrow is hidden and the right one shown.
     * After scrolling to items 1 to 2 this reverses. When nothing is laid out both finders return
     * -1, which hides the left arrow through the 0 or less test.
     */
    private void updateArrowVisibility() {
        if (layoutManager.findFirstVisibleItemPosition() <= 0) {
            //hide the left arrow
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            //show the left arrow
            leftArrow.setVisibility(View.VISIBLE);
        }
        if (layoutManager.findLastVisibleItemPosition() >= leaveType.size() - 1) {
            //hide the right arrow
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            //show the right arrow
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two fixed tabs, leave and comp-off, both given the activity's shared bundle as arguments.
     */
    private class DetailsViewPageAdapter extends FragmentPagerAdapter {
        String frag1Tag, frag2Tag;

        public DetailsViewPageAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            Fragment myFragment = null;

            // Each call creates a new fragment. getCount is 2, so the default branch and its null
            // result are never reached through the pager.
            switch (position) {
                case 0:
                    myFragment = new FragmentAdvanceLeave();
                    myFragment.setArguments(bundle);
                    break;
                case 1:
                    myFragment = new FragmentCompOff();
                    myFragment.setArguments(bundle);
                    break;
                default:
                    break;
            }
            return myFragment;
        }

        @Override
        public int getCount() {

            // Matches the offscreen limit of 2 set in onCreate, so both pages stay alive once
            // created.
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return an existing fragment restored by the fragment manager
            // instead of calling getItem. Storing its tag here records how each page is known to
            // the manager either way.
            Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    frag1Tag = createdFragment.getTag();
                    break;

                case 1:
                    frag2Tag = createdFragment.getTag();
                    break;
                default:
                    break;
            }
            return createdFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles become the tab labels through setupWithViewPager.
            String title = null;
            switch (position) {
                case 0:
                    title = "Leave";
                    break;
                case 1:
                    title = "CompOff";
                    break;
            }

            return title;
        }
    }

    /**
     * Runs on every return to this screen, for example after the apply or approve activities
     * close, so a registered fragment can reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume","---OnResume---");
        if (getFragmentRefreshListener() != null) {
            getFragmentRefreshListener().onRefresh();
        }
    }
}
