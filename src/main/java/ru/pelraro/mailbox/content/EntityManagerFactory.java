package ru.pelraro.mailbox.content;

import java.io.Serializable;

import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Names the entity manager a list is loaded through; it travels with an event and gives the manager once the
 * event reaches the data manager.
 */
public interface EntityManagerFactory<T, ID> extends Serializable {

    /**
     * The factory travels serialized with the event, so its implementations should keep only
     * serializable fields.
     */
    EntityManager<T, ID> create(CommonDataManager dataManager);
}
