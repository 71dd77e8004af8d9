/*
 * A dialog fragment that shows an indeterminate progress dialog whose message comes from its
 * arguments, so the fragment manager can recreate it with the same text.
 */
package ru.pelraro.uikit.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * A spinning progress dialog with a message, shown while a long action runs.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String EXTRA_MESSAGE = "extra_message";

    /**
     * Use this factory rather than the constructor: the message must sit in the arguments, which
     * onCreateDialog reads back.
     */
    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getArguments().getString(EXTRA_MESSAGE));
        return dialog;
    }

    /**
     * Returns false before the dialog is created and after it is gone, as well as while it is
     * hidden.
     */
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }
}
