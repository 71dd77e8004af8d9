package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A message being sent, kept until the server accepted it.
 */
@DatabaseTable(tableName = "send_message_persist_params")
public class SendMessagePersistParamsImpl {

    /**
     * The database assigns this key when the row is inserted; until then it keeps the int default
     * of zero.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
    @DatabaseField(columnName = "login")
    private String mLogin;

    public String getLogin() {
        return mLogin;
    }
}
