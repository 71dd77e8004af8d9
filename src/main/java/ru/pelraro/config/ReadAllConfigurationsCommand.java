/*
 * Command group that reads the OMICRON and RB configuration files from the app's files directory
 * and collects each parsed result, tagged by type, into one ConfigurationResult. The result is set
 * as soon as either file yields data, so a file that fails to load leaves only the other type in
 * the list. If neither yields data, setResult is never called.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandGroup;

public class ReadAllConfigurationsCommand extends CommandGroup {
    private ConfigurationResult result = new ConfigurationResult();
    private String rbPath;
    private String omicronPath;

    public ReadAllConfigurationsCommand(Context context) {
        rbPath = context.getFilesDir().getAbsolutePath() + File.separator + ConfigurationType.RB.getFileName();
        omicronPath = context.getFilesDir().getAbsolutePath() + File.separator + ConfigurationType.OMICRON.getFileName();
        // OMICRON is added first, but this order does not decide the merge, because
        // mergeConfigurations sorts by priority.
        addCommand(new ReadConfigurationFromDiskCommand(context, omicronPath));
        addCommand(new ReadConfigurationFromDiskCommand(context, rbPath));
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        // The child's path parameter is compared with the two stored paths to find which type it
        // read.
        if (command instanceof ReadConfigurationFromDiskCommand && command.getResult() != null) {
            if (((ReadConfigurationFromDiskCommand) command).getParams().equals(rbPath)) {
                this.result.addConfiguration(ConfigurationType.RB, ((ReadConfigurationFromDiskCommand) command).getResult());
                setResult(this.result);
            } else if (((ReadConfigurationFromDiskCommand) command).getParams().equals(omicronPath)) {
                this.result.addConfiguration(ConfigurationType.OMICRON, ((ReadConfigurationFromDiskCommand) command).getResult());
                setResult(this.result);
            }
        }
        return result;
    }
}
