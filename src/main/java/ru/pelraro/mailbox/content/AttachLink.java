/*
 * A linked file attachment: the AbstractAttach columns plus the server's file id, in its own table
 * that is linked to message content by the column name Attach shares.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An attachment sent as a link to a file kept on the server.
 */
@DatabaseTable(tableName = AttachLink.TABLE_NAME)
public class AttachLink extends AbstractAttach {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "attach_link";

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
    @DatabaseField(columnName = Attach.COL_NAME_MESSAGE_CONTENT, foreign = true)
    private MailMessageContent mMessageContent;
    /**
     * The server's id for the linked file, as opposed to the row's generated id.
     */
    @DatabaseField(columnName = "file_id")
    private String mFileId;

    /**
     * OrmLite needs this no-argument constructor to build rows it reads.
     */
    public AttachLink() {
    }

    public AttachLink(String fileId, String name, long fileSizeInBytes, String contentType, String downloadLink) {
        super(name, fileSizeInBytes, contentType, downloadLink);
        mFileId = fileId;
    }

    public String getFileId() {
        return mFileId;
    }
}
