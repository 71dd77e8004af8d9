/*
 * Sends a forward through the new-mail command group. Once the server accepts it, the command
 * queues a database command that sets the forwarded flag on the original message. That message is
 * found by the account login and the sending-mode message id. The mark is queued from
 * onMessageSent, before the folders are loaded.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;

import ru.pelraro.mailbox.cmd.database.MarkOriginalMessage;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Sends a forward and marks the forwarded message as forwarded in the database.
 */
public class ForwardSendMessageCmd extends NewMailSendMessageCmd {

    public ForwardSendMessageCmd(Context context, MailboxContext mailboxContext, SendMailEditableParameters params) {
        super(context, mailboxContext, params);
    }

    @Override
    protected void onMessageSent() {
        addCommand(new MarkOriginalMessage(getContext(), new MarkOriginalMessage.Params(
                getMailboxContext().getProfile().getLogin(), getSendParams().getSendingModeMessageId(),
                MarkOriginalMessage.COL_NAME_FORWARDED)));
    }
}
