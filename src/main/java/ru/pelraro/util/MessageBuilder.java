/*
 * Fluent builder for a toast: text and duration are set through chained calls, and show makes the
 * toast with the application context.
 */
package ru.pelraro.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages (toasts and snackbars) to the user.
 */
public class MessageBuilder {
    private final Context context;
    private CharSequence text;
    /**
     * Stays short unless setLongDuration is called, and a builder cannot be switched back to
     * short.
     */
    private int duration = Toast.LENGTH_SHORT;

    public MessageBuilder(Context context) {
        // Holding the application context means the builder keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Each call makes a new builder, so no settings carry over between messages.
     */
    public static MessageBuilder from(Context context) {
        return new MessageBuilder(context);
    }

    /**
     * The message goes as a toast.
     */
    public MessageBuilder asToast() {
        return this;
    }

    public MessageBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public MessageBuilder setLongDuration() {
        duration = Toast.LENGTH_LONG;
        return this;
    }

    public void show() {
        Toast.makeText(context, text, duration).show();
    }
}
