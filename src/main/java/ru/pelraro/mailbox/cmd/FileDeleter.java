package ru.pelraro.mailbox.cmd;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import ru.pelraro.utils.FileUtils;

/**
 * Deletes files under some root folders, and each folder a deletion left empty up to (not including) its root.
 */
public class FileDeleter {

    private final Set<File> mRoots;

    public FileDeleter(Set<File> roots) {
        mRoots = roots;
    }

    public void delete(File file) throws IOException {
        FileUtils.delete(file);
        // Walks up from the file's folder. It stops at a root, at the top of the file system, or
        // at a folder that can't be listed, isn't empty or won't delete. Roots match by
        // File.equals, so they must be given in the same path form as the files.
        for (File parent = file.getParentFile(); parent != null && !mRoots.contains(parent); parent = parent.getParentFile()) {
            String[] left = parent.list();
            if (left == null || left.length > 0 || !parent.delete()) {
                break;
            }
        }
    }
}
