package ru.pelraro.mailbox.content.eventcache.descriptor;

import ru.pelraro.fragments.adapter.AdapterFolderItem;
import ru.pelraro.mailbox.content.MailboxProfile;

public class ProfileDescriptor extends BaseFieldDescriptor<AdapterFolderItem> {
    @Override
    public AdapterFolderItem copy(AdapterFolderItem obj) {
        // A new MailboxProfile is built, while name, unread count and sign-in flag are passed as
        // they are.
        return new AdapterFolderItem(new MailboxProfile(obj.getProfile()), obj.getFullName(), obj.getUnreadCount(), obj.isNeedToAuth());
    }
}
