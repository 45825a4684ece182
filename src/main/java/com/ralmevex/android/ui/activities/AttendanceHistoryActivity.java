/*
 * Shows one user's punch attendance history as a scrollable list. onCreate reads the user id and
 * name from the launching intent and loads that user's records from the shared
 * AttendanceRepository. It then hands them to an inner RecyclerView adapter, whose holders fill
 * one row per record with date, in and out times, deviation, cancellation reason and a
 * colour-coded status. The adapter keeps its own copy of the records and shows or hides the
 * activity's no-data message when it is built or its data is replaced, so that message view must
 * be looked up before the adapter is created. The toolbar's home button closes the screen.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AttendanceHistoryActivity extends AbstractActivity{

    /**
     * The records as loaded from the repository; the adapter works on a copy, so later changes to
     * this list are not shown.
     */
    private List<PunchAttendance> punchAttendance;
    private RecyclerView rView;
    private AttendanceHistoryAdapter rAdapter;
    private TextView noDataText;
    /**
     * Repository singleton shared by every instance of this activity, fetched once when the class
     * is loaded.
     */
    private static AttendanceRepository attendanceRepository =  AttendanceRepository.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        disableEntryTransition(true);
        disableExitTransition(true);
        setContentView(R.layout.activity_attendance_history);

        // A missing "userId" extra falls back to 0, which is passed to the repository as is.
        int userId = getIntent().getIntExtra("userId",0);
        String userName = getIntent().getStringExtra("name");

        punchAttendance = attendanceRepository.getUsersAttendanceHistory(userId);
        addSupportToolbar(this, userName, true, false);
        // Must run before the adapter is built, because the adapter constructor calls
        // invalidateEmptyRow, which writes to noDataText.
        noDataText = (TextView)findViewById(R.id.noDataMessage);
        rView = (RecyclerView) findViewById(R.id.attendanceListRecyclerView);
        rAdapter = new AttendanceHistoryAdapter(AttendanceHistoryActivity.this, punchAttendance);
        rView.setAdapter(rAdapter);
        rAdapter.notifyItemRangeChanged(0, rAdapter.getItemCount());
        rView.setLayoutManager(new LinearLayoutManager(AttendanceHistoryActivity.this));
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up/home button ends this activity; the event is still passed on to the
            // superclass handler afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Binds the activity's attendance records to rows and offers item-level add, remove and move
     * operations that keep the RecyclerView's animations in step with the backing list.
     */
    public class AttendanceHistoryAdapter extends RecyclerView.Adapter<AttendanceHistoryAdapter.AttendanceHistoryHolder> {

       private final int OPEN = 6;
       private int CLOSED = 4;
       private final LayoutInflater inflater;

       /**
        * Working copy the rows are bound from; each add, remove, move and full replace below also
        * notifies the RecyclerView, so the list and the views stay aligned.
        */
       List<PunchAttendance> adapterList;

        private AttendanceHistoryAdapter(Context context, List<PunchAttendance> list){
            inflater = LayoutInflater.from(context);
            // Copying means removals and moves made here never touch the list the caller passed
            // in.
            adapterList = new ArrayList<>(list);
            invalidateEmptyRow();
        }
        /**
         * Turns the current rows into the given list with per-item animations instead of a full
         * refresh; removals must run first, then additions, then moves. Example: rows [A,B,C] and
         * target [C,A]: B is removed giving [A,C], nothing is added, then target index 1 (A) is
         * found at 0 and moved, giving [C,A]. Matching uses PunchAttendance.equals, and the
         * no-data message is not refreshed here.
         */
        public void animateTo(List<PunchAttendance> list) {
            applyAndAnimateRemovals(list);
            applyAndAnimateAdditions(list);
            applyAndAnimateMovedItems(list);
        }

        private void applyAndAnimateRemovals(List<PunchAttendance> list) {
            // Walks backwards so that removing index i never shifts an index still to be visited.
            for (int i = adapterList.size() - 1; i >= 0; i--) {
                final PunchAttendance model = adapterList.get(i);
                if (!list.contains(model)) {
                    removeItem(i);
                }
            }
        }

        private void applyAndAnimateAdditions(List<PunchAttendance> list) {
            for (int i = 0, count = list.size(); i < count; i++) {
                final PunchAttendance model = list.get(i);
                if (!adapterList.contains(model)) {
                    // Inserts at the item's index in the target list; because removals already
                    // ran, the list is never shorter than i at this point.
                    addItem(i, model);
                }
            }
        }

        private void applyAndAnimateMovedItems(List<PunchAttendance> list) {
            // For each target slot, from the end, finds where that item sits now and moves it
            // there when the positions differ.
            for (int toPosition = list.size() - 1; toPosition >= 0; toPosition--) {
                final PunchAttendance model = list.get(toPosition);
                final int fromPosition = adapterList.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

        public void removeItem(int position) {
            final PunchAttendance model = adapterList.remove(position);
            notifyItemRemoved(position);
        }

        public void addItem(int position, PunchAttendance model) {
            adapterList.add(position, model);
            notifyItemInserted(position);
        }

        public void moveItem(int fromPosition, int toPosition) {
            final PunchAttendance model = adapterList.remove(fromPosition);
            adapterList.add(toPosition, model);
            notifyItemMoved(fromPosition, toPosition);
        }

        public PunchAttendance getItemAtPosition(int position){
            return adapterList.get(position);
        }

        /**
         * Replaces every row at once with a full refresh, then updates the no-data message for the
         * new size.
         */
        public void changeAdapterData(List<PunchAttendance> data){
            adapterList.clear();
            adapterList.addAll(data);
            notifyDataSetChanged();
            invalidateEmptyRow();
        }

        @Override
        public AttendanceHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.attendance_history_row, parent, false);
            AttendanceHistoryHolder holder = new AttendanceHistoryHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(AttendanceHistoryHolder holder, int position) {
            PunchAttendance mCurrent = adapterList.get(position);
            holder.bindData(mCurrent);
        }

        @Override
        public int getItemCount() {
            return adapterList.size();
        }


        /**
         * Holds the views of one history row; bindData rewrites every field, so recycled rows
         * never show stale text from a previous record.
         */
        class AttendanceHistoryHolder extends RecyclerView.ViewHolder {

            private TextView status;
            private TextView statusText;
            private TextView deviation;
            private TextView deviationText;
            private TextView punchInTime;
            private TextView punchInTimeText;
            private TextView punchOutTime;
            private TextView reason;
            private TextView reasonText;
            private TextView punchOutTimeText;
            private TextView dateFilter;
            private LinearLayout rowLayout;
            private ColorStateList defaultStatusColors;

            private AttendanceHistoryHolder(View view){
                super(view);
                status = (TextView)view.findViewById(R.id.attendancehistory_status);
                // Captures the layout's own status colours before any bind changes them, so
                // bindData can restore them on a recycled row.
                defaultStatusColors = status.getTextColors();
                statusText = (TextView)view.findViewById(R.id.attendancehistory_statusText);
                deviation = (TextView)view.findViewById(R.id.attendancehistory_deviation);
                deviationText = (TextView)view.findViewById(R.id.attendancehistory_deviation_text);
                punchInTime = (TextView)view.findViewById(R.id.attendancehistory_punchintime);
                punchInTimeText = (TextView)view.findViewById(R.id.attendancehistory__punchintime_text);
                punchOutTime = (TextView)view.findViewById(R.id.attendancehistory__punchouttime);
                punchOutTimeText = (TextView)view.findViewById(R.id.attendancehistory__punchouttime_text);
                dateFilter = (TextView)view.findViewById(R.id.attendancehistory_datefilter);
                reason = (TextView)view.findViewById(R.id.attendancehistory_reason);
                reasonText = (TextView)view.findViewById(R.id.attendancehistory_reason_text);
                rowLayout = (LinearLayout)view.findViewById(R.id.attendanceListForegrounds);
            }

            /**
             * A null record leaves the row's views as the previous bind left them.
             */
            private void bindData(PunchAttendance data){
                if(data != null){
                    deviationText.setText("Deviation : ");
                    if(data.getPunchdeviation() != null){
                        deviation.setText(data.getPunchdeviation().toString());
                    }else{
                        deviation.setText("--");
                    }
                    // Today's day of year and year are read before cal is moved to the punch time,
                    // so both sides of the comparison come from the same Calendar.
                    Calendar cal = Calendar.getInstance();
                    int mToday =  cal.get(Calendar.DAY_OF_YEAR);
                    int mYear = cal.get(Calendar.YEAR);
                    // When the punch time is null cal keeps the current moment, so the check below
                    // matches and the row is labelled Today.
                    if(data.getPunchTime() != null)
                        cal.setTime(data.getPunchTime());
                    SimpleDateFormat df = new SimpleDateFormat("dd MMM");
                    // Both day of year and year must match; e.g. day 40 of last year differs only
                    // in year and is shown as a date such as "09 Feb".
                    if(mToday == cal.get(Calendar.DAY_OF_YEAR) && mYear == cal.get(Calendar.YEAR))
                        dateFilter.setText("Today");
                    else
                        dateFilter.setText(df.format(data.getPunchTime()));
                    // 12-hour clock with an AM/PM marker, used for both in and out times; a
                    // missing time shows "--".
                    SimpleDateFormat dfm = new SimpleDateFormat("hh:mm a");
                    String punchIn = data.getPunchTime() != null ? dfm.format(data.getPunchTime()) : "--";
                    punchInTime.setText(punchIn);
                    punchInTimeText.setText("In Time : ");
                    punchOutTimeText.setText("Out Time : ");
                    reasonText.setText("Reason : ");
                    statusText.setText("Status : ");
                    String punchOut = "--";
                    if(data.getPunchOutTime() != null){
                        punchOut = dfm.format(data.getPunchOutTime());
                    }
                    punchOutTime.setText(punchOut);
                    if(data.getPunchCancellationReason() != null){
                        reason.setText(data.getPunchCancellationReason());
                    }else{
                        reason.setText("--");
                    }
                    if(data.getPunchAttendanceStatus() != null){
                        status.setText(data.getPunchAttendanceStatus());
                        // Compared ignoring case, so "REJECTED" and "rejected" both get the
                        // outbox_red colour.
                        if(data.getPunchAttendanceStatus().equalsIgnoreCase("Rejected")){
                            status.setTextColor(ContextCompat.getColor(AttendanceHistoryActivity.this, R.color.outbox_red));
                        }else if(data.getPunchAttendanceStatus().equalsIgnoreCase("Approved")){
                            status.setTextColor(ContextCompat.getColor(AttendanceHistoryActivity.this, R.color.swipeoption_green));
                        }else{
                            // The reset is needed because holders are reused; without it a
                            // recycled row would keep the colour of an earlier Rejected or
                            // Approved record.
                            status.setTextColor(defaultStatusColors);
                        }
                    }else{
                        status.setText("--");
                        status.setTextColor(defaultStatusColors);
                    }
                }
            }

        }

        /**
         * Shows "No Attendance" when the adapter holds no rows and hides the message otherwise;
         * the message view belongs to the activity, not to the list.
         */
        public void invalidateEmptyRow(){
            if (adapterList.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText("No Attendance");
            } else {
                noDataText.setVisibility(View.GONE);
            }

        }

    }
}
