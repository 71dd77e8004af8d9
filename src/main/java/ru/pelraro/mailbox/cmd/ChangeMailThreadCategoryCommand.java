/*
 * Changes the category of one message and records that change for server sync, as a chain where
 * each step is added only after the previous one succeeds. It loads the message, writes a
 * no-category change locally, and moves the message to targetFolderId if it sits elsewhere. It
 * then loads the meta thread for that folder, stores a sync-info row built from the thread's
 * category, enqueues a sync action for that row and requests an account sync. The result stays
 * NOT_EXECUTED unless the chain reaches the sync request, which sets OK. Cache notifications stay
 * locked for the whole run.
 */
package ru.pelraro.mailbox.cmd;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import javax.annotation.CheckForNull;

import ru.pelraro.mailbox.cmd.database.ChangeMailCategoryCommand;
import ru.pelraro.mailbox.cmd.database.InsertChangeCategorySyncInfoCommand;
import ru.pelraro.mailbox.cmd.database.InsertSyncActionToDb;
import ru.pelraro.mailbox.cmd.database.SelectMetaThreadCommand;
import ru.pelraro.mailbox.cmd.prefetch.SelectMessageCommand;
import ru.pelraro.mailbox.cmd.server.ContainerRequest;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.SyncRequestCommand;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.ChangeMailCategorySyncInfo;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.SyncActionType;
import ru.pelraro.mailbox.content.cache.DoubledObjectCache;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

public class ChangeMailThreadCategoryCommand extends CommandGroup {

    private Context context;
    private String messageId;
    private long targetFolderId;
    private MailboxContext mailboxContext;
    private boolean categoryFlag;
    private MailMessage message;
    /**
     * Its notifications are locked around onExecute and unlocked when it returns or throws.
     */
    private DoubledObjectCache cache;

    public ChangeMailThreadCategoryCommand(Context context, MailboxContext mailboxContext,
                                           String messageId, long targetFolderId, boolean categoryFlag) {
        this.context = context;
        this.mailboxContext = mailboxContext;
        this.messageId = messageId;
        this.targetFolderId = targetFolderId;
        this.categoryFlag = categoryFlag;
        cache = CommonDataManager.from(this.context).getOriginalCache();
        // Any step that breaks the chain leaves this as the final result.
        setResult(new CommandStatus.NOT_EXECUTED<>());
        addCommand(new SelectMessageCommand(this.context, new ContainerRequest<>(this.messageId,
                this.mailboxContext.getProfile().getLogin())));
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext commandContext) {
        // The unlock sits in finally, so an exception during execution still leaves notifications
        // unlocked.
        try {
            cache.lockNotification();
            return super.onExecute(commandContext);
        } finally {
            cache.unLockNotification();
        }
    }

    @CheckForNull
    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> cmd, CommandContext commandContext) {
        R result = super.onExecuteCommand(cmd, commandContext);
        // Zero rows means the message is not found locally, and nothing further is added.
        if(cmd instanceof SelectMessageCommand && result != null && ((AsyncDbHandler.CommonResponse) result).getCount() > 0) {
            // Kept so the step after the category change can compare its folder with the target
            // folder.
            message = (MailMessage) ((AsyncDbHandler.CommonResponse) result).getItem();
            addCommand(buildChangeCategoryCommand());
        } else if(cmd instanceof ChangeMailCategoryCommand && result != null) {
            // When the message is already in the target folder, the move is skipped and the chain
            // goes straight to the meta-thread lookup.
            if(message != null && message.getFolderId() != targetFolderId) {
                addCommand(new MoveToFolderCommand(context, mailboxContext,
                        targetFolderId, 4, new String[]{messageId}));
            } else {
                addCommand(buildSelectMetaThreadCommand());
            }
        } else if(cmd instanceof MoveToFolderCommand && result instanceof CommandStatus.OK) {
            addCommand(buildSelectMetaThreadCommand());
        } else if(cmd instanceof SelectMetaThreadCommand && result != null && ((AsyncDbHandler.CommonResponse) result).getCount() > 0) {
            MetaThread thread = (MetaThread) ((AsyncDbHandler.CommonResponse) result).getItem();
            // create sync object
            ChangeMailCategorySyncInfo object = new ChangeMailCategorySyncInfo(
                    categoryFlag, thread.getCategory(), null, messageId,
                    mailboxContext.getProfile().getLogin());
            addCommand(new InsertChangeCategorySyncInfoCommand(context, object));
        } else if(cmd instanceof InsertChangeCategorySyncInfoCommand && result != null && ((AsyncDbHandler.CommonResponse) result).getCount() > 0) {
            ChangeMailCategorySyncInfo syncInfo = (ChangeMailCategorySyncInfo) ((AsyncDbHandler.CommonResponse) result).getItem();
            // put into queue for sync
            addCommand(new InsertSyncActionToDb(context, new InsertSyncActionToDb.Params(SyncActionType.CHANGE_MAIL_META_THREAD,
                    syncInfo.getId(), mailboxContext.getProfile().getLogin())));
        } else if(cmd instanceof InsertSyncActionToDb && result != null) {
            // request sync for this account
            Account account = new Account(mailboxContext.getProfile().getLogin(), "com.my.mail");
            // Asks for a sync of this mailbox's account with an empty extras bundle.
            addCommand(new SyncRequestCommand(context, new SyncRequestCommand.SyncRequestParams(
                    account, "com.my.mailbox.content", new Bundle())));
        } else if(cmd instanceof SyncRequestCommand) {
            // Reaching this step, whatever the sync request returned, is the only way the result
            // becomes OK.
            setResult(new CommandStatus.OK<>());
        }
        return result;
    }

    @NonNull
    private SelectMetaThreadCommand buildSelectMetaThreadCommand() {
        return new SelectMetaThreadCommand(context, targetFolderId);
    }

    @NonNull
    private ChangeMailCategoryCommand buildChangeCategoryCommand() {
        // Writes NO_CATEGORIES for this message ID as the local change.
        return new ChangeMailCategoryCommand(context,
                new ChangeMailCategoryCommand.Params(MailItemTransactionCategory.NO_CATEGORIES, messageId));
    }
}
