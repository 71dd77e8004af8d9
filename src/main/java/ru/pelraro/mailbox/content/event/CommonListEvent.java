/*
 * Builds the use case that loads a folder's list of mixed items, and passes each delivered list to
 * the receiver together with the size of the list delivered before it. The entity manager comes
 * from the factory given at construction and is made for the data manager of each use case.
 */
package ru.pelraro.mailbox.content.event;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.mailbox.MailItemsFragment;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.UseCaseAccessor;
import ru.pelraro.mailbox.content.eventcache.descriptor.MailItemsListDescriptor;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.usecase.CommonCacheLoaderDelegate;
import ru.pelraro.mailbox.content.usecase.LoadItemsUseCase;

/**
 * Loads a folder's list of mixed items (messages or threads, and meta threads) through the entity manager its
 * factory names, keyed by the folder id.
 */
public class CommonListEvent extends MailItemsEvent<MailListItem<?>, Long, List<MailListItem<?>>> {

    private static final long serialVersionUID = 1L;

    private final EntityManagerFactory<MailListItem<?>, Long> mManagerFactory;
    /**
     * Size of the last list sent to the receiver; it is 0 at the start and after clearList.
     */
    private int mPreviousCount;

    public CommonListEvent(MailItemsFragment owner, Params<Long> params, EntityManagerFactory<MailListItem<?>, Long> managerFactory) {
        super(owner, params, new MailItemsListDescriptor());
        mManagerFactory = managerFactory;
    }

    @Override
    protected LoadItemsUseCase<MailListItem<?>, Long, List<MailListItem<?>>> createUseCase(AccessCallBackHolder accessCallBack, DataManager dataManager) {
        UseCaseAccessor accessor = new UseCaseAccessor(accessCallBack);
        // The data manager must be a CommonDataManager, or this cast throws ClassCastException.
        EntityManager<MailListItem<?>, Long> manager = mManagerFactory.create((CommonDataManager) dataManager);
        return new LoadItemsUseCase<>(dataManager, accessor, dataManager, manager, 60,
                new CommonCacheLoaderDelegate(accessor, manager, dataManager), getParams().getContainerId(), getParams().isMetaThreadAllowed());
    }

    @Override
    protected void clearList(MailItemsEventReceiver<List<MailListItem<?>>> receiver) {
        int previousCount = mPreviousCount;
        mPreviousCount = 0;
        // After 25 items have been shown, clearing sends an empty list with 25 as the previous
        // count.
        receiver.onUpdateHeadersLoaded(new ArrayList<MailListItem<?>>(), previousCount);
    }

    @Override
    protected void updateList(MailItemsEventReceiver<List<MailListItem<?>>> receiver, List<MailListItem<?>> items) {
        int previousCount = mPreviousCount;
        // The count is swapped before the call, so the receiver gets the old size while the new
        // one is already stored.
        mPreviousCount = items.size();
        receiver.onUpdateHeadersLoaded(items, previousCount);
    }
}
