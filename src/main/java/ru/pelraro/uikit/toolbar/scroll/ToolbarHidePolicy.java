package ru.pelraro.uikit.toolbar.scroll;

import ru.pelraro.uikit.animation.ToolbarAnimator;

/**
 * A screen's say on whether its toolbar may hide.
 */
public interface ToolbarHidePolicy extends ToolbarAnimator.VisibilityListener {
}
