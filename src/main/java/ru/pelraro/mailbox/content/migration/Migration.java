package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

/**
 * Brings a database to a newer schema.
 */
public interface Migration {

    /**
     * Works on the database passed in and may throw SQLException.
     */
    void migrate(SQLiteDatabase database) throws SQLException;
}
