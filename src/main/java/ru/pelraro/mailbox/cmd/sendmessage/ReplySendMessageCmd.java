/*
 * Sends an answer through the new-mail command group. Once the server accepts it, the command
 * queues a database command that sets the replied flag on the answered message. That message is
 * found by the account login and the sending-mode message id. The mark is queued from
 * onMessageSent, ahead of the folder loads.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;

import ru.pelraro.mailbox.cmd.database.MarkOriginalMessage;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Sends an answer and marks the answered message as answered in the database.
 */
public class ReplySendMessageCmd extends NewMailSendMessageCmd {

    public ReplySendMessageCmd(Context context, MailboxContext mailboxContext, SendMailEditableParameters params) {
        super(context, mailboxContext, params);
    }

    @Override
    protected void onMessageSent() {
        addCommand(new MarkOriginalMessage(getContext(), new MarkOriginalMessage.Params(
                getMailboxContext().getProfile().getLogin(), getSendParams().getSendingModeMessageId(),
                MarkOriginalMessage.COL_NAME_REPLIED)));
    }
}
