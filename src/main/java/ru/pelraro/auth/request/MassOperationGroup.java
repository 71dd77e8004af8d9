package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.mailbox.cmd.server.HostProvider;
import ru.pelraro.mailbox.cmd.server.NetworkCommand;

/**
 * A request of the sign-in and sign-up flows, sent to the mail server's host or to the given one.
 */
public abstract class MassOperationGroup<P, V> extends NetworkCommand<P, V> {

    protected MassOperationGroup(Context context, P params) {
        // A null provider means the mail server's own host.
        this(context, params, null);
    }

    protected MassOperationGroup(Context context, P params, HostProvider provider) {
        super(context, params, provider);
    }
}
