/*
 * Passes each list of mail items, or an empty one when the list is cleared, to the receiver
 * together with the size of the list it passed before. That size is kept as state between calls.
 * Item fields are described by wrapping the given item descriptor in a holder descriptor for the
 * superclass.
 */
package ru.pelraro.mailbox.content.event;

import java.io.Serializable;
import java.util.ArrayList;

import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.eventcache.descriptor.FieldDescriptor;
import ru.pelraro.mailbox.content.eventcache.descriptor.MailItemsHolderDescriptor;

/**
 * A list event whose items are of one type (messages or threads), delivered as a {@link MailItemsHolder} together
 * with the size of the list delivered before.
 */
public abstract class ConcreteMailItemsEvent<T extends MailItem<?>, ID extends Serializable> extends MailItemsEvent<T, ID, MailItemsHolder<T>> {

    private static final long serialVersionUID = 1L;

    /**
     * Size of the last list handed to a receiver. It is zero at first and after a clear. It is not
     * transient, so it is serialized with the event.
     */
    private int mPreviousCount;

    protected ConcreteMailItemsEvent(MailItemsFragment owner, Params<ID> params, FieldDescriptor<T> itemDescriptor) {
        super(owner, params, new MailItemsHolderDescriptor<>(itemDescriptor));
    }

    @Override
    protected void clearList(MailItemsEventReceiver<MailItemsHolder<T>> receiver) {
        // The old count is read before the reset so the receiver learns how many items just went
        // away. For example, after a list of 5 the receiver gets (empty, 5) and the stored count
        // becomes 0.
        int previousCount = mPreviousCount;
        mPreviousCount = 0;
        receiver.onUpdateHeadersLoaded(new MailItemsHolder<>(new ArrayList<T>()), previousCount);
    }

    @Override
    protected void updateList(MailItemsEventReceiver<MailItemsHolder<T>> receiver, MailItemsHolder<T> items) {
        // For example, a list of 3 and then one of 5: the receiver gets (5 items, 3) and the
        // stored count becomes 5.
        int previousCount = mPreviousCount;
        mPreviousCount = items.getItems().size();
        receiver.onUpdateHeadersLoaded(items, previousCount);
    }
}
