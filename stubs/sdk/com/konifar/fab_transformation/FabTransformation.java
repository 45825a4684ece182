// Stand-in for FabTransformation (a floating-action-button animation library), which can't be had
// here: a small replacement in which the button fades into the target view, with an optional
// overlay behind it, and back.
package com.konifar.fab_transformation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class FabTransformation {

    private FabTransformation() {
    }

    public static Builder with(View fab) {
        return new Builder(fab);
    }

    public static final class Builder {
        private final View fab;
        private long duration = 300;
        private View overlay;

        private Builder(View fab) {
            this.fab = fab;
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        /**
         * Hides the button and shows the target (and the overlay).
         */
        public void transformTo(View target) {
            if (fab.getVisibility() != View.VISIBLE) {
                return;
            }
            fadeOut(fab);
            fadeIn(target);
            if (overlay != null) {
                fadeIn(overlay);
            }
        }

        /**
         * Hides the target (and the overlay) and shows the button again.
         */
        public void transformFrom(View target) {
            if (fab.getVisibility() == View.VISIBLE) {
                return;
            }
            fadeOut(target);
            if (overlay != null) {
                fadeOut(overlay);
            }
            fadeIn(fab);
        }

        private void fadeIn(View view) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(duration).setListener(null);
        }

        private void fadeOut(final View view) {
            view.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                    view.setAlpha(1f);
                }
            });
        }
    }
}
