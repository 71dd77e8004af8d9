/*
 * Reads a whole file as UTF-8 text on the FILE_IO executor and hands it to the subclass's parser.
 * A missing file gives null with no log entry; a read error gives null and is logged.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.pelraro.util.log.Log;

/**
 * Reads the file at the path given as params and hands its text to {@link #processContent}; a
 * missing or unreadable file gives null.
 */
public abstract class FileReadCommand<T> extends FileCommand<String, T> {

    private static final Log LOG = Log.getLog(FileReadCommand.class);

    public FileReadCommand(String path) {
        super(path);
    }

    @Nullable
    @Override
    protected T onExecute(CommandContext context) {
        File file = new File(getParams());
        // Without this check, a missing file would fail in FileInputStream and be logged as an
        // error.
        if (!file.exists()) {
            return null;
        }
        try {
            return processContent(readContent(file));
        } catch (IOException e) {
            LOG.e("Unable to read " + getParams(), e);
            return null;
        }
    }

    private String readContent(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are decoded once, after all are gathered, so a multi-byte character split
            // across two 8192-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when a read throws, before the exception reaches
            // onExecute.
            in.close();
        }
    }

    @Nullable
    protected abstract T processContent(String content);
}
