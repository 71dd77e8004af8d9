/*
 * Supplies an AssetConfigurationCommand built from the stored Context whenever a configuration
 * command group is requested, constructing a new instance on each call.
 */
package ru.pelraro.config.commands;

import android.content.Context;

import ru.pelraro.config.AssetConfigurationCommand;
import ru.pelraro.mailbox.cmd.CommandGroup;

public class DefaultConfigCommandProvider implements ConfigCommandProvider {

    private Context context;

    public DefaultConfigCommandProvider(final Context context) {
        this.context = context;
    }

    @Override
    public CommandGroup createCommand() {
        return new AssetConfigurationCommand(context);
    }
}
