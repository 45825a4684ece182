package com.prolificinteractive.materialcalendarview;

import android.content.Context;

import com.prolificinteractive.materialcalendarview.spans.TextBelowSpan;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Writes each day's label from the map below that day's number, in one colour. The selected day is
 * left out: its own decorator marks it.
 */
public class DayLabelDecorator implements DayViewDecorator {

  private final Context context;
  private final HashMap<CalendarDay, String> labels;
  private final TextBelowSpan span;
  private CalendarDay selected;
  private final Set<DayViewFacade> facades = Collections.newSetFromMap(new WeakHashMap<DayViewFacade, Boolean>());

  public DayLabelDecorator(Context context, int color, HashMap<CalendarDay, String> labels) {
    this.context = context;
    this.labels = labels;
    this.span = new TextBelowSpan(color);
  }

  /**
   * Text size, in dp.
   */
  public void setTextSize(int size) {
    span.setTextSize(DpConverter.toPixels(context, size));
  }

  public void setUnderlined(boolean underlined) {
    span.setUnderlined(underlined);
  }

  /**
   * How far below the day's number the label sits, in dp.
   */
  public void setOffset(int offset) {
    span.setOffset(DpConverter.toPixels(context, offset));
  }

  /**
   * The selected day, which is not decorated here; null for none.
   */
  public void setSelectedDate(Date selected) {
    this.selected = selected != null ? CalendarDay.from(selected) : null;
  }

  @Override
  public boolean shouldDecorate(CalendarDay day) {
    String label = labels.get(day);
    if (label == null || day.equals(selected)) {
      return false;
    }
    // A calendar applies this decorator's facade to a day right after asking about that day, so
    // each facade handed out is refilled with this day's label first.
    TextBelowSpan daySpan = new TextBelowSpan(span);
    daySpan.setText(label);
    for (DayViewFacade facade : facades) {
      facade.reset();
      facade.addSpan(daySpan);
    }
    return true;
  }

  @Override
  public void decorate(DayViewFacade view) {
    facades.add(view);
    view.addSpan(new TextBelowSpan(span));
  }

}
