/*
 * Adds a second way to build a configuration command group: from a list of configuration type and
 * data pairs.
 */
package ru.pelraro.config.commands;

import android.util.Pair;

import java.util.List;

import ru.pelraro.config.dto.ConfigurationData;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailbox.cmd.CommandGroup;

public interface ConfigListCommandProvider extends ConfigCommandProvider {

    CommandGroup createCommand(List<Pair<ConfigurationType, ConfigurationData>> configurations);
}
