package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.mailbox.cmd.server.HostProvider;

/**
 * A sign-in request: its OK answer starts the session (the server sets it), there is nothing more to read.
 */
public abstract class AuthorizeRequestCommand<P, R> extends MassOperationGroup<P, R> {

    protected AuthorizeRequestCommand(Context context, P params) {
        super(context, params);
    }

    /**
     * provider selects a host other than the mail server's.
     */
    protected AuthorizeRequestCommand(Context context, P params, HostProvider provider) {
        super(context, params, provider);
    }

    /**
     * The response is not read: any OK answer gives an empty Result.
     */
    protected Result getOkResult(Response response) {
        return new Result();
    }

    /**
     * A sign-in request's OK answer.
     */
    public static class Result {
    }
}
