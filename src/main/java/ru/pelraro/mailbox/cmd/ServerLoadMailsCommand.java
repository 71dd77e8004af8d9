package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.cmd.server.RequestInitiator;

/**
 * The server load of a folder page that the mail list syncs with: the folder's mails, and then the mails of the
 * other folders whose counters changed.
 */
public class ServerLoadMailsCommand extends FolderFilteringCommand {

    /**
     * Adds no behaviour of its own; the params and the request initiator go unchanged to
     * FolderFilteringCommand.
     */
    public ServerLoadMailsCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        super(context, params, requestInitiator);
    }
}
