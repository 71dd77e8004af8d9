/*
 * Renders one-line debug descriptions of list entries, naming the concrete type and its ids, and
 * joins them for a whole list.
 */
package ru.pelraro.mailbox.content;

import java.util.List;

public class MailListItemShortDescriptionVisitor implements MailListItemVisitor<String> {

    @Override
    public String visitMessage(MailMessage message) {
        return "MailMessage(id=" + message.getMailMessageId() + ", folderId=" + message.getFolderId() + ")";
    }

    @Override
    public String visitRepresentation(MailThreadRepresentation representation) {
        return "MailThreadRepresentation(lastMessageId=" + representation.getLastMessageId() +
                ", threadId=" + representation.getMailThreadId() +
                ", folderId=" + representation.getFolderId() + ")";
    }

    @Override
    public String visitThread(MailThread thread) {
        return "MailThread(id=" + thread.getId() + ")";
    }

    @Override
    public String visitMetaThread(MetaThread metaThread) {
        // A meta-thread is identified here only by its folder id.
        return "MetaThread(" + metaThread.getFolderId() + ")";
    }

    /**
     * Uses one visitor for the whole list and ends every description with a newline, so two items
     * give two lines plus a trailing newline and an empty list gives an empty string.
     */
    public static <V extends MailListItem<?>> String prepareListDescription(List<V> items) {
        MailListItemVisitor<String> visitor = new MailListItemShortDescriptionVisitor();
        StringBuilder builder = new StringBuilder();
        for (V item : items) {
            String shortDescription = item.acceptVisitor(visitor);
            builder.append(shortDescription).append('\n');
        }
        return builder.toString();
    }

}
