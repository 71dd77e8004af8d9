/*
 * Copies the content behind each qualifying attachment URI into a per-login temporary directory
 * and repoints the attachment at the copied file. The command runs on the FILE_IO single executor.
 * copyAttaches walks the parameter collection in order and mutates each AttachPersistInfo in
 * place. It returns OK when no copyable attachment failed, and returns an ERROR status as soon as
 * one does.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import ru.pelraro.AttachStorage;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.AttachPersistInfo;
import ru.pelraro.mailbox.content.AttachmentHelper;
import ru.pelraro.mailbox.content.MailAttacheEntry;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

@LogConfig(logTag = "CopyRemoteAttachesCmd", logLevel = Level.D)
public class CopyRemoteAttachesCmd extends Command<Collection<AttachPersistInfo>, Object> {

    private static final Log LOG = Log.getLog(CopyRemoteAttachesCmd.class);

    private final Context context;

    public CopyRemoteAttachesCmd(Collection<AttachPersistInfo> param, Context context) {
        super(param);

        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("FILE_IO");
    }

    @Override
    protected Object onExecute(CommandContext context) {
        return copyAttaches(context);
    }

    @SuppressWarnings("unchecked")
    protected CommandStatus<?> copyAttaches(CommandContext context) {
        for (AttachPersistInfo attach : getParams()) {
            // Skipped attachments keep their original URI.
            if (!isCopyable(attach)) {
                continue;
            }
            AttachStorage storage = AttachStorage.getInstance(this.context);
            // If storage already has the attachment's file path, the whole command stops with
            // ERROR. Attachments handled earlier in the loop keep their new URIs.
            if (storage.hasFile(attach.getFilePath())) {
                return new CommandStatus.ERROR<>();
            }
            try {
                InputStream inputStream = this.context.getContentResolver().openInputStream(Uri.parse(
                        attach.getUri()));
                File tempDir = storage.getTempDir(attach.getSendMessagePersistParams().getLogin());

                // With no temp dir, the attachment keeps its URI and the loop continues.
                if (tempDir != null) {
                    FileUtils.mkdirs(tempDir);
                    // The name joins the hash code of the file path with a sanitized display name,
                    // so the same attachment maps to the same temp file across runs.
                    File tempFile = new File(tempDir, attach.getFilePath().hashCode() + FileUtils.safeFileName(attach.getFullName()));
                    LOG.i("temp file " + tempFile + " exists:" + tempFile.exists());
                    // An existing temp file is reused without copying, but the URI is still
                    // switched to it.
                    if (!tempFile.exists()) {
                        try {
                            AttachmentHelper.copyStreamToStream(inputStream, new FileOutputStream(tempFile));
                        } catch (IOException e) {
                            // A partly written file is removed so that a later run does not reuse
                            // it as a complete copy. The error is then rethrown to the outer
                            // catch, which yields ERROR.
                            tempFile.delete();
                            throw e;
                        }
                    }

                    attach.setUri(Uri.fromFile(tempFile).toString());
                }
            } catch (IOException e) {
                return new CommandStatus.ERROR<>();
            }
        }
        return new CommandStatus.OK<>();
    }

    private boolean isCopyable(AttachPersistInfo attach) {
        // Copyable means the category is neither REMOVED nor UPLOAD_TO_CLOUD, and the source type
        // is REMOTE, CLOUD or LOCAL; any other source type is skipped.
        return attach.getCategory() != AttachPersistInfo.Category.REMOVED &&
                attach.getCategory() != AttachPersistInfo.Category.UPLOAD_TO_CLOUD &&
                (
                        attach.getSourceType() == MailAttacheEntry.SourceType.REMOTE ||
                                attach.getSourceType() == MailAttacheEntry.SourceType.CLOUD ||
                                attach.getSourceType() == MailAttacheEntry.SourceType.LOCAL
                );
    }
}
