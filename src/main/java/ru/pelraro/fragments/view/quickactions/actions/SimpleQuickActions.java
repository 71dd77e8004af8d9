/*
 * Serves actions by index from the list it was given, which is held as is, so getCount and
 * getAction reflect that list at each call. Open and close reports go straight to the state
 * listener, such as one made by QuickActionsAdapter.
 */
package ru.pelraro.fragments.view.quickactions.actions;

import java.util.List;

import ru.pelraro.fragments.view.quickactions.QuickActions;

/**
 * Quick actions from a fixed list; showing and hiding are passed to the state listener.
 */
public class SimpleQuickActions implements QuickActions {
    private final List<QuickAction> actions;
    private final QuickActionStateListener listener;

    public SimpleQuickActions(List<QuickAction> actions, QuickActionStateListener listener) {
        this.actions = actions;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public QuickAction getAction(int index) {
        return actions.get(index);
    }

    @Override
    public void onOpened() {
        listener.onOpened();
    }

    @Override
    public void onClosed() {
        listener.onClosed();
    }
}
