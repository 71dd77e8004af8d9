/*
 * Builds the two kinds of LogHandler, one for Android's log and one for rotating files. Each
 * handler filters on its own minimum level after the logger's check. The adb handler sends text
 * straight to android.util.Log with the mapped priority. The file handler wraps a
 * java.util.logging FileHandler and writes the preformatted line.
 */
package ru.pelraro.util.log;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * The handlers that LoggingSetup installs: Android's log (adb) and rotating files.
 */
public final class LogHandlers {

    private LogHandlers() {
    }

    public static LogHandler newAdbLogHandler(final Level minLevel) {
        return new LogHandler() {
            @Override
            public void log(Level level, String tag, String message, Throwable throwable) {
                if (minLevel.allows(level)) {
                    // The stack trace goes on a new line after the message, because println takes
                    // no throwable.
                    String text = throwable == null ? message : message + '\n' + android.util.Log.getStackTraceString(throwable);
                    android.util.Log.println(level.androidPriority(), tag, text);
                }
            }
        };
    }

    /**
     * Writes to {@code path}, rotating over {@code count} files of at most {@code limit} bytes.
     */
    public static LogHandler newFileLogHandler(final Level minLevel, String path, int limit, int count) throws IOException {
        // "%g" is FileHandler's generation number, so the files are path.0 up to path.(count-1).
        // true appends to existing files across restarts instead of starting over.
        final FileHandler fileHandler = new FileHandler(path + ".%g", limit, count, true);
        fileHandler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord record) {
                // Only the message is written, since Log.format already holds the time, level and
                // tag; the INFO level below plays no part in the output.
                return record.getMessage() + '\n';
            }
        });
        return new LogHandler() {
            @Override
            public void log(Level level, String tag, String message, Throwable throwable) {
                if (minLevel.allows(level)) {
                    fileHandler.publish(new LogRecord(java.util.logging.Level.INFO, Log.format(level, tag, message, throwable)));
                    // Flushed per line so each line is on disk right away, not left in a buffer.
                    fileHandler.flush();
                }
            }
        };
    }
}
