/*
 * Chains database and sync steps as one group. The constructor queues the category update and the
 * insert of a sync-info row. onExecuteCommand runs after each child and, from that child's result,
 * stops the chain, notifies observers, or appends the next step. The pending sync action needs the
 * id that the sync-info insert produces, so it is added only then, and the sync request is added
 * only once that action is stored. The group's result stays NOT_EXECUTED unless the sync request
 * runs, and then it is that request's result.
 */
package ru.pelraro.mailbox.cmd.database;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import javax.annotation.CheckForNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.SyncRequestCommand;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.ChangeMailCategorySyncInfo;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.SyncActionType;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Gives a stored mail a transaction category (and tells the screens showing the account's mails), stores the change
 * and queues it for the account's sync, then asks for the sync; OK once the sync is asked for.
 */
public class ChangeMailTransactionCategoryCommand extends CommandGroup {

    private final Context mContext;
    private final String mLogin;
    /**
     * Serves twice: it decides what the sync info records (a drop clears the category), and it is
     * the type of the queued pending action.
     */
    private final SyncActionType mType;

    public ChangeMailTransactionCategoryCommand(Context context, MailboxContext mailboxContext, String mailId,
                                                MailItemTransactionCategory category, boolean addFilter) {
        this(context, mailboxContext, mailId, category, addFilter, SyncActionType.CHANGE_MAIL_TRANSACTION_CATEGORY);
    }

    protected ChangeMailTransactionCategoryCommand(Context context, MailboxContext mailboxContext, String mailId,
                                                   MailItemTransactionCategory category, boolean addFilter, SyncActionType type) {
        mContext = context;
        mLogin = mailboxContext.getProfile().getLogin();
        mType = type;
        // Stays the result if any step before the sync request fails or the chain is cut, so
        // callers can tell the change never reached a sync.
        setResult(new CommandStatus.NOT_EXECUTED<>());
        addCommand(new ChangeMailCategoryCommand(context, new ChangeMailCategoryCommand.Params(category, mailId)));
        // For a drop, the sync info stores a null category with the drop flag set; otherwise it
        // stores the category's toString() with the flag clear.
        boolean drop = type == SyncActionType.DROP_MAIL_CATEGORY;
        addCommand(new InsertChangeCategorySyncInfoCommand(context, new ChangeMailCategorySyncInfo(addFilter,
                drop ? null : category.toString(), drop, mailId, mLogin)));
    }

    @CheckForNull
    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        R result = super.onExecuteCommand(command, context);
        // A failed update removes every queued command, the sync-info insert included, so nothing
        // is queued for sync for a change that was not stored.
        if (command instanceof ChangeMailCategoryCommand && !DatabaseCommand.statusOK(result)) {
            removeAllCommands();
        } else if (command instanceof ChangeMailCategoryCommand) {
            // Observers of this account's message content URI reload after the category change is
            // stored.
            CommonDataManager.from(mContext).notifyResourceChanged(MailMessage.getContentUri(mLogin));
        } else if (command instanceof InsertChangeCategorySyncInfoCommand && DatabaseCommand.statusOK(result)) {
            // The insert's answer holds the stored row. The id that create gave it links the
            // pending action to that row.
            ChangeMailCategorySyncInfo info = (ChangeMailCategorySyncInfo) ((AsyncDbHandler.CommonResponse) result).getItem();
            addCommand(new InsertSyncActionToDb(mContext, new InsertSyncActionToDb.Params(mType, info.getId(), mLogin)));
        } else if (command instanceof InsertSyncActionToDb && DatabaseCommand.statusOK(result)) {
            // Requests a sync of this login's account, using fixed account-type and authority
            // strings and an empty extras bundle.
            addCommand(new SyncRequestCommand(mContext, new SyncRequestCommand.SyncRequestParams(
                    new Account(mLogin, "com.my.mail"), "com.my.mailbox.content", new Bundle())));
        } else if (command instanceof SyncRequestCommand) {
            // Only the sync request's result becomes the group's result; failures of the two
            // inserts leave NOT_EXECUTED.
            setResult(result);
        }
        return result;
    }
}
