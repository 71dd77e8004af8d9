/*
 * Base for registration server requests that turns a failed response into an error CommandStatus
 * holding exactly one ErrorValue. The inner delegate first reads a JSON error body with "body" and
 * "status" fields and maps that status. If the body cannot be parsed, it falls back to the HTTP
 * status code with an empty message. Only unmapped codes pass any server text through to the
 * caller.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.request.MassOperationGroup;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.HostProvider;
import ru.pelraro.registration.ui.ErrorStatus;
import ru.pelraro.registration.ui.ErrorValue;

public abstract class BaseRegRequest<P, V> extends MassOperationGroup<P, V> {

    protected BaseRegRequest(Context context, P params) {
        super(context, params);
    }

    protected BaseRegRequest(Context context, P params, HostProvider provider) {
        super(context, params, provider);
    }

    public abstract class BaseRegDelegate extends Delegate {

        /**
         * The status inside the JSON body wins over the HTTP code, so an HTTP 400 response whose
         * JSON says status 429 maps to LIMIT_EXCEED_MIN.
         */
        @Override
        protected CommandStatus<?> onError(Response response) {
            try {
                JSONObject json = new JSONObject(response.getResponseString());
                String body = json.getString("body");
                int status = json.getInt("status");
                return new CommandStatus.ERROR<List<ErrorValue>>(getErrorMessage(status, body));
            } catch (JSONException e) {
                // Reached when the body is not JSON or lacks either key, so an unmapped HTTP code
                // here yields SERVERERROR with empty text.
                return new CommandStatus.ERROR<List<ErrorValue>>(getErrorMessage(response.getStatusCode(), ""));
            }
        }

        /**
         * Codes 403, 503, 429, 449 and 404 map to fixed statuses with empty text. Any other code
         * keeps msg, so status 500 with body "x" gives SERVERERROR carrying "x". The returned list
         * is a singleton and cannot be modified.
         */
        List<ErrorValue> getErrorMessage(int statusCode, String msg) {
            List<ErrorValue> message;
            switch (statusCode) {
                case 403: {
                    message = Collections.singletonList(new ErrorValue(ErrorStatus.ACCESS_DENIED,""));
                    break;
                }
                case 503: {
                    message = Collections.singletonList(new ErrorValue(ErrorStatus.SERVER_UNAVAILABLE,""));
                    break;
                }
                case 429: {
                    message = Collections.singletonList(new ErrorValue(ErrorStatus.LIMIT_EXCEED_MIN,""));
                    break;
                }
                case 449: {
                    message = Collections.singletonList(new ErrorValue(ErrorStatus.LIMIT_EXCEED,""));
                    break;
                }
                case 404: {
                    message = Collections.singletonList(new ErrorValue(ErrorStatus.METHOD_UNAVAILABLE, ""));
                    break;
                }
                default: {
                    message = Collections.singletonList(new ErrorValue(ErrorStatus.SERVERERROR,msg));
                }
            }
            return message;
        }
    }
}
