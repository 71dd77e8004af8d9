/*
 * ORMLite row holding only a generated id; ORMLite uses the implicit no-argument constructor.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A full-screen advertisement the server offered.
 */
@DatabaseTable(tableName = "interstitial")
public class Interstitial {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
}
