package com.ralmevex.android.widgets;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A nested scroll view whose topmost content (the map on the nearby screen) scrolls at half the
 * speed of the rest.
 */
public class ParallaxedNSView extends NestedScrollView {

    public ParallaxedNSView(Context context) {
        super(context);
    }

    public ParallaxedNSView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup && ((ViewGroup) getChildAt(0)).getChildCount() > 0) {
            View top = ((ViewGroup) getChildAt(0)).getChildAt(0);
            top.setTranslationY(t / 2f);
        }
    }
}
