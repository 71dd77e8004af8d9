package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Keeps an answer as a draft. The answered message is not marked: that waits for the answer to be sent.
 */
public class DraftReplySendMessageCmd extends DraftSendMessageCmd {

    /**
     * Extends the draft command rather than the reply command, so no answered mark is ever added.
     */
    public DraftReplySendMessageCmd(Context context, MailboxContext mailboxContext, SendMailEditableParameters params) {
        super(context, mailboxContext, params);
    }
}
