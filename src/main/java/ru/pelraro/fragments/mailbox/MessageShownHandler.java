package ru.pelraro.fragments.mailbox;

/**
 * What happens once a message's body is on screen: the time it is viewed starts counting.
 */
final class MessageShownHandler {

    /**
     * This is a static hook only and is never instantiated.
     */
    private MessageShownHandler() {
    }

    static void onMessageShown(MailViewFragment fragment) {
        fragment.startViewTimer();
    }
}
