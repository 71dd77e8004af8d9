package ru.pelraro.mailbox.content;

/**
 * Visits the kinds of items a mail list holds.
 */
public interface MailListItemVisitor<T> {

    /**
     * MailMessage, MailThread and MailThreadRepresentation each call their own method from
     * acceptVisitor.
     */
    T visitMessage(MailMessage message);

    T visitRepresentation(MailThreadRepresentation representation);

    T visitThread(MailThread thread);

    T visitMetaThread(MetaThread metaThread);
}
