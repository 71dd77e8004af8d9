/*
 * Switches a profile's transport in three queued steps: clear the push folder filter info, switch
 * in the database, then run SwitchTransportCommand. If the database step is cancelled, returns
 * null or reports failure, the remaining commands are dropped and the result is ERROR. Otherwise
 * the final step decides between OK and ERROR.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import ru.pelraro.mailbox.cmd.database.CleanPushFolderFiltersInfo;
import ru.pelraro.mailbox.cmd.database.SwitchTransportDbCmd;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailboxProfile;

public class SwitchTransportChainCommand extends CommandGroup {
    public SwitchTransportChainCommand(Context context, MailboxProfile profile) {
        addCommand(new CleanPushFolderFiltersInfo(context, profile.getLogin()));
        addCommand(new SwitchTransportDbCmd(context, profile));
        addCommand(new SwitchTransportCommand(context, profile));
    }

    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) {
        T result = super.onExecuteCommand(command, commandContext);
        // The cleanup step's result is not checked, so its failure does not stop the chain.
        if (command instanceof SwitchTransportDbCmd && (command.isCancelled() || result == null || ((AsyncDbHandler.CommonResponse)result).isFailed())) {
            // Dropping the queued final step keeps the transport switch from running after a
            // failed database switch.
            removeAllCommands();
            setResult(new CommandStatus.ERROR<>());
        }
        // OK is set only once the final step has run and returned OK; otherwise the group reports ERROR.
        if (command instanceof SwitchTransportCommand) {
            if (!command.isCancelled() && result instanceof CommandStatus.OK) {
                setResult(new CommandStatus.OK<>());
            } else {
                setResult(new CommandStatus.ERROR<>());
            }
        }
        return result;
    }
}
