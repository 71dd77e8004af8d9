package ru.pelraro.mailapp;

/**
 * Where the configuration parser reports a field it could not take.
 */
public interface MailContext {

    /**
     * fieldName is the field that failed; actionTaken says what the parser did instead.
     */
    void reportParsingError(String fieldName, String reason, String actionTaken);
}
