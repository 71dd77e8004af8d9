/*
 * Maps one folder row of an account for ORMLite and answers questions about system folder ids.
 * Rows are keyed by a generated column, while the server id and the account must be unique
 * together, so the same server id can appear once per account. The copy constructor, equals and
 * hashCode work over every persisted field. The static helpers take a bare folder id and need no
 * row.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.my.mail.R;

import java.io.Serializable;
import java.util.Objects;

/**
 * A mail folder of one account. Its id is the server's folder id (inbox 0, sent 500000, ...),
 * unique only together with the account, so the row has a generated key of its own.
 */
@DatabaseTable(tableName = MailBoxFolder.TABLE_NAME)
public class MailBoxFolder extends ContextualMailBoxFolder implements Identifier<Long>, Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "folder";
    public static final String COL_NAME_ID = "_id";
    public static final String COL_NAME_ACCOUNT = "account";

    /**
     * Primary key that ORMLite fills in on insert; it stays 0 on a folder that was never stored,
     * and it takes part in equals.
     */
    @DatabaseField(columnName = "_generated_id", generatedId = true)
    private int mGeneratedId;
    /**
     * Must be unique only together with the account column, so a second row with the same server
     * id and account cannot be inserted.
     */
    @DatabaseField(columnName = COL_NAME_ID, uniqueCombo = true)
    private long mId;
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true)
    private String mAccountName;
    @DatabaseField(columnName = "name")
    private String mName;
    @DatabaseField(columnName = "messages_count")
    private int mMessagesCount;
    @DatabaseField(columnName = "unread_count")
    private int mUnreadMessagesCount;
    @DatabaseField(columnName = "server_last_modified")
    private long mServerLastModified;
    @DatabaseField(columnName = "server_last_message_id")
    private String mServerLastMessageId;
    @DatabaseField(columnName = "access_restricted")
    private boolean mAccessRestricted;

    public MailBoxFolder() {
    }

    /**
     * Copies every persisted field, the generated key included, so the copy equals the original
     * until one of them changes.
     */
    public MailBoxFolder(MailBoxFolder other) {
        mGeneratedId = other.mGeneratedId;
        mId = other.mId;
        mAccountName = other.mAccountName;
        mName = other.mName;
        mMessagesCount = other.mMessagesCount;
        mUnreadMessagesCount = other.mUnreadMessagesCount;
        mServerLastModified = other.mServerLastModified;
        mServerLastMessageId = other.mServerLastMessageId;
        mAccessRestricted = other.mAccessRestricted;
    }

    @Override
    public Long getId() {
        return mId;
    }

    /**
     * The argument is unboxed, so a null id throws NullPointerException.
     */
    @Override
    public void setId(Long id) {
        mId = id;
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public int getMessagesCount() {
        return mMessagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        mMessagesCount = messagesCount;
    }

    public int getUnreadMessagesCount() {
        return mUnreadMessagesCount;
    }

    public void setUnreadMessagesCount(int unreadMessagesCount) {
        mUnreadMessagesCount = unreadMessagesCount;
    }

    public long getServerLastModified() {
        return mServerLastModified;
    }

    public void setServerLastModified(long serverLastModified) {
        mServerLastModified = serverLastModified;
    }

    public String getServerLastMessageId() {
        return mServerLastMessageId;
    }

    public void setServerLastMessageId(String serverLastMessageId) {
        mServerLastMessageId = serverLastMessageId;
    }

    /**
     * Whether the folder is protected by a password of its own, which the user must give before its mail is shown.
     */
    public boolean isAccessRestricted() {
        return mAccessRestricted;
    }

    public void setAccessRestricted(boolean accessRestricted) {
        mAccessRestricted = accessRestricted;
    }

    /**
     * The localised name of a system folder id, or null for any other id.
     */
    public static String getName(Context context, long id) {
        // The checks run in this order and the first match wins; 0 means no match, a value Android
        // resource ids never take. For example, an id that passes only the sent check gives
        // R.string.sent_folder, and an id that passes none gives null without touching the
        // context.
        int res = isIncoming(id) ? R.string.inbox_folder
                : isSpam(id) ? R.string.spam_folder
                : isSent(id) ? R.string.sent_folder
                : isDraft(id) ? R.string.drafts_folder
                : isTrash(id) ? R.string.trash_folder
                : isAllMail(id) ? R.string.all_mail_folder
                : isOutbox(id) ? R.string.outbox_folder
                : 0;
        return res == 0 ? null : context.getString(res);
    }

    /**
     * Drafts, the outbox, the virtual folders and the category folders of meta threads always list single messages.
     */
    public static boolean isThreadEnabled(long id) {
        // True only when all four tests fail; a non-null result from MetaThreadCategory.from marks
        // a category folder.
        return !isDraft(id) && !isOutbox(id) && !isVirtual(id) && MetaThreadCategory.from(id) == null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MailBoxFolder that = (MailBoxFolder) o;
        // Counts and server fields are compared too, so a folder that is read again after its
        // unread count changed does not equal the older instance; hashCode uses the same fields to
        // stay consistent.
        return mGeneratedId == that.mGeneratedId
                && mId == that.mId
                && Objects.equals(mAccountName, that.mAccountName)
                && Objects.equals(mName, that.mName)
                && mMessagesCount == that.mMessagesCount
                && mUnreadMessagesCount == that.mUnreadMessagesCount
                && mServerLastModified == that.mServerLastModified
                && Objects.equals(mServerLastMessageId, that.mServerLastMessageId)
                && mAccessRestricted == that.mAccessRestricted;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mGeneratedId, mId, mAccountName, mName, mMessagesCount, mUnreadMessagesCount, mServerLastModified, mServerLastMessageId, mAccessRestricted);
    }

    @Override
    public String toString() {
        // Shows only the identifying fields and the name, not the counters.
        return "MailBoxFolder{id=" + mId + ", account=" + mAccountName + ", name=" + mName + "}";
    }
}
