/*
 * Error sink whose reporting method has an empty body.
 */
package ru.pelraro.config;

import ru.pelraro.mailapp.MailContext;

/**
 * Reporter that ignores parsing errors.
 */

public class NullConfigErrorReporter implements MailContext {
    @Override
    public void reportParsingError(String fieldName, String reason, String actionTaken) {
    }
}
