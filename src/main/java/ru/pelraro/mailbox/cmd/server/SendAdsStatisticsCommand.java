/*
 * Turns a list of ad statistics into one JSON array and posts it as the events parameter. The
 * server's answer is not read, so the command's result is always null.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import ru.pelraro.mailbox.content.AdsStatistic;

/**
 * Sends counted advertising events to the RB ad server.
 */
@UrlPath(path = {"api", "v1", "ads", "stat"})
public class SendAdsStatisticsCommand extends ServerCommandBase<SendAdsStatisticsCommand.Params, Void> {

    public SendAdsStatisticsCommand(Context context, List<AdsStatistic> statistics) {
        super(context, new Params(statistics));
    }

    @Override
    protected Void onPostExecuteRequest(Response response) {
        return null;
    }

    public static class Params {
        @Param(method = HttpMethod.POST, name = "events")
        private final String mEvents;

        Params(List<AdsStatistic> statistics) {
            JSONArray events = new JSONArray();
            try {
                for (AdsStatistic statistic : statistics) {
                    // Each event becomes an object with location, provider, content and action,
                    // the location being its enum name in lower case; an empty list sends [].
                    events.put(new JSONObject().put("location", statistic.getLocation().name().toLowerCase())
                            .put("provider", statistic.getProviderId()).put("content", statistic.getContentId())
                            .put("action", statistic.getAction()));
                }
            } catch (JSONException e) {
                // A JSONException from put is rethrown unchecked, so a statistic that cannot be
                // written makes the constructor fail.
                throw new IllegalStateException(e);
            }
            mEvents = events.toString();
        }
    }
}
