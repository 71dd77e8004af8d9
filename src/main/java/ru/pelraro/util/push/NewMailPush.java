/*
 * Maps one new-mail push to a row of "new_mail_push" through ORMLite annotations. The class has
 * only getters and the implicit no-argument constructor, so ORMLite fills the fields directly when
 * it reads a row. The public column-name constants let query code name the message, folder and
 * profile columns without repeating the strings.
 */
package ru.pelraro.util.push;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.mailbox.content.MailItemTransactionCategory;

/**
 * A new-mail push as it is kept until its notification is dismissed: which message of which
 * account and folder arrived, with the header fields the notification shows.
 */
@DatabaseTable(tableName = NewMailPush.TABLE_NAME)
public class NewMailPush {

    public static final String TABLE_NAME = "new_mail_push";
    public static final String COL_NAME_MESSAGE_ID = "message_id";
    public static final String COL_NAME_FOLDER_ID = "folder_id";
    public static final String COL_NAME_PROFILE_ID = "profile_id";

    /**
     * generatedId means the database assigns _id on insert; the field is only read back.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
    /**
     * Indexed because rows are looked up by message id.
     */
    @DatabaseField(columnName = COL_NAME_MESSAGE_ID, index = true)
    private String mMessageId;
    @DatabaseField(columnName = COL_NAME_FOLDER_ID)
    private long mFolderId;
    @DatabaseField(columnName = COL_NAME_PROFILE_ID)
    private String mProfileId;
    @DatabaseField(columnName = "thread_id")
    private String mThreadId;
    @DatabaseField(columnName = "thread_has_multiple_messages")
    private boolean mThreadHasMultipleMessages;
    @DatabaseField(columnName = "sender")
    private String mSender;
    @DatabaseField(columnName = "subject")
    private String mSubject;
    @DatabaseField(columnName = "timestamp")
    private long mTimestamp;
    @DatabaseField(columnName = "has_attachments")
    private boolean mHasAttachments;
    /**
     * Stored through ORMLite's enum mapping, by the constant's name by default.
     */
    @DatabaseField(columnName = "mail_category")
    private MailItemTransactionCategory mMailCategory;

    public String getMessageId() {
        return mMessageId;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public String getThreadId() {
        return mThreadId;
    }

    public boolean isThreadHasMultipleMessages() {
        return mThreadHasMultipleMessages;
    }

    public String getSender() {
        return mSender;
    }

    public String getSubject() {
        return mSubject;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public boolean hasAttachments() {
        return mHasAttachments;
    }

    public MailItemTransactionCategory getMailCategory() {
        return mMailCategory;
    }
}
