package ru.pelraro.util;

import android.content.Context;

import ru.pelraro.utils.Locator;

/**
 * Builds the snackbars that tell the user of an error; the registered one is found through the Locator.
 */
public class ErrorSnackbarBuilder {
    protected final Context context;

    public ErrorSnackbarBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ErrorSnackbarBuilder from(Context context) {
        return Locator.from(context).locate(ErrorSnackbarBuilder.class);
    }
}
