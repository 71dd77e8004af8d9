/*
 * Stores, per account and category folder, the message counts and newest message id that an inbox
 * row shows, with one row per account and folder pair. It joins mail lists as a MailListItem whose
 * id is the folder id, and visitors reach it through visitMetaThread. getContentUri builds the
 * per-account uri under which these rows are addressed.
 */
package ru.pelraro.mailbox.content;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Objects;

/**
 * The inbox row that gathers one category folder (socials, discounts, mailings): its id is the
 * folder id.
 */
@DatabaseTable(tableName = MetaThread.TABLE_NAME)
public class MetaThread implements MailListItem<Long>, Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "meta_threads";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_FOLDER = "folder_id";

    /**
     * Database key only; getId does not return it, getGeneratedId does.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int mGeneratedId;
    /**
     * With the folder column this pair is unique, so each account has at most one meta thread per
     * folder.
     */
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true)
    private String mAccount;
    @DatabaseField(columnName = COL_NAME_FOLDER, uniqueCombo = true)
    private long mFolderId;
    @DatabaseField(columnName = "category")
    private String mCategory;
    @DatabaseField(columnName = "messages_count")
    private int mMessagesCount;
    @DatabaseField(columnName = "new_emails_count")
    private int mNewEmailsCount;
    @DatabaseField(columnName = "last_message_id")
    private String mLastMessageId;

    public MetaThread() {
    }

    /**
     * Copies every stored column, the database key included.
     */
    public MetaThread(MetaThread other) {
        mGeneratedId = other.mGeneratedId;
        mAccount = other.mAccount;
        mFolderId = other.mFolderId;
        mCategory = other.mCategory;
        mMessagesCount = other.mMessagesCount;
        mNewEmailsCount = other.mNewEmailsCount;
        mLastMessageId = other.mLastMessageId;
    }

    public static Uri getContentUri(String account) {
        // Adds the account as one more encoded path segment, e.g. account "user" gives a uri
        // ending in meta_threads/user; each call builds a new Uri.
        return Uri.parse("content://com.my.mailbox.content/meta_threads").buildUpon().appendPath(account).build();
    }

    @Override
    public <T> T acceptVisitor(MailListItemVisitor<T> visitor) {
        return visitor.visitMetaThread(this);
    }

    @Override
    public Long getId() {
        // Returns the folder id, not the database key, so list code identifies the row by the
        // folder it gathers; setId likewise changes the folder, not the key.
        return mFolderId;
    }

    @Override
    public void setId(Long id) {
        mFolderId = id;
    }

    @Override
    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public int getMessagesCount() {
        return mMessagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        mMessagesCount = messagesCount;
    }

    public int getNewEmailsCount() {
        return mNewEmailsCount;
    }

    public void setNewEmailsCount(int newEmailsCount) {
        mNewEmailsCount = newEmailsCount;
    }

    public boolean isUnread() {
        // True for any positive count of new emails; 0 or a negative count reads as read.
        return mNewEmailsCount > 0;
    }

    public String getLastMessageId() {
        return mLastMessageId;
    }

    public void setLastMessageId(String lastMessageId) {
        mLastMessageId = lastMessageId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MetaThread that = (MetaThread) o;
        // Compares every stored field, the database key included, so an unsaved copy with key 0
        // never equals its saved row.
        return mGeneratedId == that.mGeneratedId
                && Objects.equals(mAccount, that.mAccount)
                && mFolderId == that.mFolderId
                && Objects.equals(mCategory, that.mCategory)
                && mMessagesCount == that.mMessagesCount
                && mNewEmailsCount == that.mNewEmailsCount
                && Objects.equals(mLastMessageId, that.mLastMessageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mGeneratedId, mAccount, mFolderId, mCategory, mMessagesCount, mNewEmailsCount, mLastMessageId);
    }

    @Override
    public String toString() {
        // Shows only account and folder.
        return "MetaThread{account=" + mAccount + ", folder=" + mFolderId + "}";
    }
}
