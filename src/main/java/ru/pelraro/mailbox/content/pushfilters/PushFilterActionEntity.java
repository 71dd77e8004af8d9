package ru.pelraro.mailbox.content.pushfilters;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An action of a push notification filter.
 */
@DatabaseTable(tableName = "push_filter_action")
public class PushFilterActionEntity {

    /**
     * The database assigns the row id on insert; ORMLite fills the field.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
}
