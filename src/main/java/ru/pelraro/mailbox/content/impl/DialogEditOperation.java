/*
 * A subclass's builder collects the editor factory, undo string provider, undo listener, request
 * code, optional dialog factory, optional result receiver and fragment manager, and its build()
 * passes the builder itself to the operation. submit() asks the subclass for its dialog, hands it
 * a new default dialog factory when the builder has none, points the dialog at the result receiver
 * when one is set, and adds it to the fragment manager under the subclass's tag. The builder's
 * fields are read only at submit time.
 */
package ru.pelraro.mailbox.content.impl;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.pelraro.ctrl.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.mailbox.cmd.UndoPreparedListener;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.ui.RequestCode;

/**
 * An undoable edit of the mails of an editor factory run through its progress dialog: {@link #submit()} adds the
 * dialog under the operation's tag; the dialog reports (with the undo id) to the result receiver under the request
 * code.
 */
public abstract class DialogEditOperation {

    /**
     * The builder itself, not a copy: its fields are read at each submit, so a setter called after
     * build still changes what submit uses.
     */
    private final Builder<?> mParams;

    protected DialogEditOperation(Builder<?> params) {
        mParams = params;
    }

    protected abstract DialogFragment createDialog(EditorFactory editorFactory, UndoStringProvider provider,
                                                   UndoPreparedListener undoListener,
                                                   WaitForActionDialogComplereFactory dialogFactory);

    protected abstract String getTag();

    public void submit() {
        DialogFragment dialog = createDialog(mParams.mEditorFactory, mParams.mProvider, mParams.mUndoListener,
                mParams.mDialogFactory != null ? mParams.mDialogFactory : new WaitForActionDialogComplereFactory());
        // Without a receiver no target is set and the request code is never read; with a receiver
        // the request code must be set, since id() is called on it.
        if (mParams.mResultReceiver != null) {
            dialog.setTargetFragment(mParams.mResultReceiver, mParams.mRequestCode.id());
        }
        // commitAllowingStateLoss lets the dialog be added even after the host's state has been
        // saved; the fragment manager must be set or this call fails.
        mParams.mFragmentManager.beginTransaction().add(dialog, getTag()).commitAllowingStateLoss();
    }

    /**
     * The self type B lets each setter return the concrete builder for chaining; the unchecked
     * cast holds because MarkNoSpamOperation, MoveTrashOperation and RemoveFromTrashOperation each
     * declare their Builder with itself as B.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        private EditorFactory mEditorFactory;
        private UndoStringProvider mProvider;
        private UndoPreparedListener mUndoListener;
        private RequestCode mRequestCode;
        private WaitForActionDialogComplereFactory mDialogFactory;
        private Fragment mResultReceiver;
        private FragmentManager mFragmentManager;

        public B setEditorFactory(EditorFactory editorFactory) {
            mEditorFactory = editorFactory;
            return (B) this;
        }

        public B setProvider(UndoStringProvider provider) {
            mProvider = provider;
            return (B) this;
        }

        public B setUndoListener(UndoPreparedListener undoListener) {
            mUndoListener = undoListener;
            return (B) this;
        }

        public B setRequestCode(RequestCode requestCode) {
            mRequestCode = requestCode;
            return (B) this;
        }

        public B setDialogFactory(WaitForActionDialogComplereFactory dialogFactory) {
            mDialogFactory = dialogFactory;
            return (B) this;
        }

        public B setDialogResultReceiver(Fragment resultReceiver) {
            mResultReceiver = resultReceiver;
            return (B) this;
        }

        public B setFragmentManager(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
            return (B) this;
        }

        public abstract DialogEditOperation build();
    }
}
