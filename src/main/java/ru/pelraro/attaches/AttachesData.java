package ru.pelraro.attaches;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The folders whose attachment files a cleanup looks through.
 */
public class AttachesData {

    private final Set<File> mFiles;

    public AttachesData(Set<File> files) {
        // Copied, so later changes to the caller's set do not reach this object.
        mFiles = new HashSet<>(files);
    }

    /**
     * Returns the held set itself; changes made through it are seen here.
     */
    public Set<File> getFiles() {
        return mFiles;
    }

    /**
     * What the cleanup's first step waits for: the same folders.
     */
    public List<File> getLoadParams() {
        // A new list on every call, in the set's iteration order.
        return new ArrayList<>(mFiles);
    }
}
