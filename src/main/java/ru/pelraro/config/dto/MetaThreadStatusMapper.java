/*
 * Builds a MetaThreadStatusResolver from the meta-thread status source. The status text becomes a
 * Configuration.MetaThreadStatus constant, and the incoming, outgoing and filter expressions are
 * each compiled into a Pattern.
 */
package ru.pelraro.config.dto;

import android.support.annotation.NonNull;

import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ru.pelraro.config.MetaThreadStatusResolver;
import ru.pelraro.mailapp.StickerCatalog;
import ru.pelraro.mailbox.content.Configuration;

public class MetaThreadStatusMapper {
    public MetaThreadStatusResolver map(final StickerCatalog.ConfigSource.MetaThreadSource source) {
        StickerCatalog.ConfigSource.MetaThreadSource.MetaThreadStatusSource statusSource = source.getStatus();
        // The status text is uppercased with the English locale and must then spell a constant
        // name exactly.
        Configuration.MetaThreadStatus status = Configuration.MetaThreadStatus.valueOf(statusSource.getStatus().toUpperCase(Locale.ENGLISH));
        Pattern incomingPattern = compilePattern(statusSource.getIncomingPattern());
        Pattern outgoingPattern = compilePattern(statusSource.getOutgoingPattern());
        Pattern filterPattern = compilePattern(statusSource.getFilterPattern());
        return new MetaThreadStatusResolver(incomingPattern, outgoingPattern, filterPattern, status);
    }

    // An invalid regex falls back to an empty pattern.
    private Pattern compilePattern(@NonNull final String regex) {
        Pattern incomingPattern;
        try {
            incomingPattern = Pattern.compile(regex);
        } catch (PatternSyntaxException ignored) {
            // An empty pattern matches the empty string, so find succeeds on any input, while
            // matches succeeds only on empty input.
            incomingPattern = Pattern.compile("");
        }
        return incomingPattern;
    }
}
