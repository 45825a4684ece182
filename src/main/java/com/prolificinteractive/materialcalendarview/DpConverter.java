package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts sizes in dp to whole pixels for the decorators' spans.
 */
public class DpConverter {

  public static int toPixels(Context context, int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        context.getResources().getDisplayMetrics());
  }

}
