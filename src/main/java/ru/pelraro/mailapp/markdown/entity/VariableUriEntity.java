/*
 * Turns a variable URI into text: the resolver looks up the variable, which is then formatted with
 * a newly constructed VariableContext.
 */
package ru.pelraro.mailapp.markdown.entity;

import ru.pelraro.mailapp.markdown.parser.VariableResolver;
import ru.pelraro.mailapp.markdown.variable.Variable;
import ru.pelraro.mailapp.markdown.variable.VariableContext;
import ru.pelraro.mailapp.markdown.variable.VariableFormatException;

public class VariableUriEntity implements MarkdownEntity {

    private final String uri;
    private final VariableResolver resolver;

    public VariableUriEntity(String uri, VariableResolver resolver) {
        this.uri = uri;
        this.resolver = resolver;
    }

    @Override
    public String prepare() throws PrepareEntityException {
        Variable variable = resolver.findVariable(uri);
        // A URI the resolver cannot match yields null, and this throws PrepareEntityException
        // naming the URI. A formatting failure is reported the same way, with its own message.
        if (variable == null) {
            throw new PrepareEntityException("Variable with uri " + uri + " cannot be parsed");
        }
        try {
            return variable.format(new VariableContext());
        } catch (VariableFormatException exception) {
            throw new PrepareEntityException("Variable with uri " + uri + " cannot be converted to string");
        }
    }
}
