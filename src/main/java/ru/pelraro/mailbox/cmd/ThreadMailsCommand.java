/*
 * Loads one page of a thread's messages from the server and merges it into the database. The start
 * commands are queued from the constructor. When a load succeeds with changed data, the items are
 * recorded and a merge command is queued. A not-modified reply queues nothing, and a load error
 * becomes the group's result.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import java.util.List;

import ru.pelraro.AppSettings;
import ru.pelraro.mailbox.cmd.database.MergeMailItems;
import ru.pelraro.mailbox.cmd.database.MergeMessages;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.ItemsLoadResult;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.server.ThreadStatusCommand;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThread;

/**
 * Loads a page of a thread's messages from the server and merges it into the stored messages of the thread.
 */
public class ThreadMailsCommand extends LoadMailsCommand<MailMessage, String, MailThread> {

    public ThreadMailsCommand(Context context, LoadMailsParams<String> params) {
        super(context, params, RequestInitiator.STANDARD);
        // This class queues its start commands itself, right in its constructor.
        addStartCommands();
    }

    @Override
    protected void addStartCommands() {
        // The InitialCommand is queued before the load, so it runs first.
        addCommand(new InitialCommand(getContext()));
        addCommand(createLoadCommand(getParams()));
    }

    @Override
    int getRequestLimit() {
        return AppSettings.from(getContext()).getRequestLimit();
    }

    @Override
    Command<?, ?> createServerLoadCommand(LoadMailsParams<String> params, RequestInitiator requestInitiator) {
        return new ThreadStatusCommand(getContext(), params);
    }

    @Override
    Command<?, ?> createMergeGroupCommand(List<MailMessage> items, int offset) {
        // The first and last items give the id bounds of the page. Both bounds are null for an
        // empty page.
        String highest = items.isEmpty() ? null : items.get(0).getId();
        String lowest = items.isEmpty() ? null : items.get(items.size() - 1).getId();
        // The first flag is offset == 0. The second is true only for a first page shorter than the
        // limit. Example: limit 20 and offset 0 with 12 items gives true and true. Offset 20 gives
        // false and false. With limit 20, offset 0 and 20 items, it gives true and false.
        return new MergeMessages(getContext(), new MergeMailItems.Params<>(items, getParams(), offset == 0,
                offset == 0 && items.size() < getParams().getLimit(), highest, lowest), "thread_id");
    }

    @Override
    boolean hasEnoughMessages(List<MailMessage> itemsLoaded, MailThread container, int startPosition) {
        // This returns false for every input.
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <V> V onExecuteCommand(Command<?, V> command, CommandContext commandContext) {
        V result = super.onExecuteCommand(command, commandContext);
        // A not-modified success records nothing and queues no merge.
        if (isLoadOk(command, result) && !isNotModifiedResult(command, result)) {
            List<MailMessage> items = ((ItemsLoadResult<MailMessage, MailThread>) ((CommandStatus.OK) result).getData()).getItems();
            setItems(items);
            addCommand(createMergeItemsCommand(items, getParams().getOffset()));
        } else if (isLoadError(command, result)) {
            setResult(result);
        }
        return result;
    }
}
