/*
 * Wraps the map view built by SupportMapFragment in a FrameLayout that reports each down or move
 * touch to an optional listener, then passes the event on unchanged. The wrapper reads the
 * fragment's listener field on each event, so a listener set or replaced later takes effect on the
 * next touch.
 */
package com.ralmevex.android.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map that tells its listener when it is touched, so that a scrolling parent can leave the
 * drag gestures to the map.
 */
public class NearbyMapFragment extends SupportMapFragment {

    public interface OnTouchListener {
        void onTouch();
    }

    /**
     * Null until setListener is called, and touches are not reported while it is null.
     */
    private OnTouchListener listener;

    public void setListener(OnTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View map = super.onCreateView(inflater, container, savedInstanceState);
        // The wrapper, not the map view, becomes the fragment's root, so every touch on the map
        // reaches its dispatchTouchEvent first.
        TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
        wrapper.addView(map);
        return wrapper;
    }

    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // Up and cancel events are not reported, so the listener fires once on down and again
            // on each move.
            if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && listener != null) {
                listener.onTouch();
            }
            // The event is always forwarded, so the map still pans and zooms, and the listener
            // cannot consume it.
            return super.dispatchTouchEvent(event);
        }
    }
}
