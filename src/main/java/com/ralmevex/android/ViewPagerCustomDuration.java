/*
 * Puts a scroller that scales each scroll duration by a factor into ViewPager's private scroller
 * field, using reflection and keeping the pager's own interpolator. If either private field cannot
 * be found or set, scroller stays null and setScrollDurationFactor does nothing.
 */
package com.ralmevex.android;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page-change animation can be slowed down by a factor.
 */
public class ViewPagerCustomDuration extends ViewPager {

    private ScrollerCustomDuration scroller;

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // Both names must match ViewPager's private fields. Any failure here lands in the
            // catch below.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
            field.set(this, scroller);
        } catch (Exception e) {
            scroller = null;
        }
    }

    public void setScrollDurationFactor(double factor) {
        if (scroller != null) {
            // A factor of 2 turns a 250 ms page change into 500 ms. A factor of 1 keeps the
            // default.
            scroller.factor = factor;
        }
    }

    private static class ScrollerCustomDuration extends Scroller {

        double factor = 1;

        ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The cast truncates: with factor 0.5, a 251 ms scroll runs 125 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
