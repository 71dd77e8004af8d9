package ru.pelraro.ctrl.dialogs;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import ru.pelraro.ui.RequestCode;

/**
 * A dialog that answers the fragment it was opened for (its target) under a request code; answering closes it.
 */
public class TargetedDialogFragment extends DialogFragment {

    public void setTarget(Fragment target, RequestCode code) {
        setTargetFragment(target, code.id());
    }

    protected void sendResult(int resultCode, Intent data) {
        Fragment target = getTargetFragment();
        // A dialog with no target still closes; the result is then dropped.
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), resultCode, data);
        }
        // Allows state loss, since a result can arrive after the host has saved its state.
        dismissAllowingStateLoss();
    }
}
