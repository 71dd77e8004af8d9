/*
 * Fragment-bound access event that, once access succeeds, posts itself to its owning fragment
 * through EventAccessor.postEvent. If the owner is gone by then, nothing is posted.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import ru.pelraro.fragments.mailbox.EventAccessor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "FragmentAccessEvent")
public abstract class FragmentAccessEvent<T extends Fragment & AccessibilityErrorDelegateFactory & EventAccessor, C> extends FragmentAccessEventBase<T, C> {

    private static final long serialVersionUID = -3192229870930283077L;
    private static transient final Log LOG = Log.getLog(FragmentAccessEvent.class);

    protected FragmentAccessEvent(T fragment, Recoverable accessRecoverable) {
        super(fragment, accessRecoverable);
    }

    protected FragmentAccessEvent(T fragment) {
        super(fragment);
    }

    @Override
    public void onAccessed() {
        // The parent is notified first. The owner is read afterwards and may be null if the
        // fragment was released.
        super.onAccessed();
        Fragment owner = getOwner();
        LOG.d("onAccessed this " + this + " owner is " + owner);
        if (owner != null) {
            // The cast is unchecked; subclasses can override onAccess to change what happens with
            // a live owner.
            onAccess((T) owner);
        }
    }

    protected void onAccess(@NonNull T owner) {
        owner.postEvent(this);
    }
}
