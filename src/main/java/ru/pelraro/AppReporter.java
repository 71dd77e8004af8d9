package ru.pelraro;

import android.content.Context;

import ru.pelraro.util.Reporter;

/**
 * The application's reporter; it starts with the app's package as a parameter.
 */
public class AppReporter extends Reporter {

    public AppReporter(Context context) {
        // Every report sent through this reporter carries the app's package name.
        setParam("package", context.getPackageName());
    }
}
