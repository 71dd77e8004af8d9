package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.cmd.server.DeleteFiltersCommand;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Deletes filters on the server and stores the account's filters anew.
 */
public class DeleteFiltersCommandGroup extends FilterCommandGroupBase {

    public DeleteFiltersCommandGroup(Context context, MailboxContext mailboxContext, String... filterIds) {
        // A deletion has no filter parameters.
        super(context, mailboxContext, null);
        // The delete is the only command at first; when it is OK, the base adds the reload of
        // filters.
        addCommand(new DeleteFiltersCommand(context, new DeleteFiltersCommand.Params(mailboxContext, filterIds)));
    }
}
