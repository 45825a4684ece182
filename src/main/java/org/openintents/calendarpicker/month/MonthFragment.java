/*
 * Shows a month grid of calendar events for the search held by MainActivity, with a weekday
 * header, a title and an optional colormap legend. onCreate narrows the search to the logged-in
 * user's non-expense workflows, onViewCreated binds and sizes the views, and setupMonthView loads
 * events through loadEvents and wires the month view's callbacks; refresh repeats setupMonthView.
 * The searchDTO object is shared with the host activity, the broadcast receiver and the day view
 * opened on a click. The receiver is registered in onResume and unregistered in onPause, and the
 * shown month's epoch survives recreation through the saved-instance bundle.
 */
package org.openintents.calendarpicker.month;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.FieldEzBroadcastReceiver;
import com.ralmevex.android.ui.activities.MainActivity;
import com.ralmevex.android.ui.calendar.ScheduleDayView;
import com.ralmevex.android.ui.fragments.CalendarFragment;
import com.ralmevex.android.ui.interfaces.SearchChangeListener;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.openintents.calendarpicker.constants.CalendarPickerConstants.Picker.IntentExtras;
import org.openintents.calendarpicker.data.CalendarEvent;
import org.openintents.calendarpicker.data.ColormapSettings;
import org.openintents.calendarpicker.view.ColormapView;
import org.openintents.calendarpicker.view.DateCallback;
import org.openintents.calendarpicker.view.FlingableMonthView;

public class MonthFragment extends BaseMonthFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, SearchChangeListener, ColormapSettings.ColormapHost {

    static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy");
    static final SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM yyyy");
    private static UserService userService = UserServiceImpl.getInstance();
    TextView monthTitle;
    LinearLayout weekdaysHeader;
    ColormapView colormapView;
    FlingableMonthView monthView;
    Context context;
    Toast toast;
    public static Boolean colormapOverride = true;
    ColormapSettings colormapSettings = new ColormapSettings();
    private FieldEzBroadcastReceiver receiver;
    private CallSearchDTO searchDTO = null;
    private Bundle savedState = null;
    /**
     * Starts at the current time so a save before any title update still stores a usable epoch;
     * updateTitle keeps it in step with the shown month.
     */
    private long displayedEpoch = System.currentTimeMillis();
    ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();

    void updateTitle(Calendar date) {
        monthTitle.setText(monthYearFormat.format(date.getTime()));
        // Saved by onSaveInstanceState and read back by setupMonthView after recreation.
        displayedEpoch = date.getTimeInMillis();
    }

    void applyColormapPrefs(SharedPreferences prefs) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept for setupMonthView, which runs later and again on each refresh, so a restored
        // bundle's epoch is reused every time the view is rebuilt.
        this.savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
        context = getActivity();
        toast = Toast.makeText(context, "Date", Toast.LENGTH_SHORT);

        String strWorkflows = userService.getLoggedInUser().getWorkflows();
        // Entries must be decimal integers, or parseInt throws. An empty string splits into one
        // empty entry, which is skipped.
        String[] workflows = strWorkflows.split(",");
        List<ComplaintWorkflow> fieldEzWorkflows = new ArrayList<>();
        // Requires the host activity to be MainActivity; the returned object is changed in place,
        // so the activity sees the new workflows.
        searchDTO = ((MainActivity) getActivity()).getSearchDTO();

        for (int i = 0; i < workflows.length; i++) {
            if (workflows[i].isEmpty()) {
                continue;
            }
            ComplaintWorkflow complaintWorkflow = workflowRepository.getWorkflowById(Integer.parseInt(workflows[i]));
            // Workflows whose account type is EXPENSE, compared without case, are left out of the
            // search.
            if (!complaintWorkflow.getAccountType().equalsIgnoreCase("EXPENSE")) {
                fieldEzWorkflows.add(complaintWorkflow);
            }
        }

        if (fieldEzWorkflows != null) {
            searchDTO.setWorkflows(fieldEzWorkflows);
        }

