/*
 * Posts access events to the current accessor and has a deprecated method for dropping a tracked
 * detachable.
 */
package ru.pelraro.fragments.mailbox;

import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.mailbox.content.Detachable;

public interface EventAccessor {

    void postEvent(BaseAccessEvent event);

    @Deprecated
    void removeDetachable(Detachable event);
}
