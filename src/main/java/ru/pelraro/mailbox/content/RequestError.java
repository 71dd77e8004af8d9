/*
 * Describes a request error by resource id, name and type.
 */
package ru.pelraro.mailbox.content;

public interface RequestError {
    int getResId();

    String getName();

    Type getType();

    public static enum Type {
        BASE,
        ATTEMPTS_EXCEEDED
    }
}
