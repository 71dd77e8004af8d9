package ru.pelraro.fragments.mailbox;

import ru.pelraro.mailbox.content.event.MailItemsEventReceiver;

/**
 * A mail list screen that loads its items through access events (run with its activity as the resolver of
 * access errors and kept across its own recreation), handing their results to the receiver of its current list.
 */
public abstract class MailItemsFragment<R extends MailItemsEventReceiver<?>> extends MailsAbstractFragment {

    /**
     * The receiver of the current list, which is handed the results of its access events.
     */
    public abstract R getEventReceiver();
}
