package ru.pelraro.uikit.toolbar.controller;

import ru.pelraro.uikit.animation.ToolbarAnimator;

/**
 * A screen's toolbar as its fragments drive it: shows and hides it through its ToolbarAnimator.
 */
public class ToolbarController implements ToolbarAnimator.Controller {

    private final ToolbarAnimator mAnimator;

    /**
     * Every call goes to the animator, so hide still asks that animator's listeners.
     */
    public ToolbarController(ToolbarAnimator animator) {
        mAnimator = animator;
    }

    @Override
    public void register(ToolbarAnimator.VisibilityListener listener) {
        mAnimator.register(listener);
    }

    @Override
    public void unregister(ToolbarAnimator.VisibilityListener listener) {
        mAnimator.unregister(listener);
    }

    @Override
    public void show() {
        mAnimator.show();
    }

    @Override
    public void hide() {
        mAnimator.hide();
    }
}
