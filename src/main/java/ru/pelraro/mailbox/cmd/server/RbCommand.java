package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.config.dto.ConfigurationData;

/**
 * Asks the RB server for the configuration of a slot; the answer's body is a configuration file.
 */
@UrlPath(path = {"api", "v1", "config", "rb"})
public class RbCommand extends ServerCommandBase<RbParams, ConfigurationData> {

    public RbCommand(Context context, RbParams params) {
        super(context, params);
    }

    @Override
    protected ConfigurationData onPostExecuteRequest(Response response) throws PostExecuteException {
        // Parsed exactly like an Omicron answer, raw JSON text included.
        return OmicronCommand.parseConfiguration(getContext(), response);
    }
}
