package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;

/**
 * A running performance trace: started, stopped, and counting named metrics in between.
 */
public interface TraceWrapper {

    void start();

    void stop();

    /**
     * The name must not be null; value is the amount the counter grows by.
     */
    void incrementCounter(@NonNull String name, long value);

    void incrementCounter(@NonNull String name);
}
