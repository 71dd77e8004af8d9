package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A mail category advertising is shown for.
 */
@DatabaseTable(tableName = "ads_mail_category")
public class AdsMailCategoryEntity {

    /**
     * Generated by the database on insert; zero until the row is stored.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
}
