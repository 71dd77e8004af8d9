package ru.pelraro.mailbox.cmd.resize;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A source of image data that can be opened more than once.
 */
public interface InputStreamWrapper {

    /**
     * Each call opens a new stream for the caller to close, or throws FileNotFoundException when
     * the data cannot be opened.
     */
    InputStream openInputStream(Context context) throws FileNotFoundException;

    /**
     * The file behind the stream, or null when it is not a file.
     */
    String getFilePath();
}
