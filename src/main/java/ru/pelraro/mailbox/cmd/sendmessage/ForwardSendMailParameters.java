package ru.pelraro.mailbox.cmd.sendmessage;

import java.util.Map;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * The send request's parameters for a forward: the forwarded message goes as "forward".
 */
public class ForwardSendMailParameters extends SendMailParametersImpl {

    public ForwardSendMailParameters(MailboxContext mailboxContext) {
        super(mailboxContext);
    }

    @Override
    protected Map<String, String> getSendingModeParams() {
        Map<String, String> params = super.getSendingModeParams();
        // Always put, unlike the draft entry, so the forwarded message's id must be set before the
        // request is built.
        params.put("forward", getSendingModeMessageId());
        return params;
    }
}
