/*
 * Writes the text form of its data to a path as UTF-8 and answers true or false. Subclasses change
 * how the data becomes text by overriding getContent.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.Nullable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ru.pelraro.util.log.Log;

/**
 * Writes the text of its data ({@link #getContent}, the data's string form by default) to the
 * path; the result is whether the write succeeded.
 */
public class FileWriteCommand<T> extends FileCommand<FileCommand.FileCommandParams<T>, Boolean> {

    private static final Log LOG = Log.getLog(FileWriteCommand.class);

    public FileWriteCommand(T data, String path) {
        super(new FileCommandParams<>(path, data));
    }

    @Override
    protected Boolean onExecute(CommandContext context) {
        return write(context);
    }

    protected Boolean write(CommandContext context) {
        String content = getContent(getParams().getData());
        // Null text, which null data gives by default, returns false before the file is opened, so
        // an existing file is left as it was.
        if (content == null) {
            return false;
        }
        try {
            // Opening a FileOutputStream this way empties any existing file first.
            OutputStream out = new FileOutputStream(getParams().getPath());
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            // A failure to open, write or close the file ends here as false, even after some bytes
            // were written.
            LOG.e("Unable to write " + getParams().getPath(), e);
            return false;
        }
    }

    @Nullable
    protected String getContent(T data) {
        return data == null ? null : data.toString();
    }
}
