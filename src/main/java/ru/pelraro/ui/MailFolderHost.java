/*
 * Keeps an EventAccessorImpl that is built from a SimpleAccessor, with the hosting AccessActivity
 * as error delegate plus the data manager. The accessor is tied to this fragment's lifecycle: it
 * attaches with the saved state on create, saves on save state, and is detached and cleared on
 * destroy. postEvent and removeDetachable only forward to it.
 */
package ru.pelraro.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.pelraro.fragments.mailbox.EventAccessor;
import ru.pelraro.fragments.mailbox.EventAccessorImpl;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegateFactory;
import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * A fragment without a view that owns an access activity's folder events, so that they live through the
 * activity's recreation; their access errors go to the activity.
 */
public class MailFolderHost extends Fragment implements AccessibilityErrorDelegateFactory, EventAccessor {

    private final EventAccessorImpl mAccessor = new EventAccessorImpl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The accessor is set before attach so that restored events have a delegate. After
        // recreation onCreate runs again, which picks up the new activity.
        mAccessor.setAccessor(new SimpleAccessor(createDelegate(), CommonDataManager.from(getContext())));
        mAccessor.attach(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the accessor's state into outState; attach in the next onCreate receives it back.
        mAccessor.save(outState);
    }

    @Override
    public void onDestroy() {
        // Detach comes first, while the accessor is still set, and only then is it cleared.
        mAccessor.detach();
        mAccessor.clearAccessor();
        super.onDestroy();
    }

    public AccessActivity getAccessActivity() {
        // The cast requires the host to be an AccessActivity, which is the screen that adds this
        // fragment in its onCreate.
        return (AccessActivity) getActivity();
    }

    @Override
    public AccessibilityErrorDelegate createDelegate() {
        return getAccessActivity();
    }

    @Override
    public void postEvent(BaseAccessEvent event) {
        mAccessor.postEvent(event);
    }

    @Override
    public void removeDetachable(Detachable event) {
        mAccessor.removeDetachable(event);
    }
}
