package ru.pelraro.mailbox.cmd.sendmessage;

import java.util.Map;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * The send request's parameters for an answer: the answered message goes as "reply".
 */
public class ReplySendMailParameters extends SendMailParametersImpl {

    public ReplySendMailParameters(MailboxContext mailboxContext) {
        super(mailboxContext);
    }

    @Override
    protected Map<String, String> getSendingModeParams() {
        Map<String, String> params = super.getSendingModeParams();
        // Always put, so the answered message's id must be set before the request is built.
        params.put("reply", getSendingModeMessageId());
        return params;
    }
}
