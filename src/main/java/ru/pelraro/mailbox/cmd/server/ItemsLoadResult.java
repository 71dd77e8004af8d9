package ru.pelraro.mailbox.cmd.server;

import java.util.List;

/**
 * A page of a container's items as the server sent it, with the containers it sent along.
 */
public interface ItemsLoadResult<T, P> {

    List<T> getItems();

    List<P> getContainers();

    /**
     * The server's last-modified mark, kept exactly as sent.
     */
    long getServerLastModified();

    /**
     * True when the answer holds only the containers' counters, not the containers themselves.
     */
    boolean isCountersOnly();
}
