package ru.pelraro.filemanager.store;

import java.io.File;
import java.io.IOException;

/**
 * Puts a file in its place in a store.
 */
public interface FileStore {
    /**
     * source is the file to put in place; target is where it goes.
     */
    void store(File source, File target) throws IOException;
}
