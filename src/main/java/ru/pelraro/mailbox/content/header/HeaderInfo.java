/*
 * An immutable set of header fields for one mail item, carried between screens as a Parcel or
 * through Java serialization. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and any field added to one must be added at the same place in the
 * other. The category goes over the Parcel as an enum ordinal, with -1 marking null.
 * getViewActivityIntent hands the header to its IntentCreator to build the Intent that opens it.
 * Sorting is by message id in descending order, and equality and hashCode cover every field but
 * compare the intent creator only by class.
 */
package ru.pelraro.mailbox.content.header;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailMessageId;
import ru.pelraro.mailbox.content.header.intent.IntentCreator;

public class HeaderInfo implements Parcelable, Serializable, Comparable<HeaderInfo>, MailMessageId {

    private final String mId;
    private final String mSubject;
    private final String mFrom;
    private final String mTo;
    private final String mCc;
    private final MailItemTransactionCategory mMailCategory;
    private final long mTime;
    private final boolean mHasAttachments;
    private final boolean mIsFlagged;
    private final boolean mIsNew;
    private final long mFolderId;
    private final String mAccountName;
    private final String mThreadId;
    private final long mSendDate;
    private final boolean mIsNewsletter;
    private final boolean mIsComparableWithMailMessage;
    private final boolean mSupportMailViewTabletLandscape;
    private final boolean mHasMultipleMessages;
    /**
     * Written with writeParcelable, and also part of the Java-serialized form, so its class has to
     * support both.
     */
    private final IntentCreator mIntentCreator;

    /**
     * Parcelable requires this static CREATOR, which rebuilds instances through the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<HeaderInfo> CREATOR = new Parcelable.Creator<HeaderInfo>() {
        public HeaderInfo createFromParcel(Parcel in) {
            return new HeaderInfo(in);
        }

        public HeaderInfo[] newArray(int size) {
            return new HeaderInfo[size];
        }
    };

    /**
     * Serialized streams are checked against this value, and changing it makes instances
     * serialized before the change unreadable.
     */
    private static final long serialVersionUID = 598799735791460596L;

    /**
     * No argument is checked; a null intentCreator makes getViewActivityIntent, equals and
     * hashCode throw NullPointerException.
     */
    public HeaderInfo(
            String messageId, String subject, String from, String to, String cc, MailItemTransactionCategory transactionCategory,
            long time, boolean hasAttachment, boolean isFlagged, boolean isNew, long folderId, String accountName, String threadId,
            long sendDate, boolean isNewsletter, boolean isComparableWithMailMessage, boolean supportMailViewTabletLandscape,
            boolean hasMultipleMessages, IntentCreator intentCreator
    ) {
        mId = messageId;
        mSubject = subject;
        mFrom = from;
        mTo = to;
        mCc = cc;
        mMailCategory = transactionCategory;
        mTime = time;
        mHasAttachments = hasAttachment;
        mIsFlagged = isFlagged;
        mIsNew = isNew;
        mFolderId = folderId;
        mAccountName = accountName;
        mThreadId = threadId;
        mSendDate = sendDate;
        mIsNewsletter = isNewsletter;
        mIsComparableWithMailMessage = isComparableWithMailMessage;
        mSupportMailViewTabletLandscape = supportMailViewTabletLandscape;
        mHasMultipleMessages = hasMultipleMessages;
        mIntentCreator = intentCreator;
    }

