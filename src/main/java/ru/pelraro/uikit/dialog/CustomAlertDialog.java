package ru.pelraro.uikit.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;

/**
 * The app's alert dialog as its builder makes it: the platform dialog it wraps.
 */
public class CustomAlertDialog {

    private final AlertDialog mDialog;

    public CustomAlertDialog(AlertDialog dialog) {
        mDialog = dialog;
    }

    /**
     * The platform dialog, for callers that dismiss it or set it on a fragment.
     */
    public Dialog getDialog() {
        return mDialog;
    }

    public ListView getListView() {
        // The list set through setItems or setAdapter, or null for a dialog without one.
        return mDialog.getListView();
    }

    public void show() {
        mDialog.show();
    }
}
