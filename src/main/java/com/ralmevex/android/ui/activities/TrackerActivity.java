/*
 * Shows a log of complaint activities filtered by workflow, date and assignee, and opens a
 * complaint's details with its history when a row is tapped. One CallSearchDTO holds the filters.
 * The workflow spinner, the date picker, the cancel-date button and the assignee menu each change
 * it and call refreshList, which reloads the shared activities list through getData and pushes it
 * into TrackerAdapter. Picking a workflow also makes it the current workflow in LabelUtil. The
 * adapter keeps its own copy of the rows and shows or hides the no-data message whenever its
 * contents are replaced.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.domain.dto.ActivityDTO;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintActivityRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.MenuUtil;
import com.ralmevex.mobile.R;
import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class TrackerActivity extends AbstractActivity {

    private static UserService userService = UserServiceImpl.getInstance();
    private static ComplaintActivityRepository activityRepository = ComplaintActivityRepository.getInstance();
    /**
     * Two-line row timestamp: day, abbreviated month and year on the first line, then 12-hour time
     * with an AM/PM marker on the second.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy\nhh:mm a");
    NavigationDrawer nDrawer;
    /**
     * Single filter object shared by every control; each change is kept until it is overwritten,
     * so filters combine across refreshes.
     */
    private CallSearchDTO searchDTO = new CallSearchDTO();
    private RecyclerView rView;
    private TrackerAdapter rAdapter;
    private TextView noRowMsgView;
    private ComplaintWorkflowRepository complaintWorkflowRepository = ComplaintWorkflowRepository.getInstance();
    private String workflowSelected;
    private List<ComplaintWorkflow> workflowList;
    /**
     * Filled in place by getData. The adapter copies it instead of holding it, so each reload must
     * be pushed through changeAdapterData.
     */
    private List<ActivityDTO> activities = new ArrayList<ActivityDTO>();
    private ComplaintRepository complaintRepository = ComplaintRepository.getInstance();

    private RelativeLayout dateDisplayBar;
    private TextView noDataText;

    TextView dateTitle;
    private Spinner workflowSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        disableEntryTransition(true);
        disableExitTransition(true);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.tracker_layout);

        Toolbar toolBar = addSupportToolbar(this, "Activity Log", false, true);
        nDrawer = new NavigationDrawer(this, toolBar);

        dateDisplayBar = (RelativeLayout) findViewById(R.id.dateDisplayBar);
        dateTitle = (TextView) findViewById(R.id.title);

        workflowSpinner = (Spinner)findViewById(R.id.workflowToggleSpinner);

        // Looks the chosen workflow up again by name and stores it and its entity names in
        // LabelUtil for other screens. The name check covers null and empty names, but refreshList
        // runs either way.
        workflowSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                ComplaintWorkflow complaintWorkflowSelected = workflowList.get(position);
                workflowSelected = complaintWorkflowSelected.getName();

                if (workflowSelected != null && !workflowSelected.isEmpty() && !workflowSelected.equals("")) {
                    ComplaintWorkflow complaintWorkflow = complaintWorkflowRepository.getWorkflowByName(workflowSelected);

                    LabelUtil.setWorkflow(complaintWorkflow);
                    LabelUtil.setWorkflowEntityName(complaintWorkflow.getEntityNames());
                }

                refreshList();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });

        // At least one workflow must come back, since the first becomes the initial selection.
        // getData runs before the adapter exists, so this first load only fills activities.
        workflowList = complaintWorkflowRepository.getAllWorkflowExceptExpense();
        workflowSelected = workflowList.get(0).getName();
        getData();

        ArrayAdapter<ComplaintWorkflow> spinnerArrayAdapter = new ArrayAdapter<>(TrackerActivity.this, android.R.layout.simple_spinner_dropdown_item, workflowList);
        workflowSpinner.setAdapter(spinnerArrayAdapter);

        rView = (RecyclerView) findViewById(R.id.rView);
        noDataText = (TextView) findViewById(R.id.noDataMessage);

        // Built after the first load so it copies the rows already fetched. noDataText must
        // already be found, because the constructor calls invalidateEmptyRow.
        rAdapter = new TrackerAdapter(this, activities);

        // Wrapped twice for fade and scale entry animations. Taps read rows from rAdapter itself,
        // whose positions match the wrapper's.
        AlphaInAnimationAdapter adapterWrapper = new AlphaInAnimationAdapter(rAdapter);
        ScaleInAnimationAdapter wrapperAdapter = new ScaleInAnimationAdapter(adapterWrapper);

        rView.setAdapter(wrapperAdapter);
        rView.setLayoutManager(new LinearLayoutManager(this));

        // Opens the details of the tapped activity together with its history.
        RecyclerTouchListener onTouchListener = new RecyclerTouchListener(this, rView);
        onTouchListener.setClickable(new RecyclerTouchListener.OnRowClickListener() {

            @Override
            public void onRowClicked(final int position) {
                ActivityDTO selectatity = rAdapter.getItemAtPosition(position);

                // Show the activity history details
                Intent intent = new Intent(getApplicationContext(), ShowDetailsActivity.class);

                // The tapped row's complaint ids plus showHistory tell ShowDetailsActivity to open
                // that complaint with its history.
                intent.putExtra("com.fieldez.android.complaintId", selectatity.getComplaintId());
                intent.putExtra("com.fieldez.android.complaintExternalId", selectatity.getComplaintExternalId());
                intent.putExtra("com.fieldez.android.showHistory", true);

                startActivity(intent);
            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {
            }
        });

        rView.addOnItemTouchListener(onTouchListener);

        Button cancelDate = (Button) findViewById(R.id.cancelDateButton);
        cancelDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nulling the schedule date removes the date filter; the date bar is hidden and
                // its title cleared before the reload.
                searchDTO.setScheduleDate(null);
                if (dateDisplayBar != null) {
                    dateDisplayBar.setVisibility(View.GONE);
                }
                dateTitle.setText("");
                refreshList();
            }
        });

        // Rows are requested ordered by activity time.
        searchDTO.setOrderBy("activityTime");

        // With a user logged in, the assignee filter starts at the first entry of getAllUsers,
        // which must not be empty. The ArrayAdapter is only used to read that first item and is
        // never attached to a view.
        if (userService.getLoggedInUser() != null) {
            ArrayAdapter<User> adapter = new ArrayAdapter(this,
                    android.R.layout.simple_spinner_item, userService.getAllUsers());

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            searchDTO.setAssignee(adapter.getItem(0).getExternalId());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when none was open does the screen itself go
        // back.
        if (!nDrawer.closeDrawerIfOpen()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the date picker and assignee filter items that onOptionsItemSelected handles.
        MenuUtil.addDatePicker(menu, 0);
        MenuUtil.addAssigneeFilter(menu, 100);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();

        // Items titled Workflows or Logout return false and are left unhandled here. Every other
        // item gets the filter handling below and then the superclass's result.
        if (item.getTitle().equals("Workflows") || item.getTitle().toString().equalsIgnoreCase("Logout")) {
            handled = false;
        } else {
            if (itemId == R.id.menu_assignee_filter) {
                MenuUtil.handleAssigneeFilter(this, false, new MenuUtil.OnAssigneeSelectedListener() {
                    @Override
                    public void onAssigneeSelected(User assignee) {
                        searchDTO.setAssignee((assignee.getExternalId()));
                        refreshList();
                    }
                });
            } else if (itemId == R.id.menu_datepicker) {
                // Today's date both seeds the picker and caps it through setMaxDate, so future
                // dates cannot be chosen.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                Date d = new Date();
                long datetime = d.getTime();
                Time now = new Time();
                now.set(datetime);

                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DateListener(), year, month, day);
                datePickerDialog.setMaxDate(calendar);
                datePickerDialog.setAccentColor(ContextCompat.getColor(this, R.color.date_picker_accent));

                datePickerDialog.show(getFragmentManager(), "datePicker");
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Formats a millisecond time as a date with abbreviated weekday and month plus the year, in
     * the device's locale.
     */
    private void setDate(TextView view, final long date) {
        view.setText(DateUtils.formatDateTime(this,
                date,
                DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_WEEKDAY
                        | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_WEEKDAY
                        | DateUtils.FORMAT_ABBREV_MONTH));
    }

    /**
     * Returns true only when the selected workflow name resolves to a workflow. That workflow
     * becomes the filter and activities is cleared and refilled in place from the repository.
     * Otherwise it returns false and leaves activities as it was.
     */
    private boolean getData() {

        ComplaintWorkflow selectedComplainWorflow = null;

        if (workflowSelected != null) {
            selectedComplainWorflow = complaintWorkflowRepository.getWorkflowByName(workflowSelected);
            if (selectedComplainWorflow != null && activities != null) {
                searchDTO.setCwf(selectedComplainWorflow);
                activities.clear();
                activities.addAll(getActivities(searchDTO));
                return true;
            }
        }
        return false;
    }

    private void refreshList() {

        // When the workflow lookup fails, the adapter keeps the rows it already had.
        if (getData() == true) {
            rAdapter.changeAdapterData(activities);
        }
    }

    private List<ActivityDTO> getActivities(CallSearchDTO searchDTO) {
        List<ActivityDTO> list = activityRepository.getActivity(searchDTO);

        return list;
    }


    /**
     * Receives the picked day, shows it in the date bar and makes it the schedule-date filter.
     */
    private class DateListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

            if (dateDisplayBar != null) {
                dateDisplayBar.setVisibility(View.VISIBLE);
            }

            // Only year, month and day are replaced, so the current time of day remains; that is
            // harmless because the value only feeds the title text.
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.set(year, monthOfYear, dayOfMonth);

            if (dateTitle != null) {
                dateTitle.setText(DateFormat.format(getString(R.string.ActivityAttribDateDisplayFormat), selectedDate));
            }

            // A fresh Time has zero hour, minute and second, so this marks the start of the picked
            // day in the default time zone. monthOfYear is zero-based, like Time.month.
            // normalize(true) fills in the derived fields ignoring daylight saving and returns
            // epoch milliseconds for the filter.
            Time time = new Time();
            time.month = monthOfYear;
            time.year = year;
            time.monthDay = dayOfMonth;
            long startTime = time.normalize(true);
            searchDTO.setScheduleDate(new Date(startTime));
            refreshList();
        }
    }

    /**
     * RecyclerView adapter for the activity log rows.
     */
    public class TrackerAdapter extends RecyclerView.Adapter<TrackerAdapter.TrackerViewHolder> {

        private LayoutInflater inflater;
        List<ActivityDTO> modelList;

        /**
         * Copies the given activities and prepares the layout inflater.
         */
        private TrackerAdapter(Context context, List<ActivityDTO> modelData) {
            inflater = LayoutInflater.from(context);
            // Keeps a private copy of the rows, so clearing the caller's list later does not
            // change what is shown until changeAdapterData is called.
            this.modelList = new ArrayList<>(modelData);
            invalidateEmptyRow();
        }

        @Override
        public TrackerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.tracker_row, parent, false);
            TrackerViewHolder rowViewHolder = new TrackerViewHolder(view);
            return rowViewHolder;
        }

        @Override
        public void onBindViewHolder(TrackerViewHolder holder, int position) {
            holder.bindData(modelList.get(position));
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }

        /**
         * Turns the shown rows into the given list with per-item notifications, relying on
         * ActivityDTO equality: removals first, then insertions, then moves. Example: shown
         * [A,B,C], new [C,A]. B is removed, giving [A,C]; nothing is added; at target 1, A sits at
         * 0 and moves there, giving [C,A].
         */
        public void animateTo(List<ActivityDTO> models) {
            applyAndAnimateRemovals(models);
            applyAndAnimateAdditions(models);
            applyAndAnimateMovedItems(models);
        }

        private void applyAndAnimateRemovals(List<ActivityDTO> newModels) {
            // Walks backwards so removing row i does not shift the indexes still to be checked.
            for (int i = modelList.size() - 1; i >= 0; i--) {
                final ActivityDTO model = modelList.get(i);
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        private void applyAndAnimateAdditions(List<ActivityDTO> newModels) {
            // Inserts each missing model at its index in the new list; earlier removals keep these
            // indexes within range.
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final ActivityDTO model = newModels.get(i);
                if (!modelList.contains(model)) {
                    addItem(i, model);
                }
            }
        }

        private void applyAndAnimateMovedItems(List<ActivityDTO> newModels) {
            // Walks target positions from the end and moves each model found at another index to
            // its target; models not found are skipped.
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final ActivityDTO model = newModels.get(toPosition);
                final int fromPosition = modelList.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

        public void removeItem(int position) {
            final ActivityDTO model = modelList.remove(position);
            notifyItemRemoved(position);
        }

        public void addItem(int position, ActivityDTO model) {
            modelList.add(position, model);
            notifyItemInserted(position);
        }

        public void moveItem(int fromPosition, int toPosition) {
            final ActivityDTO model = modelList.remove(fromPosition);
            modelList.add(toPosition, model);
            // The single move notification lets the RecyclerView animate the row from its old slot
            // to the new one.
            notifyItemMoved(fromPosition, toPosition);
        }

        public ActivityDTO getItemAtPosition(int position) {
            return modelList.get(position);
        }

        /**
         * Method used to change the data in the adapter arraylist
         */
        public void changeAdapterData(List<ActivityDTO> adapterData) {

            // Replaces every row with one full refresh and no per-item animation. modelList is the
            // adapter's own list, so clearing it never empties the list passed in.
            modelList.clear();
            modelList.addAll(adapterData);
            notifyDataSetChanged();
            invalidateEmptyRow();
        }

        /**
         * Shows the no-data message when there are no rows and hides it otherwise. It must run
         * after every change to modelList for the message to stay in step.
         */
        public void invalidateEmptyRow() {
            if (modelList.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText("No Activities Found");
            } else {
                noDataText.setVisibility(View.GONE);
            }
        }


        /**
         * Inner class used to hold the view and bind the arraylist data to the views.
         */
        public class TrackerViewHolder extends RecyclerView.ViewHolder {

            TextView title;
            TextView textCustomerNameContact;
            TextView details;
            TextView expiry;

            public TrackerViewHolder(View itemView) {

                super(itemView);

                // The four row fields show status, customer name, complaint external id and
                // created time, in that order.
                title = (TextView) itemView.findViewById(R.id.textview01);
                textCustomerNameContact = (TextView) itemView.findViewById(R.id.textview02);
                details = (TextView) itemView.findViewById(R.id.textview03);
                expiry = (TextView) itemView.findViewById(R.id.textview04);
            }

            /**
             * Method is used to bind the data with the respective view
             *
             * @param activityDTO the activity shown in this row
             */
            public void bindData(ActivityDTO activityDTO) {
                title.setText(activityDTO.getStatus());
                textCustomerNameContact.setText(activityDTO.getCustomerName());
                details.setText(activityDTO.getComplaintExternalId());
                // getCreatedDate must be non-null for format; the text uses the shared two-line
                // pattern.
                expiry.setText(timeFormat.format(activityDTO.getCreatedDate()));

            }
        }
    }

}
