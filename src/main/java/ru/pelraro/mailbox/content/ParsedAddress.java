package ru.pelraro.mailbox.content;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An address line such as "Name <name@example.com>, other@example.com" split into its parts: the
 * first recipient's name and email, and every email of the line.
 */
public class ParsedAddress implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mName;
    private final String mEmail;
    private final List<String> mEmails = new ArrayList<>();

    public ParsedAddress(String addressLine) {
        // A null line is treated as empty: no emails, and an empty name and email.
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(addressLine == null ? "" : addressLine);
        for (Rfc822Token token : tokens) {
            // Tokens without an address, such as a bare name, are left out, so indexes here may
            // differ from token indexes.
            if (!TextUtils.isEmpty(token.getAddress())) {
                mEmails.add(token.getAddress());
            }
        }
        // The name and email come from the first token even when it has no address.
        Rfc822Token first = tokens.length > 0 ? tokens[0] : new Rfc822Token(null, null, null);
        mName = first.getName() != null ? first.getName() : "";
        mEmail = first.getAddress() != null ? first.getAddress() : "";
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }

    public List<String> getEmails() {
        return mEmails;
    }

    /**
     * The line in short: the first address by its name (or email), then the other emails up to maxCount in all,
     * then "+N" for the rest; e.g. "Ann, bob@x.ru +2".
     */
    public String getAddrsConcise(int maxCount) {
        StringBuilder builder = new StringBuilder(TextUtils.isEmpty(mName) ? mEmail : mName);
        int shown = Math.min(maxCount, mEmails.size());
        // Starts at 1 because the first item is already written; e.g. four emails with maxCount 2
        // give one more email and then " +2".
        for (int i = 1; i < shown; i++) {
            builder.append(", ").append(mEmails.get(i));
        }
        if (mEmails.size() > shown) {
            builder.append(" +").append(mEmails.size() - shown);
        }
        return builder.toString();
    }
}
