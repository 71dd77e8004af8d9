/*
 * Supplies image data from a file path. Each openInputStream call opens a new stream on the same
 * path, so the resizer can read the file once for bounds and again for pixels. The path is also
 * handed back so the EXIF rotation can be read.
 */
package ru.pelraro.mailbox.cmd.resize;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Image data read from a file.
 */
public class FileInputStreamWrapper implements InputStreamWrapper {

    private final String path;

    public FileInputStreamWrapper(String path) {
        this.path = path;
    }

    @Override
    public InputStream openInputStream(Context context) throws FileNotFoundException {
        return new FileInputStream(path);
    }

    @Override
    public String getFilePath() {
        return path;
    }
}
