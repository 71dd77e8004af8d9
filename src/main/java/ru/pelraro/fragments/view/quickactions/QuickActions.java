package ru.pelraro.fragments.view.quickactions;

import ru.pelraro.fragments.view.quickactions.actions.QuickAction;

/**
 * The quick actions of one row, and the row's reports of showing and hiding them.
 */
public interface QuickActions {
    int getCount();

    QuickAction getAction(int index);

    /**
     * Called after the buttons are shown. onClosed comes only when an open row is closed.
     */
    void onOpened();

    void onClosed();
}
