/*
 * Runs inside the accessor's access action. It takes the container's count from the entity
 * manager's refresh builder, then loads at most itemCount cached items of one type. It reports
 * them on the main thread wrapped in a MailItemsHolder, together with that count and whether more
 * are left.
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
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.UseCaseAccessor;

/**
 * Reads a container's items of one type through its entity manager and hands them over on the main thread, with
 * the container's count and whether more items are left.
 */
public class ConcreteCacheLoaderDelegate<T extends MailItem<?>, ID> implements CacheLoaderDelegate<ID, MailItemsHolder<T>> {

    private final UseCaseAccessor mUseCaseAccessor;
    private final EntityManager<T, ID> mEntityManager;

    public ConcreteCacheLoaderDelegate(UseCaseAccessor useCaseAccessor, EntityManager<T, ID> entityManager, DataManager dataManager) {
        mUseCaseAccessor = useCaseAccessor;
        mEntityManager = entityManager;
    }

    @Override
    public String[] getContentTypes() {
        return mEntityManager.getContentTypes();
    }

    @Override
    public void load(final ID containerId, boolean isMetaThreadAllowed, final int itemCount, final Listener<MailItemsHolder<T>> listener) {
        mUseCaseAccessor.access(new AccessibilityAction() {
            @Override
            public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
                // Read before the cached load and kept final, so that the main-thread listener can
                // report it and compare against it.
                final int count = mEntityManager.refresh(containerId).withAccessCallBack(callBackHolder).countOf();
                // The callBackHolder from the accessor is passed to both builders, and limit caps
                // the list at itemCount items.
                ObservableFuture<List<T>> items = mEntityManager.getFromCache(containerId).withAccessCallBack(callBackHolder)
                        .limit(itemCount).load();
                items.observe(MainThreadExecutors.getMainThreadExecutor(), new ObservableFuture.Listener<List<T>>() {
                    @Override
                    public void onDone(List<T> result) {
                        // Each item counts as one, so more remain when the list is shorter than
                        // the count; for example, 20 loaded against a count of 35 gives true.
                        listener.onLoaded(count, new MailItemsHolder<>(result), result.size() < count);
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
}
