package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import ru.pelraro.ui.RequestCode;

/**
 * A dialog that hands one result to the fragment it was opened for: the one it sends, or, when it ends without
 * one, the one {@link #sendResult()} makes (cancelled by default).
 */
public class ResultReceiverDialog extends ActionCompleteDialog {

    /**
     * Set whenever a result goes out, so onDismiss adds the default one only to a dialog that sent
     * none.
     */
    private boolean mResultSent;

    public void setTarget(Fragment target, RequestCode code) {
        setTargetFragment(target, code.id());
    }

    protected void sendResult(int resultCode, Intent data) {
        // Set before the callback and delivery, so a dismiss that either of them causes finds the
        // result already sent.
        mResultSent = true;
        onResultCallback();
        deliverResult(resultCode, data);
    }

    public void dismiss(int resultCode, Intent data) {
        sendResult(resultCode, data);
    }

    /**
     * The result of a dialog that ends with none sent.
     */
    protected void sendResult() {
        sendResult(Activity.RESULT_CANCELED, null);
    }

    protected void onResultCallback() {
    }

    /**
     * Hooks for the dialog's buttons.
     */
    protected void onConfirm() {
    }

    protected void onCancel() {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dialog ending with no result sent reports the default one, and only once.
        if (!mResultSent) {
            mResultSent = true;
            sendResult();
        }
    }
}
