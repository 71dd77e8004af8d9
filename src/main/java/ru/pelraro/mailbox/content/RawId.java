package ru.pelraro.mailbox.content;

/**
 * An entity whose database row has a generated id besides its own id.
 */
public interface RawId<T> {

    /**
     * The database's generated row key, not the entity's own id.
     */
    T getGeneratedId();
}
