package ru.pelraro.uikit.toolbar.scroll;

import android.content.Context;
import android.view.ViewConfiguration;

/**
 * Turns a page's scroll into showing or hiding its target: scrolling down past the touch slop hides it,
 * scrolling up past it shows it.
 */
public class ScrollAnimator {

    private final AnimationTarget mTarget;
    private final int mSlop;
    private int mDistance;

    public ScrollAnimator(Context context, AnimationTarget target) {
        mTarget = target;
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * With a slop of 8, dy 5 then 5 sums to 10, which hides and resets to 0. A turn in direction,
     * or a dy of 0, restarts the sum at dy.
     */
    public void onScroll(int dy) {
        // Distance gathers while the direction stays the same.
        mDistance = (mDistance > 0) == (dy > 0) ? mDistance + dy : dy;
        if (mDistance > mSlop) {
            mTarget.hide();
            mDistance = 0;
        } else if (mDistance < -mSlop) {
            mTarget.show();
            mDistance = 0;
        }
    }
}
