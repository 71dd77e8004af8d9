package ru.pelraro.mailbox.cmd.sendmessage;

import java.util.Map;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * The send request's parameters for a redirect: the message goes on unchanged to new recipients, named as "redirect".
 */
public class RedirectParams extends SendMailParametersImpl {

    public RedirectParams(MailboxContext mailboxContext) {
        super(mailboxContext);
    }

    @Override
    protected Map<String, String> getSendingModeParams() {
        Map<String, String> params = super.getSendingModeParams();
        // Always put, so the id of the message being redirected must be set before the request is
        // built.
        params.put("redirect", getSendingModeMessageId());
        return params;
    }
}
