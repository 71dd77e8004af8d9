package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A sender whose messages are shown without advertising.
 */
@DatabaseTable(tableName = "ads_whitelist")
public class AdsWhitelistEntity {

    /**
     * The database assigns this on insert; zero before then.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
}
