package ru.pelraro.utils.email;

import android.text.TextUtils;

/**
 * One address of an address line: its display name, its email and the text it was parsed from.
 */
public class EmailToken {

    private final String mName;
    private final String mEmail;
    private final String mRaw;

    public EmailToken(String name, String email, String raw) {
        mName = name;
        mEmail = email;
        mRaw = raw;
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }

    /**
     * The name, or the email when there is no name.
     */
    public String getDisplayName() {
        // An empty name counts as missing.
        return TextUtils.isEmpty(mName) ? mEmail : mName;
    }

    /**
     * The address as it can be written again: "Name &lt;email&gt;", or the email alone.
     */
    @Override
    public String toString() {
        if (mEmail == null) {
            // A token without an email is written back as its raw text, empty when there is none.
            return mRaw == null ? "" : mRaw;
        }
        // Name "Ann", email "a@b" gives "\"Ann\" <a@b>".
        return TextUtils.isEmpty(mName) ? mEmail : "\"" + mName + "\" <" + mEmail + ">";
    }
}
