/*
 * Cuts the line at commas or semicolons that are outside quotes and angle brackets, then sorts
 * each trimmed piece into one of three cases. A piece of the form name <email> gives both parts. A
 * lone address gives only the email. Any other text is kept as a name with no email, so no piece
 * is lost. Each token keeps its raw text. Empty pieces are dropped.
 */
package ru.pelraro.utils.email;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits an address line ("Name" &lt;a@b&gt;, c@d, ...) into its addresses; commas inside quotes or angle brackets
 * do not split.
 */
public final class TokenParser {

    /**
     * The bracketed address may not hold spaces or brackets, and it must end the piece. For
     * example, "Ann" <a@b> gives the group "Ann" with its trailing space, and the group a@b.
     */
    private static final Pattern ANGLE = Pattern.compile("^(.*?)<\\s*([^<>\\s]+@[^<>\\s]+)\\s*>\\s*$");
    private static final Pattern BARE = Pattern.compile("^[^\\s<>\",;]+@[^\\s<>\",;]+$");

    private TokenParser() {
    }

    public static EmailToken[] parse(String line) {
        List<EmailToken> tokens = new ArrayList<>();
        for (String part : split(line)) {
            String raw = part.trim();
            // This drops the empty piece after a trailing or doubled separator, so "a@b," yields
            // one token.
            if (raw.isEmpty()) {
                continue;
            }
            Matcher angle = ANGLE.matcher(raw);
            if (angle.matches()) {
                tokens.add(new EmailToken(unquote(angle.group(1).trim()), angle.group(2), raw));
            } else if (BARE.matcher(raw).matches()) {
                tokens.add(new EmailToken(null, raw, raw));
            } else {
                tokens.add(new EmailToken(unquote(raw), null, raw));
            }
        }
        return tokens.toArray(new EmailToken[tokens.size()]);
    }

    private static List<String> split(String line) {
        List<String> parts = new ArrayList<>();
        boolean quoted = false;
        boolean angled = false;
        int start = 0;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // A quote flips the state, so a quote that is never closed stops all later separators
            // from splitting. A '<' or '>' inside quotes does not change the bracket state.
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '<' && !quoted) {
                angled = true;
            } else if (c == '>' && !quoted) {
                angled = false;
            } else if ((c == ',' || c == ';') && !quoted && !angled) {
                parts.add(line.substring(start, i));
                start = i + 1;
            }
        }
        // The text after the last separator is always added. An empty line therefore gives one
        // empty piece, which parse then skips.
        parts.add(line.substring(start));
        return parts;
    }

    private static String unquote(String name) {
        // The length check keeps a lone '"' from reaching substring(1, 0). An empty name comes
        // back as null, so EmailToken shows the email instead.
        if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1).trim();
        }
        return name.isEmpty() ? null : name;
    }
}
