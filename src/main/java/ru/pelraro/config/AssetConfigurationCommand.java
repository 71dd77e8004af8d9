/*
 * Runs a command group with one child that reads and parses the configuration.json asset. When
 * that child returns data, the data is tagged as the RB type, added to a ConfigurationResult, and
 * the result is set as the group's result. When the child returns null, nothing is added and this
 * method never calls setResult.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandGroup;

public class AssetConfigurationCommand extends CommandGroup {

    private ConfigurationResult result = new ConfigurationResult();

    public AssetConfigurationCommand(Context context) {
        addCommand(new LoadEtalonConfigurationCommand(context, "configuration.json"));
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        // The file-name check must match the name passed to the child at construction, or its data
        // is dropped.
        if (command instanceof LoadEtalonConfigurationCommand
                && result != null && command.getParams().equals("configuration.json")) {
            LoadEtalonConfigurationCommand loadConfigurationCommand = (LoadEtalonConfigurationCommand) command;
            this.result.addConfiguration(ConfigurationType.RB, loadConfigurationCommand.getResult());
            setResult(this.result);
        }
        return result;
    }
}
