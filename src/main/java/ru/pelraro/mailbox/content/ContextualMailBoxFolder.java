/*
 * Gives fixed numeric folder ids their folder roles and picks a localized display name for the
 * known ones. Every static helper comes in a pair: one overload reads an entry's id through
 * getId().longValue() and delegates to the other, which compares a raw long. A null id in an entry
 * therefore throws on unboxing. getName(Context) is the only instance method.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ContextualMailBoxFolder implements MailBoxFolderEntry {

    @Override
    public String getName(Context context) {
        // Checks roles in a fixed order and returns the first matching string resource. Any other
        // id falls back to the entry's own getName(), including the discounts, mailings and
        // socials ids, which have no case here. Example: id -2 gives mailbox_all_unread, and id
        // 12345 gives the stored name.
        return isIncoming(this) ?
                context.getString(R.string.inbox_folder) :
                isSpam(this) ?
                        context.getString(R.string.spam_folder) :
                        isSent(this) ?
                                context.getString(R.string.sent_folder) :
                                isDraft(this) ?
                                        context.getString(R.string.drafts_folder) :
                                        isTrash(this) ?
                                                context.getString(R.string.trash_folder) :
                                                isAllMail(this) ?
                                                        context.getString(R.string.all_mail_folder) :
                                                        isVirtualUnread(this) ?
                                                                context.getString(R.string.mailbox_all_unread) :
                                                                isVirtualFlagged(this) ?
                                                                        context.getString(R.string.mailbox_all_flagged) :
                                                                        isVirtualWithAttachments(this) ?
                                                                                context.getString(R.string.mailbox_all_with_attachments) :
                                                                                isOutbox(getId().longValue()) ? context.getString(R.string.outbox_folder) :
                                                                                        getName();
    }

    /**
     * Outbox id check for an entry. Outbox is the last role getName tries before falling back.
     */
    public static boolean isOutbox(MailBoxFolderEntry folder) {
        return isOutbox(folder.getId().longValue());
    }

    public static boolean isOutbox(long id) {
        return id == 500014L;
    }

    public static boolean isIncoming(MailBoxFolderEntry folder) {
        return isIncoming(folder.getId().longValue());
    }

    public static boolean isIncoming(long id) {
        return id == 0L;
    }

    /**
     * False for the three virtual ids, spam (950) and trash (500002), and true for every other id,
     * including outbox and all-mail.
     */
    public static boolean supportFilter(MailBoxFolderEntry folder) {
        return !isVirtual(folder.getId().longValue()) && !(isSpam(folder) || isTrash(folder));
    }

    public static boolean isVirtual(MailBoxFolderEntry folder) {
        return isVirtual(folder.getId().longValue());
    }

    /**
     * Exactly -2, -3 and -4 are virtual. Any other negative id is not.
     */
    public static boolean isVirtual(long id) {
        return isVirtualUnread(id) || isVirtualFlagged(id) || isVirtualWithAttachments(id);
    }

    public static boolean isVirtualUnread(MailBoxFolderEntry folder) {
        return isVirtualUnread(folder.getId().longValue());
    }

    public static boolean isVirtualUnread(long id) {
        return id == -2L;
    }

    public static boolean isVirtualFlagged(MailBoxFolderEntry folder) {
        return isVirtualFlagged(folder.getId().longValue());
    }

    public static boolean isVirtualFlagged(long id) {
        return id == -3L;
    }

    public static boolean isVirtualWithAttachments(MailBoxFolderEntry folder) {
        return isVirtualWithAttachments(folder.getId().longValue());
    }

    public static boolean isVirtualWithAttachments(long id) {
        return id == -4L;
    }

    public static boolean isDraft(MailBoxFolderEntry folder) {
        return isDraft(folder.getId().longValue());
    }

    public static boolean isDraft(long id) {
        return id == 500001L;
    }

    public static boolean isSent(MailBoxFolderEntry folder) {
        return isSent(folder.getId().longValue());
    }

    public static boolean isSent(long id) {
        return id == 500000L;
    }

    public static boolean isSpam(MailBoxFolderEntry folder) {
        return isSpam(folder.getId().longValue());
    }

    public static boolean isSpam(long id) {
        return id == 950L;
    }

    public static boolean isTrash(MailBoxFolderEntry folder) {
        return isTrash(folder.getId().longValue());
    }

    public static boolean isTrash(long id) {
        return id == 500002L;
    }

    public static boolean isAllMail(MailBoxFolderEntry folder) {
        return isAllMail(folder.getId().longValue());
    }

    public static boolean isAllMail(long id) {
        return id == 500009L;
    }

    public static boolean isDiscounts(MailBoxFolderEntry folder) {
        return isDiscounts(folder.getId().longValue());
    }

    public static boolean isDiscounts(long id) {
        return id == 500012L;
    }

    public static boolean isMailings(MailBoxFolderEntry folder) {
        return isMailings(folder.getId().longValue());
    }

    public static boolean isMailings(long id) {
        return id == 500013L;
    }

    public static boolean isSocials(MailBoxFolderEntry folder) {
        return isSocials(folder.getId().longValue());
    }

    public static boolean isSocials(long id) {
        return id == 500011L;
    }

    /**
     * Groups the socials, discounts and mailings ids. getName does not consult this group.
     */
    public static boolean isMetaFolder(long id) {
        return isSocials(id) || isDiscounts(id) || isMailings(id);
    }

    /**
     * Returns a new list, in the original order, of the folders for which MailBoxFolder.isAllMail
     * is false. The input list is not modified, and an empty input gives an empty result.
     */
    public static List<MailBoxFolder> foldersWithoutAllMail(List<MailBoxFolder> folders) {
        List<MailBoxFolder> folderList = new ArrayList<MailBoxFolder>();
        for (MailBoxFolder folder : folders) {
            if (!MailBoxFolder.isAllMail(folder)) {
                folderList.add(folder);
            }
        }
        return folderList;
    }
}
