/*
 * Maps each list entry to a long key: messages by their id's hashCode, representations by their
 * last message id's hashCode and threads by their id's hashCode, each widened from int, and
 * meta-threads by their folder id.
 */
package ru.pelraro.mailbox.content;

public class MailListItemUniqueIdVisitor implements MailListItemVisitor<Long> {
    @Override
    public Long visitMessage(MailMessage message) {
        return (long) message.getMailMessageId().hashCode();
    }

    @Override
    public Long visitRepresentation(MailThreadRepresentation representation) {
        return (long) representation.getLastMessageId().hashCode();
    }

    @Override
    public Long visitThread(MailThread thread) {
        return (long) thread.getId().hashCode();
    }

    @Override
    public Long visitMetaThread(MetaThread metaThread) {
        return metaThread.getFolderId();
    }
}
