package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The advertising settings the server last sent.
 */
@DatabaseTable(tableName = "advertising_settings")
public class AdvertisingSettingsImpl {

    /**
     * Assigned on insert; zero until the row is stored.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
}
