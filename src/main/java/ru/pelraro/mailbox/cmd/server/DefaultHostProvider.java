/*
 * Supplies each request's base URL, user agent, platform query parameters and signature. The base
 * URL is read from default shared preferences on every call, so a changed preference applies to
 * the next request. sign covers whatever query parameters the builder holds when it is called,
 * plus the form parameters, so parameters added afterwards, sig itself included, are not signed.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.my.mail.R;

import org.apache.http.NameValuePair;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The mail servers' host: its address is the preference {@code mail_server_url}, or the resource of that name.
 * Requests carry the app's platform and version and are signed with a digest of their sorted parameters.
 */
public class DefaultHostProvider implements HostProvider {

    public static final String PREF_SERVER_URL = "mail_server_url";

    private final Context mContext;

    public DefaultHostProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public Uri.Builder getUrlBuilder() {
        String url = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(PREF_SERVER_URL, mContext.getString(R.string.mail_server_url));
        return Uri.parse(url).buildUpon();
    }

    @Override
    public String getUserAgent() {
        return mContext.getString(R.string.app_name) + "/" + getVersion() + " (Android " + android.os.Build.VERSION.RELEASE + ")";
    }

    @Override
    public void getPlatformSpecificParams(Uri.Builder builder) {
        builder.appendQueryParameter("mp", "android").appendQueryParameter("ver", getVersion());
    }

    @Override
    public void sign(Uri.Builder builder, SignParams params) {
        List<String> parts = new ArrayList<>();
        Uri uri = builder.build();
        for (String name : uri.getQueryParameterNames()) {
            for (String value : uri.getQueryParameters(name)) {
                parts.add(name + "=" + value);
            }
        }
        for (NameValuePair pair : params.getPostParams()) {
            parts.add(pair.getName() + "=" + pair.getValue());
        }
        // Sorting makes the digest independent of parameter order: query b=2 and form a=1 give the
        // list [a=1, b=2], and that list's text form is what gets hashed.
        Collections.sort(parts);
        builder.appendQueryParameter("sig", md5(String.valueOf(parts)));
    }

    private String getVersion() {
        try {
            // A missing package gives an empty version, and a null versionName becomes the text
            // null through String.valueOf.
            return String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two lowercase hex digits, so the signature is always 32
                // characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform implementation must support MD5, so this only rethrows the
            // checked exception as an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
