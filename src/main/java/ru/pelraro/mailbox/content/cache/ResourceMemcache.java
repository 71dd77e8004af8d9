/*
 * Declares an in-memory store of downloaded layouts, strings and drawable URLs; getters return
 * null when absent, and string and drawable lookups also take the configuration.
 */
package ru.pelraro.mailbox.content.cache;

import android.content.res.Configuration;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.content.DrawableResEntry;
import ru.pelraro.mailbox.content.StringResEntry;

public interface ResourceMemcache {

    String putLayout(String key, String value, String type);

    String putString(StringResEntry entry);

    String putDrawable(DrawableResEntry entry);

    @Nullable
    String getLayout(String key);

    @Nullable
    String getString(String key, Configuration configuration);

    /**
     * Returns a URL string, which MailResources loads as an image.
     */
    @Nullable
    String getDrawable(String key, Configuration configuration);

    void invalidateStrings();

    void invalidateDrawables();

}
