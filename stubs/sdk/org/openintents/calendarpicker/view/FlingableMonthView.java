// Stand-in for the OpenIntents calendar picker's month view (an open-source calendar widget), which
// can't be had here: a plain month grid that marks each day's events, reports taps on days, and
// turns the month on a sideways fling.
package org.openintents.calendarpicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.openintents.calendarpicker.data.CalendarEvent;
import org.openintents.calendarpicker.data.ColormapSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class FlingableMonthView extends View {

    public interface MonthUpdateCallback {
        void onMonthUpdate(Calendar date);
    }

    private static final int ROWS = 6;

    public final ColorMappingConfiguration colorMapper = new ColorMappingConfiguration();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    private final Calendar month = new GregorianCalendar();
    private Date highlighted;
    private List<CalendarEvent> events = new ArrayList<>();
    private MonthUpdateCallback monthUpdateCallback;
    private DateCallback onDayTouchListener;
    private DateCallback onScrollListener;
    private DateCallback transientListener;
    private DateCallback onDayClickListener;
    private ColormapSettings.ColormapHost colorMappingHost;

    public FlingableMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        markPaint.setColor(Color.rgb(0x33, 0x66, 0xCC));
        linePaint.setColor(Color.LTGRAY);
        toMonthStart(month);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                Date date = dateAt(e.getX(), e.getY());
                if (date != null && onDayTouchListener != null) {
                    onDayTouchListener.onDate(date);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Date date = dateAt(e.getX(), e.getY());
                if (date == null) {
                    return false;
                }
                highlighted = date;
                invalidate();
                if (onDayClickListener != null) {
                    onDayClickListener.onDate(date);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                month.add(Calendar.MONTH, velocityX < 0 ? 1 : -1);
                invalidate();
                if (transientListener != null) {
                    transientListener.onDate(month.getTime());
                }
                if (onScrollListener != null) {
                    onScrollListener.onDate(month.getTime());
                }
                if (monthUpdateCallback != null) {
                    monthUpdateCallback.onMonthUpdate((Calendar) month.clone());
                }
                return true;
            }
        });
    }

    public void setMonthUpdateCallback(MonthUpdateCallback callback) {
        this.monthUpdateCallback = callback;
    }

    public void setOnDayTouchListener(DateCallback callback) {
        this.onDayTouchListener = callback;
    }

    public void setOnScrollListener(DateCallback callback) {
        this.onScrollListener = callback;
    }

    public void setTransientListener(DateCallback callback) {
        this.transientListener = callback;
    }

    public void setOnDayClickListener(DateCallback callback) {
        this.onDayClickListener = callback;
    }

    /**
     * The host is only kept and never read here, so days are never shaded by quantity as in the
     * calendar picker's own view.
     */
    public void setColorMappingHost(ColormapSettings.ColormapHost host) {
        this.colorMappingHost = host;
    }

    public void setEvents(List<CalendarEvent> events) {
        this.events = events != null ? events : new ArrayList<CalendarEvent>();
        invalidate();
    }

    /**
     * Shows the month of the date with that day highlighted.
     */
    public void setMonthAndHighlight(Date date) {
        month.setTime(date);
        toMonthStart(month);
        highlighted = date;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) ROWS;
        Calendar day = firstCell();
        for (int cell = 0; cell < 7 * ROWS; cell++) {
            float left = (cell % 7) * cellWidth;
            float top = (cell / 7) * cellHeight;
            boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            canvas.drawLine(left, top, left + cellWidth, top, linePaint);
            if (highlighted != null && sameDay(day, highlighted)) {
                markPaint.setAlpha(60);
                canvas.drawRect(left, top, left + cellWidth, top + cellHeight, markPaint);
                markPaint.setAlpha(255);
            }
            textPaint.setColor(inMonth ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), left + cellWidth / 2f,
                    top + textPaint.getTextSize() * 1.4f, textPaint);
            int count = countOn(day);
            for (int i = 0; i < Math.min(count, 5); i++) {
                float radius = cellWidth / 24f;
                canvas.drawCircle(left + cellWidth / 2f + (i - (Math.min(count, 5) - 1) / 2f) * radius * 3,
                        top + cellHeight * 0.75f, radius, markPaint);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private Date dateAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0 || x < 0 || y < 0) {
            return null;
        }
        int column = Math.min(6, (int) (x / (getWidth() / 7f)));
        int row = Math.min(ROWS - 1, (int) (y / (getHeight() / (float) ROWS)));
        Calendar day = firstCell();
        day.add(Calendar.DAY_OF_MONTH, row * 7 + column);
        return day.getTime();
    }

    /**
     * The first day of the grid: the start of the week that holds the month's first day.
     */
    private Calendar firstCell() {
        Calendar day = (Calendar) month.clone();
        int offset = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        day.add(Calendar.DAY_OF_MONTH, -offset);
        return day;
    }

    private int countOn(Calendar day) {
        int count = 0;
        for (CalendarEvent event : events) {
            if (event.getDate() != null && sameDay(day, event.getDate())) {
                count++;
            }
        }
        return count;
    }

    private static boolean sameDay(Calendar day, Date date) {
        Calendar other = new GregorianCalendar();
        other.setTime(date);
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    private static void toMonthStart(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
