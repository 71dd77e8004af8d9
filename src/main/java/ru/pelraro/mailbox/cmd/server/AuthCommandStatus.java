package ru.pelraro.mailbox.cmd.server;

/**
 * Outcomes of sign-in and sign-up requests.
 */
public class AuthCommandStatus {

    /**
     * The server wants a captcha (again); the data says what it refused.
     */
    public static class CAPTCHA<T> extends CommandStatus<T> {
        /**
         * A status class of its own, so callers can tell a captcha request from other outcomes.
         */
        public CAPTCHA(T data) {
            super(data);
        }
    }
}
