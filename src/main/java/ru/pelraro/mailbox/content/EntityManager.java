/*
 * Describes loaders for one entity type T keyed by ID. A loader is a fluent builder: the limit,
 * reset-counter, initiator and callback setters return the loader's own type T so they can be
 * chained, and load() then runs it. getFromCache returns loaded items through an ObservableFuture;
 * getMore and refresh return Void. Only a refresh loader also offers countOf().
 */
package ru.pelraro.mailbox.content;

import java.util.List;

import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;

public interface EntityManager<T, ID> {
    /**
     * The self-typed parameter T lets each setter return the concrete loader type, so calls chain
     * without casts.
     */
    interface BaseEntityLoader<R, T extends BaseEntityLoader<R, ?>> extends ActionBuilder<T> {

        R load() throws AccessibilityException;

        T limit(int limit);

        T resetNewEmailsCounter(boolean reset);

        T requestInitiator(RequestInitiator requestInitiator);

        RequestInitiator getRequestInitiator();

        T withCompleteCallback(DataManager.Callback<DataManager.HeaderEventListener> callback);
    }

    interface EntityLoader<R, T extends EntityLoader<R, ?>> extends BaseEntityLoader<R, T> {

        /**
         * Extends the base loader with a count query that may throw AccessibilityException.
         */
        int countOf() throws AccessibilityException;
    }

    BaseEntityLoader<ObservableFuture<List<T>>, ?> getFromCache(ID id) throws AccessibilityException;

    BaseEntityLoader<Void, ?> getMore(ID id, int limit);

    EntityLoader<Void, ?> refresh(ID id);

    String[] getContentTypes();
}
