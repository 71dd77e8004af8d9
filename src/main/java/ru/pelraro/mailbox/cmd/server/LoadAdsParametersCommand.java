package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Asks the RB ad server for the ads parameters of an account (the targeting of its banners); the answer's body holds
 * them by their targeting names.
 */
@UrlPath(path = {"api", "v1", "ads", "params"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
public class LoadAdsParametersCommand extends ServerCommandBase<MailboxParams, JSONObject> {

    public LoadAdsParametersCommand(Context context, MailboxContext mailboxContext) {
        // Only the mailbox part of the account is sent.
        super(context, new MailboxParams(mailboxContext));
    }

    @Override
    protected JSONObject onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            // "body" must be a JSON object and is returned as it is; anything else ends in
            // PostExecuteException.
            return new JSONObject(response.getResponseString()).getJSONObject("body");
        } catch (JSONException e) {
            throw new PostExecuteException(e);
        }
    }
}
