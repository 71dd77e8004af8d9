/*
 * Caches the last folder list passed to a folders listener, so an identical list is not forwarded
 * again and the last one can be replayed. Lists go from the wrapper listener into one shared
 * field. notifyOfCachedData pushes the stored list to a listener if any list has been received.
 */
package ru.pelraro.mailbox.content.eventcache;

import java.util.List;

import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.eventcache.descriptor.FolderDescriptor;
import ru.pelraro.mailbox.content.eventcache.descriptor.ListFieldDescriptor;
import ru.pelraro.mailbox.content.usecase.LoadFoldersUseCase;
import ru.pelraro.util.log.Log;

public class LoadFolderCache implements EventDataCache<LoadFoldersUseCase.Listener> {

    /**
     * Hash, equality and copy come from a ListFieldDescriptor built over FolderDescriptor. The
     * stored list is whatever that descriptor's copy returns, and listeners receive that stored
     * value, not the incoming list.
     */
    private final CacheField<List<MailBoxFolder>, LoadFoldersUseCase.Listener> mFolders =
            new CacheField<List<MailBoxFolder>, LoadFoldersUseCase.Listener>("folders",
                    new ListFieldDescriptor<MailBoxFolder>(new FolderDescriptor()),
                    new Updater<List<MailBoxFolder>, LoadFoldersUseCase.Listener>() {
                        @Override
                        public void update(LoadFoldersUseCase.Listener listener, List<MailBoxFolder> value) {
                            listener.onFoldersUpdated(value);
                        }
                    });

    @Override
    public LoadFoldersUseCase.Listener createCachedListener(final Log log, final LoadFoldersUseCase.Listener baseListener) {
        return new LoadFoldersUseCase.Listener() {
            @Override
            public void onFoldersUpdated(List<MailBoxFolder> folders) {
                mFolders.update(log, baseListener, folders);
            }
        };
    }

    @Override
    public void notifyOfCachedData(Log log, LoadFoldersUseCase.Listener listener) {
        mFolders.updateCached(log, listener);
    }
}
