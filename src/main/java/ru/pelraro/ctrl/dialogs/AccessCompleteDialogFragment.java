package ru.pelraro.ctrl.dialogs;

import android.os.Bundle;

import ru.pelraro.mailbox.content.EditorFactory;

/**
 * A progress dialog that edits the mails of an editor factory (kept in its arguments).
 */
public abstract class AccessCompleteDialogFragment extends AccessDialogFragment {

    protected static Bundle createEditorArguments(EditorFactory editorFactory) {
        // Zero drawable and zero title, so the progress dialog shows no message.
        Bundle args = createDialogArguments(0, 0);
        args.putSerializable("editor_factory", editorFactory);
        return args;
    }

    public EditorFactory getEditorFactory() {
        // Read back from the arguments each time, so it lives through the fragment's recreation.
        return (EditorFactory) getArguments().getSerializable("editor_factory");
    }
}
