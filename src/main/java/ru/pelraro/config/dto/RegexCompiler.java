/*
 * Compiles a string into a Pattern; invalid syntax throws PatternSyntaxException.
 */
package ru.pelraro.config.dto;

import java.util.regex.Pattern;

public class RegexCompiler {
    public Pattern compile(String parameterValue) {
        return Pattern.compile(parameterValue);
    }
}
