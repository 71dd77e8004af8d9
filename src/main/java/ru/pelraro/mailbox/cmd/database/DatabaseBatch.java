/*
 * Groups DatabaseCommand instances into one CommandGroup. batchOf adds them in argument order, and
 * an empty argument list gives an empty group.
 */
package ru.pelraro.mailbox.cmd.database;

import ru.pelraro.mailbox.cmd.CommandGroup;

/**
 * Batches of DatabaseCommand commands.
 */
public class DatabaseBatch extends CommandGroup {
    public static CommandGroup batchOf(DatabaseCommand<?, ?, ?>... commands) {
        DatabaseBatch batch = new DatabaseBatch();
        for ( DatabaseCommand<?, ?, ?> command : commands ) {
            batch.addCommand(command);
        }

        return batch;
    }
}
