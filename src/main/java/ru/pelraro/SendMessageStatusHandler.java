package ru.pelraro;

import android.support.annotation.UiThread;

import ru.pelraro.mailbox.content.SendMessageProgressDetachableStatus;

/**
 * Takes the statuses of the messages being sent and shows them on the screens that show send progress (the
 * {@link ProgressListenerRegistry}). MailApplication registers the one instance in its Locator.
 */
@UiThread
public class SendMessageStatusHandler {

    private final ProgressListenerRegistry mRegistry;

    public SendMessageStatusHandler(ProgressListenerRegistry registry) {
        mRegistry = registry;
    }

    public void update(SendMessageProgressDetachableStatus status) {
        // The status also becomes the registry's latest, replayed to screens that register later.
        mRegistry.updateProgress(status);
    }
}
