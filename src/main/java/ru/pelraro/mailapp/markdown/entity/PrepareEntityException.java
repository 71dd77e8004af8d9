package ru.pelraro.mailapp.markdown.entity;

/**
 * A markdown entity could not be turned into text.
 */
public class PrepareEntityException extends Exception {
    /**
     * Only a message is carried; no cause is attached.
     */
    public PrepareEntityException(String message) {
        super(message);
    }
}
