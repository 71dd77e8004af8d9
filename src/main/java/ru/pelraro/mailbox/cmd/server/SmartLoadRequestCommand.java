package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.cmd.LoadMailsParams;

/**
 * The transport's smart load of a folder page (see {@link SmartStatusCommand}).
 */
public class SmartLoadRequestCommand extends SmartStatusCommand {

    public SmartLoadRequestCommand(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        // The load parameters become the smart-status Params: folder, offset, limit and
        // last-modified mark.
        super(context, new Params(params));
    }
}
