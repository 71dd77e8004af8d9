/*
 * Counts messages per list entry: a single message counts as 1, a thread representation reports
 * its own message count, and threads and meta-threads count as 0.
 */
package ru.pelraro.mailbox.content;

public class MailListItemCountVisitor implements MailListItemVisitor<Integer> {

    @Override
    public Integer visitMessage(MailMessage message) {
        return 1;
    }

    @Override
    public Integer visitRepresentation(MailThreadRepresentation representation) {
        return representation.getMessagesCount();
    }

    @Override
    public Integer visitThread(MailThread thread) {
        return 0;
    }

    @Override
    public Integer visitMetaThread(MetaThread metaThread) {
        return 0;
    }
}
