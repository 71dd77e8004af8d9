package ru.pelraro;

import android.text.TextUtils;

import net.hockeyapp.android.CrashManagerListener;

/**
 * Sends the recent log lines with a crash report.
 */
class CrashListener extends CrashManagerListener {
    private final MailApplication app;

    CrashListener(MailApplication app) {
        this.app = app;
    }

    @Override
    public String getDescription() {
        // Needs the MassOperationItem that LoggingSetup registers; the lines are joined one per
        // line.
        return TextUtils.join("\n", app.getLocator().locate(MassOperationItem.class).getLogLines());
    }
}
