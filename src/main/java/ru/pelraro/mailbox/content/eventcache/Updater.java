package ru.pelraro.mailbox.content.eventcache;

/**
 * Adapts one cached value to the matching listener callback.
 */
public interface Updater<V, L> {

    void update(L listener, V value);

}
