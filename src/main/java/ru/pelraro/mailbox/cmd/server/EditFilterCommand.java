/*
 * Posts the filter's fields, built by AddFilterCommand.Params from the FilterParameters, plus the
 * id of the filter to change, to the filters edit path. Errors take the default delegate, and a
 * success carries no data.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Changes a filter of the account on the server.
 */
@UrlPath(path = {"api", "v1", "filters", "edit"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class EditFilterCommand extends ServerCommandBase<EditFilterCommand.Params, Void> {

    public EditFilterCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Void onPostExecuteRequest(Response response) {
        return null;
    }

    public static class Params extends AddFilterCommand.Params {
        /**
         * The only field added to the inherited ones; it picks which existing filter the server
         * changes.
         */
        @Param(method = HttpMethod.POST, name = "id")
        private final String mFilterId;

        public Params(MailboxContext mailboxContext, String filterId, FilterParameters filterParameters) {
            super(mailboxContext, filterParameters);
            mFilterId = filterId;
        }
    }
}
