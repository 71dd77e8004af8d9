package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A counted advertising event waiting to be sent.
 */
@DatabaseTable(tableName = "ads_statistic")
public class AdsStatistic {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
}
