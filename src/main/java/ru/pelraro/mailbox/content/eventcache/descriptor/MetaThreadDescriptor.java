/*
 * Copies a MetaThread by passing it to the MetaThread constructor; the rest is inherited.
 */
package ru.pelraro.mailbox.content.eventcache.descriptor;

import ru.pelraro.mailbox.content.MetaThread;

public class MetaThreadDescriptor extends BaseFieldDescriptor<MetaThread> {
    @Override
    public MetaThread copy(MetaThread obj) {
        return new MetaThread(obj);
    }
}
