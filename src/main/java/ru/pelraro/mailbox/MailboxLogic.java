package ru.pelraro.mailbox;

/**
 * What a list of the mailbox screen reports to the screen: a change of the state its other lists show too.
 */
public interface MailboxLogic {
    /**
     * Called by a list after it changes the shared state, so that every list redraws.
     */
    void notifyMailboxChanged();
}
