package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import ru.pelraro.mailbox.cmd.database.EditMessages;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Edits threads of an account by id: their mails in the folder the account looks at, and the threads' rows there.
 */
public class ThreadsEditor extends MailsEditor {

    public ThreadsEditor(Context context, CommonDataManager dataManager, String... threadIds) {
        super(context, dataManager, threadIds);
    }

    @Override
    protected EditMessages.Selection getSelection(MailboxContext mailboxContext) {
        // Limited to the folder the mailbox context has open, under the account's login.
        return EditMessages.Selection.threads(mailboxContext.getProfile().getLogin(), mailboxContext.getFolderId(), getIds());
    }

    @Override
    protected String[] getServerIds(String[] foundMailIds) {
        // The found mail ids are passed on unchanged as the server ids.
        return foundMailIds;
    }
}
