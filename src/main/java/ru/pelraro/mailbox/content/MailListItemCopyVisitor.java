/*
 * Copies any list item through the copy constructor of its concrete type, so a caller can clone a
 * mixed list without type checks; how deep each copy goes depends on those constructors.
 */
package ru.pelraro.mailbox.content;

public class MailListItemCopyVisitor implements MailListItemVisitor<MailListItem<?>> {

    @Override
    public MailListItem<?> visitMessage(MailMessage mailMessage) {
        return new MailMessage(mailMessage);
    }

    @Override
    public MailListItem<?> visitRepresentation(MailThreadRepresentation representation) {
        return new MailThreadRepresentation(representation);
    }

    @Override
    public MailListItem<?> visitThread(MailThread thread) {
        return new MailThread(thread);
    }

    @Override
    public MailListItem<?> visitMetaThread(MetaThread metaThread) {
        return new MetaThread(metaThread);
    }
}
