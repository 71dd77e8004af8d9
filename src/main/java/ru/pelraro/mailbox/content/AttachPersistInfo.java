/*
 * One row per attachment of a message being sent. Each row holds its file path, display name,
 * source type, uri and category, and points to its send parameters. Only the database fills the
 * rows, so setUri is the one change this class makes after a row is read.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An attachment of a message being sent: where its file is and what becomes of it.
 */
@DatabaseTable(tableName = "attach_persist_info")
public class AttachPersistInfo {

    /**
     * What happens to the attachment when the message is sent.
     */
    public enum Category {
        REMOVED, UPLOAD_TO_CLOUD
    }

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
    /**
     * foreignAutoRefresh makes OrmLite load the full SendMessagePersistParamsImpl when it reads
     * this row, not only its id.
     */
    @DatabaseField(columnName = "send_message_persist_params", foreign = true, foreignAutoRefresh = true)
    private SendMessagePersistParamsImpl mSendMessagePersistParams;
    @DatabaseField(columnName = "category")
    private Category mCategory;
    /**
     * Where the file came from, as MailAttacheEntry classifies it.
     */
    @DatabaseField(columnName = "source_type")
    private MailAttacheEntry.SourceType mSourceType;
    @DatabaseField(columnName = "file_path")
    private String mFilePath;
    @DatabaseField(columnName = "full_name")
    private String mFullName;
    /**
     * The one column with a setter, so code can store a uri for a row that has already been read.
     */
    @DatabaseField(columnName = "uri")
    private String mUri;

    public SendMessagePersistParamsImpl getSendMessagePersistParams() {
        return mSendMessagePersistParams;
    }

    public Category getCategory() {
        return mCategory;
    }

    public MailAttacheEntry.SourceType getSourceType() {
        return mSourceType;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }
}
