/*
 * Moves the selected entities out of spam with undo support while a completion dialog is shown.
 * newInstance stores the editor factory, undo text provider and undo listener through
 * createUndoableArguments. startRequest builds a MarkNoSpamEvent with the unspam message and that
 * listener. The event's getUndoableAction builds an Editor on the CommonDataManager, wires the
 * access callback, completion listener and a composite undo listener, and returns the MoveAction
 * from unspam to the undoable base event. Unlike the spam dialog, no sound effect is passed to the
 * base constructor.
 */
package ru.pelraro.ctrl.dialogs;

import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.mailbox.cmd.MoveAction;
import ru.pelraro.mailbox.cmd.UndoPreparedCompositeListener;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MarkNoSpamCompleteDialog", logLevel = Level.D)
public class MarkNoSpamCompleteDialog extends UndoableDialogFragment {

    private static final Log LOG = Log.getLog(MarkNoSpamCompleteDialog.class);

    public static  AccessDialogFragment newInstance(EditorFactory editorFactory, UndoStringProvider undoStringProvider,
                                                    UndoPreparedListener undoPreparedListener) {
        AccessDialogFragment dlg = new MarkNoSpamCompleteDialog();
        dlg.setArguments(createUndoableArguments(editorFactory, undoStringProvider, undoPreparedListener));
        return dlg;
    }

    @Override
    protected void startRequest() {
        // The undo message is built from getContext, so the request must start while the fragment
        // is attached.
        runAccessEvent(new MarkNoSpamEvent(this, getUndoStringProvider().getUnspamMessage(getContext()),
                getUndoPreparedListener()));
    }

    private static class MarkNoSpamEvent extends UndoableDialogAccessEvent<MarkNoSpamCompleteDialog> {

        private static final long serialVersionUID = 79420433756377028L;

        protected MarkNoSpamEvent(MarkNoSpamCompleteDialog fragment, String undoMessage,
                                  UndoPreparedListener undoPreparedListener) {
            super(fragment, undoMessage, undoPreparedListener);
        }

        /**
         * The editor is fully configured before unspam is called, so every callback is registered
         * before the move starts; the resulting MoveAction goes back to the base event.
         */
        @Override
        MoveAction getUndoableAction(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            MarkNoSpamCompleteDialog dlg = getOwnerOrThrow();
            final EditorFactory editorFactory = dlg.getEditorFactory();
            final CommonDataManager dataManager = getDataManagerOrThrow();
            MoveAction undoable = editorFactory.<Editor>edit(dataManager).
                            withAccessCallBack(callBackHolder).
                            withCompleteListener(this).
                            withUndoListener(new UndoPreparedCompositeListener(getUndoListeners())).
                            unspam();
            return undoable;
        }
    }
}
