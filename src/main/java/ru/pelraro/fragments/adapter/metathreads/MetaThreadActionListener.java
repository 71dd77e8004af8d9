package ru.pelraro.fragments.adapter.metathreads;

import android.support.annotation.NonNull;

import ru.pelraro.mailbox.content.MetaThread;

/**
 * What the user does with a meta thread row: opens it, or shows, uses and hides its quick actions.
 */
public interface MetaThreadActionListener {
    /**
     * The row's quick actions were shown.
     */
    void onActionsOpened(@NonNull MetaThread metaThread);

    /**
     * A quick action on the row: move the meta thread to the bin.
     */
    void onMoveToBin(@NonNull MetaThread metaThread);

    void onMarkRead(@NonNull MetaThread metaThread);

    void onClick(@NonNull MetaThread metaThread);

    void onActionsClosed(@NonNull MetaThread metaThread);
}
