package ru.pelraro.mailbox.content.pushfilters;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A push notification filter of an account.
 */
@DatabaseTable(tableName = "push_filter")
public class PushFilterEntity {

    /**
     * Public, so queries can select filters by account.
     */
    public static final String COL_NAME_ACCOUNT = "account";

    /**
     * The database assigns the row id on insert.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
    @DatabaseField(columnName = COL_NAME_ACCOUNT)
    private String mAccount;
}
