package ru.pelraro.mailbox.cmd.database;

import java.util.Collection;

/**
 * Narrows a collection of loaded items.
 */
public interface CollectionFilter<T> {

    /**
     * The result is what remains, and the caller uses it in place of the input.
     */
    Collection<T> filterCollection(Collection<T> collection);
}
