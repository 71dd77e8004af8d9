package ru.pelraro.mailbox.cmd;

import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The first step of an attachment cleanup: runs on the FILE_IO executor like the attachment copies
 * (CopyRemoteAttachesCmd), so the cleanup goes on only after the copies queued before it ended. Its result is
 * the folders that exist.
 */
public class LoadAttachesCommand extends FileCommand<List<File>, List<File>> {

    public LoadAttachesCommand(List<File> folders) {
        super(folders);
    }

    @Nullable
    @Override
    protected List<File> onExecute(CommandContext context) {
        // isDirectory is false for a missing path and for a plain file. Folders keep their given
        // order.
        List<File> existing = new ArrayList<>();
        for (File folder : getParams()) {
            if (folder.isDirectory()) {
                existing.add(folder);
            }
        }
        return existing;
    }
}
