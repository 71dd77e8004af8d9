package ru.pelraro.util.log;

/**
 * Receives every line that passes a class's log level.
 */
public interface LogHandler {
    /**
     * Called only for lines that pass the class's level; implementations apply their own minimum.
     */
    void log(Level level, String tag, String message, Throwable throwable);
}
