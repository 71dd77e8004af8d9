package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Sends one pong request for an account; the request's status is the result.
 */
public class SendPongCmd extends MailboxCommandBase {

    public SendPongCmd(Context context, PongCommandParams params, PongHttpRequest request) {
        // The group is bound to the account in params. The request passed in is its only command.
        super(context, params.getMailboxContext(), PongHttpRequest.class);
        addCommand(request);
    }

    public static class PongCommandParams extends MailboxParams {
        public PongCommandParams(MailboxContext mailboxContext) {
            super(mailboxContext);
        }
    }
}
