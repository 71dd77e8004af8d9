package ru.pelraro.mailbox.cmd;

/**
 * Keeps the one edit that can still be undone: a newer undoable edit commits the one before it, so its server
 * request goes without waiting out its undo delay.
 */
public class UndoController {

    private UndoableGroup mCurrent;

    /**
     * Synchronized so that each replaced group is committed once and mCurrent ends as the last
     * group registered. Registering the same group again does not commit it.
     */
    public synchronized void register(UndoableGroup group) {
        if (mCurrent != null && mCurrent != group) {
            mCurrent.commit();
        }
        mCurrent = group;
    }
}
