/*
 * Small view helpers: where a view's centre lies on screen, circular reveal and hide animations
 * sized to cover the whole view, and the status bar and display heights in pixels.
 */
package com.ralmevex.android.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;

public final class GuiUtils {

    private GuiUtils() {
    }

    /** The centre of the view on screen, {x, y}. */
    public static float[] getViewCenter(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Adds half the size to the top-left screen position: a 100x50 view at (10, 20) gives {60,
        // 45}.
        return new float[]{location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f};
    }

    /**
     * Circular reveal exists from API 21; the annotation only silences lint, so callers must check
     * the version themselves.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showRevealEffect(View view, int centerX, int centerY, int duration, int startRadius) {
        // The diagonal is the farthest any point of the view can be from a centre inside it, so
        // the circle ends covering all of it: a 300x400 view gives 500.
        float endRadius = (float) Math.hypot(view.getWidth(), view.getHeight());
        // Made visible before the animation starts, otherwise it would run on a hidden view.
        view.setVisibility(View.VISIBLE);
        Animator reveal = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        reveal.setDuration(duration);
        reveal.start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void hideRevealEffect(final View view, int centerX, int centerY, int duration, int endRadius) {
        float startRadius = (float) Math.hypot(view.getWidth(), view.getHeight());
        Animator hide = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        hide.setDuration(duration);
        hide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden once the circle has shrunk; without this the view would show at full size
                // again when the clip ends.
                view.setVisibility(View.INVISIBLE);
            }
        });
        hide.start();
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The platform's status_bar_height dimension, looked up by name; 0 when the resource is
        // not found.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
