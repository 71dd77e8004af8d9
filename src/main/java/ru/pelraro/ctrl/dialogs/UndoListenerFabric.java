package ru.pelraro.ctrl.dialogs;

import java.io.Serializable;

import ru.pelraro.mailbox.cmd.UndoPreparedListener;

/**
 * Makes the listener that follows the undo of an edit: one for a move to a folder, one for taking mails out of spam.
 */
public interface UndoListenerFabric extends Serializable {

    /**
     * folderId is the folder the mails were moved to; the listener follows the undo of that move.
     */
    UndoPreparedListener getForFolder(long folderId);

    UndoPreparedListener getNotSpamListener();
}
