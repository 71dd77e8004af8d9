package ru.pelraro.mailapp.markdown.variable;

/**
 * A variable could not be formatted as text.
 */
public class VariableFormatException extends Exception {
}
