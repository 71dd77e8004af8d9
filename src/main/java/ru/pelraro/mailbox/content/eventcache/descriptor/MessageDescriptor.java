/*
 * Copies a MailMessage by passing it to the MailMessage constructor; the rest is inherited.
 */
package ru.pelraro.mailbox.content.eventcache.descriptor;

import ru.pelraro.mailbox.content.MailMessage;

public class MessageDescriptor extends BaseFieldDescriptor<MailMessage> {
    @Override
    public MailMessage copy(MailMessage obj) {
        return new MailMessage(obj);
    }
}
