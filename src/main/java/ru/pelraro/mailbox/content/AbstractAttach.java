/*
 * Holds the name, size, content type and download link that the attachment kinds share, and
 * answers AttachInformation from them. OrmLite maps each field to a column of the subclass's
 * table, so each subclass adds its own table and id but reuses these columns.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;

/**
 * The columns that every kind of a read message's attachment has: name, size, type and download link.
 */
public abstract class AbstractAttach implements AttachInformation {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "name")
    private String mName;
    /**
     * AttachmentHelper sums this size over a message's attachments, and a row without a size reads
     * back as 0.
     */
    @DatabaseField(columnName = "file_size")
    private long mFileSizeInBytes;
    @DatabaseField(columnName = "content_type")
    private String mContentType;
    @DatabaseField(columnName = "download_link")
    private String mDownloadLink;

    /**
     * OrmLite builds rows it reads through this no-argument constructor and then fills the fields.
     */
    protected AbstractAttach() {
    }

    protected AbstractAttach(String name, long fileSizeInBytes, String contentType, String downloadLink) {
        mName = name;
        mFileSizeInBytes = fileSizeInBytes;
        mContentType = contentType;
        mDownloadLink = downloadLink;
    }

    @Override
    public String getFullName() {
        return mName;
    }

    @Override
    public long getFileSizeInBytes() {
        return mFileSizeInBytes;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    @Override
    public String getDownloadLink() {
        return mDownloadLink;
    }
}
