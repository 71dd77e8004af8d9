/*
 * Runs LoadAccountsDbCommand, CheckDatabaseAndRefreshCommand and RefreshAccounts as children of
 * this group. The result is first set to the LoadAccountsDbCommand result, then to OK or ERROR
 * after RefreshAccounts, and updateStatus never overwrites an ERROR.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.mailbox.cmd.database.LoadAccountsDbCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.RefreshAccounts;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

public class SyncAccountsCommand extends CommandGroup {

    public SyncAccountsCommand(Context context, LoadAccountsDbCommand.LoadAccountsParams params) {
        updateStatus(new CommandStatus.NOT_EXECUTED());
        addCommand(new LoadAccountsDbCommand(context, params));
        addCommand(new CheckDatabaseAndRefreshCommand(context));
        // The account list for RefreshAccounts is read from CommonDataManager here, while the
        // group is being constructed.
        addCommand(new RefreshAccounts(context, loadAccounts(context)));
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext cmdContext) {
        R result = super.onExecuteCommand(command, cmdContext);
        if (command instanceof LoadAccountsDbCommand) {
            // Set directly, bypassing the ERROR guard in updateStatus.
            setResult(result);
        } else if (command instanceof RefreshAccounts) {
            // A null result counts as failure, like a response whose isFailed is true.
            if (result == null || ((AsyncDbHandler.CommonResponse<?, ?>)result).isFailed()) {
                updateStatus(new CommandStatus.ERROR());
            } else {
                updateStatus(new CommandStatus.OK());
            }
        }
        return result;
    }

    private List<MailboxProfile> loadAccounts(Context context) {
        return CommonDataManager.from(context).getAccountsFromDB();
    }

    private void updateStatus(CommandStatus status) {
        if (!(getResult() instanceof CommandStatus.ERROR)) {
            super.setResult(status);
        }
    }

}
