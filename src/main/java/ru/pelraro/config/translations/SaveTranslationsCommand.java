/*
 * Writes a TranslationsResult to the translations file. write first makes sure the parent
 * directory exists, then FileWriteCommand stores the JSON built by getContent. Each entry becomes
 * its own string set holding one key, inside a translations object next to an empty config object.
 */
package ru.pelraro.config.translations;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.FileCommand;
import ru.pelraro.mailbox.cmd.FileWriteCommand;
import ru.pelraro.mailbox.content.StringResEntry;
import ru.pelraro.utils.FileUtils;

public class SaveTranslationsCommand extends FileWriteCommand {

    public SaveTranslationsCommand(TranslationsResult result, String path) {
        super(result, path);
    }


    @Nullable
    protected String keyOf(TranslationsResult result) {
        return result.getKey();
    }


    @Override
    protected Boolean write(CommandContext state) {
        try {
            // A failure to create directories is ignored, and super.write then succeeds or fails
            // on its own.
            FileUtils.mkdirs(new File(((FileCommand.FileCommandParams) getParams()).getPath()).getParentFile());
        } catch (IOException e) {
            //ignore create dirs failure
        }
        return super.write(state);
    }

    @Override
    protected Boolean onExecute(final CommandContext commandContext) {
        return write(commandContext);
    }

    @Nullable
    @Override
    protected String getContent(final Object o) {
        return toJson((TranslationsResult) o);
    }

    /**
     * The entries in the form ParseTranslationsCommand reads back: one string set per entry, backslashes escaped.
     */
    private static String toJson(TranslationsResult result) {
        try {
            JSONArray sets = new JSONArray();
            for (StringResEntry entry : result.getEntries()) {
                JSONArray locales = new JSONArray();
                // An entry with no language gets an empty locales array. Language ru with country
                // RU gives ru_RU, and ru with no country gives ru.
                if (entry.getLang() != null) {
                    locales.put(entry.getCountry() == null ? entry.getLang() : entry.getLang() + "_" + entry.getCountry());
                }
                // Each backslash in the value is doubled before JSONObject adds its own escaping,
                // so the value a\b becomes a\\b before serialization.
                sets.put(new JSONObject().put("locales", locales).put("certificate", entry.getOrientation())
                        .put("qualifier", entry.getWidth()).put("description", entry.getHeight())
                        .put("strings", new JSONObject().put(entry.getKey(), entry.getValue().replace("\\", "\\\\"))));
            }
            return new JSONObject().put("config", new JSONObject()).put("translations", new JSONObject().put("strings", sets)).toString();
        } catch (JSONException e) {
            // A JSON error produces null content for the whole result.
            return null;
        }
    }

}
