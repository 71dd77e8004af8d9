package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.net.Uri;

/**
 * Requests a url given in full (a pong or tracking url): nothing is added to it, and any 200 answer is OK.
 */
public class PongHttpRequest extends NetworkCommand<Uri, Void> {

    /**
     * The Uri is also the params object. It has no Param fields, so nothing is added to the url.
     */
    public PongHttpRequest(Context context, Uri uri) {
        super(context, uri, new UrlHostProvider(context, uri));
    }

    @Override
    protected Void onPostExecuteRequest(Response response) {
        return null;
    }

    /**
     * The url itself as the host, with the app's user agent and no parameters or signature.
     */
    private static class UrlHostProvider implements HostProvider {
        private final DefaultHostProvider mDefault;
        private final Uri mUri;

        UrlHostProvider(Context context, Uri uri) {
            mDefault = new DefaultHostProvider(context);
            mUri = uri;
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            return mUri.buildUpon();
        }

        @Override
        public String getUserAgent() {
            return mDefault.getUserAgent();
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder builder) {
        }

        @Override
        public void sign(Uri.Builder builder, SignParams params) {
        }
    }
}
