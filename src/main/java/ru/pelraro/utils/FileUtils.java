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
        return new File(logDirectory, "mail.log");
    }

    public static void mkdirs(File directory) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create directory " + directory);
        }
    }
}
