/*
 * Creates per-class loggers, each holding a tag and a minimum level. These come from the class's
 * LogConfig annotation, or default to the simple class name at V. A line that passes the logger's
 * level goes to every handler in one static list that all loggers share. setHandlers swaps that
 * list for all of them at once; until it is called the list is empty and lines go nowhere. format
 * builds the timestamped text that file handlers write.
 */
package ru.pelraro.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's logger: each class gets one through {@link #getLog(Class)}, configured by its {@link LogConfig};
 * every line goes to the handlers that LoggingSetup installs.
 */
public class Log {

    public enum ConstraintsMode {
        FATAL, NON_MODIFY
    }

    /**
     * Replaced whole, never changed in place. The for-each in log reads the field once, so a
     * concurrent setHandlers does not disturb a loop already running. The unmodifiable wrapper is
     * a view, so later changes to the caller's list still show through.
     */
    private static volatile List<LogHandler> handlers = Collections.emptyList();
    private static volatile ConstraintsMode constraintsMode = ConstraintsMode.NON_MODIFY;

    private final String tag;
    private final Level level;

    private Log(String tag, Level level) {
        this.tag = tag;
        this.level = level;
    }

    public static Log getLog(Class<?> cls) {
        // Read by reflection, which only works because LogConfig has RUNTIME retention.
        LogConfig config = cls.getAnnotation(LogConfig.class);
        if (config == null) {
            return new Log(cls.getSimpleName(), Level.V);
        }
        // Category "net" with tag "Http" gives "net/Http"; an empty category leaves just "Http".
        String tag = config.logCategory().isEmpty() ? config.logTag() : config.logCategory() + "/" + config.logTag();
        return new Log(tag, config.logLevel());
    }

    public static void setHandlers(List<LogHandler> logHandlers) {
        handlers = Collections.unmodifiableList(logHandlers);
    }

    public static void setConstraintMode(ConstraintsMode mode) {
        constraintsMode = mode;
    }

    /**
     * Logs an uncaught exception, then hands it to {@code previous}.
     */
    public static Thread.UncaughtExceptionHandler createUncaughtExceptionHandler(final Thread.UncaughtExceptionHandler previous) {
        // Fixed tag at level E, so every line this handler logs passes the level check and reaches
        // the shared handlers.
        final Log log = new Log("UncaughtException", Level.E);
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                log.e("Uncaught exception in thread " + thread.getName(), throwable);
                // Chaining keeps whatever handled uncaught exceptions before doing so after the
                // line is logged.
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        };
    }

    static String format(Level level, String tag, String message, Throwable throwable) {
        // A new SimpleDateFormat on each call, because instances of that class must not be shared
        // between threads. Locale.US keeps the digits ASCII.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // The line looks like "<time> W/net/Http: message", with the level's enum name before the
        // slash.
        StringBuilder line = new StringBuilder(time).append(' ').append(level).append('/').append(tag).append(": ").append(message);
        if (throwable != null) {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            line.append('\n').append(trace);
        }
        return line.toString();
    }

    private void log(Level lineLevel, String message, Throwable throwable) {
        // Compares ordinals: a logger at W (ordinal 4) drops D (2) but passes W and E.
        if (!level.allows(lineLevel)) {
            return;
        }
        // Each handler then applies its own minimum level, so a line must pass both checks to be
        // written.
        for (LogHandler handler : handlers) {
            handler.log(lineLevel, tag, message, throwable);
        }
    }

    public void v(String message) {
        log(Level.V, message, null);
    }

    public void d(String message) {
        log(Level.D, message, null);
    }

    public void d(String message, Throwable throwable) {
        log(Level.D, message, throwable);
    }

    public void i(String message) {
        log(Level.I, message, null);
    }

    public void w(String message) {
        log(Level.W, message, null);
    }

    public void w(String message, Throwable throwable) {
        log(Level.W, message, throwable);
    }

    public void e(String message) {
        log(Level.E, message, null);
    }

    public void e(String message, Throwable throwable) {
        log(Level.E, message, throwable);
    }
}
