package ru.pelraro.mailapp;

/**
 * Thrown by the configuration parser when a field it cannot do without is missing.
 */
public class RequiredFieldException extends Exception {

    public RequiredFieldException(String fieldName) {
        // The message carries the field name, for example "Required field is missing: config".
        super("Required field is missing: " + fieldName);
    }
}
