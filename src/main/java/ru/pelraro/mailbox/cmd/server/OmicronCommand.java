/*
 * Fetches the Omicron configuration and parses the answer's "body" object into ConfigurationData.
 * parseConfiguration is shared with RbCommand; it keeps both the parsed configuration and the
 * body's JSON text, and any JSON error or missing required field turns the command into ERROR.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.ConfigErrorAnalyticsReporter;
import ru.pelraro.config.dto.ConfigurationData;
import ru.pelraro.config.dto.JsonConfigurationData;
import ru.pelraro.mailapp.RequiredFieldException;
import ru.pelraro.mailapp.StickerParser;

/**
 * Asks the Omicron server for its configuration; the answer's body is a configuration file.
 */
@UrlPath(path = {"api", "v1", "config", "omicron"})
public class OmicronCommand extends ServerCommandBase<OmicronParams, ConfigurationData> {

    public OmicronCommand(Context context, OmicronParams params) {
        super(context, params);
    }

    @Override
    protected ConfigurationData onPostExecuteRequest(Response response) throws PostExecuteException {
        return parseConfiguration(getContext(), response);
    }

    // Static so other commands whose answers have the same format can reuse it; body.toString()
    // keeps the raw JSON text next to the parsed form.
    static ConfigurationData parseConfiguration(Context context, Response response) throws PostExecuteException {
        try {
            JSONObject body = new JSONObject(response.getResponseString()).getJSONObject("body");
            return new JsonConfigurationData(new StickerParser(new ConfigErrorAnalyticsReporter(context)).parse(body), body.toString());
        } catch (JSONException | RequiredFieldException e) {
            throw new PostExecuteException(e);
        }
    }
}
