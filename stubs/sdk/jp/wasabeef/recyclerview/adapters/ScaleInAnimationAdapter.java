// Part of the stand-in for recyclerview-animators' adapters (see AnimationAdapter): rows grow from
// half their size.
package jp.wasabeef.recyclerview.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScaleInAnimationAdapter extends AnimationAdapter {

    private static final float DEFAULT_SCALE_FROM = .5f;

    /**
     * Always grows from half size; the library also accepts a start scale.
     */
    public ScaleInAnimationAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super(adapter);
    }

    @Override
    protected Animator[] getAnimators(View view) {
        return new Animator[]{
                ObjectAnimator.ofFloat(view, "scaleX", DEFAULT_SCALE_FROM, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", DEFAULT_SCALE_FROM, 1f)
        };
    }
}
