package ru.pelraro.fragments.mailbox;

import android.os.Bundle;

import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegateFactory;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.event.MailItemsEventReceiver;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * A mail list screen that loads its items through access events: it runs the events it is given with its
 * activity as the resolver of access errors, keeps them across its own recreation, and hands their results to
 * the receiver of its current list.
 */
public abstract class MailItemsFragment<R extends MailItemsEventReceiver<?>> extends MailsAbstractFragment
        implements EventAccessor, AccessibilityErrorDelegateFactory {

    private final EventAccessorImpl accessor = new EventAccessorImpl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accessor.setAccessor(new SimpleAccessor(createDelegate(), CommonDataManager.from(getActivity())));
        accessor.attach(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        accessor.save(outState);
    }

    @Override
    public void onDestroy() {
        accessor.detach();
        accessor.clearAccessor();
        super.onDestroy();
    }

    @Override
    public AccessibilityErrorDelegate createDelegate() {
        return (AccessibilityErrorDelegate) getActivity();
    }

    @Override
    public void postEvent(BaseAccessEvent event) {
        accessor.postEvent(event);
    }

    @Override
    @Deprecated
    public void removeDetachable(Detachable event) {
        accessor.removeDetachable(event);
    }

    public abstract R getEventReceiver();
}
