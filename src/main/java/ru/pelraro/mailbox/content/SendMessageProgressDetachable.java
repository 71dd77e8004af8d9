/*
 * Detachable progress target bound to the application that, on the UI thread, hands each
 * send-message status to the SendMessageStatusHandler located from that application.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.UiThread;

import ru.pelraro.MailApplication;
import ru.pelraro.SendMessageStatusHandler;
import ru.pelraro.utils.Locator;

public class SendMessageProgressDetachable extends ProgressDetachable<MailApplication, SendMessageProgressDetachableStatus> {
    /**
     * Fixed so that the serialized form stays compatible across builds.
     */
    private static final long serialVersionUID = -573326164724691467L;

    public SendMessageProgressDetachable(MailApplication application) {
        super(application);
    }

    @Override
    @UiThread
    protected void onProgressUpdate(SendMessageProgressDetachableStatus status) {
        Locator.from(getProgressTarget()).locate(SendMessageStatusHandler.class).update(status);
    }
}
