package ru.pelraro.ui;

import ru.pelraro.uikit.animation.ToolbarAnimator;
import ru.pelraro.uikit.toolbar.controller.ToolbarController;

/**
 * An activity whose toolbar its fragments show and hide as their pages scroll.
 */
public interface ToolbarHost {

    /**
     * Fragments drive the shown and hidden toolbar through this and register listeners on it.
     */
    ToolbarController getToolbarController();

    ToolbarAnimator getToolbarAnimator();
}
