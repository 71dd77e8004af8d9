/*
 * Fetches an account's mail filters and turns the answer's "body" array into Filter objects, each
 * tagged with the login of the account that asked. The request goes through the shared network
 * command code with the account login as its query param; this class only reads an OK answer.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Reads the account's filters from the server.
 */
@UrlPath(path = {"api", "v1", "filters"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class LoadFiltersCommand extends ServerCommandBase<MailboxParams, List<Filter>> {

    public LoadFiltersCommand(Context context, MailboxContext mailboxContext) {
        super(context, new MailboxParams(mailboxContext));
    }

    @Override
    protected List<Filter> onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            // A missing key or wrong type here or in the loop throws JSONException, which becomes
            // PostExecuteException and so an ERROR status instead of a partial list.
            JSONArray body = new JSONObject(response.getResponseString()).getJSONArray("body");
            List<Filter> filters = new ArrayList<>();
            for (int i = 0; i < body.length(); i++) {
                JSONObject filter = body.getJSONObject(i);
                JSONArray from = filter.getJSONArray("from");
                List<String> addresses = new ArrayList<>();
                for (int j = 0; j < from.length(); j++) {
                    addresses.add(from.getString(j));
                }
                // Sender addresses are joined with commas, e.g. ["a", "b"] gives "a,b"; an empty
                // "from" array gives "".
                filters.add(new Filter(filter.getString("id"), getParams().getLogin(), TextUtils.join(",", addresses),
                        filter.getLong("folder")));
            }
            return filters;
        } catch (JSONException e) {
            throw new PostExecuteException(e);
        }
    }
}
