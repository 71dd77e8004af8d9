/*
 * Receives the result of a URL resolution and, when a presenter was found, presents the stored
 * DeeplinkAction through it; cancellation and errors are ignored.
 */
package ru.pelraro.mailapp.deeplink;

import android.support.annotation.NonNull;

import ru.pelraro.mailapp.deeplink.action.DeeplinkAction;
import ru.pelraro.mailbox.cmd.ObservableFuture;

public class ResultCallback implements ObservableFuture.Listener {
    @NonNull
    private final DeeplinkAction action;

    @Override
    public void onDone(Object result) {
        // A null result means no handler matched: nothing is presented.
        perform((ViewPresenter) result);
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onError(Exception e) {
    }

    public ResultCallback(@NonNull DeeplinkAction action) {
        this.action = action;
    }

    public void perform(ViewPresenter presenter) {
        // perform also accepts a null presenter directly and then does nothing.
        if (presenter != null) {
            presenter.present(action);
        }
    }

}
