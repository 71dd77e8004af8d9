/*
 * An attachment row in its own table. Its message link uses the same column name as Attach and its
 * other columns come from AbstractAttach.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An attachment kept in the cloud's shared stock.
 */
@DatabaseTable(tableName = AttachCloudStock.TABLE_NAME)
public class AttachCloudStock extends AbstractAttach {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "attach_cloud_stock";

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
    /**
     * The column stores only the id of the message content, and nothing here sets it.
     */
    @DatabaseField(columnName = Attach.COL_NAME_MESSAGE_CONTENT, foreign = true)
    private MailMessageContent mMessageContent;
}
