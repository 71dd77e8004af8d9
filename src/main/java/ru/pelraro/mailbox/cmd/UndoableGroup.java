/*
 * Bundles the undoable actions of one edit. Exactly one of undo or commit takes effect, once.
 * finish() is a synchronized test-and-set that lets only the first call through. That call runs
 * the matching method on every action, then tells every listener whether the edit was undone or
 * can no longer be undone.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The undoable parts of one user edit, undone or committed together, once. Its listeners hear which of the two
 * happened.
 */
public class UndoableGroup implements MoveAction {

    private final Context mContext;
    /**
     * Copy-on-write lists let actions and listeners be added or removed from any thread while a
     * loop runs. Each loop walks a snapshot.
     */
    private final List<MoveAction> mActions = new CopyOnWriteArrayList<>();
    private final List<UndoPreparedListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mFinished;

    public UndoableGroup(Context context) {
        // The application context is kept so the group does not hold a shorter-lived context. It
        // is the context passed to onUndoRun.
        mContext = context.getApplicationContext();
    }

    public void add(MoveAction action) {
        mActions.add(action);
    }

    public void add(UndoPreparedListener listener) {
        mListeners.add(listener);
    }

    public void remove(UndoPreparedListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void undo() {
        // Only the first of undo or commit gets true here. Any later call, of either kind, does
        // nothing.
        if (finish()) {
            for (MoveAction action : mActions) {
                action.undo();
            }
            for (UndoPreparedListener listener : mListeners) {
                listener.onUndoRun(mContext);
            }
        }
    }

    @Override
    public void commit() {
        if (finish()) {
            for (MoveAction action : mActions) {
                action.commit();
            }
            for (UndoPreparedListener listener : mListeners) {
                listener.onUndoCancelled();
            }
        }
    }

    /**
     * The read and the set happen under one lock, so two racing callers cannot both see
     * unfinished.
     */
    private synchronized boolean finish() {
        boolean wasFinished = mFinished;
        mFinished = true;
        return !wasFinished;
    }
}
