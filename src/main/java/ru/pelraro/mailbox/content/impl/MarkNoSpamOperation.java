/*
 * Runs the not-spam edit through MarkNoSpamCompleteDialog, added under the tag "MarkNoSpam".
 */
package ru.pelraro.mailbox.content.impl;

import android.support.v4.app.DialogFragment;

import ru.pelraro.ctrl.dialogs.MarkNoSpamCompleteDialog;
import ru.pelraro.ctrl.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.content.EditorFactory;

/**
 * Takes the mails out of spam (undoable); it needs no dialog factory.
 */
public class MarkNoSpamOperation extends DialogEditOperation {

    /**
     * Private, so instances come only from Builder.build, which passes the builder itself.
     */
    private MarkNoSpamOperation(Builder params) {
        super(params);
    }

    @Override
    protected DialogFragment createDialog(EditorFactory editorFactory, UndoStringProvider provider,
                                          UndoPreparedListener undoListener,
                                          WaitForActionDialogComplereFactory dialogFactory) {
        // The dialog factory that submit passes is not used, so setting one on the builder changes
        // nothing for this operation.
        return MarkNoSpamCompleteDialog.newInstance(editorFactory, provider, undoListener);
    }

    @Override
    protected String getTag() {
        return "MarkNoSpam";
    }

    /**
     * Passes itself as B, so the inherited setters return this builder.
     */
    public static class Builder extends DialogEditOperation.Builder<Builder> {
        @Override
        public MarkNoSpamOperation build() {
            return new MarkNoSpamOperation(this);
        }
    }
}
