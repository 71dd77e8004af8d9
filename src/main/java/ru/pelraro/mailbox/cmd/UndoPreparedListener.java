package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * Follows an undoable edit: it can be undone now, it can no longer be undone, or it was undone.
 */
public interface UndoPreparedListener extends Serializable {

    void onUndoPrepared();

    /**
     * Called when the edit was committed, so it can no longer be undone.
     */
    void onUndoCancelled();

    void onUndoRun(@NonNull Context context);
}
