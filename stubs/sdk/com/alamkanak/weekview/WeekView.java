// Stand-in for the app's modified copy of WeekView (a day/week calendar view), which can't be had
// here: a plain view that lays the events of its visible days out by the hour, reports taps on
// events and long presses on empty slots, pages by a fling, and keeps to a date range.
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeekView extends View {

    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    public interface EmptyViewLongPressListener {
        void onEmptyViewLongPress(Calendar time);
    }

    public interface ScrollListener {
        void onFirstVisibleDayChanged(Calendar newFirstVisibleDay, Calendar oldFirstVisibleDay);

        void onVerticallyScrolled();
    }

    private final Paint linePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eventPaint = new Paint();
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d", Locale.getDefault());
    private final GestureDetector gestureDetector;
    private final List<WeekViewEvent> events = new ArrayList<>();
    private final List<RectF> eventRects = new ArrayList<>();
    private final List<WeekViewEvent> drawnEvents = new ArrayList<>();
    private final float headerHeight;
    private final float timeColumnWidth;
    private int hourHeight;
    private int hourSeparatorHeight;
    private int numberOfVisibleDays = 3;
    private Calendar firstVisibleDay = dayStart(Calendar.getInstance());
    private Calendar minDate;
    private Calendar maxDate;
    private MonthLoader.MonthChangeListener monthChangeListener;
    private EventClickListener eventClickListener;
    private EmptyViewLongPressListener emptyViewLongPressListener;
    private ScrollListener scrollListener;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hourHeight = dp(50);
        hourSeparatorHeight = dp(1);
        headerHeight = dp(28);
        timeColumnWidth = dp(44);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        linePaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = drawnEvents.size() - 1; i >= 0; i--) {
                    if (eventRects.get(i).contains(e.getX(), e.getY())) {
                        if (eventClickListener != null) {
                            eventClickListener.onEventClick(drawnEvents.get(i), new RectF(eventRects.get(i)));
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                for (RectF rect : eventRects) {
                    if (rect.contains(e.getX(), e.getY())) {
                        return;
                    }
                }
                Calendar time = timeAt(e.getX(), e.getY());
                if (time != null && emptyViewLongPressListener != null) {
                    performLongClick();
                    emptyViewLongPressListener.onEmptyViewLongPress(time);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A drag moves nothing here and only reports vertical drags to the scroll
                // listener; the library's WeekView scrolls its days and hours with the finger.
                if (Math.abs(distanceY) > Math.abs(distanceX) && scrollListener != null) {
                    scrollListener.onVerticallyScrolled();
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A horizontal fling pages by the whole number of visible days, where the
                // library's WeekView scrolls on with the fling's speed.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                Calendar day = (Calendar) firstVisibleDay.clone();
                day.add(Calendar.DAY_OF_MONTH, velocityX < 0 ? numberOfVisibleDays : -numberOfVisibleDays);
                moveTo(day, true);
                return true;
            }
        });
    }

    /**
     * Shows the given day first, kept inside the date range.
     */
    public void goToDate(Calendar date) {
        moveTo(dayStart(date), false);
    }

    /**
     * Asks the month listener for the events of the shown days again and redraws.
     */
    public void notifyDatasetChanged() {
        loadEvents();
        invalidate();
    }

    /**
     * The first and the last day that can be shown; null for no limit.
     */
    public void setDateRange(Calendar minDate, Calendar maxDate) {
        this.minDate = minDate != null ? dayStart(minDate) : null;
        this.maxDate = maxDate != null ? dayStart(maxDate) : null;
        moveTo(firstVisibleDay, false);
    }

    public void setNumberOfVisibleDays(int numberOfVisibleDays) {
        this.numberOfVisibleDays = Math.max(1, numberOfVisibleDays);
        moveTo(firstVisibleDay, false);
    }

    public void setHourHeight(int hourHeight) {
        this.hourHeight = hourHeight;
        requestLayout();
    }

    public void setHourSeparatorHeight(int hourSeparatorHeight) {
        this.hourSeparatorHeight = hourSeparatorHeight;
        invalidate();
    }

    public void setMonthChangeListener(MonthLoader.MonthChangeListener monthChangeListener) {
        this.monthChangeListener = monthChangeListener;
        notifyDatasetChanged();
    }

    public void setOnEventClickListener(EventClickListener listener) {
        this.eventClickListener = listener;
    }

    public void setEmptyViewLongPressListener(EmptyViewLongPressListener listener) {
        this.emptyViewLongPressListener = listener;
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the full 24 hours in height, so a parent has to scroll it; the library's
        // WeekView fits the height it is given and scrolls the hours inside.
        int height = Math.max(getSuggestedMinimumHeight(), (int) (headerHeight + 24 * hourHeight));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dayWidth = (getWidth() - timeColumnWidth) / numberOfVisibleDays;
        textPaint.setColor(Color.DKGRAY);
        for (int hour = 0; hour < 24; hour++) {
            float y = headerHeight + hour * hourHeight;
            canvas.drawRect(timeColumnWidth, y, getWidth(), y + hourSeparatorHeight, linePaint);
            canvas.drawText(String.format(Locale.getDefault(), "%02d:00", hour), dp(4), y + textPaint.getTextSize(), textPaint);
        }
        eventRects.clear();
        drawnEvents.clear();
        for (int i = 0; i < numberOfVisibleDays; i++) {
            Calendar day = (Calendar) firstVisibleDay.clone();
            day.add(Calendar.DAY_OF_MONTH, i);
            float left = timeColumnWidth + i * dayWidth;
            textPaint.setColor(Color.DKGRAY);
            canvas.drawText(dayFormat.format(day.getTime()), left + dp(4), headerHeight - dp(8), textPaint);
            canvas.drawRect(left, headerHeight, left + hourSeparatorHeight, getHeight(), linePaint);
            Calendar next = (Calendar) day.clone();
            next.add(Calendar.DAY_OF_MONTH, 1);
            // Overlapping events of a day are drawn over one another, where the library's WeekView
            // sets them side by side.
            for (WeekViewEvent event : events) {
                if (event.getStartTime() == null || event.getEndTime() == null
                        || !event.getStartTime().before(next) || !event.getEndTime().after(day)) {
                    continue;
                }
                float top = headerHeight + hourHeight * Math.max(0, minutesFrom(day, event.getStartTime())) / 60f;
                float bottom = headerHeight + hourHeight * Math.min(24 * 60, minutesFrom(day, event.getEndTime())) / 60f;
                RectF rect = new RectF(left + dp(1), top, left + dayWidth - dp(1), Math.max(bottom, top + dp(12)));
                drawEvent(canvas, event, rect);
                eventRects.add(rect);
                drawnEvents.add(event);
            }
        }
    }

    private void drawEvent(Canvas canvas, WeekViewEvent event, RectF rect) {
        eventPaint.setColor(event.getColor() != 0 ? event.getColor() : Color.rgb(0x59, 0xDB, 0xE0));
        canvas.drawRect(rect, eventPaint);
        float textHeight = textPaint.getTextSize();
        float y = event.getGravity() == WeekViewEvent.Gravity.CENTER_VERTICAL
                ? rect.centerY() + textHeight / 3 : rect.top + textHeight;
        float x = rect.left + dp(4);
        if (event.getIconResource() != 0) {
            Drawable icon = ContextCompat.getDrawable(getContext(), event.getIconResource());
            if (icon != null) {
                int size = (int) textHeight;
                int iconTop = (int) (y - textHeight * 2 / 3 - size / 6);
                icon.setBounds((int) x, iconTop, (int) x + size, iconTop + size);
                icon.draw(canvas);
                x += size + dp(4);
            }
        }
        if (event.getName() != null) {
            textPaint.setColor(event.getTextColor());
            canvas.drawText(event.getName(), x, y, textPaint);
        }
    }

    private Calendar timeAt(float x, float y) {
        if (x < timeColumnWidth || y < headerHeight) {
            return null;
        }
        float dayWidth = (getWidth() - timeColumnWidth) / numberOfVisibleDays;
        Calendar time = (Calendar) firstVisibleDay.clone();
        time.add(Calendar.DAY_OF_MONTH, Math.min(numberOfVisibleDays - 1, (int) ((x - timeColumnWidth) / dayWidth)));
        int minutes = (int) ((y - headerHeight) * 60 / hourHeight);
        time.add(Calendar.MINUTE, Math.min(minutes, 24 * 60 - 1));
        return time;
    }

    private void moveTo(Calendar day, boolean byUser) {
        Calendar target = (Calendar) day.clone();
        if (maxDate != null) {
            Calendar lastFirst = (Calendar) maxDate.clone();
            lastFirst.add(Calendar.DAY_OF_MONTH, 1 - numberOfVisibleDays);
            if (target.after(lastFirst)) {
                target = lastFirst;
            }
        }
        if (minDate != null && target.before(minDate)) {
            target = (Calendar) minDate.clone();
        }
        Calendar old = firstVisibleDay;
        firstVisibleDay = target;
        loadEvents();
        invalidate();
        if (byUser && !target.equals(old) && scrollListener != null) {
            scrollListener.onFirstVisibleDayChanged((Calendar) target.clone(), old);
        }
    }

    private void loadEvents() {
        events.clear();
        if (monthChangeListener == null) {
            return;
        }
        Calendar last = (Calendar) firstVisibleDay.clone();
        last.add(Calendar.DAY_OF_MONTH, numberOfVisibleDays - 1);
        Calendar month = (Calendar) firstVisibleDay.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (!month.after(last)) {
            // Asks only for the months that the visible days touch, on every move; the library's
            // WeekView asks for the previous, current and next month together and keeps them.
            List<? extends WeekViewEvent> monthEvents = monthChangeListener.onMonthChange(
                    month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
            if (monthEvents != null) {
                events.addAll(monthEvents);
            }
            month.add(Calendar.MONTH, 1);
        }
    }

    private static long minutesFrom(Calendar dayStart, Calendar time) {
        return (time.getTimeInMillis() - dayStart.getTimeInMillis()) / 60000L;
    }

    private static Calendar dayStart(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
