package ru.pelraro.mailbox.cmd.database;

import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandGroup2;

/**
 * Batches of DatabaseCommand commands.
 */
public class DatabaseBatch extends CommandGroup2 {
    /**
     * Commands are added in argument order; no arguments gives an empty batch.
     */
    public static CommandGroup batchOf(DatabaseCommand<?, ?, ?>... commands) {
        DatabaseBatch batch = new DatabaseBatch();
        for ( DatabaseCommand<?, ?, ?> command : commands ) {
            batch.addCommand(command);
        }

        return batch;
    }
}
