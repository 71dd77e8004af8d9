/*
 * Holds server-sent layouts, strings and drawable URLs in concurrent maps. Strings and drawables
 * are stored under a full resource name built from the entry key, and the get calls must be given
 * that full name. Strings keep one entry per language and country and are picked for a
 * configuration's locale. Drawables keep one URL per screen size type. The invalidate calls clear
 * strings or drawables only; layouts stay.
 */
package ru.pelraro.mailbox.content.cache;

import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.mailbox.content.DrawableResEntry;
import ru.pelraro.mailbox.content.StringResEntry;

/**
 * Server resources in memory, by the full resource name ("com.my.mail:string/app_name"): a string is picked for the configuration's locale, the most
 * specific entry first; a drawable URL for the configuration's screen size type.
 */
public class ResourceMemcacheImpl implements ResourceMemcache {

    private final Map<String, String> layouts = new ConcurrentHashMap<>();
    private final Map<String, List<StringResEntry>> strings = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> drawables = new ConcurrentHashMap<>();

    /**
     * The screen size type of a configuration: its smallest width bucket, e.g. "sw360".
     */
    public static String createScreenSizeType(Configuration configuration) {
        return "sw" + configuration.smallestScreenWidthDp;
    }

    /**
     * The full resource name of a drawable entry's key, as Resources.getResourceName gives it.
     */
    public static String convertDrawableResId(String key) {
        return "com.my.mail:drawable/" + key;
    }

    @Override
    public String putLayout(String key, String value, String type) {
        return layouts.put(key, value);
    }

    @Override
    public String putString(StringResEntry entry) {
        String name = "com.my.mail:string/" + entry.getKey();
        List<StringResEntry> entries = strings.get(name);
        if (entries == null) {
            // A copy-on-write list lets the loop below remove entries while it iterates over its
            // snapshot.
            entries = new CopyOnWriteArrayList<>();
            strings.put(name, entries);
        }
        String previous = null;
        for (StringResEntry existing : entries) {
            // An entry with the same language and country replaces the old one, with null matching
            // null. The replaced value is returned, or null when there was none.
            if (TextUtils.equals(existing.getLang(), entry.getLang()) && TextUtils.equals(existing.getCountry(), entry.getCountry())) {
                previous = existing.getValue();
                entries.remove(existing);
            }
        }
        entries.add(entry);
        return previous;
    }

    @Override
    public String putDrawable(DrawableResEntry entry) {
        String name = convertDrawableResId(entry.getKey());
        Map<String, String> urls = drawables.get(name);
        if (urls == null) {
            urls = new ConcurrentHashMap<>();
            drawables.put(name, urls);
        }
        return urls.put(entry.getScreenSizeType(), entry.getDrawableUrl());
    }

    @Nullable
    @Override
    public String getLayout(String key) {
        return layouts.get(key);
    }

    /**
     * An entry matches when its language (and country, if set) is the locale's or it has no language; of the
     * matching entries the heaviest wins.
     */
    @Nullable
    @Override
    public String getString(String key, Configuration configuration) {
        List<StringResEntry> entries = strings.get(key);
        if (entries == null) {
            return null;
        }
        Locale locale = configuration.locale;
        StringResEntry best = null;
        for (StringResEntry entry : entries) {
            // This reads as lang == null || (lang matches && (country == null || country
            // matches)). With entries of no language (weight 0), "ru" (weight 1) and "ru"-"RU"
            // (weight 2), the locale ru_RU picks the third entry, ru_UA the second and en_US the
            // first. A tie in weight keeps the earlier entry.
            boolean matches = entry.getLang() == null || entry.getLang().equalsIgnoreCase(locale.getLanguage())
                    && (entry.getCountry() == null || entry.getCountry().equalsIgnoreCase(locale.getCountry()));
            if (matches && (best == null || entry.getWeight() > best.getWeight())) {
                best = entry;
            }
        }
        return best == null ? null : best.getValue();
    }

    @Nullable
    @Override
    public String getDrawable(String key, Configuration configuration) {
        Map<String, String> urls = drawables.get(key);
        // The lookup is exact: a URL stored only for "sw360" is not found for a configuration
        // whose smallest width is 411dp.
        return urls == null ? null : urls.get(createScreenSizeType(configuration));
    }

    @Override
    public void invalidateStrings() {
        strings.clear();
    }

    @Override
    public void invalidateDrawables() {
        drawables.clear();
    }
}
