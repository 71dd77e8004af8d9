package ru.pelraro.mailbox.cmd;

/**
 * Gives commands their executors: one single-thread executor per name (CACHE_IO, FILE_IO, DATABASE,
 * IPC, SYNC, COMPUTATION) and a shared one for command groups.
 */
public interface CommandContext {

    /**
     * Each name has its own single-thread executor, so commands under one name run in submission
     * order.
     */
    CommandExecutor getSingleCommandExecutor(String name);

    CommandExecutor getCommandGroupExecutor();
}
