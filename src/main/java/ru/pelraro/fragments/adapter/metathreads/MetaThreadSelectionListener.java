package ru.pelraro.fragments.adapter.metathreads;

import android.support.annotation.NonNull;

import ru.pelraro.mailbox.content.MetaThread;

/**
 * Told when the user selects or deselects a meta thread row.
 */
public interface MetaThreadSelectionListener {
    /**
     * isSelected is the row's new state.
     */
    void onSelectionChanged(@NonNull MetaThread thread, boolean isSelected);
}
