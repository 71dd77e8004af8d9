/*
 * Builds the log handler list from AppFlags and installs it with Log.setHandlers. Adb and file
 * handlers are optional; a file handler failure is saved to preferences instead of being thrown. A
 * MassOperationItem is always registered: either the memory handler or an empty stub. The
 * constraint mode is then set, and the first message is logged only after the handlers are in
 * place.
 */
package ru.pelraro;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.mailapp.AppFlags;
import ru.pelraro.util.MemoryLogHandler;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.log.LogHandler;
import ru.pelraro.util.log.LogHandlers;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "SetUpApplicationLogging", logCategory = "APP")
class LoggingSetup implements MailApplication.Initializer {

    @Override
    public void init(MailApplication app) {
        List<LogHandler> logHandlers = new ArrayList<LogHandler>(2);
        if (AppFlags.adbLogEnabled) {
            logHandlers.add(createAdbLogHandler());
        }
        if (AppFlags.fileLogEnabled) {
            addFileLogHandler(logHandlers, app);
        }
        // The warning is checked before the memory handler is added, so it fires whenever both adb
        // and file logging are off, even if memory logging is on.
        warnIfNoHandlers(logHandlers);
        // Exactly one MassOperationItem is registered on either branch, so a later lookup finds
        // either a real memory buffer or an empty list.
        if (AppFlags.memoryLogEnabled) {
            logHandlers.add(createMemoryLogHandler(app));
        } else {
            registerEmptyLogs(app);
        }
        Log.setHandlers(logHandlers);
        setConstraintMode();
        Log.getLog(LoggingSetup.class).i("Logging initiated");
    }

    private void setConstraintMode() {
        if (AppFlags.fatalConstraintsEnabled) {
            Log.setConstraintMode(Log.ConstraintsMode.FATAL);
        } else {
            Log.setConstraintMode(Log.ConstraintsMode.NON_MODIFY);
        }
    }

    private void addFileLogHandler(List<LogHandler> logHandlers, MailApplication app) {
        try {
            // The saved error is reset to null before each attempt, so the preference holds only
            // the outcome of the latest attempt.
            saveLoggerError(app.getApplicationContext(), null);
            logHandlers.add(createFileLogHandler(app));
        } catch (IOException e) {
            // On IOException the message is stored and written straight to the platform log, and
            // the handler is left out; startup continues without it.
            saveLoggerError(app.getApplicationContext(), e.getMessage());
            android.util.Log.e("ApplicationLogging", "Cannot create file log handler", e);
        }
    }

    private void saveLoggerError(Context context, String message) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("exception_message_about_creating_logger", message).apply();
    }

    private void warnIfNoHandlers(List<LogHandler> logHandlers) {
        if (logHandlers.isEmpty()) {
            android.util.Log.w("ApplicationLogging",
                    "No log handlers are set. App will proceed in silent mode except crash reporting.");
        }
    }

    private LogHandler createMemoryLogHandler(MailApplication app) {
        // The memory handler is created with 400 * 1024 = 409600 and is also registered as the
        // MassOperationItem.
        MemoryLogHandler handler = new MemoryLogHandler(400 * 1024);
        Locator.from(app).register(MassOperationItem.class, handler);
        return handler;
    }

    private void registerEmptyLogs(MailApplication app) {
        MassOperationItem item = new MassOperationItem() {
            @Override
            public List<String> getLogLines() {
                return Collections.emptyList();
            }
        };
        Locator.from(app).register(MassOperationItem.class, item);
    }

    private LogHandler createFileLogHandler(MailApplication app) throws IOException {
        Locator locator = Locator.from(app);
        File logFile = FileUtils.createLogFile(locator.locate(AttachStorage.class).getDirectory());
        // The log file is created in the AttachStorage directory, so that service must already be
        // registered; 1024 * 1024 = 1048576 and 4 are passed to the handler factory.
        return LogHandlers.newFileLogHandler(Level.ALL, logFile.getAbsolutePath(), 1024 * 1024, 4);
    }

    private LogHandler createAdbLogHandler() {
        return LogHandlers.newAdbLogHandler(Level.ALL);
    }
}
