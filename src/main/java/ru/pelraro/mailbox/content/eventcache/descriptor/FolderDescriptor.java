/*
 * Copies a MailBoxFolder by passing it to the MailBoxFolder constructor; everything else is
 * inherited.
 */
package ru.pelraro.mailbox.content.eventcache.descriptor;

import ru.pelraro.mailbox.content.MailBoxFolder;

public class FolderDescriptor extends BaseFieldDescriptor<MailBoxFolder> {
    @Override
    public MailBoxFolder copy(MailBoxFolder obj) {
        return new MailBoxFolder(obj);
    }
}
