/*
 * Fetches translated strings, parses the answer's "body" with StickerParser and maps its
 * translation strings into a TranslationsResult together with the body's "key". Any JSON error or
 * missing required field becomes ERROR.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.NullConfigErrorReporter;
import ru.pelraro.config.dto.StringResMapper;
import ru.pelraro.config.translations.TranslationsResult;
import ru.pelraro.mailapp.RequiredFieldException;
import ru.pelraro.mailapp.StickerParser;

/**
 * Asks the RB server for the app's translations: the answer's body holds the string sets and the translations'
 * key.
 */
@UrlPath(path = {"api", "v1", "config", "translations"})
public class RBTranslationsCommand extends ServerCommandBase<Void, TranslationsResult> {

    public RBTranslationsCommand(Context context) {
        // No params object, so the request carries no Param fields, only what the host provider
        // adds.
        super(context, null);
    }

    @Override
    protected TranslationsResult onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            JSONObject body = new JSONObject(response.getResponseString()).getJSONObject("body");
            // A missing "key" gives null rather than failing the parse.
            return new TranslationsResult(new StringResMapper().map(new StickerParser(new NullConfigErrorReporter())
                    .parse(body).getConfiguration().getTranslations().getStrings()), body.optString("key", null));
        } catch (JSONException | RequiredFieldException e) {
            throw new PostExecuteException(e);
        }
    }
}
