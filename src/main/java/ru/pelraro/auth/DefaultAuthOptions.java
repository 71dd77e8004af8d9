package ru.pelraro.auth;

/**
 * The sign-in options the app starts with.
 */
public class DefaultAuthOptions {
}
