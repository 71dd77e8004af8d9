package ru.pelraro.registration.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.mailbox.cmd.server.HostProvider;

/**
 * A request of the sign-up flow; its error answers become the sign-up errors.
 */
public abstract class RegServerRequest<P, V> extends BaseRegRequest<P, V> {

    protected RegServerRequest(Context context, P params) {
        super(context, params);
    }

    protected RegServerRequest(Context context, P params, HostProvider provider) {
        super(context, params, provider);
    }

    @Override
    protected Delegate getCustomDelegate() {
        // A new delegate on every call.
        return new RegServerDelegate();
    }

    /**
     * The sign-up values the server refused, by field, from an error answer's body {"field": "reason", ...}.
     */
    protected Map<String, String> checkValues(String body) throws JSONException {
        // A body that is not a JSON object throws JSONException to the caller.
        JSONObject json = new JSONObject(body);
        // LinkedHashMap keeps the fields in the order the JSON keys iterate.
        Map<String, String> values = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // getString turns number and boolean values into text.
            values.put(key, json.getString(key));
        }
        return values;
    }

    public class RegServerDelegate extends BaseRegDelegate {
    }
}
