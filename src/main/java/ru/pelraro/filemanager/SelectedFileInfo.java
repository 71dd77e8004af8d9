package ru.pelraro.filemanager;

import java.io.File;

/**
 * A file the user picked in a browser; equal for the same path.
 */
public class SelectedFileInfo {
    private final String path;

    private SelectedFileInfo(String path) {
        this.path = path;
    }

    public static SelectedFileInfo fromThumbnail(File thumbnail) {
        return new SelectedFileInfo(thumbnail.getPath());
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Equal by path alone, so the same file picked twice is one entry in the selection.
        return o instanceof SelectedFileInfo && path.equals(((SelectedFileInfo) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
