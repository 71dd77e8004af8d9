/*
 * Builds read and write configuration commands around one Context. The no-argument createCommand
 * gives a ReadAllConfigurationsCommand, and the list overload wraps the given type and data pairs
 * in a WriteConfigurationsCommand.
 */
package ru.pelraro.config.commands;

import android.content.Context;
import android.util.Pair;

import java.util.List;

import ru.pelraro.config.ReadAllConfigurationsCommand;
import ru.pelraro.config.WriteConfigurationsCommand;
import ru.pelraro.config.dto.ConfigurationData;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailbox.cmd.CommandGroup;

public class ListConfigCommandProvider implements ConfigListCommandProvider {

    private Context context;

    public ListConfigCommandProvider(final Context context) {
        this.context = context;
    }

    @Override
    public CommandGroup createCommand() {
        return new ReadAllConfigurationsCommand(context);
    }

    @Override
    public CommandGroup createCommand(final List<Pair<ConfigurationType, ConfigurationData>> configurations) {
        // The list is handed over as given, so WriteConfigurationsCommand handles a null or empty
        // list.
        return new WriteConfigurationsCommand(context, configurations);
    }
}
