/*
 * Caches MetaThread items for each account, keyed by generated id, and never stores a thread with
 * no messages: putting or updating one removes its entry instead. The base class gets the account,
 * the folder id as own id and the generated id from each item. Change notices go to the content
 * URI for the current profile's login.
 */
package ru.pelraro.mailbox.content.cache;

import android.support.annotation.NonNull;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.impl.ResourceObservable;

public class MetaThreadsCache extends BufferedPerAccountCache<MetaThread, Integer, Long> {

    public MetaThreadsCache(final MailboxContext context, final ResourceObservable resourceObservable) {
        super(context, resourceObservable);
    }

    @Override
    protected String getAccount(@NonNull MetaThread item) {
        return item.getAccount();
    }

    @Override
    protected Long getOwnId(@NonNull MetaThread item) {
        return item.getFolderId();
    }

    @Override
    protected Integer getGeneratedId(@NonNull MetaThread item) {
        return item.getGeneratedId();
    }

    @Override
    public void putInternal(Integer key, MetaThread item) {
        // A count of zero or less removes the thread under the given key.
        if (item.getMessagesCount() > 0) {
            super.putInternal(key, item);
        } else {
            // If there are no messages in the thread -> remove thread
            removeInternal(key);
        }
    }

    @Override
    protected void updateInternal(MetaThread item) {
        if (item.getMessagesCount() > 0) {
            super.updateInternal(item);
        } else {
            // If there are no messages in the thread -> remove thread
            removeInternal(getGeneratedId(item));
        }
    }

    @Override
    protected void notifyChanged() {
        // With no profile there is no login for the URI, so no notice is sent.
        if (null != getContext().getProfile()) {
            notifyResourceChanged(MetaThread.getContentUri(getContext().getProfile().getLogin()));
        }
    }
}
