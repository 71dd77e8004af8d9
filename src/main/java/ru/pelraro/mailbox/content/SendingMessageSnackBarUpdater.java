/*
 * Turns send-progress statuses into snackbars and remembers the change time of the last one shown,
 * so statuses that arrive out of order are dropped.
 */
package ru.pelraro.mailbox.content;

import android.support.design.widget.Snackbar;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.SnackbarParams;

/**
 * Shows the progress of the message being sent as a snackbar: "sending" until it is sent or failed. A status
 * older than the one shown is ignored.
 */
public class SendingMessageSnackBarUpdater {

    private final SnackbarUpdater mSnackbarUpdater;
    private long mShownChangeTime;

    public SendingMessageSnackBarUpdater(SnackbarUpdater snackbarUpdater) {
        mSnackbarUpdater = snackbarUpdater;
    }

    public void updateSnackBarView(SendMessageProgressDetachableStatus status) {
        // An equal time passes, so a repeated status is shown again: after 100 is shown, 90 is
        // ignored and 100 shows again. A null operation leaves the remembered time as it was.
        if (status.getChangeTime() < mShownChangeTime || status.getCurrentOperationStatus() == null) {
            return;
        }
        mShownChangeTime = status.getChangeTime();
        switch (status.getCurrentOperationStatus()) {
            case SENDING:
                // Indefinite, so "sending" stays until a later status replaces it.
                mSnackbarUpdater.show(new SnackbarParams().setMessage(mSnackbarUpdater.getContext().getString(R.string.send_progress_sending))
                        .setDuration(Snackbar.LENGTH_INDEFINITE));
                break;
            case SENT:
                mSnackbarUpdater.show(new SnackbarParams().setMessage(mSnackbarUpdater.getContext().getString(R.string.send_progress_sent)));
                break;
            // Every status other than SENDING and SENT shows the error text.
            default:
                mSnackbarUpdater.show(new SnackbarParams().setMessage(mSnackbarUpdater.getContext().getString(R.string.send_progress_error)));
                break;
        }
    }

    public void onDetach() {
        // With the time back at zero, the first status after reattaching is shown however old it
        // is.
        mShownChangeTime = 0;
    }
}
