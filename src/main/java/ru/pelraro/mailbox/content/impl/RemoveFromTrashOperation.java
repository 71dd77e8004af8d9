/*
 * Runs a removal for good through the dialog factory's move dialog with folder -1, added under the
 * tag "MoveFromTrash".
 */
package ru.pelraro.mailbox.content.impl;

import android.support.v4.app.DialogFragment;

import ru.pelraro.ctrl.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.content.EditorFactory;

/**
 * Deletes mails that are in the trash for good (undoable).
 */
public class RemoveFromTrashOperation extends DialogEditOperation {

    /**
     * Private, so instances come only from Builder.build, which passes the builder itself.
     */
    private RemoveFromTrashOperation(Builder params) {
        super(params);
    }

    /**
     * Works like MoveTrashOperation but moves to folder -1, the same folder MailsEditor.remove
     * moves to.
     */
    @Override
    protected DialogFragment createDialog(EditorFactory editorFactory, UndoStringProvider provider,
                                          UndoPreparedListener undoListener,
                                          WaitForActionDialogComplereFactory dialogFactory) {
        // -1: the mails are deleted for good
        return dialogFactory.createMoveDialog(-1L, editorFactory, provider, undoListener);
    }

    @Override
    protected String getTag() {
        return "MoveFromTrash";
    }

    /**
     * Passes itself as B, so the inherited setters return this builder.
     */
    public static class Builder extends DialogEditOperation.Builder<Builder> {
        @Override
        public RemoveFromTrashOperation build() {
            return new RemoveFromTrashOperation(this);
        }
    }
}
