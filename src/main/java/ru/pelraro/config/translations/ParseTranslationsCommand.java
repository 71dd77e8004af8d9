/*
 * Reads the translations file through FileReadCommand and turns its text into a
 * TranslationsResult. StickerParser parses the JSON as a full configuration set, and only its
 * translation strings are kept, mapped to StringResEntry values with a null key.
 */
package ru.pelraro.config.translations;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.NullConfigErrorReporter;
import ru.pelraro.config.dto.StringResMapper;
import ru.pelraro.mailapp.ConfigurationSet;
import ru.pelraro.mailapp.RequiredFieldException;
import ru.pelraro.mailapp.StickerParser;
import ru.pelraro.mailbox.cmd.FileReadCommand;

public class ParseTranslationsCommand extends FileReadCommand {


    public ParseTranslationsCommand(String fileName) {
        super(fileName);
    }

    @Nullable
    protected TranslationsResult parseTranslations(String dataToParse) {
        try {
            JSONObject jsonObject = new JSONObject(dataToParse);
            StickerParser parser = new StickerParser(new NullConfigErrorReporter());
            ConfigurationSet appResources = parser.parse(jsonObject);
            return new TranslationsResult(new StringResMapper().map(appResources.getConfiguration().getTranslations().getStrings()), null);
        } catch (JSONException | RequiredFieldException e) {
            // Malformed JSON or a missing required field gives null instead of an exception, and
            // TranslationsRefresher treats null as having no cache.
            return null;
        }
    }


    @Nullable
    @Override
    protected Object processContent(String dataToParse) {
        return parseTranslations(dataToParse);
    }
}
