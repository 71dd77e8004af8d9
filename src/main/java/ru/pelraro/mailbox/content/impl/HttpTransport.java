/*
 * Subclasses supply the send and search-suggestion commands; the smart-load and search commands
 * are built here and may be overridden.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.GetSearchSuggestionsCmd;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.ProgressListenerHolder;
import ru.pelraro.mailbox.cmd.attachments.AttachmentProgress;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.server.SearchMailsRequestCommand;
import ru.pelraro.mailbox.cmd.server.SmartLoadRequestCommand;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.SendMessageParams;

/**
 * Makes the commands that talk to the mail server's HTTP API for an account: a folder page's smart load and a
 * search (pages of 100 found mails); sending and search suggestions are the transport's own.
 */
public abstract class HttpTransport {

    public abstract CommandGroup createSendCommand(Context context, MailboxContext mailboxContext, SendMessageParams params,
            ProgressListenerHolder<AttachmentProgress.AttachmentProgressListener> applicationProgressListener);

    public abstract Command<?, ?> createSearchSuggestionsCommand(Context context, MailboxContext mailboxContext);

    public abstract GetSearchSuggestionsCmd createGetSearchSuggestionsCmd(Context context, MailboxContext mailboxContext,
                                                                          String query);

    /**
     * The initiator and params go to the smart-load command as they are; nothing is added here.
     */
    public Command<?, ?> createSmartLoadCommand(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        return new SmartLoadRequestCommand(context, params, initiator);
    }

    /**
     * Asks the server for the next page of mails that match the search attributes in the folder
     * folderId.
     */
    public Command<?, ?> createSearchCommand(Context context, MailboxContext mailBoxContext, int countLoaded, int countGet,
                                             int countDeleted, int folderId, MailboxSearch searchAttributes) {
        // Pages start at 1 and hold 100 mails, and mails deleted since loading still count, so the
        // page asked for follows every mail already shown. E.g. 150 loaded and 30 deleted give
        // (150 + 30 + 100) / 100 = 2; nothing loaded gives page 1. The 100 here must match the
        // page size passed below.
        final int page = (countLoaded + countDeleted + 100) / 100;
        return new SearchMailsRequestCommand(context,
                new SearchMailsRequestCommand.Params(mailBoxContext, page, 100, folderId, searchAttributes));
    }
}
