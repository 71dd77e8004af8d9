/*
 * Hands out one static cached thread pool for both group and single commands. The key is ignored,
 * so FILE_IO and SYNC work share the pool.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Executors;

public class DefaultCommandExecutorProvider implements CommandContext {
    private static final CommandExecutor sharedExecutor = new ThreadPoolCodeExecutor(Executors.newCachedThreadPool());

    @Override
    public CommandExecutor getCommandGroupExecutor() {
        return sharedExecutor;
    }

    @Override
    public CommandExecutor getSingleCommandExecutor(String key) {
        return sharedExecutor;
    }
}
