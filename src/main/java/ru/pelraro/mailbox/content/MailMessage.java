/*
 * Holds one message-list row for ORMLite and exposes it through the MailItem interface and the
 * list visitor. Each setter of the sender, recipients, subject or snippet also runs index over the
 * new text, so the raw column and its search column always change together. Rows are keyed by a
 * generated column, while the server id and the account must be unique together. getContentUri
 * gives the account-level uri that change notifications for these rows use.
 */
package ru.pelraro.mailbox.content;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * A mail message of a folder list as the database keeps it. Setting the sender, recipients,
 * subject or snippet also fills the matching search index column: lower-case words joined by
 * single spaces, which local search matches word by word.
 */
@DatabaseTable(tableName = MailMessage.TABLE_NAME)
public class MailMessage implements MailItem<String> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "mail_message";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_FOLDER = "mFolder";

    /**
     * ORMLite generates this on insert, and it is 0 before the message is stored. Because it is
     * part of equals, an unsaved message never equals its stored row.
     */
    @DatabaseField(columnName = _ID, generatedId = true)
    private int mGeneratedId;
    /**
     * Indexed for lookups by server id; it is unique only together with the account.
     */
    @DatabaseField(columnName = COL_NAME_ID, uniqueCombo = true, index = true)
    private String mId;
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true)
    private String mAccountName;
    @DatabaseField(columnName = COL_NAME_FOLDER)
    private long mFolder;
    @DatabaseField(columnName = "thread_id")
    private String mMailThreadId;
    /**
     * Milliseconds since the epoch; 0 when setDate was given null.
     */
    @DatabaseField(columnName = "date")
    private long mDate;
    @DatabaseField(columnName = "send_date")
    private long mSendDate;
    @DatabaseField(columnName = "author")
    private String mAuthor;
    @DatabaseField(columnName = "from_full")
    private String mFrom;
    /**
     * Search form of mFrom as index builds it; the other index columns follow the same rule for
     * their own fields.
     */
    @DatabaseField(columnName = "from_full_index")
    private String mFromIndex;
    @DatabaseField(columnName = "to_full")
    private String mTo;
    @DatabaseField(columnName = "to_full_index")
    private String mToIndex;
    @DatabaseField(columnName = "theme")
    private String mSubject;
    @DatabaseField(columnName = "theme_index")
    private String mSubjectIndex;
    @DatabaseField(columnName = "snippet")
    private String mSnippet;
    @DatabaseField(columnName = "snippet_index")
    private String mSnippetIndex;
    @DatabaseField(columnName = "is_new")
    private boolean mUnread;
    @DatabaseField(columnName = "is_flagged")
    private boolean mFlagged;
    @DatabaseField(columnName = "has_attach")
    private boolean mHasAttach;
    @DatabaseField(columnName = "is_replied")
    private boolean mReplied;
    @DatabaseField(columnName = "is_forwarded")
    private boolean mForwarded;
    @DatabaseField(columnName = "is_newsletter")
    private boolean mNewsletter;
    @DatabaseField(columnName = "priority")
    private MailPriority mPriority;
    /**
     * Starts as NO_CATEGORIES, so a message built in code has a category before the setter runs;
     * the setter accepts any value, null included.
     */
    @DatabaseField(columnName = "transaction_category")
    private MailItemTransactionCategory mTransactionCategory = MailItemTransactionCategory.NO_CATEGORIES;

    public MailMessage() {
    }

    /**
     * Copies every field as stored, the index columns included, without recomputing them, so the
     * copy equals the original.
     */
    public MailMessage(MailMessage other) {
        mGeneratedId = other.mGeneratedId;
        mId = other.mId;
        mAccountName = other.mAccountName;
        mFolder = other.mFolder;
        mMailThreadId = other.mMailThreadId;
        mDate = other.mDate;
        mSendDate = other.mSendDate;
        mAuthor = other.mAuthor;
        mFrom = other.mFrom;
        mFromIndex = other.mFromIndex;
        mTo = other.mTo;
        mToIndex = other.mToIndex;
        mSubject = other.mSubject;
        mSubjectIndex = other.mSubjectIndex;
        mSnippet = other.mSnippet;
        mSnippetIndex = other.mSnippetIndex;
        mUnread = other.mUnread;
        mFlagged = other.mFlagged;
        mHasAttach = other.mHasAttach;
        mReplied = other.mReplied;
        mForwarded = other.mForwarded;
        mNewsletter = other.mNewsletter;
        mPriority = other.mPriority;
        mTransactionCategory = other.mTransactionCategory;
    }

    /**
     * The uri whose change notifications reach the observers of an account's messages.
     */
    public static Uri getContentUri(String account) {
        // The path has two segments, mail_message and the account, so MailContentProvider.getType
        // reports the table's dir type for it. appendPath encodes the account as a single segment.
        return Uri.parse("content://com.my.mailbox.content/mail_message").buildUpon().appendPath(account).build();
    }

    /**
     * Lower-case letters and digits of the text, as words joined by single spaces.
     */
    static String index(String text) {
        // Lower-cases with the root locale so the result does not depend on the device language.
        // It then turns each run of characters that are neither letters nor digits into one space
        // and trims the ends. For example "Re: Hello,  World!" becomes "re hello world". A text
        // made only of punctuation becomes the empty string, and null stays null.
        return text == null ? null
                : text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    @Override
    public <T> T acceptVisitor(MailListItemVisitor<T> visitor) {
        // Double dispatch: the visitor learns the item is a plain message without an instanceof
        // check.
        return visitor.visitMessage(this);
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
        // Boxes the int key, so an unsaved message reports 0 rather than null.
        return mGeneratedId;
    }

    @Override
    public String getMailMessageId() {
        // Same value as getId, because a message names itself by its own server id.
        return mId;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    @Override
    public long getFolderId() {
        return mFolder;
    }

    public void setFolderId(long folderId) {
        mFolder = folderId;
    }

    public String getMailThreadId() {
        return mMailThreadId;
    }

    public void setMailThreadId(String mailThreadId) {
        mMailThreadId = mailThreadId;
    }

    @Override
    public Date getDate() {
        // Builds a new Date on each call, so callers may change it without touching the message;
        // an unset date gives the epoch.
        return new Date(mDate);
    }

    public void setDate(Date date) {
        // Null is stored as 0 because the column is a primitive long.
        mDate = date == null ? 0 : date.getTime();
    }

    @Override
    public long getSendDate() {
        return mSendDate;
    }

    public String getAuthor() {
        return mAuthor;
    }

    @Override
    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
        // Keeps the search column in step with the raw one; setting null clears both.
        mFromIndex = index(from);
    }

    @Override
    public String getTo() {
        return mTo;
    }

    public void setTo(String to) {
        mTo = to;
        mToIndex = index(to);
    }

    @Override
    public ParsedAddress getParsedTo() {
        // Builds a new ParsedAddress from the raw header on each call; nothing is cached.
        return new ParsedAddress(mTo);
    }

    @Override
    public ParsedAddress getParsedFrom() {
        return new ParsedAddress(mFrom);
    }

    @Override
    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
        mSubjectIndex = index(subject);
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
        mSnippetIndex = index(snippet);
    }

    public boolean isUnread() {
        return mUnread;
    }

    public void setUnread(boolean unread) {
        mUnread = unread;
    }

    public boolean isFlagged() {
        return mFlagged;
    }

    public void setFlagged(boolean flagged) {
        mFlagged = flagged;
    }

    @Override
    public boolean hasAttach() {
        return mHasAttach;
    }

    public void setHasAttaches(boolean hasAttach) {
        mHasAttach = hasAttach;
    }

    @Override
    public boolean isReplied() {
        return mReplied;
    }

    public void setReplied(boolean replied) {
        mReplied = replied;
    }

    @Override
    public boolean isForwarded() {
        return mForwarded;
    }

    public void setForwarded(boolean forwarded) {
        mForwarded = forwarded;
    }

    @Override
    public boolean isNewsletter() {
        return mNewsletter;
    }

    public void setNewsletter(boolean newsletter) {
        mNewsletter = newsletter;
    }

    @Override
    public MailPriority getPriority() {
        return mPriority;
    }

    public void setPriority(MailPriority priority) {
        mPriority = priority;
    }

    @Override
    public MailItemTransactionCategory getTransactionCategory() {
        return mTransactionCategory;
    }

    public void setTransactionCategory(MailItemTransactionCategory transactionCategory) {
        mTransactionCategory = transactionCategory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MailMessage that = (MailMessage) o;
        // Compares every field, the generated key and the index columns included; hashCode hashes
        // the same fields, so equal messages hash alike.
        return mGeneratedId == that.mGeneratedId
                && Objects.equals(mId, that.mId)
                && Objects.equals(mAccountName, that.mAccountName)
                && mFolder == that.mFolder
                && Objects.equals(mMailThreadId, that.mMailThreadId)
                && mDate == that.mDate
                && mSendDate == that.mSendDate
                && Objects.equals(mAuthor, that.mAuthor)
                && Objects.equals(mFrom, that.mFrom)
                && Objects.equals(mFromIndex, that.mFromIndex)
                && Objects.equals(mTo, that.mTo)
                && Objects.equals(mToIndex, that.mToIndex)
                && Objects.equals(mSubject, that.mSubject)
                && Objects.equals(mSubjectIndex, that.mSubjectIndex)
                && Objects.equals(mSnippet, that.mSnippet)
                && Objects.equals(mSnippetIndex, that.mSnippetIndex)
                && mUnread == that.mUnread
                && mFlagged == that.mFlagged
                && mHasAttach == that.mHasAttach
                && mReplied == that.mReplied
                && mForwarded == that.mForwarded
                && mNewsletter == that.mNewsletter
                && Objects.equals(mPriority, that.mPriority)
                && Objects.equals(mTransactionCategory, that.mTransactionCategory);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mGeneratedId, mId, mAccountName, mFolder, mMailThreadId, mDate, mSendDate, mAuthor, mFrom, mFromIndex, mTo, mToIndex, mSubject, mSubjectIndex, mSnippet, mSnippetIndex, mUnread, mFlagged, mHasAttach, mReplied, mForwarded, mNewsletter, mPriority, mTransactionCategory);
    }

    @Override
    public String toString() {
        // Prints only the identifying fields, not the subject or the addresses.
        return "MailMessage{id=" + mId + ", account=" + mAccountName + ", folder=" + mFolder + "}";
    }
}
