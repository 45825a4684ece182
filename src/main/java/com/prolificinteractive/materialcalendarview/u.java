package com.prolificinteractive.materialcalendarview;

import android.content.Context;

import com.prolificinteractive.materialcalendarview.b.b_2;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Writes each day's label from the map below that day's number, in one colour. The selected day is
 * left out: its own decorator marks it.
 */
public class u implements DayViewDecorator {

  private final Context a;
  private final HashMap<CalendarDay, String> b;
  private final b_2 c;
  private CalendarDay d;
  private final Set<DayViewFacade> e = Collections.newSetFromMap(new WeakHashMap<DayViewFacade, Boolean>());

  public u(Context context, int color, HashMap<CalendarDay, String> labels) {
    this.a = context;
    this.b = labels;
    this.c = new b_2(color);
  }

  /**
   * Text size, in dp.
   */
  public void b(int size) {
    c.a(v.a(a, size));
  }

  public void a(boolean underlined) {
    c.a(underlined);
  }

  /**
   * How far below the day's number the label sits, in dp.
   */
  public void d(int offset) {
    c.b(v.a(a, offset));
  }

  /**
   * The selected day, which is not decorated here; null for none.
   */
  public void a(Date selected) {
    d = selected != null ? CalendarDay.from(selected) : null;
  }

  @Override
  public boolean shouldDecorate(CalendarDay day) {
    String label = b.get(day);
    if (label == null || day.equals(d)) {
      return false;
    }
    // A calendar applies this decorator's facade to a day right after asking about that day, so
    // each facade handed out is refilled with this day's label first.
    b_2 span = new b_2(c);
    span.a(label);
    for (DayViewFacade facade : e) {
      facade.reset();
      facade.addSpan(span);
    }
    return true;
  }

  @Override
  public void decorate(DayViewFacade view) {
    e.add(view);
    view.addSpan(new b_2(c));
  }

}
