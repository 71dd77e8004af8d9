package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A mail filter of an account, kept as the server last sent it: mail from its addresses goes into its folder.
 */
@DatabaseTable(tableName = "filter")
public class Filter {

    /**
     * Public so that queries by filter id and account use the same column names as the mapping.
     */
    public static final String COL_NAME_FILTER_ID = "filter_id";
    public static final String COL_NAME_ACCOUNT = "account";

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
    @DatabaseField(columnName = COL_NAME_FILTER_ID)
    private String mFilterId;
    @DatabaseField(columnName = COL_NAME_ACCOUNT)
    private String mAccount;
    @DatabaseField(columnName = "from_emails")
    private String mFrom;
    /**
     * A server folder id, as MailBoxFolder ids are: mail from the addresses goes into this folder.
     */
    @DatabaseField(columnName = "folder_id")
    private long mFolderId;

    /**
     * No-argument constructor for ORMLite, which fills the fields from the row.
     */
    Filter() {
    }

    /**
     * from holds all senders in one string; two addresses join into one string with a comma
     * between them.
     */
    public Filter(String filterId, String account, String from, long folderId) {
        mFilterId = filterId;
        mAccount = account;
        mFrom = from;
        mFolderId = folderId;
    }

    public String getFilterId() {
        return mFilterId;
    }

    /**
     * The senders' addresses, comma-separated.
     */
    public String getFrom() {
        return mFrom;
    }

    public long getFolderId() {
        return mFolderId;
    }
}
