/*
 * File-read command that parses the text read from its path as JSON configuration. It returns data
 * holding both the parsed set and the raw text, or null when parsing fails.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.dto.ConfigurationData;
import ru.pelraro.config.dto.JsonConfigurationData;
import ru.pelraro.mailapp.ConfigurationSet;
import ru.pelraro.mailapp.RequiredFieldException;
import ru.pelraro.mailapp.StickerParser;
import ru.pelraro.mailbox.cmd.FileReadCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(
        logLevel = Level.D,
        logTag = "ReadConfigurationFromDiskCommand"
)
public class ReadConfigurationFromDiskCommand extends FileReadCommand<ConfigurationData> {

    private static final Log log = Log.getLog(ReadConfigurationFromDiskCommand.class);

    private Context context;

    public ReadConfigurationFromDiskCommand(Context context, String path) {
        super(path);
        this.context = context;
    }

    @Nullable
    @Override
    protected ConfigurationData processContent(String content) {
        return parseConfiguration(content);
    }

    @Nullable
    protected ConfigurationData parseConfiguration(String json) {
        JsonConfigurationData result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The parser receives an analytics reporter as its error sink. A JSONException or
            // RequiredFieldException is logged and yields null, and ReadAllConfigurationsCommand
            // then skips that file.
            ConfigurationSet configuration = new StickerParser(new ConfigErrorAnalyticsReporter(context)).parse(jsonObject);
            result = new JsonConfigurationData(configuration, json);
        } catch (JSONException | RequiredFieldException ex) {
            log.e("Unable to parse json configuration from disk", ex);
        }
        return result;
    }
}
