/*
 * Requests an arbitrary full URL, given as the command's params, by supplying a host provider
 * whose URL builder starts from that URL instead of the default host. The user agent,
 * platform-specific parameters and signing are still taken from the inherited provider. The
 * response is converted by getOkResult with no parsing of its own.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.mailbox.cmd.server.HostProvider;

public class CookieRequestCommand extends AuthorizeRequestCommand<String, AuthorizeRequestCommand.Result> {

    public CookieRequestCommand(Context context, String url) {
        super(context, url);
    }

    public CookieRequestCommand(Context context, String url, HostProvider provider) {
        super(context, url, provider);
    }

    /**
     * Wraps a new super provider on each call. getParams() supplies the String url that the
     * constructors pass to super.
     */
    @Override
    protected HostProvider getHostProvider() {
        return new CookieHostProvider(super.getHostProvider(), getParams());
    }

    @NonNull
    @Override
    protected Result onPostExecuteRequest(Response response)
            throws PostExecuteException {
        return getOkResult(response);
    }

    private static class CookieHostProvider implements HostProvider {

        private final String mUrl;
        private final HostProvider mHostProvider;

        private CookieHostProvider(HostProvider hostProvider, String url) {
            mUrl = url;
            mHostProvider = hostProvider;
        }

        /**
         * Parses mUrl again on each call, so each caller gets a separate builder that keeps the
         * URL's path and query, and appending to one does not affect later calls.
         */
        @Override
        public Uri.Builder getUrlBuilder() {
            return Uri.parse(mUrl).buildUpon();
        }

        @Override
        public String getUserAgent() {
            return mHostProvider.getUserAgent();
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder builder) {
            mHostProvider.getPlatformSpecificParams(builder);
        }

        @Override
        public void sign(Uri.Builder builder, SignParams params) {
            mHostProvider.sign(builder, params);
        }
    }
}
