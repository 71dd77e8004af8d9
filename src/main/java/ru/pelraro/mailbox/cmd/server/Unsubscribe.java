package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.cmd.CommandResult;

/**
 * Unsubscribes the account from the newsletters of the senders of the given messages.
 */
@UrlPath(path = {"cgi-bin", "unsubscribe"})
@Authorization(type = "LEGACY_MPOP", handler = MailAuthorization.MpopHandler.class)
public class Unsubscribe extends BaseMoveMessageRequest<BaseMoveMessageRequest.Params, CommandResult> {

    public Unsubscribe(Context context, BaseMoveMessageRequest.Params params) {
        super(context, params);
    }

    @Override
    protected CommandResult onPostExecuteRequest(NetworkCommand.Response response) {
        // Any answer that reaches here counts as done; its body is not read.
        return new CommandResult();
    }
}
