/*
 * Copies a mail list item by letting the item accept a MailListItemCopyVisitor, so the item's own
 * type chooses which copy is made. Its text form is its id.
 */
package ru.pelraro.mailbox.content.eventcache.descriptor;

import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MailListItemCopyVisitor;

public class MailListItemDescriptor extends BaseFieldDescriptor<MailListItem<?>> {

    private final MailListItemCopyVisitor mVisitor = new MailListItemCopyVisitor();

    @Override
    public MailListItem<?> copy(MailListItem<?> mailListItem) {
        return mailListItem.acceptVisitor(mVisitor);
    }

    @Override
    public String string(MailListItem<?> obj) {
        return obj.getId().toString();
    }
}
