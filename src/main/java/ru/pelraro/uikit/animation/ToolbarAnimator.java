package ru.pelraro.uikit.animation;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.uikit.toolbar.scroll.AnimationTarget;

/**
 * Slides a screen's toolbar out of sight and back; it hides only while every registered listener lets it.
 */
public class ToolbarAnimator implements AnimationTarget {

    /**
     * Asked before the toolbar hides.
     */
    public interface VisibilityListener {
        boolean canHide();
    }

    /**
     * What a screen's scroll drives: the toolbar's animation with the listeners that may keep it shown.
     */
    public interface Controller extends AnimationTarget {
        void register(VisibilityListener listener);

        void unregister(VisibilityListener listener);
    }

    private final View mToolbar;
    private final List<VisibilityListener> mListeners = new ArrayList<>();

    public ToolbarAnimator(View toolbar) {
        mToolbar = toolbar;
    }

    public void register(VisibilityListener listener) {
        mListeners.add(listener);
    }

    public void unregister(VisibilityListener listener) {
        mListeners.remove(listener);
    }

    public boolean isShown() {
        // Shown means not moved at all. A toolbar partway through sliding counts as hidden.
        return mToolbar.getTranslationY() == 0;
    }

    /**
     * Shows the toolbar, sliding when {@code animate}; {@code force} shows it even while the page is being scrolled.
     */
    public void show(boolean animate, boolean force) {
        // Without force, a toolbar that is fully shown is left as it is.
        if (!force && isShown()) {
            return;
        }
        // Stops a running hide so it cannot finish after this show.
        mToolbar.animate().cancel();
        if (animate) {
            mToolbar.animate().translationY(0).start();
        } else {
            mToolbar.setTranslationY(0);
        }
    }

    @Override
    public void show() {
        show(true, false);
    }

    @Override
    public void hide() {
        // One refusing listener keeps the toolbar shown. With none registered it always hides.
        for (VisibilityListener listener : mListeners) {
            if (!listener.canHide()) {
                return;
            }
        }
        // Slides up by its own height. Before layout the height is 0 and it does not move.
        mToolbar.animate().translationY(-mToolbar.getHeight()).start();
    }
}
