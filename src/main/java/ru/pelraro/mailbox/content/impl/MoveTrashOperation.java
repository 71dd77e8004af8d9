/*
 * Runs a move to the trash through the move dialog the dialog factory makes, added under the tag
 * "MoveTrash".
 */
package ru.pelraro.mailbox.content.impl;

import android.support.v4.app.DialogFragment;

import ru.pelraro.ctrl.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.content.EditorFactory;

/**
 * Moves the mails to the trash (undoable).
 */
public class MoveTrashOperation extends DialogEditOperation {

    /**
     * Private, so instances come only from Builder.build, which passes the builder itself.
     */
    private MoveTrashOperation(Builder params) {
        super(params);
    }

    /**
     * Uses the factory that submit passes, which is a new default one when the builder has none.
     */
    @Override
    protected DialogFragment createDialog(EditorFactory editorFactory, UndoStringProvider provider,
                                          UndoPreparedListener undoListener,
                                          WaitForActionDialogComplereFactory dialogFactory) {
        // 500002: trash
        return dialogFactory.createMoveDialog(500002L, editorFactory, provider, undoListener);
    }

    @Override
    protected String getTag() {
        return "MoveTrash";
    }

    /**
     * Passes itself as B, so the inherited setters return this builder.
     */
    public static class Builder extends DialogEditOperation.Builder<Builder> {
        @Override
        public MoveTrashOperation build() {
            return new MoveTrashOperation(this);
        }
    }
}
