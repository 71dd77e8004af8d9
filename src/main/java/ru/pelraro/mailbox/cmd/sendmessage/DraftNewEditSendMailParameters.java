package ru.pelraro.mailbox.cmd.sendmessage;

import java.util.Map;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * The send request's parameters for keeping a forward as a draft ("save"), in place of its earlier draft, if any.
 */
public class DraftNewEditSendMailParameters extends ForwardSendMailParameters {

    public DraftNewEditSendMailParameters(MailboxContext mailboxContext) {
        super(mailboxContext);
    }

    @Override
    protected Map<String, String> getSendingModeParams() {
        Map<String, String> params = super.getSendingModeParams();
        params.put("save", "1");
        // Left out when the forward has no earlier draft; the request then carries only "forward"
        // and "save".
        putIfSet(params, "draft", getBundleMessageId());
        return params;
    }
}
