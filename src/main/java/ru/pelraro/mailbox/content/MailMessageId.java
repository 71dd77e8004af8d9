package ru.pelraro.mailbox.content;

/**
 * Something that names one mail message by its server id.
 */
public interface MailMessageId {

    /**
     * A message's server id; a thread representation gives its newest message's id.
     */
    String getMailMessageId();
}
