/*
 * Adapter state listener that can also be told to show its empty state.
 */
package ru.pelraro.fragments.mailbox;

import ru.pelraro.fragments.adapter.AdapterStateListener;

public interface EmptyStateView extends AdapterStateListener {
    void showEmptyState();
}
