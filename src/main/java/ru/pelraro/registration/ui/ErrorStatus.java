package ru.pelraro.registration.ui;

/**
 * Why the sign-up server refused a request.
 */
public enum ErrorStatus {
    /**
     * The constants carry no data; ErrorValue pairs one with the server's text.
     */
    ACCESS_DENIED,
    SERVER_UNAVAILABLE,
    LIMIT_EXCEED_MIN,
    LIMIT_EXCEED,
    METHOD_UNAVAILABLE,
    SERVERERROR
}
