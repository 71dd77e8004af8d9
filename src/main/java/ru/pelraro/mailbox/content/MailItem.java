package ru.pelraro.mailbox.content;

import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.Date;

import ru.pelraro.mailbox.cmd.MailCommandable;

/**
 *
 * Abstract representation of an email.
 *
 */
public interface MailItem<ID extends Comparable<ID>> extends BaseColumns, Serializable, MailCommandable, MailListItem<ID>, MailMessageId {

    Date getDate();

    long getSendDate();

    long getFolderId();

    /**
     * TO: Contact to as presented in the letter. Typically looks like "contact@example.com" or "Concrete Contact <contact@example.com>".
     * @return TO contact.
     */
    String getTo();

    /**
     * FROM: Contact from as presented in the letter. Typically looks like "contact@example.com" or "Concrete Contact <contact@example.com>".
     * @return FROM contact.
     */
    String getFrom();

    /**
     * TO: object representation of To contact, with email and name already parsed.
     * @return {@link ParsedAddress} representation of To contact.
     */
    ParsedAddress getParsedTo();

    /**
     * FROM: object representation of FROM contact, with email and name already parsed.
     * @return {@link ParsedAddress} representation of From contact.
     */
    ParsedAddress getParsedFrom();

    String getSubject();

    String getSnippet();

    boolean isNewsletter();

    boolean hasAttach();

    boolean isReplied();

    boolean isForwarded();

    boolean isFlagged();

    boolean isUnread();

    MailPriority getPriority();

    /**
     * Classification of the message into a transaction category.
     */
    MailItemTransactionCategory getTransactionCategory();
}
