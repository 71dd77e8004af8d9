package ru.pelraro.ctrl.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ru.pelraro.fragments.mailbox.EventAccessor;
import ru.pelraro.fragments.mailbox.EventAccessorImpl;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegateFactory;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * A dialog about the user agreement that reaches the data through access events; it keeps them across its
 * recreation, and its activity (when it can) resolves what keeps data out of reach.
 */
public abstract class BaseAgreementDialog extends DialogFragment implements AccessibilityErrorDelegateFactory, EventAccessor {

    private final EventAccessorImpl accessor = new EventAccessorImpl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The accessor needs its delegate and data manager before attach takes back the saved
        // events.
        accessor.setAccessor(new SimpleAccessor(createDelegate(), CommonDataManager.from(getContext())));
        accessor.attach(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending events so they live through the dialog's recreation.
        accessor.save(outState);
    }

    @Override
    public void onDestroy() {
        // Detach first, then drop the accessor, both before the fragment is destroyed.
        accessor.detach();
        accessor.clearAccessor();
        super.onDestroy();
    }

    @Override
    public AccessibilityErrorDelegate createDelegate() {
        // Null when the activity does not implement the delegate; the accessor then gets none.
        return getActivity() instanceof AccessibilityErrorDelegate ? (AccessibilityErrorDelegate) getActivity() : null;
    }

    @Override
    public void postEvent(BaseAccessEvent event) {
        accessor.postEvent(event);
    }

    @Deprecated
    @Override
    public void removeDetachable(Detachable event) {
        accessor.removeDetachable(event);
    }
}
