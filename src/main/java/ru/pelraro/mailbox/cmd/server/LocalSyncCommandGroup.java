package ru.pelraro.mailbox.cmd.server;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ParallelCommandGroup;

/**
 * Reads the stored items and syncs them with the server at the same time, so the stored ones show first.
 */
public class LocalSyncCommandGroup extends ParallelCommandGroup {

    public LocalSyncCommandGroup(Command<?, ?> localCommand, Command<?, ?> syncCommand) {
        // The local command is passed on first and the sync command second.
        super(localCommand, syncCommand);
    }
}
