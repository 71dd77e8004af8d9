/*
 * Holds the translation string entries together with an optional key, keeping the collection
 * reference as it was passed in. ParseTranslationsCommand builds it with a null key.
 */
package ru.pelraro.config.translations;

import android.support.annotation.Nullable;

import java.util.Collection;

import ru.pelraro.mailbox.content.StringResEntry;

public class TranslationsResult {

    private final Collection<StringResEntry> entries;
    @Nullable
    private final String key;

    public TranslationsResult(Collection<StringResEntry> entries, @Nullable String key) {
        this.entries = entries;
        this.key = key;
    }

    public Collection<StringResEntry> getEntries() {
        return entries;
    }

    @Nullable
    public String getKey() {
        return key;
    }

}
