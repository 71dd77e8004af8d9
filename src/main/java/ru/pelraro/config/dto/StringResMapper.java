/*
 * Expands grouped string resources into one flat list of StringResEntry items. map visits each
 * group and calls addEntries once per listed locale, or once with a null locale when the group
 * lists none, so a group with two locales and three strings yields six entries. addEntries stamps
 * each key/value pair with the group's locale, certificate, qualifier and description, and passes
 * each value through unescape.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailapp.StickerCatalog;
import ru.pelraro.mailbox.content.StringResEntry;

public class StringResMapper {
    public Collection<StringResEntry> map(final List<StickerCatalog.ConfigSource.ResourceSource.StringResSource> sources) {
        ArrayList<StringResEntry> stringResEntries = new ArrayList<>();
        for (StickerCatalog.ConfigSource.ResourceSource.StringResSource stringResSource : sources) {
            // A group that lists no locales still contributes its strings once, with a null
            // locale.
            if (stringResSource.getLocales().isEmpty()) {
                addEntries(stringResEntries, stringResSource, null);
            } else {
                for (String locale : stringResSource.getLocales()) {
                    addEntries(stringResEntries, stringResSource, locale);
                }
            }
        }
        return stringResEntries;
    }

    private void addEntries(final ArrayList<StringResEntry> result, final StickerCatalog.ConfigSource.ResourceSource.StringResSource stringResSource, final String locale) {
        String description = stringResSource.getDescription();
        String certificate = stringResSource.getCertificate();
        String qualifier = stringResSource.getQualifier();
        Map<String, String> strings = stringResSource.getStrings();
        for (Map.Entry<String, String> entry : strings.entrySet()) {
            result.add(new StringResEntry(entry.getKey(), unescape(entry.getValue()), locale, certificate, qualifier, description));
        }
    }

    // Resolves backslash escape sequences; a trailing lone backslash is kept as is.
    private String unescape(final String value) {
        boolean prevBff = false;
        StringBuilder newValue = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char ch = value.charAt(i);
            // After a backslash, n becomes a newline, and every other character, including quotes
            // and the backslash itself, is kept without the backslash. So a\tb becomes atb and
            // x\\y becomes x\y.
            if (prevBff) {
                switch (ch) {
                    case 'n':   newValue.append('\n');  break;
                    case '\'':  newValue.append('\'');  break;
                    case '\"':  newValue.append('\"');  break;
                    case '\\':  newValue.append('\\');  break;
                    default:    newValue.append(ch);    break;
                }
                prevBff = false;
            } else {
                if (ch == '\\') {
                    prevBff = true;
                } else {
                    newValue.append(ch);
                }
            }
        }
        if (prevBff) {
            newValue.append('\\');
        }
        return newValue.toString();
    }
}
