package ru.pelraro.mailbox.cmd.sendmessage;

import java.util.Map;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * The send request's parameters for sending a saved draft: the draft (the bundle message) goes as "draft" and leaves the drafts once sent.
 */
public class DraftSendMailParameters extends SendMailParametersImpl {

    public DraftSendMailParameters(MailboxContext mailboxContext) {
        super(mailboxContext);
    }

    @Override
    protected Map<String, String> getSendingModeParams() {
        Map<String, String> params = super.getSendingModeParams();
        // With no bundle message id the "draft" entry is left out, and the request goes as a plain
        // new mail.
        putIfSet(params, "draft", getBundleMessageId());
        return params;
    }
}
