package ru.pelraro.mailbox.cmd.server;

/**
 * Where a {@link Param} goes in a request: the URL query, the form body or a request header.
 */
public enum HttpMethod {
    /**
     * GET puts the value in the URL query.
     */
    GET,
    POST,
    HEADER_SET
}
