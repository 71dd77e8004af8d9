package ru.pelraro.util;

import android.content.Context;

import ru.pelraro.util.log.Log;

/**
 * Reports an error the app recovered from to the app's log, with the app and device info.
 */
public class ErrorReporter {

    private static final Log LOG = Log.getLog(ErrorReporter.class);

    public ErrorReporter(Context context) {
    }

    public void report(String message, Exception exception, ErrorReportInfo info) {
        // Info goes in parentheses after the message; the exception is logged with its stack
        // trace.
        LOG.e(message + " (" + info + ")", exception);
    }
}
