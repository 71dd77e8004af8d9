package ru.pelraro.mailbox.content;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sender's contact card that comes with a message (its contact meta, a JSON object).
 */
public class MetaContact {
    private final String email;
    private final String name;
    private final String about;
    private final String phone;

    private MetaContact(String email, String name, String about, String phone) {
        this.email = email;
        this.name = name;
        this.about = about;
        this.phone = phone;
    }

    /**
     * Null when the text is no JSON object.
     */
    @Nullable
    public static MetaContact parse(String contactMeta) {
        try {
            JSONObject json = new JSONObject(contactMeta);
            // optString gives an empty string for a missing key, so every field of a parsed
            // contact is non-null.
            return new MetaContact(json.optString("email"), json.optString("name"), json.optString("about"),
                    json.optString("phone"));
        } catch (JSONException e) {
            // Text that is malformed or is not an object gives null, so callers must check.
            return null;
        }
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getAbout() {
        return about;
    }

    public String getPhone() {
        return phone;
    }
}
