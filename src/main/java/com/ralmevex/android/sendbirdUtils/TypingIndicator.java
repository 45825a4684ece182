package com.ralmevex.android.sendbirdUtils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The "someone is typing" dots: each dot fades out and in again, one after the other.
 */
public class TypingIndicator {

    private final List<ImageView> dots;
    private final int animateDelay;

    public TypingIndicator(List<ImageView> dots, int animateDelay) {
        this.dots = dots;
        this.animateDelay = animateDelay;
    }

    public void animate() {
        List<Animator> fades = new ArrayList<>();
        for (int i = 0; i < dots.size(); i++) {
            ObjectAnimator fade = ObjectAnimator.ofFloat(dots.get(i), View.ALPHA, 1f, 0.3f);
            fade.setDuration(animateDelay);
            fade.setStartDelay((long) i * animateDelay / dots.size());
            fade.setRepeatCount(ValueAnimator.INFINITE);
            fade.setRepeatMode(ValueAnimator.REVERSE);
            fades.add(fade);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(fades);
        set.start();
    }
}
