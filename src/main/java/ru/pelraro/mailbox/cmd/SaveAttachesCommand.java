/*
 * Deletes the given files that no stored attachment points to and keeps the rest. First it
 * collects the uri strings of the attachments into a set. Then it checks each file's file-uri
 * string against that set and deletes the misses through the supplied deleter. The result is OK
 * with the count of files actually deleted.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.AttachPersistInfo;
import ru.pelraro.util.log.Log;

/**
 * Keeps the attachment files that a stored attachment still points at (its uri is the file's) and deletes the
 * others; OK with the number deleted.
 */
public class SaveAttachesCommand extends FileCommand<SaveAttachesCommand.SaveAttachesParams, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(SaveAttachesCommand.class);

    public SaveAttachesCommand(Context context, SaveAttachesParams params) {
        super(params);
    }

    @Nullable
    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        // Matching is by exact string, so a stored uri must read exactly as Uri.fromFile gives it.
        // With no attachments, every file is a miss.
        Set<String> known = new HashSet<>();
        for (AttachPersistInfo attach : getParams().mAttaches) {
            known.add(attach.getUri());
        }
        // Only successful deletions are counted. A file that fails is logged and skipped, and the
        // command still ends OK. Example: files a, b, c with only b's uri stored, and c failing to
        // delete, gives OK(1).
        int deleted = 0;
        for (File file : getParams().mFiles) {
            if (!known.contains(Uri.fromFile(file).toString())) {
                try {
                    getParams().mDeleter.delete(file);
                    deleted++;
                } catch (IOException e) {
                    LOG.w("Cannot delete " + file, e);
                }
            }
        }
        return new CommandStatus.OK<>(deleted);
    }

    public static class SaveAttachesParams {
        private final FileDeleter mDeleter;
        private final List<AttachPersistInfo> mAttaches;
        private final Set<File> mFiles;

        public SaveAttachesParams(FileDeleter deleter, List<AttachPersistInfo> attaches, Set<File> files) {
            mDeleter = deleter;
            mAttaches = attaches;
            mFiles = files;
        }
    }
}
