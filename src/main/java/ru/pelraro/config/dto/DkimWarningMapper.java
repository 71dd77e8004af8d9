/*
 * Maps a DKIM warning string to its Configuration.DKIMWarning constant by uppercasing it with the
 * English locale.
 */
package ru.pelraro.config.dto;

import java.util.Locale;

import ru.pelraro.mailbox.content.Configuration;

public class DkimWarningMapper {
    public Configuration.DKIMWarning map(final String source) {
        return Configuration.DKIMWarning.valueOf(source.toUpperCase(Locale.ENGLISH));
    }
}
