/*
 * Runs a page load as steps that subclasses queue. This class remembers the load and merge steps
 * it created, compares each finished step with them by identity and sets the group's result. An OK
 * load first sets OK with a count of 0. A successful merge then replaces that with the number of
 * items it changed.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand;
import ru.pelraro.mailbox.cmd.database.MergeResult;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.utils.AccountTypeChecker;

/**
 * Loads a page of a container's items from the server and merges it into the database. Subclasses queue the
 * steps; this class keeps the received items and containers, tells the steps' results apart and ends OK with
 * the number of items the merge brought in.
 */
public abstract class LoadMailsCommand<T, ID, P> extends SyncMailsCommand<T, ID, P> {

    /**
     * The initiator given here is handed to every server load this group creates.
     */
    private final RequestInitiator mRequestInitiator;
    /**
     * Empty lists, not null, until a subclass stores what the server sent.
     */
    private List<T> mItems = Collections.emptyList();
    private List<P> mContainers = Collections.emptyList();
    /**
     * These two fields hold the most recently created steps; the is… checks below compare against
     * them by reference.
     */
    private Command<?, ?> mLoadCommand;
    private Command<?, ?> mMergeItemsCommand;

    protected LoadMailsCommand(Context context, LoadMailsParams<ID> params, RequestInitiator requestInitiator) {
        super(context, params);
        mRequestInitiator = requestInitiator;
    }

    protected abstract void addStartCommands();

    abstract int getRequestLimit();

    abstract Command<?, ?> createServerLoadCommand(LoadMailsParams<ID> params, RequestInitiator requestInitiator);

    abstract Command<?, ?> createMergeGroupCommand(List<T> items, int offset);

    abstract boolean hasEnoughMessages(List<T> itemsLoaded, P container, int startPosition);

    RequestInitiator getRequestInitiator() {
        return mRequestInitiator;
    }

    /**
     * The server load of the page the params name; its limit is at most the app's request limit.
     */
    Command<?, ?> createLoadCommand(LoadMailsParams<ID> params) {
        // Any limit above the request limit is cut down, and every other field is copied. For
        // example, a limit of 100 with a request limit of 60 makes a new params with limit 60. A
        // limit within the bound keeps the same object.
        LoadMailsParams<ID> limited = params.getLimit() <= getRequestLimit() ? params
                : new LoadMailsParams<>(params.getMailboxContext(), params.getContainerId(), params.getOffset(),
                getRequestLimit(), params.getLastModified(), params.isForceRefreshMessages(), params.isUserKnown(),
                params.shouldResetNewEmailsCounter());
        mLoadCommand = createServerLoadCommand(limited, mRequestInitiator);
        return mLoadCommand;
    }

    Command<?, ?> createMergeItemsCommand(List<T> items, int offset) {
        mMergeItemsCommand = createMergeGroupCommand(items, offset);
        return mMergeItemsCommand;
    }

    public List<T> getItems() {
        return mItems;
    }

    void setItems(List<T> items) {
        mItems = items;
    }

    public List<P> getContainers() {
        return mContainers;
    }

    void setContainers(List<P> containers) {
        mContainers = containers;
    }

    <V> boolean isNotModifiedResult(Command<?, V> command, V result) {
        // Only an answer of the remembered load step counts, so an equal answer from any other
        // step is ignored.
        return command == mLoadCommand && result instanceof CommandStatus.NOT_MODIFIED;
    }

    <V> boolean isLoadOk(Command<?, V> command, V result) {
        return command == mLoadCommand && result instanceof CommandStatus.OK;
    }

    <V> boolean isLoadError(Command<?, V> command, V result) {
        // Any answer of the load step that is not OK counts as an error here, null and
        // NOT_MODIFIED included.
        return command == mLoadCommand && !(result instanceof CommandStatus.OK);
    }

    <V> boolean isMergeResult(Command<?, V> command, V result) {
        // The answer must pass DatabaseCommand.statusOK, and the cast in onExecuteCommand then
        // reads it as a response holding a MergeResult.
        return command == mMergeItemsCommand && DatabaseCommand.statusOK(result);
    }

    boolean statusOK() {
        return getResult() instanceof CommandStatus.OK;
    }

    @Override
    protected <V> V onExecuteCommand(Command<?, V> command, CommandContext commandContext) {
        V result = super.onExecuteCommand(command, commandContext);
        // The second test leaves out a NOT_MODIFIED answer that is also an OK, so no count is set
        // for it.
        if (isLoadOk(command, result) && !isNotModifiedResult(command, result)) {
            setResult(new CommandStatus.OK<>(new Result(0)));
        } else if (isMergeResult(command, result)) {
            // For example, a merge reporting 7 changed items gives OK with a count of 7 and
            // replaces the earlier count of 0.
            MergeResult merge = (MergeResult) ((AsyncDbHandler.CommonResponse<?, ?>) result).getObj();
            setResult(new CommandStatus.OK<>(new Result(merge.getChangedItems())));
        }
        return result;
    }

    /**
     * What a finished load tells: how many items it brought in or changed.
     */
    public static class Result {
        /**
         * A long, as MergeResult.getChangedItems gives it.
         */
        private final long mNewCount;

        public Result(long newCount) {
            mNewCount = newCount;
        }

        public long getNewCount() {
            return mNewCount;
        }
    }

    /**
     * The first step: stops the load when there is no network, otherwise marks it as not yet done.
     */
    class InitialCommand extends Command<Context, CommandStatus<?>> {

        InitialCommand(Context context) {
            super(context);
        }

        @Override
        protected CommandStatus<?> onExecute(CommandContext context) {
            // The params of this step are the Android context, used only for the network check.
            if (!AccountTypeChecker.hasInternetConnection(getParams())) {
                // The queued steps are dropped so nothing else runs, and the group ends with
                // ERROR.
                removeAllCommands();
                LoadMailsCommand.this.setResult(new CommandStatus.ERROR<>());
            } else {
                LoadMailsCommand.this.setResult(new CommandStatus.NOT_EXECUTED<>());
            }
            // Returns the group's result as this step's status, so the step and the group report
            // the same value.
            return (CommandStatus<?>) LoadMailsCommand.this.getResult();
        }

        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            // Runs on the IPC single-command executor.
            return context.getSingleCommandExecutor("IPC");
        }
    }
}
