/*
 * Runs a paged check for new mail items in one container as a chain of queued commands. The
 * constructor queues an initial command and a container load. Once that load returns the
 * container, a server load is queued. Its items and containers are stored, then merge commands
 * follow for the containers (or only their counters) and for the items. After an item merge that
 * reports nothing merged while the container still has more, the next page is requested; past five
 * such retries a cleanup command is queued instead. Subclasses supply the concrete load, merge,
 * update and cleanup commands and the container's modification state.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import ru.pelraro.AppSettings;
import ru.pelraro.mailbox.cmd.database.LoadEntity;
import ru.pelraro.mailbox.cmd.database.MergeChunkToDb;
import ru.pelraro.mailbox.cmd.database.MergeResult;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.ContainerRequest;
import ru.pelraro.mailbox.cmd.server.ItemsLoadResult;
import ru.pelraro.mailbox.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Identifier;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "CheckNewItemsBase", logLevel = Level.D)
public abstract class CheckNewItemsBase<T extends Identifier<String>, ID extends Comparable<ID>, P extends Identifier<?>> extends LoadMailsCommand<T, ID, P> {
    private static final Log log = Log.getLog(CheckNewItemsBase.class);

    private List<T> receivedItems;
    private Command<?, ?> countersCommand;
    /**
     * Kept so the container load's result can be recognised by identity in isLoadSuccessful;
     * cleared once that load succeeds, so no later command matches it.
     */
    private LoadEntity<ID, P> loadEntity;
    /**
     * Set from the container load, then replaced by the matching entry of each received container
     * list; buildNextParams reads its last-modified value.
     */
    private P container;
    /**
     * Counts item merges that found nothing new while more remained; it moves getStartPosition by
     * whole pages and switches to cleanup once it passes 5.
     */
    private int retries = 0;

    public CheckNewItemsBase(Context context, LoadMailsParams<ID> params, RequestInitiator requestInitiator) {
        super(context, params, requestInitiator);
        // addStartCommands runs inside this constructor, so fields declared in subclasses are
        // still unassigned while the start commands are built.
        addStartCommands();
    }

    public CheckNewItemsBase(Context context, LoadMailsParams<ID> params) {
        this(context, params, RequestInitiator.STANDARD);
    }

    @Override
    protected void addStartCommands() {
        addCommand(new InitialCommand(getContext()));
        addCommand(startLoad(new ContainerRequest<ID>(getParams().getContainerId(), getParams().getAccount())));
    }

    @Override
    int getRequestLimit() {
        return AppSettings.from(getContext()).getRequestLimit();
    }

    private LoadEntity<ID, P> startLoad(ContainerRequest<ID> request) {
        loadEntity = createLoadEntity(request);
        return loadEntity;
    }

    MergeChunkToDb<? extends MergeChunkToDb.Params<P>, ?, Integer> createMergeCommand(List<P> items) {
        return createMergeChunkCommand(items);
    }

    Command<?, ?> createCountersCommand(List<P> items) {
        countersCommand = createUpdateCommand(items);
        return countersCommand;
    }

    private Command<?, ?> createRetryCommand() {
        return createCleanupCommand();
    }

    @Override
    @CheckForNull
    @Nullable
    protected <V> V onExecuteCommand(Command<?, V> command, CommandContext commandContext) {
        V result = super.onExecuteCommand(command, commandContext);

        // The branches are tried in order and at most one runs per result; the activation and
        // not-modified checks look at this command's own stored result, not only the finished
        // child.
        if (isLoadSuccessful(command, result)) {
            loadEntity = null;
            // The container read from the database becomes the basis for buildNextParams, so the
            // queued load uses its last-modified value.
            container = ((AsyncDbHandler.CommonResponse<P, ?>) result).getObj();
            onContainerChanged(container);
            addCommand(createLoadCommand(buildNextParams()));
        } else if (isNotModifiedResult(command, result)) {
            setResult(new CommandStatus.NOT_MODIFIED<>());
        } else if (isActivationNotReady()) {
            // Stores the activation-not-ready status again so it stays the result of this command.
            setResult(getResult());
        } else if (isLoadOk(command, result)) {
            onItemsReceived((ItemsLoadResult<T, P>) ((CommandStatus.OK) result).getData());
        } else if (isLoadError(command, result)) {
            setResult(result);
        } else if (isMergeResult(command, result)) {
            onMergeResult((MergeResult) ((AsyncDbHandler.CommonResponse) result).getObj());
        }

        return result;
    }

    private boolean isActivationNotReady() {
        return getResult() instanceof MailCommandStatus.IMAP_ACTIVATION_NOT_READY;
    }

    protected boolean isNotModified() {
        return getResult() instanceof CommandStatus.NOT_MODIFIED;
    }

    <V> boolean isLoadSuccessful(Command<?, V> command, V result) {
        // Matched by identity, so only the entity created in startLoad counts, and only until it
        // is cleared on success.
        return command == loadEntity && result != null && !((AsyncDbHandler.CommonResponse) result).isFailed();
    }

    void onItemsReceived(ItemsLoadResult<T, P> loadResult) {
        receivedItems = new ArrayList<>(loadResult.getItems());
        setContainers(loadResult.getContainers());
        // Runs after setContainers, so the current container is taken from the freshly received
        // list.
        selectContainer(getContainers());
        setItems(receivedItems);

        // Container state and the onItemsLoaded hook are updated only for the first page of a
        // limited load, i.e. offset 0 and a limit above zero.
        if (hasLimit() && getParams().getOffset() == 0) {
            updateContainerState(container, loadResult.getServerLastModified());
            onItemsLoaded(receivedItems);
        }

        // A counters-only result updates the counters of the received containers instead of
        // merging the containers themselves.
        if (!loadResult.isCountersOnly()) {
            addCommand(createMergeCommand(getContainers()));
        } else {
            addCommand(createCountersCommand(getContainers()));
        }

        if (hasLimit()) {
            addCommand(createMergeItemsCommand(receivedItems, getStartPosition()));
        } else {
            log.i("Items will not be merged");
        }
        log.d("received " + receivedItems.size() + " messages");
        onLoadFinished();
    }

    protected void onItemsLoaded(List<T> items) {

    }

    protected void onContainerChanged(P container) {

    }

    protected boolean hasLimit() {
        return getParams().getLimit() > 0;
    }

    private void onMergeResult(MergeResult mergeResult) {
        log.d("merged " + mergeResult.isMerged());
        // Asks whether the container holds more than the end of the next page; with offset 0,
        // limit 60 and no retries yet, the position passed is 0 + 60 = 60.
        boolean hasMore = hasEnoughMessages(receivedItems, getContainer(), getStartPosition() + getParams().getLimit());

        if (!mergeResult.isMerged() && hasMore) {
            // Incremented before buildNextParams runs, so the next load starts one page further:
            // offset 0, limit 60 and retries 1 give start 60.
            retries++;
            // after more than 5 further loads the obsolete items are cleaned up instead
            addCommand(retries > 5 ? createRetryCommand() : createLoadCommand(buildNextParams()));
        }
    }

    private void selectContainer(List<P> containers) {
        // If several containers share the id the last one wins; if none matches, the previous
        // container stays.
        for (P item : containers) {
            if (item.getId().equals(getParams().getContainerId())) {
                container = item;
            }
        }
    }

    private LoadMailsParams<ID> buildNextParams() {
        // A forced refresh passes 1 instead of the container's stored last-modified value.
        long lastModified = getParams().isForceRefreshMessages() ? 1 : getLastModified(container);
        return new LoadMailsParams<ID>(getParams().getMailboxContext(), getParams().getContainerId(), getStartPosition(), getParams().getLimit(), lastModified, false, getParams().isUserKnown(), getParams().shouldResetNewEmailsCounter());
    }

    P getContainer() {
        return container;
    }

    int getStartPosition() {
        // With offset 0 paging moves forward by whole pages; with a nonzero offset it steps back
        // from it, e.g. offset 200, limit 60, retries 1 give 200 - 60 - 5 = 135; the result never
        // drops below 0.
        int startPosition = getParams().getOffset() == 0 ? retries * getParams().getLimit() : getParams().getOffset() - retries * getParams().getLimit() - 5;
        return Math.max(startPosition, 0);
    }

    @Override
    protected void onDone() {
        super.onDone();
        // Logs the finish unless the command was cancelled without an OK status.
        if (!isCancelled() || statusOK()) {
            log.d("finish");
        }
    }

    void onLoadFinished() {

    }

    abstract LoadEntity<ID, P> createLoadEntity(ContainerRequest<ID> request);

    protected abstract void updateContainerState(P container, long serverLastModified);

    protected abstract long getLastModified(P container);

    abstract MergeChunkToDb<? extends MergeChunkToDb.Params<P>, ?, Integer> createMergeChunkCommand(List<P> items);

    abstract Command<?, ?> createUpdateCommand(List<P> items);

    abstract Command<?, ?> createCleanupCommand();
}
