package ru.pelraro.mailbox.cmd.sendmessage;

import java.util.Map;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * The send request's parameters for keeping a new mail as a draft ("save"), in place of the draft it was saved as before, if any.
 */
public class DraftEditSendMailParameters extends DraftSendMailParameters {

    public DraftEditSendMailParameters(MailboxContext mailboxContext) {
        super(mailboxContext);
    }

    @Override
    protected Map<String, String> getSendingModeParams() {
        Map<String, String> params = super.getSendingModeParams();
        // Keeps the parent's "draft" entry, so the saved copy replaces the draft named by the
        // bundle message, if one is set.
        params.put("save", "1");
        return params;
    }
}
