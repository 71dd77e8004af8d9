/*
 * Sets up the generic list-loading use case for one container and pairs it with a
 * ConcreteCacheLoaderDelegate built from the same accessor, entity manager and data manager. Cache
 * reads and server requests therefore share these collaborators, and loaded items reach the
 * listener as a MailItemsHolder.
 */
package ru.pelraro.mailbox.content.usecase;

import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MailItemsHolder;
import ru.pelraro.mailbox.content.ObservableContent;
import ru.pelraro.mailbox.content.UseCaseAccessor;

public class LoadConcreteListUseCase<T extends MailItem<?>, ID> extends LoadItemsUseCase<T, ID, MailItemsHolder<T>> {

    public LoadConcreteListUseCase(ObservableContent observableContent,
                           UseCaseAccessor useCaseAccessor,
                           DataManager dataManager,
                           EntityManager<T, ID> entityManager,
                           int limit,
                           ID containerId,
                           boolean isMetaThreadAllowed) {
        // The cache delegate is built here rather than passed in, so each instance gets its own.
        // The limit serves as the page size and as the first number of items read from cache.
        super(observableContent,
                useCaseAccessor,
                dataManager,
                entityManager,
                limit,
                new ConcreteCacheLoaderDelegate<>(useCaseAccessor, entityManager, dataManager),
                containerId,
                isMetaThreadAllowed);
    }
}
