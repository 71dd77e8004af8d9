package ru.pelraro.fragments.adapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.mailbox.content.MailAttacheEntry;

/**
 * The attachments of a message being written, in the order they were added.
 */
public class AttachmentsEditor {

    private final List<MailAttacheEntry> mAttachments;

    public AttachmentsEditor(Collection<MailAttacheEntry> attachments) {
        // A copy of the collection; getAttachments returns this live list, so changes through it
        // change the editor's list.
        mAttachments = new ArrayList<>(attachments);
    }

    public List<MailAttacheEntry> getAttachments() {
        return mAttachments;
    }
}
