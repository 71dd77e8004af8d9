/*
 * Reserves file paths in the attachment directory for the given names, on the FILE_IO executor. It
 * creates the directory, deletes any existing file with each name, and returns a name-to-File map
 * in an OK status. The files themselves are not created here.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.AttachStorage;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.Locator;

public class PrepareTempFilesCommand extends Command<List<String>, Object> {
    private final AttachStorage directoryProvider;

    public PrepareTempFilesCommand(Context context, List<String> fileNames) {
        super(fileNames);
        directoryProvider = Locator.from(context).locate(AttachStorage.class);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext executor) {
        return executor.getSingleCommandExecutor("FILE_IO");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext executor) {
        return createTempFiles(executor);
    }

    @Nullable
    protected CommandStatus<?> createTempFiles(CommandContext executor) {
        final Map<String, File> result = new HashMap<>();
        CommandStatus<?> status;
        try {
            // The directory is created before any path is built. An IOException from mkdirs or
            // from any deletion gives an ERROR holding that exception, with no partial map.
            File attachDirectory = directoryProvider.getAttachDirectory();
            FileUtils.mkdirs(attachDirectory);
            for (String fileName : getParams()) {
                final File file = createTempFile(attachDirectory, fileName);
                // A duplicate name maps to the same File, and the later put replaces the earlier
                // entry.
                result.put(fileName, file);
            }
            status = new CommandStatus.OK<>(result);
        } catch (IOException e) {
            status = new CommandStatus.ERROR<>(e);
        }
        return status;
    }

    private File createTempFile(File attachDirectory, String fileName) throws IOException {
        final File file = new File(attachDirectory, fileName);
        if (file.exists()) {
            // A failed delete is turned into an IOException, so a stale file is never returned as
            // if it were a fresh path.
            if (!file.delete()) {
                throw new IOException("Cannot delete previously created temp file " + fileName);
            }
        }
        return file;
    }
}