        if (receiver == null){
            // The receiver gets the same searchDTO object and this fragment as its listener.
            receiver = new FieldEzBroadcastReceiver(searchDTO, this);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (receiver != null){
            // Unregistering here pairs with the registration in onResume, so each resume adds one
            // registration.
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (receiver == null){
            receiver = new FieldEzBroadcastReceiver(searchDTO, this);
        }
        // Only broadcasts whose action is CalendarFragment's class name reach the receiver.
        IntentFilter filter = new IntentFilter(CalendarFragment.class.getName());
        getActivity().registerReceiver(receiver, filter);
        refresh("");
        refresh("");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        monthTitle = (TextView) view.findViewById(R.id.month_title);
        weekdaysHeader = (LinearLayout) view.findViewById(R.id.weekdays_header);
        colormapView = (ColormapView) view.findViewById(R.id.colormap_view);
        monthView = (FlingableMonthView) view.findViewById(R.id.full_month);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The month grid takes two thirds of the screen height, e.g. 1920 pixels tall gives 1280.
        int h = (int) (dm.heightPixels / 1.5);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, h);
        monthView.setLayoutParams(linearLayoutParams);

        buildWeekdayHeader(weekdaysHeader);
        // setupMonthView must come after the views are bound; it does nothing while monthView is
        // null.
        super.onViewCreated(view, savedInstanceState);
        setupMonthView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.months_view, container, false);
    }

    private void setupMonthView() {
        if (monthView != null) {
            // Load events using data loader.
            QuantityStats stats = new QuantityStats();

            // loadEvents already drops Expense_System events and undated events, and fills stats
            // with per-day maxima.
            List<CalendarEvent> events = loadEvents(searchDTO, stats);
            if (events != null) {
                for (CalendarEvent calendarEvent : events) {
                    if (calendarEvent.getCategory().equalsIgnoreCase("Expense_System")) {
                        events.remove(calendarEvent);
                    }
                }
            }

            // See, whether quantities are used - if yes, we have to display the colormapView
            boolean visualizeQuantities = getActivity().getIntent().getBooleanExtra(
                    "org.openintents.calendarpicker.intent.extra.VISUALIZE_QUANTITIES", false);
            // The colormap legend is made visible only when the launching intent asks for
            // quantities; otherwise its visibility is not touched here.
            colormapSettings.visualizeQuantities = visualizeQuantities;
            if (visualizeQuantities) {
                monthView.colorMapper.setQuantityStats(stats);
                if (getActivity().getIntent().hasExtra(
                        "org.openintents.calendarpicker.intent.extra.BACKGROUND_COLORMAP_QUANTITY_INDEX")) {
                    int quantIx = getActivity().getIntent().getIntExtra(
                            "org.openintents.calendarpicker.intent.extra.BACKGROUND_COLORMAP_QUANTITY_INDEX", -1);
                    // The index is applied only when the extra is present; -1 is just the fallback
                    // for a missing value.
                    colormapSettings.setQuantityIndex(quantIx);
                }
                colormapView.setVisibility(View.VISIBLE);
            }

            // Init views
            monthView.setMonthUpdateCallback(
                    new FlingableMonthView.MonthUpdateCallback() {
                        @Override
                        public void onMonthUpdate(Calendar date) {
                            updateTitle(date);
                        }
                    });

            monthView.setOnDayTouchListener(new DateCallback() {
                @Override
                public void onDate(Date date) {
                    // Touching a day highlights its weekday label in the header.
                    highlightWeekday(date);
                }
            });

            monthView.setOnScrollListener(new DateCallback() {
                @Override
                public void onDate(Date date) {
                }
            });

            monthView.setTransientListener(new DateCallback() {
                @Override
                public void onDate(Date date) {
                    // Transient dates show only month and year, in the single toast reused for
                    // every call.
                    showDateToast(date);
                }
            });

            monthView.setOnDayClickListener(new DateCallback() {
                @Override
                public void onDate(Date date) {
                    // The chosen date is written into the shared searchDTO before it is
                    // serialized, so the day view gets the search with that date.
                    searchDTO.setScheduleDate(date);
                    highlightWeekday(date);

                    Intent intent = new Intent(getContext(), ScheduleDayView.class);
                    Bundle args = new Bundle();
                    args.putSerializable("com.fieldez.mobile.searchDTO", searchDTO);
                    intent.putExtras(args);
                    startActivity(intent);
                }
            });

            registerForContextMenu(monthView);

            // Start month order: saved bundle first, then the intent's epoch extra, otherwise now,
            // since a new GregorianCalendar holds the current time.
            Calendar startDay = new GregorianCalendar();
            // Saved instance has priority over intent
            if (savedState != null) {
                // Restore time from instance
                startDay.setTimeInMillis(savedState.getLong("BUNDLE_CALENDAR_EPOCH"));
            } else if (getActivity().getIntent().hasExtra(IntentExtras.EXTRA_EPOCH)) {
                // Restore time from intent
                startDay.setTimeInMillis(
                        getActivity().getIntent().getLongExtra(IntentExtras.EXTRA_EPOCH,
                                startDay.getTimeInMillis()));
            }
            updateTitle(startDay);

            // Host and events are set before setMonthAndHighlight moves the view to the start day.
            monthView.setColorMappingHost(this);
            monthView.setEvents(events);
            monthView.setMonthAndHighlight(startDay.getTime());

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    void buildWeekdayHeader(LinearLayout parent) {
        // Zero width with weight 1 gives each of the seven labels an equal share of the row.
        LinearLayout.LayoutParams weekdayParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        Calendar mCalendar = Calendar.getInstance();
        // Starting at the locale's first weekday makes the header order match the index
        // highlightWeekday computes.
        mCalendar.set(Calendar.DAY_OF_WEEK, mCalendar.getFirstDayOfWeek());

        for (int i = 0; i < 7; i++) {
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setTypeface(Typeface.DEFAULT_BOLD);
            label.setText(weekdayFormat.format(mCalendar.getTime()));
            parent.addView(label, weekdayParams);
            // roll wraps within the week without changing the week, so seven steps visit each
            // weekday once, e.g. Monday-first gives Mon through Sun.
            mCalendar.roll(Calendar.DAY_OF_WEEK, 1);
        }
    }

    void showDateToast(Date date) {
        toast.setText(monthYearFormat.format(date));
        toast.show();
    }

    void highlightWeekday(Date date) {
        int highlightIdx = -1;
        if (date != null) {
            Calendar cal = new GregorianCalendar();
            cal.setTime(date);
            // Offset of the date's weekday from the locale's first weekday, matching header order:
            // with Sunday (1) first, Tuesday (3) gives 2; with Monday (2) first, Sunday (1) gives
            // (1 - 2 + 7) % 7 = 6, the last label. A null date keeps -1, so no label is
            // highlighted.
            highlightIdx = (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
        }

        for (int i = 0; i < weekdaysHeader.getChildCount(); i++) {
            TextView text = (TextView) weekdaysHeader.getChildAt(i);
            int color = getResources().getColor(i == highlightIdx ?
                    R.color.weekday_highlight : android.R.color.secondary_text_dark);
            text.setTextColor(color);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("MonthActivity : onSaveInstanceState", "Bundle: " + outState + " month_view : " + monthView);
        outState.putLong("BUNDLE_CALENDAR_EPOCH", displayedEpoch);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the two colormap keys are passed on to applyColormapPrefs.
        if ("colormap_override".equals(key) ||
                "enable_colormap_override".equals(key)) {
            applyColormapPrefs(prefs);
        }
    }

    @Override
    public ColormapSettings getColormapHost() {
        return this.colormapSettings;
    }

    @Override
    public void workflowChanged(String workflowId) {

    }

    @Override
    public void refresh(String query) {
        // The query is ignored; the whole month view is rebuilt from searchDTO, reloading events
        // and replacing every listener.
        setupMonthView();
    }

}
