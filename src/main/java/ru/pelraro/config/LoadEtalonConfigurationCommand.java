/*
 * Command that reads a JSON asset, named by its parameter, and parses it into configuration data
 * that holds both the parsed set and the raw text. A read failure, empty text or a parse error
 * each produce a null result, which the calling group treats as no configuration.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.dto.ConfigurationData;
import ru.pelraro.config.dto.JsonConfigurationData;
import ru.pelraro.mailapp.ConfigurationSet;
import ru.pelraro.mailapp.RequiredFieldException;
import ru.pelraro.mailapp.StickerParser;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.utils.AssetReader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(
        logLevel = Level.D,
        logTag = "LoadEtalonConfiguration"
)
public class LoadEtalonConfigurationCommand extends Command<String, ConfigurationData> {

    private static final Log log = Log.getLog(LoadEtalonConfigurationCommand.class);

    private final Context context;

    public LoadEtalonConfigurationCommand(Context context, String fileName) {
        super(fileName);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // Runs this asset read on the executor registered under FILE_IO.
        return context.getSingleCommandExecutor("FILE_IO");
    }

    @Nullable
    @Override
    protected ConfigurationData onExecute(CommandContext context) {
        return loadConfiguration(context);
    }

    @Nullable
    protected ConfigurationData loadConfiguration(CommandContext context) {
        String json = readAssetFile();
        // TextUtils.isEmpty covers both null, from a failed read, and empty text, so neither
        // reaches the parser.
        return TextUtils.isEmpty(json) ? null : parseConfiguration(json);
    }

    @Nullable
    private String readAssetFile() {
        String jsonString = null;
        try {
            jsonString = AssetReader.readAsset(context, getParams());
        } catch (IOException e) {
            log.e("Unable to read configuration from assets", e);
        }
        return jsonString;
    }

    @Nullable
    private ConfigurationData parseConfiguration(String json) {
        JsonConfigurationData result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The parser receives an analytics reporter as its error sink. A JSONException or
            // RequiredFieldException stops the parse, is logged, and leaves the result null.
            ConfigurationSet configuration = new StickerParser(new ConfigErrorAnalyticsReporter(context)).parse(jsonObject);
            // Keeps the raw JSON next to the parsed set.
            result = new JsonConfigurationData(configuration, json);
        } catch (JSONException | RequiredFieldException ex) {
            log.e("Unable to parse json configuration from assets", ex);
        }
        return result;
    }
}
