/*
 * Its result is the string under the "body" key of the JSON answer, and it adds nothing else to
 * RegServerRequest. Both constructors pass straight through, one with an explicit HostProvider.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.server.HostProvider;

/**
 * A sign-up request that carries the user's cookie; its OK answer's body is the result.
 */
public abstract class RegServerCookieRequest<P> extends RegServerRequest<P, String> {

    protected RegServerCookieRequest(Context context, P params) {
        super(context, params);
    }

    protected RegServerCookieRequest(Context context, P params, HostProvider provider) {
        super(context, params, provider);
    }

    @Override
    protected String onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            // If the answer is not a JSON object or has no "body" key, a JSONException is thrown.
            // It is rethrown as PostExecuteException, so it is handled as a post-execute failure.
            return new JSONObject(response.getResponseString()).getString("body");
        } catch (JSONException e) {
            throw new PostExecuteException(e);
        }
    }
}
