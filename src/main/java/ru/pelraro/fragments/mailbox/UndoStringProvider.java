package ru.pelraro.fragments.mailbox;

import android.content.Context;

import java.io.Serializable;

/**
 * The texts the undo bar shows after an edit, one for each kind of edit.
 */
public interface UndoStringProvider extends Serializable {

    /**
     * The provider is Serializable, so it can be saved with the objects that hold it;
     * implementations must keep only serializable state.
     */
    String getSpamMessage(Context context);

    String getUnspamMessage(Context context);

    String getDeletedMessages(Context context);

    String getArchiveMessage(Context context);

    String getMoveToTrashMessage(Context context);

    /**
     * The folder's name may be null when the folder is not known.
     */
    String getMoveToFolderMessage(Context context, String folderName);
}
