package ru.pelraro.mailbox.content;

/**
 * The account a piece of work is for, and the folder it looks at.
 */
public interface MailboxContext {

    MailboxProfile getProfile();

    long getFolderId();
}
