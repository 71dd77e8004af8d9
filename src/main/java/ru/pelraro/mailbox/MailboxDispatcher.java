package ru.pelraro.mailbox;

import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Passes a change that one list of a mailbox's screen reports to every list of the screen.
 */
public class MailboxDispatcher implements MailboxLogic {
    /**
     * The list starts empty, so a change reported before setObservers reaches no one.
     */
    private List<MailboxObserver> observers = Collections.emptyList();

    /**
     * One dispatcher serves the screen of one mailbox context.
     */
    public MailboxDispatcher(MailboxContext mailboxContext) {
    }

    public void setObservers(List<MailboxObserver> observers) {
        // The list is kept by reference, not copied, so later changes to it change who is
        // notified.
        this.observers = observers;
    }

    @Override
    public void notifyMailboxChanged() {
        // Observers are told in list order on the caller's thread, including the one that reported
        // the change.
        for (MailboxObserver observer : observers) {
            observer.onMailboxChanged();
        }
    }
}
