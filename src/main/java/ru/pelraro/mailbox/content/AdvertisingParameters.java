package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Targeting parameters for an advertising banner.
 */
@DatabaseTable(tableName = "advertising_parameters")
public class AdvertisingParameters {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
}
