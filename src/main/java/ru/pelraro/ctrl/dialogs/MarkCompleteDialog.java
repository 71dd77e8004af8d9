/*
 * Runs a mark operation on the entities described by an EditorFactory while a completion dialog is
 * shown, and closes the dialog on completion or cancel. The MarkOperation is stored next to the
 * editor arguments and read back by getOperation inside MarkEvent.access. That method builds an
 * Editor from the factory and the CommonDataManager, registers the event as its completion
 * listener and calls mark. getCallHandler then turns onCompleted into dismissal followed by
 * onEventComplete.
 */
package ru.pelraro.ctrl.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.Editor;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

public class MarkCompleteDialog extends AccessCompleteDialogFragment {

    public static MarkCompleteDialog newInstance(@NonNull EditorFactory editorFactory,
                                                 MarkOperation operation) {
        MarkCompleteDialog dlg = new MarkCompleteDialog();
        Bundle args = createEditorArguments(editorFactory);
        args.putSerializable("extra_operation", operation);
        dlg.setArguments(args);
        return dlg;
    }

    /**
     * The key must match the one newInstance writes; the stored operation is returned as is.
     */
    private MarkOperation getOperation() {
        Bundle args = getArguments();
        return (MarkOperation) args.getSerializable("extra_operation");
    }

    @Override
    protected void startRequest() {
        runAccessEvent(new MarkEvent(this));
    }

    private static class MarkEvent extends FragmentAccessEvent<MarkCompleteDialog, DataManager.OnCompleteListener> {

        private static final long serialVersionUID = -2750844330886274326L;

        protected MarkEvent(MarkCompleteDialog fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            MarkCompleteDialog dlg = getOwnerOrThrow();
            final EditorFactory editorFactory = dlg.getEditorFactory();
            final CommonDataManager dataManager = getDataManagerOrThrow();
            // The completion listener and access callback are both set before mark is called, so
            // they are in place when the operation starts.
            Editor editor = editorFactory.<Editor>edit(dataManager).withCompleteListener(this);
            editor.withAccessCallBack(holder);
            editor.mark(dlg.getOperation());
        }

        @Override
        public boolean onCancelled() {
            // A cancel after the dialog is gone is ignored; true is returned in every case.
            MarkCompleteDialog progress = getOwner();
            if (progress != null) {
                progress.dismissAllowingStateLoss();
            }
            return true;
        }

        @NonNull
        @Override
        protected DataManager.OnCompleteListener getCallHandler(@NonNull final MarkCompleteDialog dialog) {
            return new DataManager.OnCompleteListener() {
                @Override
                public void onCompleted() {
                    // Dismissal comes before onEventComplete, so the dialog is already closed when
                    // the event is reported finished.
                    dialog.dismissAllowingStateLoss();
                    onEventComplete();
                }
            };
        }
    }
}
