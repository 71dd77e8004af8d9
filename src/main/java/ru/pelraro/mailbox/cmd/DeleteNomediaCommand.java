/*
 * Deletes each given file only when it is alone in its folder, through a FileDeleter that also
 * removes the folders this leaves empty below its roots. A failed delete is logged and skipped,
 * and the result is OK either way.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.util.log.Log;

/**
 * Deletes each .nomedia file that is the last file of its folder (and so the folder, when under a root).
 */
public class DeleteNomediaCommand extends FileCommand<DeleteNomediaCommand.DeleteNomediaParams, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(DeleteNomediaCommand.class);

    public DeleteNomediaCommand(DeleteNomediaParams params) {
        super(params);
    }

    @Nullable
    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        for (File file : getParams().mFiles) {
            String[] inFolder = file.getParentFile().list();
            // The test counts entries and does not check their names, so any folder with exactly
            // one entry passes. list() gives null when the parent is not a readable folder, and
            // that file is skipped.
            if (inFolder != null && inFolder.length == 1) {
                try {
                    getParams().mDeleter.delete(file);
                } catch (IOException e) {
                    // The error goes only to the log, and the loop moves on to the next file.
                    LOG.w("Cannot delete " + file, e);
                }
            }
        }
        return new CommandStatus.OK<>();
    }

    public static class DeleteNomediaParams {
        private final FileDeleter mDeleter;
        private final Set<File> mFiles;

        public DeleteNomediaParams(FileDeleter deleter, Set<File> files) {
            mDeleter = deleter;
            mFiles = files;
        }
    }
}
