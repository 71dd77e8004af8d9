/*
 * List descriptor whose elements go through MailListItemDescriptor; only the text form changes.
 */
package ru.pelraro.mailbox.content.eventcache.descriptor;

import java.util.List;

import ru.pelraro.mailbox.content.MailListItem;

public class MailItemsListDescriptor extends ListFieldDescriptor<MailListItem<?>> {
    public MailItemsListDescriptor() {
        super(new MailListItemDescriptor());
    }

    @Override
    public String string(List<MailListItem<?>> obj) {
        // For five items this gives "mailItemsSize = 5".
        return "mailItemsSize = " + obj.size();
    }
}
