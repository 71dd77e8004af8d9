/*
 * Posts the account's yes-or-no choice on receiving newsletters to the user newsletters API under
 * MPOP authorization. The choice goes as the "agree" POST parameter. The response is not read, and
 * the command yields no data.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Tells the mail server whether the account agrees to receive newsletters.
 */
@UrlPath(path = {"api", "v1", "user", "newsletters"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class AgreeReceiveNewslettersCommand extends ServerCommandBase<AgreeReceiveNewslettersCommand.Params, Void> {

    public AgreeReceiveNewslettersCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(Response response) {
        return null;
    }

    public static class Params extends MailboxParams {
        @Param(method = HttpMethod.POST, name = "agree")
        private final boolean mAgree;

        public Params(MailboxContext mailboxContext, boolean agree) {
            super(mailboxContext);
            mAgree = agree;
        }
    }
}
