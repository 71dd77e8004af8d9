/*
 * Copies the content at a URL into a file at the destination path, creating the parent directories
 * first. It returns the file on success, or null after logging on any IOException. It runs on the
 * single-command executor named "IPC".
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import ru.pelraro.util.log.Log;

/**
 * Downloads an image of a mail body into a file; the result is the file, or null when the download
 * or the write fails.
 */
public class SaveWebViewImageCommand extends Command<SaveWebViewImageCommand.Params, File> {

    private static final Log LOG = Log.getLog(SaveWebViewImageCommand.class);

    public SaveWebViewImageCommand(String url, String destination) {
        super(new Params(url, destination));
    }

    @Nullable
    @Override
    protected File onExecute(CommandContext commandContext) {
        File file = new File(getParams().destination);
        try {
            // The result of mkdirs is not checked. If the directory is still missing, opening the
            // output stream throws and the method returns null.
            file.getParentFile().mkdirs();
            // try-with-resources closes both streams whether the copy ends normally or by an
            // exception.
            try (InputStream in = new URL(getParams().url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Bytes are copied in 8 KiB chunks until read returns -1 at end of stream. Only
                // the bytes actually read are written.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            }
            return file;
        } catch (IOException e) {
            LOG.w("Unable to save image " + getParams().url, e);
            return null;
        }
    }

    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // The command runs on the executor the context gives for the "IPC" key.
        return context.getSingleCommandExecutor("IPC");
    }

    public static class Params {
        final String url;
        final String destination;

        Params(String url, String destination) {
            this.url = url;
            this.destination = destination;
        }
    }
}
