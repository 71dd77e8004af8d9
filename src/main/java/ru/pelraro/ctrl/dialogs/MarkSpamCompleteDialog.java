/*
 * Marks the selected entities as spam with undo support while a completion dialog is shown.
 * newInstance stores the editor factory, undo text provider and undo listener, and startRequest
 * creates a MarkSpamEvent with the spam message and that listener. The event passes
 * SoundEffect.spam() to the undoable base event. In getUndoableAction it builds an Editor on the
 * CommonDataManager with completion, access and composite undo listeners, calls spam and returns
 * its MoveAction.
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
import ru.pelraro.sound.SoundEffect;

public class MarkSpamCompleteDialog extends UndoableDialogFragment {

    public static AccessDialogFragment newInstance(EditorFactory editorFactory, UndoStringProvider undoStringProvider,
                                                   UndoPreparedListener undoPreparedListener) {
        AccessDialogFragment dlg = new MarkSpamCompleteDialog();
        dlg.setArguments(createUndoableArguments(editorFactory, undoStringProvider, undoPreparedListener));
        return dlg;
    }

    @Override
    protected void startRequest() {
        // The spam message is built from getContext, so the request must start while the fragment
        // is attached.
        runAccessEvent(new MarkSpamEvent(this, getUndoStringProvider().getSpamMessage(getContext()),
                getUndoPreparedListener()));
    }

    private static class MarkSpamEvent extends UndoableDialogAccessEvent<MarkSpamCompleteDialog> {

        private static final long serialVersionUID = -3272148085021006818L;

        protected MarkSpamEvent(MarkSpamCompleteDialog fragment, String undoMessage, UndoPreparedListener undoPreparedListener) {
            // Same base event as the unspam dialog, with the spam sound effect as an extra
            // constructor argument.
            super(fragment, undoMessage, SoundEffect.spam(), undoPreparedListener);
        }

        @Override
        MoveAction getUndoableAction(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            MarkSpamCompleteDialog dlg = getOwnerOrThrow();
            final EditorFactory editorFactory = dlg.getEditorFactory();
            final CommonDataManager dataManager = getDataManagerOrThrow();
            // The listeners are set in a different order than in the unspam event, but all three
            // are in place before spam starts the move.
            MoveAction undoable = editorFactory.<Editor>edit(dataManager).
                    withCompleteListener(this).
                    withAccessCallBack(callBackHolder).
                    withUndoListener(new UndoPreparedCompositeListener(getUndoListeners())).
                    spam();
            return undoable;
        }
    }
}
