package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;

/**
 * Turns the result of a future into another value.
 */
public interface ResultMapper<R, T> {
    /**
     * data is marked non-null, so an implementation need not check it.
     */
    T apply(@NonNull R data);
}
