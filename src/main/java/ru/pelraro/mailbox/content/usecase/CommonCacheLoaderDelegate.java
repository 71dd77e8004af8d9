/*
 * All work runs inside the accessor's access action. It first gets the folder's count from the
 * entity manager's refresh builder and the folder's unread count from the data manager. It then
 * loads up to itemCount cached items and delivers them on the main thread. The has-more flag
 * compares the folder count with the messages that countMessages adds up, not with the list's
 * length.
 */
package ru.pelraro.mailbox.content.usecase;

import java.util.List;

import ru.pelraro.mailbox.cmd.MainThreadExecutors;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityAction;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.UseCaseAccessor;

/**
 * Reads a folder's list of mixed items (messages, threads, meta threads) through its entity manager and hands it
 * over on the main thread, with the folder's unread count and whether more items are left.
 */
public class CommonCacheLoaderDelegate implements CacheLoaderDelegate<Long, List<MailListItem<?>>> {

    private final UseCaseAccessor mUseCaseAccessor;
    private final EntityManager<MailListItem<?>, Long> mEntityManager;
    private final DataManager mDataManager;

    public CommonCacheLoaderDelegate(UseCaseAccessor useCaseAccessor, EntityManager<MailListItem<?>, Long> entityManager,
                                     DataManager dataManager) {
        mUseCaseAccessor = useCaseAccessor;
        mEntityManager = entityManager;
        mDataManager = dataManager;
    }

    @Override
    public String[] getContentTypes() {
        return mEntityManager.getContentTypes();
    }

    @Override
    public void load(final Long folderId, boolean isMetaThreadAllowed, final int itemCount, final Listener<List<MailListItem<?>>> listener) {
        // The work is wrapped in an AccessibilityAction so that the accessor supplies the
        // callBackHolder, which is passed to every entity-manager and data-manager call inside.
        mUseCaseAccessor.access(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
                // Taken before the cached read and kept final, so that the main-thread listener
                // can compare it with what was loaded.
                final int count = mEntityManager.refresh(folderId).withAccessCallBack(callBackHolder).countOf();
                MailBoxFolder folder = mDataManager.getFolder(callBackHolder, folderId);
                // A folder that is not found reports zero unread instead of failing the load.
                final int unread = folder == null ? 0 : folder.getUnreadMessagesCount();
                // itemCount caps the number of list items, not the number of messages they stand
                // for.
                mEntityManager.getFromCache(folderId).withAccessCallBack(callBackHolder).limit(itemCount).load()
                        .observe(MainThreadExecutors.getMainThreadExecutor(), new ObservableFuture.Listener<List<MailListItem<?>>>() {
                            @Override
                            public void onDone(List<MailListItem<?>> result) {
                                // The unread count goes into the countOnServer slot. Example: a
                                // count of 10 and a list of one message plus a thread of 4 gives 5
                                // loaded, and 5 < 10 means more remain.
                                listener.onLoaded(unread, result, countMessages(result) < count);
                            }

                            // On cancel or error the listener gets no call.
                            @Override
                            public void onCancelled() {
                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        });
            }
        });
    }

    /**
     * The folder's count counts messages: a thread row stands for its messages in the folder, as FolderMailsCommand
     * counts a loaded page, and a meta thread's mails lie in its own folder.
     */
    private static int countMessages(List<MailListItem<?>> items) {
        // Example: a message, a thread row of 3 and a meta thread count 1 + 3 + 0 = 4; any other
        // item type adds nothing.
        int loaded = 0;
        for (MailListItem<?> item : items) {
            if (item instanceof MailMessage) {
                loaded += 1;
            } else if (item instanceof MailThreadRepresentation) {
                loaded += ((MailThreadRepresentation) item).getMessagesCount();
            }
        }
        return loaded;
    }
}
