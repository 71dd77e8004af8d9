/*
 * Runs a filter change as a chain: the subclass's server step, then a reload of the account's
 * filters, then storing them. Each later step is added only when the step before it answers OK, so
 * a failure ends the chain. The group's result comes only from the server step.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.mailbox.cmd.database.StoreFilters;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.LoadFiltersCommand;
import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * A change of the account's filters on the server; once the server has taken it, the account's filters are read
 * back and stored. The group's result is the server's answer to the change.
 */
public abstract class FilterCommandGroupBase extends CommandGroup {

    private final Context mContext;
    private final MailboxContext mMailboxContext;

    protected FilterCommandGroupBase(Context context, MailboxContext mailboxContext, FilterParameters filterParameters) {
        mContext = context;
        mMailboxContext = mailboxContext;
        // The group reports NOT_EXECUTED until the server step answers.
        setResult(new CommandStatus.NOT_EXECUTED<>());
    }

    @Override
    @CheckForNull
    @Nullable
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext executor) {
        T result = super.onExecuteCommand(command, executor);
        // When the reload answers OK, its data is cast to a filter list and queued for storing.
        // Any other answer stores nothing and leaves the group's result unchanged.
        if (command instanceof LoadFiltersCommand) {
            if (result instanceof CommandStatus.OK) {
                addCommand(new StoreFilters(mContext, mMailboxContext.getProfile().getLogin(),
                        (List<Filter>) ((CommandStatus.OK<?>) result).getData()));
            }
        } else if (!(command instanceof StoreFilters)) {
            // This branch is the server change itself. An OK becomes the result and queues the
            // reload. An ERROR becomes the result and queues nothing.
            setResult(result);
            if (result instanceof CommandStatus.OK) {
                addCommand(new LoadFiltersCommand(mContext, mMailboxContext));
            }
        }
        return result;
    }
}
