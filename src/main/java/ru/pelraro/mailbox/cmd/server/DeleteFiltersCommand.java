/*
 * Posts the ids of the filters to delete to the filters remove path, one id field each. There is
 * no custom delegate, so every failure goes through the default error handling, and a success
 * yields no data.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Deletes filters of the account on the server; a refusal's reason is the error's data.
 */
@UrlPath(path = {"api", "v1", "filters", "remove"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class DeleteFiltersCommand extends ServerCommandBase<DeleteFiltersCommand.Params, Void> {

    public DeleteFiltersCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(Response response) {
        return null;
    }

    public static class Params extends MailboxParams {
        @Param(method = HttpMethod.POST, name = "id", type = Param.Type.COLLECTION)
        private final String[] mFilterIds;

        /**
         * The varargs array is kept as passed, not copied.
         */
        public Params(MailboxContext mailboxContext, String... filterIds) {
            super(mailboxContext);
            mFilterIds = filterIds;
        }
    }
}
