/*
 * Animates one view's layout height between 0 and its content height over 200 ms, requesting a
 * layout on every frame. mAnimating is set when a run starts and cleared when it ends, so expand
 * and collapse return false while either is running. Expand finishes at WRAP_CONTENT. Collapse
 * finishes with the view GONE and its height reset to WRAP_CONTENT, so the next expand measures
 * the content afresh.
 */
package ru.pelraro.fragments.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Expands a hidden block to its full height and collapses it again; a block that is already moving is left alone.
 */
public class HiddenBlockAnimator {

    private static final long DURATION = 200;

    private final View mBlock;
    private boolean mAnimating;

    public HiddenBlockAnimator(View block) {
        mBlock = block;
    }

    /**
     * @return whether the expansion started
     */
    public boolean expand() {
        if (mAnimating) {
            return false;
        }
        // Measures at exactly the parent's width with unbounded height, which gives the natural
        // height for that width. Without a view parent, the width is 0.
        int width = mBlock.getParent() instanceof View ? ((View) mBlock.getParent()).getWidth() : 0;
        mBlock.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int target = mBlock.getMeasuredHeight();
        // Height is zeroed before the view is made visible, so it does not flash at full size
        // before the first frame.
        mBlock.getLayoutParams().height = 0;
        mBlock.setVisibility(View.VISIBLE);
        run(new Animation() {
            @Override
            protected void applyTransformation(float t, Transformation transformation) {
                // For example, with a target of 300 at t = 0.5 the height is 150. The last frame
                // uses WRAP_CONTENT so the block can still resize if its content changes later.
                mBlock.getLayoutParams().height = t == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (target * t);
                mBlock.requestLayout();
            }
        }, false);
        return true;
    }

    /**
     * @return whether the collapse started
     */
    public boolean collapse() {
        if (mAnimating) {
            return false;
        }
        // Starts from the current drawn height. For example, 300 at t = 0.25 gives 225 and reaches
        // 0 at the end.
        final int start = mBlock.getHeight();
        run(new Animation() {
            @Override
            protected void applyTransformation(float t, Transformation transformation) {
                mBlock.getLayoutParams().height = (int) (start * (1 - t));
                mBlock.requestLayout();
            }
        }, true);
        return true;
    }

    private void run(Animation animation, final boolean hideAtEnd) {
        animation.setDuration(DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Cleared before the hide step, so a new expand is accepted as soon as this run
                // ends.
                mAnimating = false;
                if (hideAtEnd) {
                    mBlock.setVisibility(View.GONE);
                    mBlock.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        mAnimating = true;
        mBlock.startAnimation(animation);
    }
}
