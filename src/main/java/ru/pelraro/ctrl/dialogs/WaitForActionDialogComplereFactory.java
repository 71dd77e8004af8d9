package ru.pelraro.ctrl.dialogs;

import java.io.Serializable;

import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.content.EditorFactory;

/**
 * Makes the progress dialog that moves mails to a folder and waits for the move to be done (undoable).
 */
public class WaitForActionDialogComplereFactory implements Serializable {

    /**
     * A fixed id keeps serialized factories readable as long as the class's fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    public AccessDialogFragment createMoveDialog(long folderId, EditorFactory editorFactory,
                                                 UndoStringProvider undoStringProvider, UndoPreparedListener listener) {
        // Folder, editor, undo texts and listener are all handed to the dialog unchanged.
        return MoveCompleteDialog.newInstance(folderId, editorFactory, undoStringProvider, listener);
    }
}
