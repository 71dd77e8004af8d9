/*
 * Supplies a ServerConfigurationCommand for the stored Context; each createCommand call constructs
 * a new instance and keeps no other state.
 */
package ru.pelraro.config.commands;

import android.content.Context;

import ru.pelraro.config.ServerConfigurationCommand;
import ru.pelraro.mailbox.cmd.CommandGroup;

public class HandlerConfigCommandProvider implements ConfigCommandProvider {

    private Context context;

    public HandlerConfigCommandProvider(final Context context) {
        this.context = context;
    }

    @Override
    public CommandGroup createCommand() {
        return new ServerConfigurationCommand(context);
    }
}
