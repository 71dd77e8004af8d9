/*
 * Holds one row of the thread-per-folder table, mapped by ORMLite annotations, where the pair of
 * thread and folder is unique. The same fields move three ways: ORMLite fills them when a row is
 * read, the copy constructor takes them from another instance, and writeToParcel with CREATOR
 * carries them across processes in one fixed order. Callers read the row through the MailItem
 * getters, and visitors reach it through acceptVisitor. Equality is by value over every stored
 * field, with the thread compared only by its id.
 */
package ru.pelraro.mailbox.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.Objects;

/**
 * A thread as one folder lists it: its newest message's header and the count of its messages in
 * that folder. It travels in intents as a Parcelable, together with its thread's id and account.
 */
@DatabaseTable(tableName = MailThreadRepresentation.TABLE_NAME)
public class MailThreadRepresentation implements MailItem<Integer>, Parcelable {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "mail_thread_representation";
    public static final String COL_NAME_THREAD = "mail_thread";
    public static final String COL_NAME_FOLDER = "folder_id";

    /**
     * Row key assigned by the database on insert; until then it stays 0, and because equals and
     * hashCode use it, an unsaved copy never equals its saved row.
     */
    @DatabaseField(columnName = _ID, generatedId = true)
    private int mGeneratedId;
    /**
     * Together with the folder column this forms a unique pair, so a thread has at most one row
     * per folder; foreignAutoRefresh makes ORMLite load the thread's own fields whenever this row
     * is read, not just its id.
     */
    @DatabaseField(columnName = COL_NAME_THREAD, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    private MailThread mMailThread;
    @DatabaseField(columnName = COL_NAME_FOLDER, uniqueCombo = true)
    private long mFolderId;
    @DatabaseField(columnName = "last_message_id")
    private String mLastMessageId;
    @DatabaseField(columnName = "messages_count")
    private int mMessagesCount;
    /**
     * Milliseconds since the epoch; getDate wraps it in a new Date on every call, and 0 reads as
     * the epoch itself.
     */
    @DatabaseField(columnName = "date")
    private long mDate;
    @DatabaseField(columnName = "from_full")
    private String mFrom;
    @DatabaseField(columnName = "to_full")
    private String mTo;
    @DatabaseField(columnName = "cc")
    private String mCc;
    @DatabaseField(columnName = "theme")
    private String mSubject;
    @DatabaseField(columnName = "snippet")
    private String mSnippet;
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
    @DatabaseField(columnName = "transaction_category")
    private MailItemTransactionCategory mTransactionCategory;

    public MailThreadRepresentation() {
    }

    /**
     * Takes every stored field from the other instance; the MailThread object itself is shared
     * rather than duplicated, so changes made to that thread show through both instances.
     */
    public MailThreadRepresentation(MailThreadRepresentation other) {
        mGeneratedId = other.mGeneratedId;
        mMailThread = other.mMailThread;
        mFolderId = other.mFolderId;
        mLastMessageId = other.mLastMessageId;
        mMessagesCount = other.mMessagesCount;
        mDate = other.mDate;
        mFrom = other.mFrom;
        mTo = other.mTo;
        mCc = other.mCc;
        mSubject = other.mSubject;
        mSnippet = other.mSnippet;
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
     * Reads fields in exactly the order writeToParcel wrote them; changing one side without the
     * other shifts every later read.
     */
    public static final Creator<MailThreadRepresentation> CREATOR = new Creator<MailThreadRepresentation>() {
        @Override
        public MailThreadRepresentation createFromParcel(Parcel in) {
            MailThreadRepresentation representation = new MailThreadRepresentation();
            representation.mGeneratedId = in.readInt();
            // The thread comes back as a deserialized object, separate from the sender's thread
            // instance.
            representation.mMailThread = (MailThread) in.readSerializable();
            representation.mFolderId = in.readLong();
            representation.mLastMessageId = in.readString();
            representation.mMessagesCount = in.readInt();
            representation.mDate = in.readLong();
            representation.mFrom = in.readString();
            representation.mTo = in.readString();
            representation.mCc = in.readString();
            representation.mSubject = in.readString();
            representation.mSnippet = in.readString();
            // Must be six long, the length the writer uses, since Parcel.readBooleanArray fails on
            // a length mismatch; indexes 0 to 5 must follow the writer's order.
            boolean[] flags = new boolean[6];
            in.readBooleanArray(flags);
            representation.mUnread = flags[0];
            representation.mFlagged = flags[1];
            representation.mHasAttach = flags[2];
            representation.mReplied = flags[3];
            representation.mForwarded = flags[4];
            representation.mNewsletter = flags[5];
            representation.mPriority = (MailPriority) in.readSerializable();
            representation.mTransactionCategory = (MailItemTransactionCategory) in.readSerializable();
            return representation;
        }

        @Override
        public MailThreadRepresentation[] newArray(int size) {
            return new MailThreadRepresentation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The thread goes without its other representations.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mGeneratedId);
        dest.writeSerializable(mMailThread);
        dest.writeLong(mFolderId);
        dest.writeString(mLastMessageId);
        dest.writeInt(mMessagesCount);
        dest.writeLong(mDate);
        dest.writeString(mFrom);
        dest.writeString(mTo);
        dest.writeString(mCc);
        dest.writeString(mSubject);
        dest.writeString(mSnippet);
        // Six flags travel as one boolean array in the order unread, flagged, attachment, replied,
        // forwarded, newsletter, which createFromParcel unpacks by index.
        dest.writeBooleanArray(new boolean[]{mUnread, mFlagged, mHasAttach, mReplied, mForwarded, mNewsletter});
        dest.writeSerializable(mPriority);
        dest.writeSerializable(mTransactionCategory);
    }

    @Override
    public <T> T acceptVisitor(MailListItemVisitor<T> visitor) {
        return visitor.visitRepresentation(this);
    }

    @Override
    public Integer getId() {
        // Same value as getGeneratedId; this item's id is the database key, not the thread id.
        return mGeneratedId;
    }

    @Override
    public void setId(Integer id) {
        // Unboxes the Integer, so a null id throws NullPointerException.
        mGeneratedId = id;
    }

    @Override
    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    /**
     * A representation reads as its newest message.
     */
    @Override
    public String getMailMessageId() {
        return mLastMessageId;
    }

    public void setMailThread(MailThread mailThread) {
        mMailThread = mailThread;
    }

    public void setFolderId(long folderId) {
        mFolderId = folderId;
    }

    public void setLastMessageId(String lastMessageId) {
        mLastMessageId = lastMessageId;
    }

    public void setMessagesCount(int messagesCount) {
        mMessagesCount = messagesCount;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public void setTo(String to) {
        mTo = to;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public void setUnread(boolean unread) {
        mUnread = unread;
    }

    public void setFlagged(boolean flagged) {
        mFlagged = flagged;
    }

    public void setHasAttach(boolean hasAttach) {
        mHasAttach = hasAttach;
    }

    public MailThread getMailThread() {
        return mMailThread;
    }

    public String getMailThreadId() {
        // Null when no thread is attached; equals, hashCode and toString go through this method so
        // they do not fail on an instance that has no thread yet.
        return mMailThread == null ? null : mMailThread.getId();
    }

    @Override
    public long getFolderId() {
        return mFolderId;
    }

    public String getLastMessageId() {
        return mLastMessageId;
    }

    public int getMessagesCount() {
        return mMessagesCount;
    }

    @Override
    public Date getDate() {
        return new Date(mDate);
    }

    /**
     * Threads are never scheduled for sending.
     */
    @Override
    public long getSendDate() {
        return 0;
    }

    @Override
    public String getFrom() {
        return mFrom;
    }

    @Override
    public String getTo() {
        return mTo;
    }

    public String getCC() {
        return mCc;
    }

    @Override
    public ParsedAddress getParsedTo() {
        // Parses the raw To line into a new ParsedAddress on every call; a null line gives an
        // empty name and email and no addresses.
        return new ParsedAddress(mTo);
    }

    @Override
    public ParsedAddress getParsedFrom() {
        // Same as getParsedTo, for the From line.
        return new ParsedAddress(mFrom);
    }

    @Override
    public String getSubject() {
        return mSubject;
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }

    @Override
    public boolean isUnread() {
        return mUnread;
    }

    @Override
    public boolean isFlagged() {
        return mFlagged;
    }

    @Override
    public boolean hasAttach() {
        return mHasAttach;
    }

    @Override
    public boolean isReplied() {
        return mReplied;
    }

    @Override
    public boolean isForwarded() {
        return mForwarded;
    }

    @Override
    public boolean isNewsletter() {
        return mNewsletter;
    }

    @Override
    public MailPriority getPriority() {
        return mPriority;
    }

    @Override
    public MailItemTransactionCategory getTransactionCategory() {
        return mTransactionCategory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MailThreadRepresentation that = (MailThreadRepresentation) o;
        // The database key takes part, so two rows with identical content but different keys are
        // unequal; the thread is matched by id alone, so two MailThread objects with the same id
        // count as the same thread.
        return mGeneratedId == that.mGeneratedId
                && Objects.equals(getMailThreadId(), that.getMailThreadId())
                && mFolderId == that.mFolderId
                && Objects.equals(mLastMessageId, that.mLastMessageId)
                && mMessagesCount == that.mMessagesCount
                && mDate == that.mDate
                && Objects.equals(mFrom, that.mFrom)
                && Objects.equals(mTo, that.mTo)
                && Objects.equals(mCc, that.mCc)
                && Objects.equals(mSubject, that.mSubject)
                && Objects.equals(mSnippet, that.mSnippet)
                && mUnread == that.mUnread
                && mFlagged == that.mFlagged
                && mHasAttach == that.mHasAttach
                && mReplied == that.mReplied
                && mForwarded == that.mForwarded
                && mNewsletter == that.mNewsletter
                && mPriority == that.mPriority
                && mTransactionCategory == that.mTransactionCategory;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields equals checks, which keeps equal instances on equal
        // hashes; instances differing only in, for example, sender or snippet share a hash and are
        // told apart by equals.
        return Objects.hash(mGeneratedId, getMailThreadId(), mFolderId, mLastMessageId, mMessagesCount, mDate,
                mSubject, mUnread, mFlagged);
    }

    @Override
    public String toString() {
        // Shows only thread id and folder, e.g. MailThreadRepresentation{thread=null, folder=3}
        // before a thread is set.
        return "MailThreadRepresentation{thread=" + getMailThreadId() + ", folder=" + mFolderId + "}";
    }
}
