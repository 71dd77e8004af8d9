package ru.pelraro.uikit.toolbar.scroll;

/**
 * What a scroll shows or hides (a toolbar).
 */
public interface AnimationTarget {
    /**
     * Called when scrolling up passes the touch slop.
     */
    void show();

    void hide();
}
