package ru.pelraro.ctrl.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import ru.pelraro.ui.RequestCode;

/**
 * A dialog that carries out an action and reports how it ended to the fragment it was opened for (its target),
 * under the target's request code or the one set here; reporting closes the dialog.
 */
public class ActionCompleteDialog extends DialogFragment {

    public void setRequestCode(RequestCode code) {
        // Keeps the arguments already set; call it before the dialog is shown.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putInt("extra_request_code", code.id());
        setArguments(args);
    }

    public void deliverResultCode(int resultCode) {
        deliverResult(resultCode, null);
    }

    public void deliverResult(int resultCode, Intent data) {
        Fragment target = getTargetFragment();
        if (target != null) {
            // A code set by setRequestCode wins; without one, the target's request code is used.
            int requestCode = getArguments() != null
                    ? getArguments().getInt("extra_request_code", getTargetRequestCode()) : getTargetRequestCode();
            target.onActivityResult(requestCode, resultCode, data);
        }
        // Closes even without a target; state loss is allowed because the result may come after
        // the activity saved its state.
        dismissAllowingStateLoss();
    }
}
