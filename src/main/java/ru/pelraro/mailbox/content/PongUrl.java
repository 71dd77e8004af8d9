package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A url to be requested once ("pong") and then removed.
 */
@DatabaseTable(tableName = "pong_url")
public class PongUrl {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mGeneratedId;
    @DatabaseField(columnName = "url")
    private String mUrl;

    /**
     * The row id, boxed; it is 0 until the row is stored.
     */
    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    public String getUrl() {
        return mUrl;
    }
}
