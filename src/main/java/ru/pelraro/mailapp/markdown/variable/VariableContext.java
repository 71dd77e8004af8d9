package ru.pelraro.mailapp.markdown.variable;

/**
 * What a variable is formatted in; a new context holds nothing.
 */
public class VariableContext {
}
