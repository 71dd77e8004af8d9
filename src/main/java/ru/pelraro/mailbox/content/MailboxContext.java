package ru.pelraro.mailbox.content;

import ru.pelraro.mailbox.content.impl.HttpTransport;

/**
 * The account a piece of work is for, and the folder it looks at.
 */
public interface MailboxContext {

    /**
     * The account the work is done for; its login is the key of the profile's row.
     */
    MailboxProfile getProfile();

    long getFolderId();

    HttpTransport getTransport();

    /**
     * Whether every requirement of the feature holds for this context and the parameters.
     */
    <P> boolean isFeatureSupported(MailFeature<P> feature, P... params);
}
