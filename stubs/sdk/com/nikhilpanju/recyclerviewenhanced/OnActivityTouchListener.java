// Part of the stand-in for RecyclerViewEnhanced, which can't be had here (see RecyclerTouchListener).
package com.nikhilpanju.recyclerviewenhanced;

import android.view.MotionEvent;

public interface OnActivityTouchListener {
    void getTouchCoordinates(MotionEvent ev);
}
