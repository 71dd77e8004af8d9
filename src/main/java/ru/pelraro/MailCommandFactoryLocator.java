/*
 * Immutable pair of the application context and a request initiator. from starts with STANDARD,
 * withInitiator returns a new copy with another initiator, and create builds a
 * ServerLoadMailsCommand from both.
 */
package ru.pelraro;

import android.content.Context;

import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.ServerLoadMailsCommand;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;

/**
 * Makes the commands that load mails from the server, on behalf of a request initiator.
 */
public class MailCommandFactoryLocator {

    private final Context mContext;
    private final RequestInitiator mInitiator;

    private MailCommandFactoryLocator(Context context, RequestInitiator initiator) {
        mContext = context;
        mInitiator = initiator;
    }

    public static MailCommandFactoryLocator from(Context context) {
        return new MailCommandFactoryLocator(context.getApplicationContext(), RequestInitiator.STANDARD);
    }

    public MailCommandFactoryLocator withInitiator(RequestInitiator initiator) {
        // A null initiator keeps the current one instead of clearing it; the receiver stays
        // unchanged either way.
        return new MailCommandFactoryLocator(mContext, initiator == null ? mInitiator : initiator);
    }

    public ServerLoadMailsCommand create(LoadMailsParams<Long> params) {
        return new ServerLoadMailsCommand(mContext, params, mInitiator);
    }
}
