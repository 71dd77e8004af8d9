package ru.pelraro.mailbox.content.pushfilters;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A group of push notification filters.
 */
@DatabaseTable(tableName = "push_group_filter")
public class PushGroupFilterEntity {

    /**
     * The database assigns the row id on insert; ORMLite fills the field.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
}
