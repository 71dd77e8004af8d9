package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * A command group that brings one list (a container's items of type T, with containers of type P) from the
 * server into the database.
 */
public abstract class SyncMailsCommand<T, ID, P> extends CommandGroup {

    protected final Context mContext;
    private final LoadMailsParams<ID> mParams;

    protected SyncMailsCommand(Context context, LoadMailsParams<ID> params) {
        mContext = context;
        mParams = params;
    }

    /**
     * Narrows the group's params to the load params, so subclasses get the container id, offset
     * and limit without casting.
     */
    @Override
    public LoadMailsParams<ID> getParams() {
        return mParams;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Always read from the params given at construction.
     */
    public MailboxContext getMailboxContext() {
        return mParams.getMailboxContext();
    }
}
