package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

/**
 * Gives the clean-up to run on a database of an old version before it is migrated; no version of
 * this app's schema needs one.
 */
public class CleanUpFactory {

    /**
     * Removes data an old version left behind.
     */
    public interface Cleaner {
        void cleanUp(SQLiteDatabase database) throws SQLException;
    }

    /**
     * The old version is not looked at: every version gets a cleaner that does nothing.
     */
    public Cleaner getCleaner(int oldVersion) {
        return new Cleaner() {
            @Override
            public void cleanUp(SQLiteDatabase database) {
            }
        };
    }
}
