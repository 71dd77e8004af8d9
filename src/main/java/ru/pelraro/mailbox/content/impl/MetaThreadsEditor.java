/*
 * Reuses the mails editor's actions but selects mails by the meta threads' folders rather than by
 * id, and sends the server the ids the database step found.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.util.List;

import ru.pelraro.mailbox.cmd.database.EditMessages;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MetaThread;

/**
 * Edits meta threads: all the mails of the category folders they gather.
 */
public class MetaThreadsEditor extends MailsEditor {

    private final long[] mFolders;

    public MetaThreadsEditor(Context context, CommonDataManager dataManager, List<MetaThread> metaThreads) {
        // No ids are passed, so the inherited id array is empty and selection goes by folder.
        super(context, dataManager);
        // One folder per meta thread, in list order; an empty list selects no folder.
        mFolders = new long[metaThreads.size()];
        for (int i = 0; i < mFolders.length; i++) {
            mFolders[i] = metaThreads.get(i).getFolderId();
        }
    }

    @Override
    protected EditMessages.Selection getSelection(MailboxContext mailboxContext) {
        return EditMessages.Selection.folders(mailboxContext.getProfile().getLogin(), mFolders);
    }

    @Override
    protected String[] getServerIds(String[] foundMailIds) {
        // Only mails the database step found reach the server, whereas MailsEditor sends its ids
        // as given.
        return foundMailIds;
    }
}
