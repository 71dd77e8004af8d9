package ru.pelraro.uikit.toolbar.scroll;

/**
 * Drives a toolbar from a page's scroll.
 */
public interface ScrollController {
}
