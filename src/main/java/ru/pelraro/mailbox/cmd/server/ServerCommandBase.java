/*
 * Shared base for the JSON API commands. A subclass supplies the parameters P and
 * onPostExecuteRequest for the result R, and may override getCustomDelegate to map particular
 * error statuses. While the connection is prepared, the class's Authorization annotation, if
 * present, yields a handler that signs it. Afterwards processResponse gives the response to a
 * BaseResponseProcessor built with the custom delegate.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.net.HttpURLConnection;

/**
 * A request to the mail server: signs in as its {@link Authorization} says and reads the server's answers, both
 * the {"status", "body"} objects and the legacy arrays ["AjaxResponse", status, data].
 */
public abstract class ServerCommandBase<P, R> extends NetworkCommand<P, R> {

    protected ServerCommandBase(Context context, P params) {
        this(context, params, null);
    }

    protected ServerCommandBase(Context context, P params, HostProvider hostProvider) {
        super(context, params, hostProvider);
    }

    @Override
    protected NetworkCommand.Delegate getCustomDelegate() {
        return new Delegate();
    }

    @Override
    protected void onPrepareConnection(HttpURLConnection connection) {
        Authorization.Delegate authorization = getAuthorizationDelegate();
        if (authorization != null) {
            authorization.authorize(getContext(), getParams(), connection);
        }
    }

    @Override
    protected CommandStatus<?> processResponse(Response response) {
        // The custom delegate is fetched anew for each response, so a subclass's getCustomDelegate
        // decides how the status is read and which error statuses turn into special results.
        return getResponseProcessor(response, getAuthorizationDelegate(), getCustomDelegate()).process();
    }

    protected ResponseProcessor getResponseProcessor(Response response, Authorization.Delegate delegate,
                                                     NetworkCommand.Delegate serverCommandDelegate) {
        return new BaseResponseProcessor(response, serverCommandDelegate);
    }

    /**
     * Returns null for a class without the annotation, and then no signing happens. Otherwise it
     * builds a fresh handler on each call through the no-argument constructor, so the signing step
     * and the response step share no handler state; a handler that cannot be built throws
     * IllegalStateException.
     */
    private Authorization.Delegate getAuthorizationDelegate() {
        Authorization authorization = getClass().getAnnotation(Authorization.class);
        if (authorization == null) {
            return null;
        }
        try {
            return authorization.handler().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create " + authorization.handler(), e);
        }
    }

    /**
     * Reads the legacy answers' status ("OK" when done) as well as the {"status", "body"} ones.
     */
    public class Delegate extends NetworkCommand<P, R>.Delegate {

        @Override
        public String getResponseStatus(String responseString) {
            // A body starting with [ is a legacy array whose element 1 is the status, so
            // ["AjaxResponse", "OK", {...}] gives OK. An array that cannot be parsed gives an
            // empty status.
            if (responseString.trim().startsWith("[")) {
                try {
                    return new JSONArray(responseString).getString(1);
                } catch (JSONException e) {
                    return "";
                }
            }
            return super.getResponseStatus(responseString);
        }

        @Override
        protected boolean isOk(Response response, String status) {
            // A legacy OK counts as success, on top of whatever the base delegate accepts.
            return "OK".equals(status) || super.isOk(response, status);
        }
    }
}
