package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * The host of one named mail API: the address in the preference of that name, or the scheme and host of its
 * resources; the user agent is the app's own.
 */
public class ServerApiConfig extends DefaultHostProvider {

    private final Context mContext;
    private final String mName;
    private final int mDefaultScheme;
    private final int mDefaultHost;

    public ServerApiConfig(Context context, String name, int defaultScheme, int defaultHost) {
        super(context);
        // The application context is kept so the config never holds on to an Activity.
        mContext = context.getApplicationContext();
        mName = name;
        mDefaultScheme = defaultScheme;
        mDefaultHost = defaultHost;
    }

    @Override
    public Uri.Builder getUrlBuilder() {
        // A URL saved under this API's name overrides the defaults. It is read on every call, so a
        // changed preference applies from the next request.
        String url = PreferenceManager.getDefaultSharedPreferences(mContext).getString(mName, null);
        if (url != null) {
            return Uri.parse(url).buildUpon();
        }
        // defaultScheme and defaultHost are string resource ids, resolved here on each call.
        return new Uri.Builder().scheme(mContext.getString(mDefaultScheme)).authority(mContext.getString(mDefaultHost));
    }
}
