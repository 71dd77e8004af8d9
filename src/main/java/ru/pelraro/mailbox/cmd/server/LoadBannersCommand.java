/*
 * Requests the banners of one place in the app, sending its location and participants as URL query
 * parameters, and returns the answer's body object. Unlike the account commands, it carries no
 * Authorization annotation, and its Params do not extend MailboxParams.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.database.AdvertisingContentInfo;
import ru.pelraro.mailbox.cmd.database.BannersAdvertisingContentInfo;

/**
 * Asks the RB ad server for the banners of a place of the app; the answer's body holds them.
 */
@UrlPath(path = {"api", "v1", "ads", "banners"})
public class LoadBannersCommand extends ServerCommandBase<LoadBannersCommand.Params, JSONObject> {

    public LoadBannersCommand(Context context, AdvertisingContentInfo info) {
        super(context, new Params(info));
    }

    @Override
    protected JSONObject onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            return new JSONObject(response.getResponseString()).getJSONObject("body");
        } catch (JSONException e) {
            throw new PostExecuteException(e);
        }
    }

    public static class Params {
        @Param(method = HttpMethod.GET, name = "location")
        private final String mLocation;
        @Param(method = HttpMethod.GET, name = "participants")
        private final String mParticipants;

        Params(AdvertisingContentInfo info) {
            // The location enum constant's name in lower case, so a constant named TOP gives top.
            mLocation = info.getLocation().name().toLowerCase();
            // Only banner info carries participants; any other kind of info leaves the field null.
            mParticipants = info instanceof BannersAdvertisingContentInfo
                    ? ((BannersAdvertisingContentInfo) info).getParticipants() : null;
        }
    }
}
