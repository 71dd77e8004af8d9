package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.cmd.server.LegacyGetSuggestionsCommand;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * The search suggestions offered before anything is typed (an empty query).
 */
public class SearchSuggestionsCommand extends GetSearchSuggestionsCmd {

    public SearchSuggestionsCommand(Context context, MailboxContext mailboxContext) {
        // The empty query string makes this the request for the suggestions shown before anything
        // is typed.
        super(context, mailboxContext, new LegacyGetSuggestionsCommand(context,
                new LegacyGetSuggestionsCommand.Params(mailboxContext, "")));
    }
}
