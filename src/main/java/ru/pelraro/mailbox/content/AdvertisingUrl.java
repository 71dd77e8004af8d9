/*
 * Stores one tracking url per row; the database assigns the id on insert, and the url is only read
 * back through getUrl.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An advertising tracking url waiting to be sent.
 */
@DatabaseTable(tableName = "advertising_url")
public class AdvertisingUrl {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
    @DatabaseField(columnName = "url")
    private String mUrl;

    public String getUrl() {
        return mUrl;
    }
}
