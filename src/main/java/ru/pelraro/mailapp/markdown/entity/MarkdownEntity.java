package ru.pelraro.mailapp.markdown.entity;

/**
 * A piece of markdown that turns into text when the document is prepared.
 */
public interface MarkdownEntity {
    /**
     * Returns the entity's text, or throws when it cannot.
     */
    String prepare() throws PrepareEntityException;
}
