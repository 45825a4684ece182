/*
 * Shows one day's open complaint schedules as blocks laid over a 24-row hour grid, and lets
 * permitted users tap an hour to start scheduling at that time. onCreate reads the search criteria
 * from the launching intent, getSchedules fetches the matching entries ordered by start time, and
 * draw places them. draw groups entries whose hours overlap into clusters held in conflictedDtos,
 * and calculateAndDraw splits the screen width evenly among a cluster's members before drawView
 * positions each block from its start minute and duration. Tapping a block opens its details, and
 * tapping an hour row asks for a workflow and then opens the scheduling screen. A logout broadcast
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.ralmevex.android.ui.calendar;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.dto.ScheduledComplaintDTO;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.service.ComplaintScheduleService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintScheduleServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.services.LogoutReceiver;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.ui.activities.HomePageBrickActivity;
import com.ralmevex.android.ui.activities.ScheduleActivity;
import com.ralmevex.android.ui.activities.ShowDetailsActivity;
import com.ralmevex.android.util.IntentUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ScheduleDayView extends AbstractActivity {

    /**
     * Repository singletons are static, so every instance of this activity shares them.
     */
    private static ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
    private static ComplaintScheduleService complaintScheduleService = ComplaintScheduleServiceImpl.getInstance();
    /**
     * Cluster of overlapping entries built while draw walks the list. Because it is a field, it
     * keeps its contents from one loop iteration to the next, and it is flushed when a
     * non-overlapping entry arrives.
     */
    List<ComplaintDTO> conflictedDtos = new ArrayList<>();
    /**
     * Every schedule block that drawView adds to the grid is also kept here.
     */
    List<TextView> dummyTvList = new ArrayList<>();
    private List<ComplaintDTO> dtos;
    private CallSearchDTO searchDto;
    private TextView title;
    private LogoutReceiver logoutReceiver;
    private SessionManager session;
    private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();

    private UserService userService = UserServiceImpl.getInstance();
    User loggedInUser;

    /**
     * Util method for getting Date Objects with time set.
     */
    static Date getDate(int hour, int min) {
        // The calendar starts at the current instant, so the date is today and seconds and
        // milliseconds keep their current values; only hour and minute are replaced.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        return calendar.getTime();
    }

    /**
     * Compares only hour-of-day and minute fields, never dates. With checkTime given, it returns
     * true when checkTime's hour lies strictly between the start and end hours, and isCheckMin is
     * ignored: 10:00 to 12:30 with a check at 11:15 gives 10 < 11 < 12, which is true, while a
     * check at 12:15 gives false. Without checkTime, it returns true when both times fall in the
     * same hour and, if isCheckMin is set, startTime's minute is earlier than endTime's.
     */
    static boolean isHourConflicting(Date startTime, Date endTime, Date checkTime, boolean isCheckMin) {
        Calendar startCal = new GregorianCalendar();
        startCal.setTime(startTime);
        Calendar endCal = new GregorianCalendar();
        endCal.setTime(endTime);
        if (checkTime != null) {
            Calendar checkCal = new GregorianCalendar();
            checkCal.setTime(checkTime);
            return ((startCal.get(Calendar.HOUR_OF_DAY) >= checkCal.get(Calendar.HOUR_OF_DAY) || endCal.get(Calendar.HOUR_OF_DAY) <= checkCal.get(Calendar.HOUR_OF_DAY)) ? false : true);

        } else {
            if (startCal.get(Calendar.HOUR_OF_DAY) == endCal.get(Calendar.HOUR_OF_DAY) && (!isCheckMin || (startCal.get(Calendar.MINUTE) < endCal.get(Calendar.MINUTE)))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check stops this instance from registering the receiver twice; onDestroy
        // unregisters it and clears the field.
        if (null == logoutReceiver) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.fieldez.android.ACTION_LOGOUT");
            logoutReceiver = new LogoutReceiver(this);
            registerReceiver(logoutReceiver, intentFilter);
        }

        setContentView(R.layout.day_view_new);

        addSupportToolbar(this, "Day Schedule", true, false);

        title = (TextView) findViewById(R.id.title);
        session = new SessionManager(ApplicationContext.getContext());
        loggedInUser = userService.getLoggedInUser();

        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The launching intent must carry a CallSearchDTO under this key. With no extras, or no
        // entry under the key, the calls below throw.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        searchDto = (CallSearchDTO) bundle.getSerializable("com.fieldez.mobile.searchDTO");
        searchDto.setClosed(false);
        setDate(title, searchDto.getScheduleDate().getTime());
        dtos = getSchedules();

        // A null result skips all drawing, including the today divider and the hour-row listeners.
        if (dtos != null) {
            draw(dtos);
        }
    }

    /**
     * A single entry is drawn full width at index 0. Any other list is grouped into clusters, and
     * each cluster is drawn as equal columns.
     */
    private void draw(List<ComplaintDTO> dtos) {
        if (dtos != null && dtos.size() == 1) {
            drawView(dtos.get(0), 0, 0);
        } else {
            // Entries are clustered by comparing each one with every member of the current
            // cluster. This relies on the startTime ordering set in getSchedules. A
            // non-conflicting entry flushes the cluster as side-by-side columns and starts a new
            // one. An empty list draws nothing.
            for (ComplaintDTO dto : dtos) {
                if (conflictedDtos.size() > 0) {
                    boolean isConflicting = false;
                    for (ComplaintDTO member : conflictedDtos) {
                        // The four checks ask whether both entries start in the same hour, both
                        // end in the same hour, dto starts in the hour that member ends but at an
                        // earlier minute, or dto's start hour lies strictly inside member's hours.
                        // Member 10:00 to 12:30 and dto 12:15 to 13:00 conflict, because 12 equals
                        // 12 and 15 < 30. Dto 12:30 to 13:00 does not, because 30 < 30 is false
                        // and 12 is not strictly between 10 and 12.
                        boolean isStartTimeConflicting = isHourConflicting(dto.getStartTime(), member.getStartTime(), null, false);
                        boolean isEndTimeConflicting = isHourConflicting(dto.getEndTime(), member.getEndTime(),  null, false);
                        boolean isStartEndTimeConflicting = isHourConflicting(dto.getStartTime(), member.getEndTime(), null, true);
                        boolean isEndStartTimeConflicting = isHourConflicting(member.getStartTime(), member.getEndTime(), dto.getStartTime(), true);
                        // The flags are ORed over every member, so overlapping any one member is
                        // enough to join the cluster.
                        isConflicting |= isStartTimeConflicting || isEndTimeConflicting || isStartEndTimeConflicting || isEndStartTimeConflicting;
                    }

                    if (isConflicting) {
                        conflictedDtos.add(dto);
                    }else {
                        // Widths come from the size of the whole cluster, so every member of a
                        // flushed cluster gets the same column width and its own column index.
                        for (ComplaintDTO complaintDTO : conflictedDtos) {
                            calculateAndDraw(conflictedDtos, complaintDTO);
                        }
                        conflictedDtos.clear();
                        conflictedDtos.add(dto);
                    }
                } else {
                    conflictedDtos.add(dto);
                }
            }

            // No later entry exists to flush the last cluster, so it is drawn here.
            if (conflictedDtos.size() > 0) {
                for (ComplaintDTO conflictedDto : conflictedDtos) {
                    calculateAndDraw(conflictedDtos, conflictedDto);
                }
            }
        }

        // The red current-time line appears only when the viewed date is today.
        if(DateUtils.isToday(searchDto.getScheduleDate().getTime())) {
            drawCurrentDivider();
        }

        // Hour rows become tappable only for users with this permission. The layout must define
        // rows RL0 to RL23, which are looked up by resource name.
        if(loggedInUser.hasPermission("complaint.schedule")) {
            for (int i = 0; i <= 23; i++) {
                // The anonymous listener needs a final copy of the loop index.
                final int j = i;
                RelativeLayout tv = (RelativeLayout) findViewById(this.getResources().getIdentifier("RL" + i, "id", this.getPackageName()));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Calendar cal = new GregorianCalendar();
                        final Calendar endCal = new GregorianCalendar();
                        cal.setTime(searchDto.getScheduleDate());
                        endCal.setTime(searchDto.getScheduleDate());
                        // The slot runs from hour j to j + 1 on the searched date and keeps that
                        // date's minutes and seconds. For j = 23, the lenient calendar rolls hour
                        // 24 over to midnight of the next day.
                        cal.set(Calendar.HOUR_OF_DAY, j);
                        endCal.set(Calendar.HOUR_OF_DAY, j + 1);
                        final ScheduledComplaintDTO scheduledComplaintDTO = new ScheduledComplaintDTO(cal.getTime(), endCal.getTime(), null);
                        IntentUtil.setSchedule(scheduledComplaintDTO);
                        final Intent scheduleIntent = new Intent(getApplicationContext(), ScheduleActivity.class);
                        scheduleIntent.putExtra("IS_FROM_LIST", false);
                        IntentUtil.setSchedule(scheduledComplaintDTO);


                        // The picker lists every workflow from the repository in single-choice
                        // mode, on a white list inside a transparent dialog window.
                        final ListView wfsToAdd = new ListView(ScheduleDayView.this);
                        ArrayAdapter<ComplaintWorkflow> arrayAdapter = new ArrayAdapter<ComplaintWorkflow>(ScheduleDayView.this, android.R.layout.simple_list_item_1, new ArrayList<ComplaintWorkflow>(workflowRepository.getAll()));
                        wfsToAdd.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                        wfsToAdd.setAdapter(arrayAdapter);
                        wfsToAdd.setCacheColorHint(Color.TRANSPARENT);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleDayView.this);
                        builder.setTitle("Select");
                        builder.setView(wfsToAdd);
                        final AlertDialog dialog = builder.create();
                        wfsToAdd.setBackgroundColor(Color.WHITE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        wfsToAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Focus is requested before setSelection, so the list leaves touch
                                // mode and getSelectedItem returns the tapped row rather than
                                // nothing.
                                wfsToAdd.requestFocusFromTouch();
                                wfsToAdd.setSelection(position);
                                // The chosen workflow is stored in LabelUtil, next to the slot
                                // already stored in IntentUtil, before ScheduleActivity starts and
                                // this activity finishes.
                                LabelUtil.setWorkflow(workflowRepository.getWorkflowById(((ComplaintWorkflow) wfsToAdd.getSelectedItem()).getId()));
                                LabelUtil.setWorkflowEntityName(((ComplaintWorkflow) wfsToAdd.getSelectedItem()).getEntityNames());
                                dialog.dismiss();
                                startActivity(scheduleIntent);
                                finish();
                            }
                        });
                        dialog.show();

                    }
                });
            }
        }
    }


    /**
     * Builds an unplaced block view with a translucent grey, rounded background and uneven
     * padding; drawView then sets its text, size and position.
     */
    private TextView getDummyTextView() {
        float[] outerR = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        int[] colors = {Color.parseColor("#50323232"), Color.parseColor("#50323232")};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradientDrawable.setGradientCenter(5, 5);
        gradientDrawable.setCornerRadius(5);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        TextView dummyTv = new TextView(this);
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            dummyTv.setBackgroundDrawable(gradientDrawable);
        } else {
            dummyTv.setBackground(gradientDrawable);
        }
        dummyTv.setPadding(10, 10, 5, 0);

        return dummyTv;
    }



    /**
     * A width of 0 means the entry stands alone and fills the parent. Index picks the entry's
     * column within its cluster.
     */
    private void drawView(final ComplaintDTO dto, int width, int index) {
        final Calendar startTime = new GregorianCalendar();
        startTime.setTime(dto.getStartTime());

        final int startHour = startTime.get(Calendar.HOUR_OF_DAY);
        final int startMin = startTime.get(Calendar.MINUTE);
        // Duration in whole minutes, computed from the absolute times, so the count continues
        // across midnight.
        final int timeSpan = (int) ((dto.getEndTime().getTime() - dto.getStartTime().getTime()) / (60 * 1000));
        final RelativeLayout containerLL = (RelativeLayout) findViewById(R.id.containerLL);
        final RelativeLayout tv =
                (RelativeLayout) findViewById(this.getResources().getIdentifier("RL" + startHour, "id", this.getPackageName()));
        int hourHeight, hourWidth, topMargin, heightMargin;
        hourHeight = tv.getLayoutParams().height;
        TextView timeText6 = (TextView) findViewById(R.id.timeText6);
        hourWidth = timeText6.getLayoutParams().width;
        // Heights come from the hour row's layout params, so minutes scale to pixels. With 120 px
        // rows, a 10:30 start gives topMargin 30 * 120 / 60 = 60, and a 90-minute span gives a
        // height of 180, both truncated by integer division.
        topMargin = (startMin * hourHeight) / 60;
        heightMargin = (timeSpan * hourHeight) / 60;
        if (width == 0) {
            width = RelativeLayout.LayoutParams.FILL_PARENT;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, heightMargin);
        // The block is anchored to the top of its start-hour row and then shifted down by
        // topMargin.
        params.addRule(RelativeLayout.ALIGN_TOP, tv.getId());

        // Columns sit to the right of the hour label column with 2 px gaps. With an hour width of
        // 120 and an item width of 319, index 0 starts at 122 and index 1 starts at 120 + 2 + 319
        // + 2 = 443.
        params.setMargins(hourWidth + 2 + (width * index) + (index * 2), topMargin, 2, 0);

        TextView dummyTv = getDummyTextView();
        // A resource flag chooses between the external id and customer name on one ellipsized
        // line, or the full customer name followed by the workflow name.
        if (this.getResources().getBoolean(R.bool.showExternalId)) {
            dummyTv.setText(dto.getExternalId() + "-" + dto.getCustomerName() + "\n" + dto.getWorkflowName());
            dummyTv.setEllipsize(TextUtils.TruncateAt.END);
            dummyTv.setLines(1);
        } else {
            dummyTv.setText(dto.getCustomerName() + " "
                    + (dto.getCustomerMiddleName() != null ? dto.getCustomerMiddleName() : "") + " "
                    + (dto.getCustomerLastName() != null ? dto.getCustomerLastName() : "") + "-" + dto.getWorkflowName());
        }
        dummyTv.setTextColor(Color.BLACK);
        dummyTv.setLayoutParams(params);
        dummyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ShowDetailsActivity.class);
                // A tap stores the entry's schedule in IntentUtil and its workflow in LabelUtil,
                // then opens the details screen and finishes this one.
                IntentUtil.setSchedule(new ScheduledComplaintDTO(dto.getStartTime(), dto.getEndTime(), dto));
                intent.putExtra("com.fieldez.android.complaintId", dto.getComplaintId());
                intent.putExtra("com.fieldez.android.complaintExternalId", dto.getExternalId());
                final ComplaintWorkflow workflow = workflowRepository.getWorkflowById(dto.getWorkflowId());
                LabelUtil.setWorkflow(workflow);
                LabelUtil.setWorkflowEntityName(workflow.getEntityNames());
                startActivity(intent);
                finish();
            }
        });

        containerLL.addView(dummyTv);
        dummyTvList.add(dummyTv);
    }

    /**
     * Splits the screen width, minus the hour label column, evenly across a cluster. A 1080 px
     * screen with a 120 px hour column and 3 entries gives (1080 - (120 + 3)) / 3 = 319. The
     * column index is the entry's position in the list as found by indexOf.
     */
    void calculateAndDraw(List<ComplaintDTO> conflictedDtos, ComplaintDTO conflictedDto) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        final int outMetricsWidth = outMetrics.widthPixels;
        final int outMetricsHeight = outMetrics.heightPixels;
        TextView timeText6 = (TextView) findViewById(R.id.timeText6);
        int hourWidthForFillSpace = timeText6.getLayoutParams().width;
        int itemWidth = (outMetricsWidth - (hourWidthForFillSpace + conflictedDtos.size())) / conflictedDtos.size();
        int index = conflictedDtos.indexOf(conflictedDto);
        drawView(conflictedDto, itemWidth, index);
    }

    /**
     * Draws a 2 px red line across the current hour row at the current minute, using the same
     * minute-to-pixel scaling as drawView.
     */
    private void drawCurrentDivider() {
        final Calendar cal = Calendar.getInstance();

        final RelativeLayout containerLL = (RelativeLayout) findViewById(R.id.containerLL);
        final int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        final int currentMin = cal.get(Calendar.MINUTE);
        View view = new View(ScheduleDayView.this);
        view.setBackgroundColor(Color.RED);
        final RelativeLayout tv =
                (RelativeLayout) findViewById(this.getResources().getIdentifier("RL" + currentHour, "id", this.getPackageName()));
        int hourHeight, hourWidth, topMargin;
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 2);
        hourHeight = tv.getLayoutParams().height;
        TextView timeText6 = (TextView) findViewById(R.id.timeText6);
        hourWidth = timeText6.getLayoutParams().width;
        topMargin = (currentMin * hourHeight) / 60;
        params.addRule(RelativeLayout.ALIGN_TOP, tv.getId());

        params.setMargins(hourWidth, topMargin, 0, 0);
        view.setLayoutParams(params);
        containerLL.addView(view);
    }


    /**
     * Formats the date with abbreviated weekday and month, plus day and year, in the device
     * locale.
     */
    private void setDate(TextView view, long date_long) {
        view.setText(DateUtils.formatDateTime(this, date_long, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY));
    }

    private List<ComplaintDTO> getSchedules() {
        List<ComplaintDTO> ret = null;
        if (null != searchDto) {
            // The clustering in draw depends on this startTime ordering; closed entries are
            // excluded.
            searchDto.setOrderBy("startTime");
            searchDto.setClosed(false);
            ret = complaintRepository.searchCall(searchDto, true, false);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        // Unregisters only what onCreate registered, and clears the field so that a second call
        // does nothing.
        if (null != logoutReceiver) {
            unregisterReceiver(logoutReceiver);
            logoutReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add("Home");
        item.setIcon(R.drawable.home);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar's home arrow is matched by id; the other items are matched by title.
        // Home clears the back stack above HomePageBrickActivity, and every branch still passes
        // the item to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else if (item.getTitle().equals(("Logout"))) {
            session.invalidateSession();
        } else if (item.getTitle().equals("Home")) {
            Intent intent = new Intent(this, HomePageBrickActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (item.getTitle().equals(getResources().getString(R.string.app_title))) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
