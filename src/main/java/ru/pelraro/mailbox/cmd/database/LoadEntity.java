package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import ru.pelraro.mailbox.cmd.server.ContainerRequest;

/**
 * Reads the stored container (of type P) that a load is for.
 */
public abstract class LoadEntity<ID, P> extends DatabaseCommand<ContainerRequest<ID>, P, Integer> {

    /**
     * ID is the type of the container id; a subclass reads P by the request's container id and
     * account.
     */
    public LoadEntity(Context context, Class<P> entityType, ContainerRequest<ID> request) {
        super(context, entityType, request);
    }
}
