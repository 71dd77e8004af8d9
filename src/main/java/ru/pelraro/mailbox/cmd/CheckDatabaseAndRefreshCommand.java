/*
 * Checks the database state. When that check returns a response with zero rows, it deletes all
 * profiles and then refreshes accounts from what the database still holds. Each step is added only
 * after the previous one finishes.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.RefreshAccounts;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

public class CheckDatabaseAndRefreshCommand extends CommandGroup {
    private Context context;

    public CheckDatabaseAndRefreshCommand(Context context) {
        this.context = context;
        addCommand(new CheckDatabaseStateCommand(context));
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext commandContext) {
        R executeResult = super.onExecuteCommand(command, commandContext);
        if (command instanceof CheckDatabaseStateCommand) {
            // A missing result, another result type or a nonzero count ends the chain with no
            // deletion.
            if (executeResult != null && executeResult instanceof AsyncDbHandler.CommonResponse) {
                if (((AsyncDbHandler.CommonResponse)executeResult).getCount() == 0) {
                    addCommand(new DeleteAllProfilesRaw(context));
                }
            }
        } else if (command instanceof DeleteAllProfilesRaw) {
            // Accounts are read from the database after the deletion has run.
            addCommand(new RefreshAccounts(context, CommonDataManager.from(context).getAccountsFromDB()));
        }
        return executeResult;
    }
}
