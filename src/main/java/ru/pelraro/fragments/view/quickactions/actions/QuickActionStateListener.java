package ru.pelraro.fragments.view.quickactions.actions;

/**
 * Told when a row's quick actions are shown and hidden.
 */
public interface QuickActionStateListener {
    void onOpened();

    void onClosed();
}
