/*
 * Command group that loads configuration from the server in two stages. First a parameters command
 * builds the OMICRON and RB request parameters. When it returns them, the group appends one
 * OMICRON and one RB command. Each OK status adds its data, tagged with the matching type, to a
 * shared ConfigurationResult that is then set as the group's result, so a failed request leaves
 * only the other type present.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.config.dto.ConfigurationData;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.CommandStatusUtils;
import ru.pelraro.mailbox.cmd.server.OmicronCommand;
import ru.pelraro.mailbox.cmd.server.OmicronParams;
import ru.pelraro.mailbox.cmd.server.RbCommand;
import ru.pelraro.mailbox.cmd.server.RbParams;

public class ServerConfigurationCommand extends CommandGroup {
    private final Context context;
    private ConfigurationResult result = new ConfigurationResult();

    public ServerConfigurationCommand(Context context) {
        this.context = context;
        addCommand(new FetchConfigParamsCommand(context));
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        // The server commands are added only here, once the parameters exist. If the parameters
        // command returns anything else, no request is added and this group never calls setResult.
        if (command instanceof FetchConfigParamsCommand && result instanceof FetchConfigParamsCommand.ConfigParams) {
            FetchConfigParamsCommand.ConfigParams params = (FetchConfigParamsCommand.ConfigParams) result;
            addCommand(new OmicronCommand(this.context, params.getOmicronParams()));
            addCommand(new RbCommand(this.context, params.getRbParams()));
        } else if (command instanceof OmicronCommand && CommandStatusUtils.statusOK(result)) {
            // statusOK has already checked the status, so this raw cast to the OK status is
            // expected to hold.
            CommandStatus.OK<ConfigurationData> status = (CommandStatus.OK) result;
            this.result.addConfiguration(ConfigurationType.OMICRON, status.getData());
            setResult(this.result);
        } else if (command instanceof RbCommand && CommandStatusUtils.statusOK(result)) {
            //noinspection unchecked
            CommandStatus.OK<ConfigurationData> status = (CommandStatus.OK) result;
            this.result.addConfiguration(ConfigurationType.RB, status.getData());
            setResult(this.result);
        }
        return result;
    }

    /**
     * Builds request parameters on the executor named IPC and returns them in a ConfigParams
     * holder; its own command parameter is null.
     */
    private static class FetchConfigParamsCommand extends Command<String, FetchConfigParamsCommand.ConfigParams> {
        private final Context context;

        private FetchConfigParamsCommand(Context context) {
            super(null);
            this.context = context;
        }

        @Nullable
        @Override
        protected ConfigParams onExecute(CommandContext context) {
            return buildParams(context);
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            return context.getSingleCommandExecutor("IPC");
        }

        @Nullable
        protected ConfigParams buildParams(CommandContext context) {
            // RB parameters are built from the fixed slot value "10457", and OMICRON parameters
            // use their defaults for this context.
            return new ConfigParams(OmicronParams.Default.from(this.context), RbParams.Default.fromSlot(this.context, "10457"));
        }

        /**
         * Immutable holder that passes both parameter sets from the first stage to the second.
         */
        static class ConfigParams {

            private final OmicronParams omicronParams;
            private final RbParams rbParams;

            private ConfigParams(OmicronParams omicronParams, RbParams rbParams) {
                super();
                this.omicronParams = omicronParams;
                this.rbParams = rbParams;
            }

            OmicronParams getOmicronParams() {
                return omicronParams;
            }

            RbParams getRbParams() {
                return rbParams;
            }
        }
    }
}
