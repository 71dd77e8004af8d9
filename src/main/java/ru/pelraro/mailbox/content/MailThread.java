/*
 * Holds a thread row for ORMLite and lists it as a thread through the visitor. The row is keyed by
 * a generated column, while the server id and the account must be unique together. Its per-folder
 * representations are read eagerly from a child table but are transient, and equals, hashCode and
 * toString ignore them. Two threads with the same row fields are therefore equal whatever
 * representations they hold. Questions about one folder go through getRepresentationByFolder.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;

/**
 * A mail thread of an account; how it looks in each folder it has messages in is one
 * {@link MailThreadRepresentation} per folder. Serialized, it goes without them.
 */
@DatabaseTable(tableName = MailThread.TABLE_NAME)
public class MailThread implements MailListItem<String>, Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "mail_thread";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_ACCOUNT = "account";

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mGeneratedId;
    @DatabaseField(columnName = COL_NAME_ID, uniqueCombo = true, index = true)
    private String mId;
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true)
    private String mAccountName;
    @DatabaseField(columnName = "actual_messages_count")
    private int mActualMessagesCount;
    /**
     * Null until set or loaded; the lookup methods treat null as no representation in any folder.
     */
    @ForeignCollectionField(eager = true, columnName = "representations")
    private transient Collection<MailThreadRepresentation> mRepresentations;

    public MailThread() {
    }

    /**
     * Shares the representation collection with the original rather than copying it, so changes to
     * that collection are seen by both threads.
     */
    public MailThread(MailThread other) {
        mGeneratedId = other.mGeneratedId;
        mId = other.mId;
        mAccountName = other.mAccountName;
        mActualMessagesCount = other.mActualMessagesCount;
        mRepresentations = other.mRepresentations;
    }

    @Override
    public <T> T acceptVisitor(MailListItemVisitor<T> visitor) {
        // Reports the item to the visitor as a thread.
        return visitor.visitThread(this);
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    @Override
    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    /**
     * The number of messages of the thread in all its folders.
     */
    public int getActualMessagesCount() {
        return mActualMessagesCount;
    }

    public void setActualMessagesCount(int actualMessagesCount) {
        mActualMessagesCount = actualMessagesCount;
    }

    /**
     * The thread's representations, one per folder (as the server sends them, before they are stored).
     */
    public Collection<MailThreadRepresentation> getRepresentations() {
        return mRepresentations;
    }

    public void setRepresentations(Collection<MailThreadRepresentation> representations) {
        mRepresentations = representations;
    }

    /**
     * The thread as the folder shows it, or null if it has no messages there.
     */
    public MailThreadRepresentation getRepresentationByFolder(long folderId) {
        // Linear search; if two representations share a folder id, the first in iteration order is
        // returned.
        if (mRepresentations != null) {
            for (MailThreadRepresentation representation : mRepresentations) {
                if (representation.getFolderId() == folderId) {
                    return representation;
                }
            }
        }
        return null;
    }

    public String getLastMessageId(long folderId) {
        MailThreadRepresentation representation = getRepresentationByFolder(folderId);
        // Gives null without a further lookup when the thread has no representation in the folder.
        return representation == null ? null : representation.getLastMessageId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MailThread that = (MailThread) o;
        // Leaves the representations out, as hashCode does, so equality depends only on the row
        // fields.
        return mGeneratedId == that.mGeneratedId
                && Objects.equals(mId, that.mId)
                && Objects.equals(mAccountName, that.mAccountName)
                && mActualMessagesCount == that.mActualMessagesCount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mGeneratedId, mId, mAccountName, mActualMessagesCount);
    }

    @Override
    public String toString() {
        return "MailThread{id=" + mId + ", account=" + mAccountName + "}";
    }
}