    /**
     * The read order has to match writeToParcel exactly, because a Parcel keeps no field names;
     * one field out of place shifts every later value.
     */
    protected HeaderInfo(Parcel in) {
        mId = in.readString();
        mSubject = in.readString();
        mFrom = in.readString();
        mTo = in.readString();
        mCc = in.readString();
        int categoryOrdinal = in.readInt();
        // The ordinal indexes values() of the enum as it exists at read time; for example, a
        // category written as 2 comes back as values()[2].
        mMailCategory = categoryOrdinal != -1 ? MailItemTransactionCategory.values()[categoryOrdinal] : null;
        mTime = in.readLong();
        // Booleans travel as one byte each, and any non-zero byte reads as true.
        mHasAttachments = in.readByte() != 0;
        mIsFlagged = in.readByte() != 0;
        mIsNew = in.readByte() != 0;
        mFolderId = in.readLong();
        mAccountName = in.readString();
        mThreadId = in.readString();
        mSendDate = in.readLong();
        mIsNewsletter = in.readByte() != 0;
        mIsComparableWithMailMessage = in.readByte() != 0;
        mSupportMailViewTabletLandscape = in.readByte() != 0;
        mHasMultipleMessages = in.readByte() != 0;
        // The IntentCreator class loader is used to find the concrete creator class stored in the
        // Parcel.
        mIntentCreator = in.readParcelable(IntentCreator.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0 because the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mSubject);
        dest.writeString(mFrom);
        dest.writeString(mTo);
        dest.writeString(mCc);
        // A null category is written as -1, which the Parcel constructor maps back to null.
        dest.writeInt(mMailCategory != null ? mMailCategory.ordinal() : -1);
        dest.writeLong(mTime);
        dest.writeByte((byte) (mHasAttachments ? 1 : 0));
        dest.writeByte((byte) (mIsFlagged ? 1 : 0));
        dest.writeByte((byte) (mIsNew ? 1 : 0));
        dest.writeLong(mFolderId);
        dest.writeString(mAccountName);
        dest.writeString(mThreadId);
        dest.writeLong(mSendDate);
        dest.writeByte((byte) (mIsNewsletter ? 1 : 0));
        dest.writeByte((byte) (mIsComparableWithMailMessage ? 1 : 0));
        dest.writeByte((byte) (mSupportMailViewTabletLandscape ? 1 : 0));
        dest.writeByte((byte) (mHasMultipleMessages ? 1 : 0));
        // The flags are passed on unchanged to the nested creator.
        dest.writeParcelable(mIntentCreator, flags);
    }

    @Override
    public String getMailMessageId() {
        return mId;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public String getCc() {
        return mCc;
    }

    public MailItemTransactionCategory getMailCategory() {
        return mMailCategory;
    }

    public long getTime() {
        return mTime;
    }

    public boolean hasAttachments() {
        return mHasAttachments;
    }

    public boolean isFlagged() {
        return mIsFlagged;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public String getThreadId() {
        return mThreadId;
    }

    public long getSendDate() {
        return mSendDate;
    }

    public boolean isNewsletter() {
        return mIsNewsletter;
    }

    public boolean isComparableWithMailMessage() {
        return mIsComparableWithMailMessage;
    }

    public boolean supportMailViewTabletLandscape() {
        return mSupportMailViewTabletLandscape;
    }

    public boolean hasMultipleMessages() {
        return mHasMultipleMessages;
    }

    public Intent getViewActivityIntent(Context context) {
        // The creator receives this header, so the Intent it builds can carry the header's fields.
        return mIntentCreator.createIntent(context, this);
    }

    @Override
    public int compareTo(@NonNull HeaderInfo another) {
        // The operands are reversed, so sorting gives descending ids by String order, for example
        // "b" before "a", and "9" before "10" because the comparison is character by character; a
        // null id throws NullPointerException.
        return another.mId.compareTo(mId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HeaderInfo)) {
            return false;
        }
        HeaderInfo that = (HeaderInfo) o;
        // The intent creators only need to share a class, so two headers whose creators are
        // different instances of the same class are still equal.
        return mHasAttachments == that.mHasAttachments && mIsFlagged == that.mIsFlagged
               && mIsNew == that.mIsNew && mFolderId == that.mFolderId && mSendDate == that.mSendDate
               && mIsNewsletter == that.mIsNewsletter && mIsComparableWithMailMessage == that.mIsComparableWithMailMessage
               && mSupportMailViewTabletLandscape == that.mSupportMailViewTabletLandscape
               && mHasMultipleMessages == that.mHasMultipleMessages && Objects.equals(mId, that.mId)
               && Objects.equals(mSubject, that.mSubject) && Objects.equals(mFrom, that.mFrom)
               && Objects.equals(mTo, that.mTo) && Objects.equals(mCc, that.mCc)
               && mMailCategory == that.mMailCategory && mTime == that.mTime
               && Objects.equals(mAccountName, that.mAccountName) && Objects.equals(mThreadId, that.mThreadId)
               && Objects.equals(mIntentCreator.getClass(), that.mIntentCreator.getClass());
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, including the creator's class rather than the
        // instance, which keeps equal headers on equal hash codes.
        return Objects.hash(mId, mSubject, mFrom, mTo, mCc, mMailCategory, mTime, mHasAttachments,
                mIsFlagged, mIsNew, mFolderId, mAccountName, mThreadId, mSendDate, mIsNewsletter,
                mIsComparableWithMailMessage, mSupportMailViewTabletLandscape, mHasMultipleMessages,
                mIntentCreator.getClass()
        );
    }
}
