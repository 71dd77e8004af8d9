/*
 * Sends the typed query as parameter q to the search suggest path and turns the answer's body
 * array into a list of strings, in the server's order.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Asks the server what a search that starts with the query may look for (addresses of the account's mail).
 */
@UrlPath(path = {"api", "v1", "search", "suggest"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class LegacyGetSuggestionsCommand extends ServerCommandBase<LegacyGetSuggestionsCommand.Params, List<String>> {

    public LegacyGetSuggestionsCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected List<String> onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            // The body must be a JSON array. A missing body, a body of another type, or text that
            // is not JSON throws JSONException, which is wrapped in PostExecuteException so the
            // command fails rather than returning a partial list.
            JSONArray items = new JSONObject(response.getResponseString()).getJSONArray("body");
            List<String> suggestions = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                suggestions.add(items.getString(i));
            }
            // An empty array gives an empty list, not an error.
            return suggestions;
        } catch (JSONException e) {
            throw new PostExecuteException(e);
        }
    }

    public static class Params extends MailboxParams {
        @Param(name = "q")
        private final String mQuery;

        public Params(MailboxContext mailboxContext, String query) {
            super(mailboxContext);
            mQuery = query;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && Objects.equals(mQuery, ((Params) o).mQuery);
        }

        @Override
        public int hashCode() {
            // Combines the same fields as equals, so Params that are equal hash alike.
            return 31 * super.hashCode() + Objects.hashCode(mQuery);
        }
    }
}
