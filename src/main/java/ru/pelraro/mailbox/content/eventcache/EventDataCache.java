/*
 * Contract for caches that wrap a listener and replay its last values.
 */
package ru.pelraro.mailbox.content.eventcache;

import ru.pelraro.util.log.Log;

public interface EventDataCache<L> {


    L createCachedListener(Log log, L baseListener);

    void notifyOfCachedData(Log log, L listener);

}
