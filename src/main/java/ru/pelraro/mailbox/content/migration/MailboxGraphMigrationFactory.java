package ru.pelraro.mailbox.content.migration;

import android.content.Context;

/**
 * Finds the migration from an old schema version to the current one. This app keeps no steps
 * from older schemas, so there is no path from any older version: the open helper then drops and
 * recreates the tables.
 */
public class MailboxGraphMigrationFactory {

    public MailboxGraphMigrationFactory(Context context) {
    }

    public Migration createMigration(int oldVersion, int newVersion) {
        // Throws for every pair of versions, equal ones included; no Migration is ever returned.
        throw new IllegalStateException("No migration from version " + oldVersion + " to " + newVersion);
    }
}
