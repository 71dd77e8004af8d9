/*
 * Replays one account's pending mail category change as a chain of steps, queuing each step only
 * after the previous step's result passes a check. Loading accounts leads to reading the stored
 * change info, then to a server category change request for the matching profile, then to deleting
 * the stored info, and last to deleting the pending sync action of the given type. The result
 * becomes OK only when that last delete reports at least one row, and becomes ERROR when no
 * profile matches. If any other check fails, nothing more is queued and the result stays
 * NOT_EXECUTED.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import ru.pelraro.mailbox.cmd.database.DeleteMailCategorySyncInfoCommand;
import ru.pelraro.mailbox.cmd.database.DeletePendingSyncActionCommand;
import ru.pelraro.mailbox.cmd.database.LoadAccountsDbCommand;
import ru.pelraro.mailbox.cmd.database.SelectChangeMailCategoryInfoCommand;
import ru.pelraro.mailbox.cmd.server.ChangeMessageCategoryRequest;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.ChangeMailCategorySyncInfo;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.SyncActionType;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;

public class ChangeMailCategorySyncCommand extends CommandGroup {
    /**
     * Replaced by the list from the accounts load, which the select step is queued after, so
     * findProfile always searches loaded profiles.
     */
    private List<MailboxProfile> profiles = new ArrayList<>();
    private int accountId;
    private SyncActionType actionType;
    private Context context;

    public ChangeMailCategorySyncCommand(Context context, int accountId, SyncActionType actionType) {
        super();
        this.context = context;
        this.accountId = accountId;
        this.actionType = actionType;
        // Stays the result unless the final delete sets OK or a missing profile sets ERROR.
        setResult(new CommandStatus.NOT_EXECUTED<>());
        addCommand(new LoadAccountsDbCommand(context, new LoadAccountsDbCommand.LoadAccountsParams()));
    }

    @Override
    @CheckForNull
    @Nullable
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext commandContext) {
        // The base group runs the command first; the branches below only inspect its result to
        // decide the next step.
        R result = super.onExecuteCommand(command, commandContext);
        if (command instanceof LoadAccountsDbCommand && result != null && ((AsyncDbHandler.CommonResponse) result).getList() != null) {
            profiles = ((AsyncDbHandler.CommonResponse) result).getList();
            addCommand(new SelectChangeMailCategoryInfoCommand(context, accountId));
        } else if (command instanceof SelectChangeMailCategoryInfoCommand && result != null && ((AsyncDbHandler.CommonResponse) result).getCount() > 0) {
            // Only the single item is used; the getCount() > 0 check guards it, and a count of 0
            // queues nothing, leaving NOT_EXECUTED.
            ChangeMailCategorySyncInfo changeMailCategorySyncInfo = (ChangeMailCategorySyncInfo) ((AsyncDbHandler.CommonResponse) result).getItem();
            MailboxProfile profile = findProfile(changeMailCategorySyncInfo.getLogin());
            if (profile != null) {
                ChangeMessageCategoryRequest.Params params = new ChangeMessageCategoryRequest.Params(
                        new BaseMailboxContext(profile),
                        changeMailCategorySyncInfo.getAddFilter(),
                        changeMailCategorySyncInfo.getCategoryName(),
                        changeMailCategorySyncInfo.getDropCategory(),
                        changeMailCategorySyncInfo.getMailId());
                addCommand(new ChangeMessageCategoryRequest(context, params));
            } else {
                setResult(new CommandStatus.ERROR<>("Profile not exist"));
            }
        } else if (command instanceof ChangeMessageCategoryRequest && (result instanceof CommandStatus.OK || result instanceof MailCommandStatus.MESSAGE_NOT_EXIST)) {
            addCommand(new DeleteMailCategorySyncInfoCommand(context, accountId));
        } else if(command instanceof DeleteMailCategorySyncInfoCommand && result != null && ((AsyncDbHandler.CommonResponse) result).getCount() > 0) {
            addCommand(new DeletePendingSyncActionCommand(context, new DeletePendingSyncActionCommand.Params(actionType, accountId)));
        } else if(command instanceof DeletePendingSyncActionCommand && result != null && ((AsyncDbHandler.CommonResponse) result).getCount() > 0) {
            setResult(new CommandStatus.OK<>());
        }
        return result;
    }

    /**
     * Linear search by exact, case-sensitive login; returns null when nothing matches or the list
     * is empty.
     */
    private MailboxProfile findProfile(String login) {
        for (MailboxProfile profile : profiles) {
            if (profile.getLogin().equals(login)) {
                return profile;
            }
        }
        return null;
    }

}
