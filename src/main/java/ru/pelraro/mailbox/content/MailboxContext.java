package ru.pelraro.mailbox.content;

import ru.pelraro.mailbox.content.impl.HttpTransport;

/**
 * The account a piece of work is for, and the folder it looks at.
 */
public interface MailboxContext {

    MailboxProfile getProfile();

    long getFolderId();

    HttpTransport getTransport();
}
