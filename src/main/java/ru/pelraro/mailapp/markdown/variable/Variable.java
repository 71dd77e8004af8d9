package ru.pelraro.mailapp.markdown.variable;

/**
 * A value that markdown text refers to by uri, formatted as text in a context.
 */
public interface Variable {
    /**
     * Throws when the value cannot be shown as text in this context.
     */
    String format(VariableContext context) throws VariableFormatException;
}
