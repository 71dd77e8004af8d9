package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.cmd.database.ChangeMailTransactionCategoryCommand;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.SyncActionType;

/**
 * Takes a stored mail out of its transaction category and queues the drop for the account's sync.
 */
public class DropMailCategoryCommand extends ChangeMailTransactionCategoryCommand {

    public DropMailCategoryCommand(Context context, MailboxContext mailboxContext, String mailId, boolean addFilter) {
        // NO_CATEGORIES is the target category, and DROP_MAIL_CATEGORY is the action queued for
        // sync.
        super(context, mailboxContext, mailId, MailItemTransactionCategory.NO_CATEGORIES, addFilter, SyncActionType.DROP_MAIL_CATEGORY);
    }
}
