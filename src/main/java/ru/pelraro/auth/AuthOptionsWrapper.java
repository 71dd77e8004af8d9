package ru.pelraro.auth;

/**
 * Holds the sign-in options that AuthConfig hands out.
 */
public class AuthOptionsWrapper {

    private final DefaultAuthOptions options;

    /**
     * The options are stored as given.
     */
    public AuthOptionsWrapper(DefaultAuthOptions options) {
        this.options = options;
    }
}
