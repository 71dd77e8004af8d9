package ru.pelraro.mailbox.cmd.server;

import android.net.Uri;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Where a request goes and what every request carries: the base URL, the user agent, the platform
 * parameters and the signature.
 */
public interface HostProvider {

    Uri.Builder getUrlBuilder();

    String getUserAgent();

    /**
     * Adds the parameters to the given builder instead of returning them.
     */
    void getPlatformSpecificParams(Uri.Builder builder);

    /**
     * Adds the signature to the given builder; the params carry the form values it covers.
     */
    void sign(Uri.Builder builder, SignParams params);

    /**
     * What a signature covers besides the URL's query: the form parameters.
     */
    class SignParams {
        private final List<NameValuePair> mPostParams;

        public SignParams(List<NameValuePair> postParams) {
            mPostParams = postParams;
        }

        public List<NameValuePair> getPostParams() {
            return mPostParams;
        }
    }
}
