package ru.pelraro.util;

import android.content.Context;

/**
 * Shows short messages (toasts and snackbars) to the user.
 */
public class MessageBuilder {
    private final Context context;

    public MessageBuilder(Context context) {
        this.context = context.getApplicationContext();
    }
}
