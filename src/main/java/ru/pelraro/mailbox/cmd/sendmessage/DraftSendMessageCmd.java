package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;

import java.util.Set;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Sends a saved draft or keeps a message as a draft; either way the drafts folder changed, so it is loaded
 * too.
 */
public class DraftSendMessageCmd extends NewMailSendMessageCmd {

    /**
     * Loaded beside the message's own folder after each successful send or save; must match the
     * drafts folder's id.
     */
    static final long DRAFTS_FOLDER_ID = 500001L;

    public DraftSendMessageCmd(Context context, MailboxContext mailboxContext, SendMailEditableParameters params) {
        super(context, mailboxContext, params);
    }

    @Override
    protected void addFoldersToRefresh(Set<Long> folders) {
        folders.add(DRAFTS_FOLDER_ID);
    }
}
