/*
 * Callbacks through which a mail items event reports load state, counters, refresh outcome and
 * loaded items of container type R.
 */
package ru.pelraro.mailbox.content.event;

import ru.pelraro.mailbox.content.RefreshResult;

public interface MailItemsEventReceiver<R> {
    void onUpdateKeepOnAppending(boolean keepOnAppending);
    void onUpdateCounter(long counter);
    void onUpdateLastRefreshResult(RefreshResult refreshResult);
    void onRefreshFailed();
    void onUpdateRefreshState(boolean updating);
    void onUpdateHeadersLoaded(R items, int countToLoad);
}
