package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.cmd.database.UndoData;

/**
 * The undoable part of one submitted edit. Its undo data comes when the edit's database step is done; an undo
 * asked for before that runs as soon as the data comes.
 */
public class UndoableCommand<T> implements MoveAction {

    private final Context mContext;
    private UndoData mUndoData;
    private boolean mUndone;

    /**
     * The type names what the edit's result carries; the undo data is taken from it.
     */
    public UndoableCommand(Context context, Class<T> resultDataType) {
        // Holds the application context, because the undo may run later, when the undo data
        // arrives.
        mContext = context.getApplicationContext();
    }

    public synchronized void setUndoData(UndoData undoData) {
        mUndoData = undoData;
        // An undo was asked for before the data came, so it runs now. Null data leaves the undo
        // pending.
        if (mUndone && undoData != null) {
            undoData.undo(mContext);
        }
    }

    @Override
    public synchronized void undo() {
        // Repeated undo calls do nothing.
        if (!mUndone) {
            mUndone = true;
            if (mUndoData != null) {
                mUndoData.undo(mContext);
            }
        }
    }

    /**
     * Nothing to do here: the edit's server request goes as soon as the group's undo delay ends.
     */
    @Override
    public void commit() {
    }
}
