/*
 * Copies each attachment from its download link into a folder, in the given order, and maps each
 * full name to the file written. Space is checked before each file, so files written earlier stay
 * on disk when a later check or failure returns null.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachmentHelper;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.util.log.Log;

/**
 * Downloads attachments into a folder; the result maps each attachment's name to its file, or is null when the
 * folder lacks the space for a file or a download fails.
 */
public class DownloadAttachesCommand extends Command<DownloadAttachesCommand.Params, Map<String, File>> {

    private static final Log LOG = Log.getLog(DownloadAttachesCommand.class);

    public DownloadAttachesCommand(Collection<? extends AttachInformation> attaches, String destination) {
        super(new Params(attaches, destination));
    }

    @Nullable
    @Override
    protected Map<String, File> onExecute(CommandContext commandContext) {
        Map<String, File> files = new LinkedHashMap<>();
        try {
            File directory = new File(getParams().destination);
            FileUtils.mkdirs(directory);
            for (AttachInformation attach : getParams().attaches) {
                // Equal sizes also stop the command: a 5 MB attachment with exactly 5 MB free
                // gives null.
                if (attach.getFileSizeInBytes() >= FileUtils.getFreeSpace(directory)) {
                    LOG.w("No space for " + attach.getFullName() + " in " + directory);
                    return null;
                }
                // Only the file name goes through safeFileName. The map key keeps the raw full
                // name, so when two attachments share a full name, the map holds one entry with
                // the later file.
                File file = new File(directory, FileUtils.safeFileName(attach.getFullName()));
                AttachmentHelper.copyStreamToStream(new URL(attach.getDownloadLink()).openStream(), new FileOutputStream(file));
                files.put(attach.getFullName(), file);
            }
            return files;
        } catch (IOException e) {
            LOG.w("Unable to save attachments in " + getParams().destination, e);
            return null;
        }
    }

    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // Downloads run on the IPC single-command executor, not on FILE_IO like the FileCommand
        // subclasses.
        return context.getSingleCommandExecutor("IPC");
    }

    public static class Params {
        final Collection<AttachInformation> attaches;
        final String destination;

        Params(Collection<? extends AttachInformation> attaches, String destination) {
            // The attachments are copied into a new list, so later changes to the caller's
            // collection do not reach this download.
            this.attaches = new ArrayList<>(attaches);
            this.destination = destination;
        }
    }
}
