/*
 * Compiles every value of a string map into a Pattern under the same key; one invalid expression
 * makes the whole call throw.
 */
package ru.pelraro.config.dto;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RegexMapper {
    public Map<String, Pattern> map(final Map<String, String> source) {
        Map<String, Pattern> result = new HashMap<>();
        for (Map.Entry<String, String> entry : source.entrySet()) {
            result.put(entry.getKey(), Pattern.compile(entry.getValue()));
        }
        return result;
    }
}
