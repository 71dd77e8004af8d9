package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorCommandSubmitter;

/**
 * Base of the editors: besides the access checks it keeps whether the edit can be undone (and who listens for
 * that) and the submitter that its edits go through.
 */
public abstract class BaseEditor<T extends Editor<?>> extends ActionBuilderImpl<T> implements Editor<T> {

    private boolean mUndo;
    private UndoPreparedListener mUndoListener;
    /**
     * Null until withRequestSubmitter is called.
     */
    private EditorCommandSubmitter mRequestSubmitter;

    public BaseEditor(Context context, CommonDataManager dataManager) {
        super(context, dataManager);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    @Override
    public T withUndo() {
        mUndo = true;
        return self();
    }

    @Override
    public T withUndoListener(UndoPreparedListener undoPreparedListener) {
        // A listener alone makes requests wait for the undo delay, even without withUndo.
        mUndoListener = undoPreparedListener;
        return self();
    }

    protected UndoPreparedListener getUndoListener() {
        return mUndoListener;
    }

    /**
     * Edits find their mails by id (and threads in the list's folder, which a search does not list), so they are the
     * same in a search.
     */
    @Override
    public T withSearchFolderContext(boolean isSearchFolderContext) {
        return self();
    }

    @Override
    public T withRequestSubmitter(EditorCommandSubmitter requestSubmitter) {
        mRequestSubmitter = requestSubmitter;
        return self();
    }

    /**
     * Whether the server requests wait for the undo delay: when undo is asked for, or someone listens for it.
     */
    protected boolean shouldPerformUndoWaiting() {
        // For example withUndoListener without withUndo still returns true.
        return mUndo || mUndoListener != null;
    }

    protected EditorCommandSubmitter getRequestSubmitter() {
        return mRequestSubmitter;
    }
}
