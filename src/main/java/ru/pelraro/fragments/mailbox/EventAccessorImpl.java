/*
 * Forwards access events to a replaceable SimpleAccessor and records each one in a
 * DetachableWatcher. An event posted while no accessor is set is only logged and never executed.
 * The watcher follows the owner's lifecycle through attach, detach and save, while setAccessor and
 * clearAccessor control whether posting works at all.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;

import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.Detachable;
import ru.pelraro.mailbox.content.DetachableWatcher;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.SingleDetach;
import ru.pelraro.util.log.Log;

/**
 * Аксессор, на который проксируется вызов access, может меняться со временем.
 */
public class EventAccessorImpl implements EventAccessor {

    private static final Log LOG = Log.getLog(EventAccessorImpl.class);

    /**
     * Null until setAccessor runs and again after clearAccessor; both posting methods check it on
     * every call.
     */
    private SimpleAccessor accessor;

    private final DetachableWatcher<Object> watcher = new DetachableWatcher<>();

    @Override
    public void postEvent(BaseAccessEvent event) {
        if (accessor == null) {
            LOG.w("Event '" + event + "' tries to be executed while accessor component is detached");
        } else {
            // The event goes to the watcher, flagged with its own isRecoverable value, before
            // access is called. The event is passed as both arguments to access.
            watcher.addOrThrow(event, event.isRecoverable());
            accessor.access(event, event);
        }
    }

    /**
     * Like postEvent, but the event is dropped, not kept, when the owner detaches as the flag says.
     */
    public void postEventDetached(BaseAccessEvent event, SingleDetach singleDetach) {
        if (accessor == null) {
            LOG.w("Event '" + event + "' tries to be executed while accessor component is detached");
        } else {
            // Same flow as postEvent, except that the SingleDetach value is also handed to the
            // watcher.
            watcher.addOrThrow(event, singleDetach, event.isRecoverable());
            accessor.access(event, event);
        }
    }

    @Deprecated
    @Override
    public void removeDetachable(Detachable event) {
        watcher.remove(event);
    }

    /**
     * Passes the owner's arguments and saved state to the watcher; use it together with detach and
     * save on the owner's lifecycle.
     */
    public void attach(Object arguments, Bundle savedInstanceState) {
        watcher.attach(arguments, savedInstanceState);
    }

    public void detach() {
        watcher.detach();
    }

    public void setAccessor(SimpleAccessor accessor) {
        this.accessor = accessor;
    }

    public void clearAccessor() {
        accessor = null;
    }

    public void save(Bundle outState) {
        watcher.save(outState);
    }
}
