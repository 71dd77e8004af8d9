package ru.pelraro.ctrl.dialogs;

import android.os.Bundle;

import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * A progress dialog for an edit that can be undone: besides the editor factory it keeps the texts for the undo bar
 * and who else listens for the undo.
 */
public abstract class UndoableDialogFragment extends AccessCompleteDialogFragment {

    /**
     * Both the undo texts and the extra listener are serialized with the arguments; either may be
     * null.
     */
    protected static Bundle createUndoableArguments(EditorFactory editorFactory, UndoStringProvider undoStringProvider,
                                                    UndoPreparedListener undoPreparedListener) {
        Bundle args = createEditorArguments(editorFactory);
        args.putSerializable("undo_string_provider", undoStringProvider);
        args.putSerializable("undo_prepared_listener", undoPreparedListener);
        return args;
    }

    protected UndoStringProvider getUndoStringProvider() {
        // Null when no provider was given to createUndoableArguments.
        return (UndoStringProvider) getArguments().getSerializable("undo_string_provider");
    }

    protected UndoPreparedListener getUndoPreparedListener() {
        // Null when the dialog was given no extra listener.
        return (UndoPreparedListener) getArguments().getSerializable("undo_prepared_listener");
    }

    protected CommonDataManager getDataManager() {
        // Call only while the fragment is attached, since getContext() is null otherwise.
        return CommonDataManager.from(getContext());
    }
}
