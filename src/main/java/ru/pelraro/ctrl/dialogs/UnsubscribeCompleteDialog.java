/*
 * Runs an unsubscribe as an access event owned by the dialog. startRequest starts the event, and
 * the event's access step asks the editor made by the dialog's editor factory to unsubscribe.
 * Completion is reported to the event, and access problems to the holder. On completion the dialog
 * delivers RESULT_OK with no data, and the event then finishes. On cancellation the dialog is
 * dismissed if it is still there.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.FragmentAccessEvent;

/**
 * Progress dialog that unsubscribes from the senders of the editor's mails, with no question asked, and reports
 * RESULT_OK to its target when done.
 */
public class UnsubscribeCompleteDialog extends AccessCompleteDialogFragment {

    public static UnsubscribeCompleteDialog newInstance(EditorFactory editorFactory) {
        UnsubscribeCompleteDialog dialog = new UnsubscribeCompleteDialog();
        dialog.setArguments(createEditorArguments(editorFactory));
        return dialog;
    }

    @Override
    protected void startRequest() {
        runAccessEvent(new UnsubscribeEvent(this));
    }

    private static class UnsubscribeEvent extends FragmentAccessEvent<UnsubscribeCompleteDialog, DataManager.OnCompleteListener> {

        private static final long serialVersionUID = 1L;

        UnsubscribeEvent(UnsubscribeCompleteDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The OrThrow getters throw rather than return null when the owner or data manager is
            // gone. The event itself is the complete listener handed to the editor.
            getOwnerOrThrow().getEditorFactory().edit(getDataManagerOrThrow())
                    .withCompleteListener(this).withAccessCallBack(holder).unsubscribe();
        }

        @NonNull
        @Override
        protected DataManager.OnCompleteListener getCallHandler(@NonNull final UnsubscribeCompleteDialog owner) {
            return new DataManager.OnCompleteListener() {
                @Override
                public void onCompleted() {
                    // The target is told of the result before the event is marked complete.
                    owner.deliverResult(Activity.RESULT_OK, null);
                    onEventComplete();
                }
            };
        }

        @Override
        public boolean onCancelled() {
            // The owner may be null, and then there is no dialog to dismiss.
            // dismissAllowingStateLoss closes the dialog even after its state has been saved.
            UnsubscribeCompleteDialog owner = getOwner();
            if (owner != null) {
                owner.dismissAllowingStateLoss();
            }
            return true;
        }
    }
}
