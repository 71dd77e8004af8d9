package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Sends a message on unchanged to new recipients; the message counts as forwarded.
 */
public class RedirectSendMessageCmd extends ForwardSendMessageCmd {

    /**
     * Inherits the forward's mark, so a redirected message is marked forwarded once the server
     * takes it.
     */
    public RedirectSendMessageCmd(Context context, MailboxContext mailboxContext, SendMailEditableParameters params) {
        super(context, mailboxContext, params);
    }
}
