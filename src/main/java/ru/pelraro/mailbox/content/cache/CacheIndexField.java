package ru.pelraro.mailbox.content.cache;

/**
 * A field that a cache query narrows its items by.
 */
public enum CacheIndexField {
    /**
     * These are the keys of IndexQuery's EnumMap, so a query holds one value per field.
     */
    FOLDER,
    ACCOUNT
}
