// Part of the stand-in for the OpenIntents calendar picker, which can't be had here (see
// FlingableMonthView).
package org.openintents.calendarpicker.view;

import java.util.Date;

public interface DateCallback {
    void onDate(Date date);
}
