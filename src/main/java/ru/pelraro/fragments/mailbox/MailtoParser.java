package ru.pelraro.fragments.mailbox;

import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.Locale;

/**
 * Finds a mailto: address in a link.
 */
public class MailtoParser {

    /**
     * "mailto:" and the address of the link (without its query), or null when the link has none.
     */
    @Nullable
    public static String extractMailto(String url) {
        if (url == null) {
            return null;
        }
        // Locale.US keeps the match the same on every device; in a Turkish locale the "I" of
        // "MAILTO:" would not lowercase to "i".
        int start = url.toLowerCase(Locale.US).indexOf("mailto:");
        if (start < 0) {
            return null;
        }
        String address = url.substring(start + "mailto:".length());
        int query = address.indexOf('?');
        if (query >= 0) {
            address = address.substring(0, query);
        }
        // The query is cut before decoding, so an encoded "%3F" in the address is not taken as the
        // start of the query.
        address = Uri.decode(address).trim();
        return address.isEmpty() ? null : "mailto:" + address;
    }
}
