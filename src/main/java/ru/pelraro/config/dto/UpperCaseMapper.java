/*
 * Returns a new collection holding each string of the list, uppercased with the English locale, in
 * list order.
 */
package ru.pelraro.config.dto;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

public class UpperCaseMapper {
    public Collection<String> toUpperCaseAll(List<String> items) {
        return CollectionUtils.collect(items, new Transformer() {
            @Override
            public Object transform(Object o) {
                // Each element is cast to String and then uppercased, so the list must hold only
                // non-null strings.
                return toUpperCase((String) o);
            }

            public String toUpperCase(final String s) {
                return s.toUpperCase(Locale.ENGLISH);
            }
        });
    }
}
