package ru.pelraro.utils;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the app.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The log file in {@code directory}/logs, its folder made if missing.
     */
    public static File createLogFile(File directory) throws IOException {
        File logDirectory = new File(directory, "logs");
        mkdirs(logDirectory);
        // Always the same name: the file itself is not created here, only its folder.
        return new File(logDirectory, "mail.log");
    }

    /**
     * Deletes the file; one that is already gone is fine.
     */
    public static void delete(File file) throws IOException {
        // A missing file is not an error; only a delete that fails throws.
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
    }

    public static void mkdirs(File directory) throws IOException {
        // An existing folder is fine; a plain file at that path fails.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create directory " + directory);
        }
    }

    /**
     * The name with each character that a file name can't hold replaced by '_'.
     */
    public static String safeFileName(String name) {
        // Control characters 0 to 31 are replaced too: "a/b:c" becomes "a_b_c".
        return name.replaceAll("[/\\\\:*?\"<>|\\x00-\\x1f]", "_");
    }

    /**
     * The bytes that this app may still write on the file's volume.
     */
    public static long getFreeSpace(File file) {
        // Usable space, not free space: it leaves out what the system keeps back from apps.
        return file.getUsableSpace();
    }
}
