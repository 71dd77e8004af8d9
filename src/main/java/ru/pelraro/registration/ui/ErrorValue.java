package ru.pelraro.registration.ui;

/**
 * A sign-up error to show: its kind and the server's text.
 */
public class ErrorValue {
    private final ErrorStatus status;
    private final String text;

    /**
     * Both are stored as given, and either may be null.
     */
    public ErrorValue(ErrorStatus status, String text) {
        this.status = status;
        this.text = text;
    }

    public ErrorStatus getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }
}
