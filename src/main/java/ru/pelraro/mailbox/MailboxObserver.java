package ru.pelraro.mailbox;

/**
 * A part of the mailbox screen that redraws when the screen's shared state (edit mode, selection) changes.
 */
public interface MailboxObserver {
    /**
     * Called on every list, including the one that reported the change.
     */
    void onMailboxChanged();
}
