/*
 * Builds a one-line description of the app's version name and the device's manufacturer, model and
 * SDK level once, at creation, and returns it from toString so it can be joined straight into
 * report messages.
 */
package ru.pelraro.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * What an error report tells about the app and the device it runs on.
 */
public class ErrorReportInfo {

    private final String description;

    private ErrorReportInfo(String description) {
        this.description = description;
    }

    public static ErrorReportInfo from(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup still yields a description instead of an exception.
            version = "unknown";
        }
        // Example: version 5.1 on manufacturer M, model X at SDK 28 gives "app 5.1, M X, SDK 28".
        return new ErrorReportInfo("app " + version + ", " + Build.MANUFACTURER + " " + Build.MODEL + ", SDK " + Build.VERSION.SDK_INT);
    }

    @Override
    public String toString() {
        return description;
    }
}
