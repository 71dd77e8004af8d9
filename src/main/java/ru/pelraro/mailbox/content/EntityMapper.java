package ru.pelraro.mailbox.content;

/**
 * Copies the data fields of one entity onto another, leaving the target's identity alone.
 */
public interface EntityMapper<T> {

    /**
     * target is changed in place; source is only read.
     */
    void mapFrom(T source, T target);
}
