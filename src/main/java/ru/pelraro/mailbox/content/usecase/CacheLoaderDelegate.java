package ru.pelraro.mailbox.content.usecase;

/**
 * Reads a list of a container from what the app keeps, without asking the server.
 */
public interface CacheLoaderDelegate<ID, R> {

    String[] getContentTypes();

    void load(ID containerId, boolean isMetaThreadAllowed, int itemCount, Listener<R> listener);

    interface Listener<R> {
        /**
         * hasMoreItems is true while fewer items were read than the container's count.
         */
        void onLoaded(long countOnServer, R items, boolean hasMoreItems);
    }
}
