package ru.pelraro.mailbox.cmd;

import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Lists the files under some folders, at any depth (a folder that does not exist has none); null when a
 * folder can't be read.
 */
public class CollectFilesCommand extends FileCommand<Set<File>, Collection<File>> {

    public CollectFilesCommand(Set<File> folders) {
        super(folders);
    }

    @Nullable
    @Override
    protected Collection<File> onExecute(CommandContext context) {
        List<File> files = new ArrayList<>();
        for (File folder : getParams()) {
            // A folder that does not exist is skipped. One folder that can't be read makes the
            // whole result null, dropping what was collected.
            if (folder.exists() && !collect(folder, files)) {
                return null;
            }
        }
        return files;
    }

    /**
     * Walks the tree depth first and adds only entries that are not folders. It gives false as
     * soon as any folder at any depth can't be listed; the files already added stay in the list.
     */
    private static boolean collect(File folder, List<File> files) {
        // listFiles gives null for a path that is not a folder or on an I/O error.
        File[] children = folder.listFiles();
        if (children == null) {
            return false;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (!collect(child, files)) {
                    return false;
                }
            } else {
                files.add(child);
            }
        }
        return true;
    }
}
