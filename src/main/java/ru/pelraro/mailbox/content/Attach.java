/*
 * A message attachment row, linked to its message content and marked by how the body uses it. The
 * server constructor always sets ATTACHMENT. The part-id and cid constructor leaves the
 * disposition and file columns empty.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A file attached to a message, or shown inline in its body.
 */
@DatabaseTable(tableName = Attach.TABLE_NAME)
public class Attach extends AbstractAttach {

    private static final long serialVersionUID = 1L;
    /**
     * The other attachment tables also name their message link column through
     * COL_NAME_MESSAGE_CONTENT, so every attachment table uses one column name.
     */
    public static final String TABLE_NAME = "attach";
    public static final String COL_NAME_MESSAGE_CONTENT = "message_content";

    /**
     * How the message body uses the attachment.
     */
    public enum Disposition {
        ATTACHMENT, INLINE
    }

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
    /**
     * The column stores only the id of the message content, not the content object.
     */
    @DatabaseField(columnName = COL_NAME_MESSAGE_CONTENT, foreign = true)
    private MailMessageContent mMessageContent;
    @DatabaseField(columnName = "part_id")
    private String mPartId;
    @DatabaseField(columnName = "cid")
    private String mCid;
    @DatabaseField(columnName = "disposition")
    private Disposition mDisposition;
    @DatabaseField(columnName = "thumbnail_html")
    private String mThumbnailHtml;

    public Attach() {
    }

    /**
     * Leaves the name, size, type, link and disposition null or 0.
     */
    public Attach(String partId, String cid) {
        mPartId = partId;
        mCid = cid;
    }

    /**
     * An attached file as the server sends it with its message.
     */
    public Attach(String name, long fileSizeInBytes, String contentType, String downloadLink) {
        super(name, fileSizeInBytes, contentType, downloadLink);
        mDisposition = Disposition.ATTACHMENT;
    }

    /**
     * Package-private, so only code in this package links an attachment to its content.
     */
    void setMessageContent(MailMessageContent messageContent) {
        mMessageContent = messageContent;
    }

    /**
     * Null for attachments made by the part-id and cid constructor or the no-argument constructor.
     */
    Disposition getDisposition() {
        return mDisposition;
    }

    public String getThumbnailHtml() {
        return mThumbnailHtml;
    }
}
