/*
 * Deletes a list of files on the FILE_IO executor and reports the outcome as a CommandStatus.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.List;

import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.utils.FileUtils;

public class DeleteFilesCommand extends Command<List<File>, Object> {

    public DeleteFilesCommand(List<File> files) {
        super(files);
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext executor) {
        return deleteFiles(executor);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext executor) {
        return executor.getSingleCommandExecutor("FILE_IO");
    }

    @Nullable
    protected CommandStatus<Void> deleteFiles(CommandContext executor) {
        CommandStatus<Void> status;
        // Files are deleted in list order. The first IOException stops the loop, leaves the later
        // files in place and returns an ERROR without the exception. An empty list returns OK.
        for (File file : getParams()) {
            try {
                FileUtils.delete(file);
            } catch (IOException e) {
                status = new CommandStatus.ERROR<Void>();
                return status;
            }
        }
        status = new CommandStatus.OK<>();
        return status;
    }
}
