package ru.pelraro.mailapp.markdown.parser;

import ru.pelraro.mailapp.markdown.variable.Variable;

/**
 * Finds the variable a markdown uri names; null when there is none.
 */
public interface VariableResolver {
    /**
     * Returns null, rather than throwing, when no variable has this uri.
     */
    Variable findVariable(String uri);
}
