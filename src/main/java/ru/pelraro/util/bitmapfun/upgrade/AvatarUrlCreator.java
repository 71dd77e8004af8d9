package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ru.pelraro.mailbox.cmd.server.DefaultHostProvider;

/**
 * The address of an account's avatar on the mail server, of a given square size; the name lets the server
 * draw initials for an account without a picture.
 */
public class AvatarUrlCreator {

    private AvatarUrlCreator() {
    }

    public static String createUrl(Context context, String email, @Nullable String lastName,
                                   @Nullable String firstName, int size) {
        // The path is appended as already encoded; email, sizes and name are query-encoded by the
        // builder.
        Uri.Builder builder = new DefaultHostProvider(context).getUrlBuilder()
                .appendEncodedPath("cgi-bin/avatar")
                .appendQueryParameter("email", email)
                .appendQueryParameter("width", String.valueOf(size))
                .appendQueryParameter("height", String.valueOf(size));
        // First name alone, last name alone, or both as "A B" for first "A", last "B"; with both
        // empty no name parameter is sent.
        String name = TextUtils.isEmpty(firstName) ? lastName : TextUtils.isEmpty(lastName) ? firstName
                : firstName + " " + lastName;
        if (!TextUtils.isEmpty(name)) {
            builder.appendQueryParameter("name", name);
        }
        return builder.build().toString();
    }
}
