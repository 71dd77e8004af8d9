package ru.pelraro.ctrl.dialogs;

import android.app.ProgressDialog;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.FragmentAccessEvent;

/**
 * The first step of marking mails as spam: looks whether a sender is in the phone's address book. If one is, the
 * mails are marked by {@link MarkSpamAddressBookCompleteDialog} (no undo; its target hears of it); otherwise by the
 * undoable {@link MarkSpamCompleteDialog}. The next dialog reports to this dialog's target.
 */
public class CheckSenderInAddressBookCompleteDialog extends UndoableDialogFragment {

    /**
     * Told when the contacts are being searched, which may take a while.
     */
    public interface ProgressHandler {
        void onSearchStarted();
    }

    /**
     * Whether to offer removing the mails afterwards is the target's to decide when it hears of the spam mark.
     */
    public static CheckSenderInAddressBookCompleteDialog newInstance(EditorFactory editorFactory, boolean showRemoveDialog,
                                                                     UndoStringProvider undoStringProvider,
                                                                     UndoPreparedListener undoPreparedListener) {
        CheckSenderInAddressBookCompleteDialog dialog = new CheckSenderInAddressBookCompleteDialog();
        dialog.setArguments(createUndoableArguments(editorFactory, undoStringProvider, undoPreparedListener));
        return dialog;
    }

    /**
     * One answer per kind of selected item: a mixed selection checks its threads and its single mails apart.
     */
    private int getExpectedAnswers() {
        // For example, two mails and one thread give 2 answers, mails alone give 1, and an empty
        // selection gives 0.
        EditorFactory factory = getEditorFactory();
        if (factory instanceof EditorFactory.CommonEditorFactory) {
            return (factory.getMailsIds().isEmpty() ? 0 : 1) + (factory.getThreadsIds().isEmpty() ? 0 : 1);
        }
        // Other factories answer once for the whole selection.
        return 1;
    }

    @Override
    protected void startRequest() {
        // With nothing selected there is no sender to look up, so the mails go straight to the
        // undoable spam mark.
        if (getExpectedAnswers() == 0) {
            onChecked(false);
        } else {
            runAccessEvent(new CheckSenderEvent(this, getExpectedAnswers()));
        }
    }

    private void onSearchStarted() {
        // Only a progress dialog has a message to change.
        if (getDialog() instanceof ProgressDialog) {
            ((ProgressDialog) getDialog()).setMessage(getString(R.string.check_sender_in_address_book));
        }
    }

    private void onChecked(boolean inAddressBook) {
        DialogFragment next = inAddressBook
                ? MarkSpamAddressBookCompleteDialog.newInstance(getEditorFactory())
                : MarkSpamCompleteDialog.newInstance(getEditorFactory(), getUndoStringProvider(), getUndoPreparedListener());
        // The next dialog reports to this dialog's target under the same code, since this one
        // closes right after.
        next.setTargetFragment(getTargetFragment(), getTargetRequestCode());
        // State loss is allowed because the answer may arrive after the activity saved its state.
        getFragmentManager().beginTransaction().add(next, "MarkSpam").commitAllowingStateLoss();
        dismissAllowingStateLoss();
    }

    private static class CheckSenderEvent
            extends FragmentAccessEvent<CheckSenderInAddressBookCompleteDialog, DataManager.GetSenderInAddressBookListener>
            implements ProgressHandler {

        private static final long serialVersionUID = 1L;

        /**
         * Counts down to zero; only then does the combined answer reach the dialog.
         */
        private int mAnswersLeft;
        private boolean mInAddressBook;

        CheckSenderEvent(CheckSenderInAddressBookCompleteDialog dialog, int expectedAnswers) {
            super(dialog);
            mAnswersLeft = expectedAnswers;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            CheckSenderInAddressBookCompleteDialog dialog = getOwnerOrThrow();
            // The event itself is passed in to hear of the search starting and of the answers.
            dialog.getEditorFactory().checkSpamSenderInAddressbook(getDataManagerOrThrow(), holder, this, this);
        }

        @Override
        public void onSearchStarted() {
            // The dialog may be gone or not yet reattached; then the notice is dropped.
            CheckSenderInAddressBookCompleteDialog dialog = getOwner();
            if (dialog != null) {
                dialog.onSearchStarted();
            }
        }

        @NonNull
        @Override
        protected DataManager.GetSenderInAddressBookListener getCallHandler(@NonNull final CheckSenderInAddressBookCompleteDialog dialog) {
            return new DataManager.GetSenderInAddressBookListener() {
                @Override
                public void onChecked(boolean inAddressBook) {
                    // One sender found in any answer is enough: the answers are ORed together.
                    mInAddressBook |= inAddressBook;
                    // Fires once, on the last expected answer; with 2 expected, the first answer
                    // is only recorded.
                    if (--mAnswersLeft == 0) {
                        dialog.onChecked(mInAddressBook);
                    }
                }
            };
        }

        @Override
        public boolean onCancelled() {
            CheckSenderInAddressBookCompleteDialog dialog = getOwner();
            if (dialog != null) {
                // Cancelling closes the dialog without marking anything.
                dialog.dismissAllowingStateLoss();
            }
            return true;
        }
    }
}
