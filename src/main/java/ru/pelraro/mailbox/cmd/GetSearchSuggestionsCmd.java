package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.cmd.server.LegacyGetSuggestionsCommand;
import ru.pelraro.mailbox.cmd.server.MailboxCommandBase;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Gets an account's search suggestions through the given request; the request's status (OK with the list of
 * suggestions) is the result.
 */
public class GetSearchSuggestionsCmd extends MailboxCommandBase {

    public GetSearchSuggestionsCmd(Context context, MailboxContext mailboxContext,
                                   LegacyGetSuggestionsCommand getSuggestionsCommand) {
        // The request is the group's only command.
        super(context, mailboxContext, LegacyGetSuggestionsCommand.class);
        addCommand(getSuggestionsCommand);
    }
}
