/*
 * Posts a new filter to the filters API under MPOP authorization, giving its sender addresses and
 * target folder; a success yields no data. A custom delegate reads a failed response as JSON and
 * makes its "body" field the error's data. When the response is not JSON, it falls back to the
 * default error handling.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Adds a filter of the account on the server. A refusal names its reason as the error's data (e.g. "over_limit").
 */
@UrlPath(path = {"api", "v1", "filters", "add"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class AddFilterCommand extends ServerCommandBase<AddFilterCommand.Params, Void> {

    public AddFilterCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected NetworkCommand.Delegate getCustomDelegate() {
        return new Delegate() {
            @Override
            protected CommandStatus<?> onError(Response response) {
                try {
                    // optString does not throw when "body" is absent, so only a response that is
                    // not a JSON object reaches the fallback.
                    return new CommandStatus.ERROR<>(new JSONObject(response.getResponseString()).optString("body"));
                } catch (JSONException e) {
                    return super.onError(response);
                }
            }
        };
    }

    @Override
    protected Void onPostExecuteRequest(Response response) {
        return null;
    }

    public static class Params extends MailboxParams {
        @Param(method = HttpMethod.POST, name = "from", type = Param.Type.COLLECTION)
        private final String[] mFrom;
        @Param(method = HttpMethod.POST, name = "folder")
        private final long mFolderId;

        /**
         * Senders and folder are read from the filter parameters once, here, into final fields.
         */
        public Params(MailboxContext mailboxContext, FilterParameters filterParameters) {
            super(mailboxContext);
            mFrom = filterParameters.getFrom();
            mFolderId = filterParameters.getFolderId();
        }
    }
}
