/*
 * Loads a folder's mail like FolderMailsCommand with thread mode fixed off, but merges folders
 * through a FoldersChangeHandler. After each command, that handler may replace this command's
 * container list with the folders the merge reported as changed, minus the current folder.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import java.util.List;

import javax.annotation.Nullable;

import ru.pelraro.mailbox.cmd.database.MergeChunkToDb;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.MailBoxFolder;

public class FolderFilteringCommand extends FolderMailsCommand {

    private final FoldersChangeHandler<?> processor;

    public FolderFilteringCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        // The handler is given this command as its callback, so it can read the current folder and
        // replace the containers.
        super(context, params, requestInitiator, false);
        processor = new FoldersChangeHandler<>(context, params.getAccount(), this);
    }

    @Override
    MergeChunkToDb<? extends MergeChunkToDb.Params<MailBoxFolder>, ?, Integer> createMergeChunkCommand(List<MailBoxFolder> items) {
        return processor.createMergeCommand(items);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) {
        T result = super.onExecuteCommand(command, commandContext);
        // Runs after the superclass has handled the result, so the handler sees the container
        // already selected for this load.
        processor.onCommandResult(command, result);
        return result;
    }
}
