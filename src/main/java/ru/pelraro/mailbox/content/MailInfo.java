/*
 * Builds an immutable pair of email address and display name, either from a MetaContact or by
 * parsing a raw address string with TokenParser. For a raw string only the first parsed token is
 * used, and the name falls back to the email when the token has no name.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ru.pelraro.utils.email.EmailToken;
import ru.pelraro.utils.email.TokenParser;

public class MailInfo {
    private final String mEmail;
    private final String mName;

    private MailInfo(String email, String name) {
        mEmail = email;
        mName = name;
    }

    @Nullable
    public String getEmail() {
        return mEmail;
    }

    @Nullable
    public String getName() {
        return mName;
    }

    public static MailInfo fromMeta(@NonNull MetaContact metaContact) {
        return new MailInfo(metaContact.getEmail(), metaContact.getName());
    }

    public static MailInfo fromToken(String rawAddress) {
        EmailToken token = getToken(rawAddress);
        return new MailInfo(token.getEmail(), getNameFromToken(token));
    }

    /**
     * Null or empty text, or text that parses to no tokens, yields a token whose fields are all
     * null, so fromToken then returns a MailInfo whose email and name are both null.
     */
    private static EmailToken getToken(String rawText) {
        if (!TextUtils.isEmpty(rawText)) {
            EmailToken[] tokens = TokenParser.parse(rawText);
            if (tokens.length > 0) {
                return tokens[0];
            }
        }
        return new EmailToken(null, null, null);
    }

    private static String getNameFromToken(EmailToken token) {
        String name = token.getName();
        if (TextUtils.isEmpty(name)) {
            name = token.getEmail();
        }
        return name;
    }
}
