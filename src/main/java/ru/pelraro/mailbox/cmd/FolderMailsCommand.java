/*
 * Loads one mail folder's list through the account transport's smart load command and writes it to
 * the database. Each received result is split into messages, threads and meta-threads, and the
 * account's thread-mode preference is switched to match the server. Those lists feed a
 * MergeGroupCommand that may clear stored items, merges messages and threads, reloads folders and,
 * for incoming folders, merges meta-threads, while cache notifications are held back; the reloaded
 * folders then replace the container list. Paging continues while fewer messages are counted than
 * the folder reports, and DeleteObsoleteCommand deletes relative to the last loaded message and
 * thread.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import ru.pelraro.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.mailbox.cmd.database.ClearMailItemsDbCommand;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand;
import ru.pelraro.mailbox.cmd.database.DeleteObsoleteMessages;
import ru.pelraro.mailbox.cmd.database.DeleteObsoleteThreads;
import ru.pelraro.mailbox.cmd.database.LoadEntity;
import ru.pelraro.mailbox.cmd.database.LoadFolder;
import ru.pelraro.mailbox.cmd.database.LoadFolders;
import ru.pelraro.mailbox.cmd.database.MergeChunkToDb;
import ru.pelraro.mailbox.cmd.database.MergeFolders;
import ru.pelraro.mailbox.cmd.database.MergeMailItems;
import ru.pelraro.mailbox.cmd.database.MergeMessages;
import ru.pelraro.mailbox.cmd.database.MergeMetaThreads;
import ru.pelraro.mailbox.cmd.database.MergeThreads;
import ru.pelraro.mailbox.cmd.database.UpdateFolderLastMessageId;
import ru.pelraro.mailbox.cmd.database.UpdateFoldersCountersCommand;
import ru.pelraro.mailbox.cmd.server.ContainerRequest;
import ru.pelraro.mailbox.cmd.server.ItemsLoadResult;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.server.SmartStatusCommand;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailListItem;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.cache.DoubledObjectCache;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.utils.ListUtils;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

public class FolderMailsCommand extends MailItemsCommand<MailListItem<String>> {

    /**
     * Passed to MergeGroupCommand as its refresh argument; when false, threads are also merged as
     * synthetic messages.
     */
    private final boolean threadMode;
    /**
     * Filled from each SmartStatusCommand result in onItemsReceived and read when the merge group
     * is built; empty until the first result arrives.
     */
    private List<MailMessage> messages = Collections.emptyList();
    private List<MailThread> threads = Collections.emptyList();
    private List<MetaThread> metaThreads = Collections.emptyList();
    /**
     * True when the last result switched the stored thread mode, which makes the merge group clear
     * stored mail items first.
     */
    private boolean threadsChanged;

    public FolderMailsCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator, boolean threadMode) {
        super(context, params, requestInitiator);
        this.threadMode = threadMode;
    }

    public FolderMailsCommand(Context context, LoadMailsParams<Long> params) {
        this(context, params, RequestInitiator.STANDARD, false);
    }

    int getFolderMessagesCount(MailBoxFolder folder) {
        return folder.getMessagesCount();
    }

    @Override
    LoadEntity<Long, MailBoxFolder> createLoadEntity(ContainerRequest<Long> request) {
        return new LoadFolder(getContext(), request);
    }

    @Override
    Command<?, ?> createUpdateCommand(List<MailBoxFolder> items) {
        return new UpdateFoldersCountersCommand(getContext(), new UpdateFoldersCountersCommand.Params(items));
    }

    @Override
    MergeChunkToDb<? extends MergeChunkToDb.Params<MailBoxFolder>, ?, Integer> createMergeChunkCommand(List<MailBoxFolder> items) {
        MergeChunkToDb.Params<MailBoxFolder> parameters = new MergeChunkToDb.Params<>(items, getParams().getAccount());
        return new MergeFolders(getContext(), parameters);
    }

    @Override
    Command<?, ?> createCleanupCommand() {
        // Uses the last message and the last thread, in list order, of the loaded items; either is
        // null when no item of that type was loaded.
        return new DeleteObsoleteCommand(findLastOfType(getItems(), MailMessage.class), findLastOfType(getItems(), MailThread.class), getParams(), getContext());
    }

    private <T> T findLastOfType(List<?> items, Class<T> clazz) {
        T result = null;
        for (Object item : items) {
            // isAssignableFrom lets subclasses match too, and each later match replaces the
            // earlier one.
            if (clazz.isAssignableFrom(item.getClass())) {
                result = (T) item;
            }
        }
        return result;
    }

    @Override
    protected long getLastModified(MailBoxFolder f) {
        return f.getServerLastModified();
    }

    @Override
    protected List<Command> createChildCommands(Collection<Long> serverIds, Collection<String> mailServerIds) {
        List<Command> result = new ArrayList<>();

        for (Long serverId : serverIds) {
            // Each child loads the first 60 items of its folder from offset 0.
            LoadMailsParams<Long> params = new LoadMailsParams<>(getMailboxContext(), serverId, 0, 60);
            // Skips a child that would repeat this command's own request, as judged by
            // LoadMailsParams.equals.
            if (!getParams().equals(params)) {
                result.add(new FolderMailsCommand(mContext, params));
            }
        }
        for (String mailId : mailServerIds) {

            LoadMailsParams<String> params = new LoadMailsParams<>(getMailboxContext(), mailId, 0, 60);
            result.add(new ThreadMailsCommand(mContext, params));
        }
        return result;
    }

    @Override
    boolean hasEnoughMessages(List<MailListItem<String>> itemsLoaded, MailBoxFolder container, int startPosition) {
        // Ignores the passed list and position and compares all stored items with the folder's
        // message count, e.g. 40 counted of 100 means more remain.
        return countMessages() < getFolderMessagesCount(container);
    }

    private int countMessages() {
        int loaded = 0;
        for (MailListItem<String> item : getItems()) {
            if (item instanceof MailMessage) {
                loaded += 1;
            } else if (item instanceof MailThread) {
                // A thread counts as the number of its messages in this folder, so 2 messages plus
                // a 3-message thread count as 5.
                loaded += (((MailThread) item).getRepresentationByFolder(getContainer().getId())).getMessagesCount();
            }
        }
        return loaded;
    }

    @Override
    long getTotalCount() {
        return getFolderMessagesCount(getContainer());
    }

    @Override
    Command<?, ?> createSmartLoadCommand(LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        // The request is built by the transport of the mailbox context, so its form depends on the
        // account's transport.
        return getMailboxContext().getTransport().createSmartLoadCommand(getContext(), params, requestInitiator);
    }

    @Override
    Command<?, ?> createMergeGroupCommand(List<MailListItem<String>> items, int offset) {
        // Builds the group from the lists stored in onItemsReceived rather than from the items
        // argument; only offset is taken from the arguments, and threadMode becomes the group's
        // refresh flag.
        return new MergeGroupCommand(messages, threads, metaThreads, getParams(), offset, threadMode, getMailboxContext(), getContext(), threadsChanged);
    }

    @Override
    void onItemsReceived(ItemsLoadResult<MailListItem<String>, MailBoxFolder> loadResult) {
        // The load result must be a SmartStatusCommand.Result; any other result type fails this
        // cast.
        SmartStatusCommand.Result result = (SmartStatusCommand.Result) loadResult;
        messages = new ArrayList<>(result.getMessages());
        threads = new ArrayList<>(result.getThreads());
        metaThreads = new ArrayList<>(result.getMetaThreads());
        // The lists and threadsChanged are set before delegating, because createMergeGroupCommand
        // reads them when the merge group is built.
        threadsChanged = setThreadsEnabled(result.isThreadsEnabled());
        super.onItemsReceived(loadResult);
    }

    private boolean setThreadsEnabled(boolean enable) {
        boolean changed = false;
        // Compares the preference stored for the account with the server's flag and only writes
        // when they differ.
        boolean current = ThreadPreferenceActivity.isThreadModeEnabled(getContext(), getParams().getAccount());
        if (current != enable) {
            CommonDataManager dm = CommonDataManager.from(getContext());
            dm.setThreadsEnable(getParams().getAccount(), enable, null);
            changed = true;
        }
        return changed;
    }

    @Override
    @Nullable
    protected <V> V onExecuteCommand(Command<?, V> command, CommandContext commandContext) {
        V result = super.onExecuteCommand(command, commandContext);
        if (command instanceof MergeGroupCommand) {
            MergeGroupCommand mgCommand = (MergeGroupCommand) command;
            // Takes the folders the group reloaded; the list stays empty when LoadFolders did not
            // succeed.
            updateContainers(mgCommand.getFolders());
        }
        return result;
    }

    @Override
    int getStartPosition() {
        final int startPosition = super.getStartPosition();
        // Caps the start at the folder's last index, e.g. start 120 in a 100-message folder
        // becomes 99; an empty folder gives -1, which the outer max lifts to 0.
        final int folderCount = getFolderMessagesCount(getContainer()) - 1;
        return Math.max(Math.min(startPosition, folderCount), 0);
    }

    @Override
    protected void onItemsLoaded(List<MailListItem<String>> items) {
        super.onItemsLoaded(items);
        if (!items.isEmpty()) {
            // Starts from the empty string, so only ids that compare above it replace it.
            String lastMsgId = "";
            for (MailListItem<String> item : items) {
                final String id;
                if (item instanceof MailMessage) {
                    id = ((MailMessage) item).getMailMessageId();
                } else if (item instanceof MailThread) {
                    // For a thread, its last message id within the current folder is used.
                    id = ((MailThread) item).getLastMessageId(getContainer().getId());
                } else {
                    id = "";
                }
                // Ids are compared as strings, so the folder receives the lexicographically
                // greatest id of the page.
                lastMsgId = lastMsgId.compareTo(id) >= 0 ? lastMsgId : id;
            }
            getContainer().setServerLastMessageId(lastMsgId);
        }
    }

    /**
     * Child commands are queued in the constructor; onExecuteCommand gathers their results into
     * one merge result set as the group's result.
     */
    @LogConfig(logTag = "MergeGroupCommand")
    private static class MergeGroupCommand extends CommandGroup {

        private static final Log log = Log.getLog(MergeGroupCommand.class);

        /**
         * Reloaded folders; empty until LoadFolders succeeds.
         */
        private List<MailBoxFolder> folders = Collections.emptyList();
        private final LoadMailsParams<Long> params;
        private final MailboxContext mailboxContext;
        private final Context context;
        /**
         * True when both the account preference and the folder allow threads; then no message
         * merge is queued and the threads result alone becomes the group result.
         */
        private final boolean threadEnabled;

        private MergeMailItems.Result mergeMailResult;
        private MergeThreads.Result mergeThreadsResult;

        MergeGroupCommand(List<MailMessage> messages, List<MailThread> threads, List<MetaThread> metaThreads, LoadMailsParams<Long> params, int offset,
                          boolean refresh, MailboxContext mailboxContext, Context context, boolean threadsChanged) {
            this.params = params;
            this.mailboxContext = mailboxContext;
            this.context = context;

            // A changed thread mode clears stored mail items before anything else is queued.
            if (threadsChanged) {
                addCommand(new ClearMailItemsDbCommand(context, mailboxContext.getProfile()));
            }

            final int loadedCount = messages.size() + threads.size() + metaThreads.size();
            final long folderId = params.getContainerId();
            // Highest and lowest ids over the first and last entries of all three lists; null when
            // no list yields a non-empty id.
            final String highestId = findLastMessageId(messages, threads, metaThreads, folderId, true);
            final String lowestId = findLastMessageId(messages, threads, metaThreads, folderId, false);

            List<MailMessage> compoundMessages = new ArrayList<>();
            // When refresh, the thread-mode flag, is false, each thread also becomes one synthetic
            // message, and the real messages are appended after them.
            if (!refresh) {
                compoundMessages = toMessages(threads, folderId);
            }
            compoundMessages.addAll(messages);
            threadEnabled = ThreadPreferenceActivity.isThreadModeEnabled(context, mailboxContext.getProfile().getLogin())
                    && MailBoxFolder.isThreadEnabled(folderId);

            if (!threadEnabled) {
                // addMergeMessages receives the negation, !refresh, as its own refresh flag.
                addMergeMessages(compoundMessages, offset, loadedCount, !refresh, highestId, lowestId);
            }
            addMergeThreads(threads, offset, loadedCount, highestId, lowestId);
            // Queued after the merge commands; its successful list becomes getFolders().
            addCommand(new LoadFolders(this.context, params.getAccount()));
            if (MailBoxFolder.isIncoming(folderId)) {
                // Meta-threads are merged only for incoming folders, with bounds taken from
                // messages and threads alone.
                addMergeMetaThreads(metaThreads, findLastMessageId(messages, threads, null, folderId, true),
                        findLastMessageId(messages, threads, null, folderId, false), offset);
            }
        }

        @android.support.annotation.Nullable
        @Override
        protected Object onExecute(CommandContext commandContext) {
            DoubledObjectCache cache = CommonDataManager.from(context).getOriginalCache();
            try {
                // cache notifications are held back while the group runs
                cache.lockNotification();
                return super.onExecute(commandContext);
            } finally {
                // Unlocked in finally, so an exception in a child still releases notifications.
                cache.unLockNotification();
            }
        }

        public List<MailBoxFolder> getFolders() {
            return folders;
        }

        @SuppressWarnings("unchecked")
        @android.support.annotation.Nullable
        @Override
        protected <R> R onExecuteCommand(Command<?, R> command, CommandContext commandContext) {
            R result = super.onExecuteCommand(command, commandContext);
            if (isMessagesMerged(command, result)) {
                mergeMailResult = ((AsyncDbHandler.CommonResponse<MergeMailItems.Result, ?>) result).getObj();
                final String lastAddMessageId = mergeMailResult.getLastAddMessageId();
                log.d("lastAddMessageId="+lastAddMessageId);
                // A folder update is queued only when a message was added or the merge asks for a
                // reset.
                if (lastAddMessageId != null || mergeMailResult.isResetNeeded()) {
                    addCommand(new UpdateFolderLastMessageId(context, new UpdateFolderLastMessageId.Params(mailboxContext,
                            params.getContainerId(), lastAddMessageId, mergeMailResult.isResetNeeded())));
                }
            } else if (command instanceof LoadFolders && DatabaseCommand.statusOK(result)) {
                folders = ((AsyncDbHandler.CommonResponse<MailBoxFolder, ?>) result).getList();
            } else if (isThreadsMerged(command, result)) {
                mergeThreadsResult = ((AsyncDbHandler.CommonResponse<MergeThreads.Result, ?>) result).getObj();
            }
            // Rechecked after every child, so the group result is set as soon as the needed merges
            // have reported.
            if (threadEnabled) {
                if (mergeThreadsResult != null) {
                    setResult(new AsyncDbHandler.CommonResponse<>(mergeThreadsResult));
                }
            } else if (mergeMailResult != null && mergeThreadsResult != null) {
                // Counts as merged if either merge changed something; the other fields come from
                // the message merge.
                MergeMailItems.Result resultStatus = new MergeMailItems.Result(mergeMailResult.isMerged() || mergeThreadsResult.isMerged(),
                        mergeMailResult.getLastAddMessageId(), mergeMailResult.isResetNeeded(), mergeMailResult.getChangedItems());
                setResult(new AsyncDbHandler.CommonResponse<>(resultStatus));
            }
            return result;
        }

        private boolean isMessagesMerged(Command<?, ?> command, Object result) {
            return command instanceof MergeMessages && result != null && !((AsyncDbHandler.CommonResponse) result).isFailed();
        }

        private boolean isThreadsMerged(Command<?, ?> command, Object result) {
            return command instanceof MergeThreads && result != null && !((AsyncDbHandler.CommonResponse) result).isFailed();
        }

        private void addMergeMessages(List<MailMessage> messages, int offset, int loadedCount, boolean refresh, String lastMessageId, String firstMessageId) {
            // Both flags need refresh and offset 0, and the second also needs fewer items than the
            // limit: limit 60 with 45 loaded at offset 0 sets both, while offset 60 sets neither.
            addCommand(new MergeMessages(context,
                    new MergeMailItems.Params<>(messages, params, refresh && offset == 0,
                            refresh && offset == 0 && loadedCount < params.getLimit(),
                            lastMessageId,
                            firstMessageId)));
        }

        private void addMergeThreads(List<MailThread> threads, int offset, int loadedCount, String lastMessageId, String firstMessageId) {
            // Thread merges test offset == 0 without any refresh check, and loadedCount counts
            // messages, threads and meta-threads together.
            addCommand(new MergeThreads(context,
                    new MergeThreads.Params(threads, params.getContainerId(), params.getAccount(), offset == 0, offset == 0 && loadedCount < params.getLimit(),
                            lastMessageId, firstMessageId)));
        }

        private List<MailMessage> toMessages(List<MailThread> threads, long folderId) {
            List<MailMessage> messages = new ArrayList<>();
            for (MailThread thread : threads) {
                MailThreadRepresentation representation = thread.getRepresentationByFolder(folderId);
                MailMessage message = new MailMessage();
                message.setAccountName(thread.getAccountName());
                message.setDate(representation.getDate());
                message.setFlagged(representation.isFlagged());
                message.setFolderId(folderId);
                message.setForwarded(representation.isForwarded());
                message.setHasAttaches(representation.hasAttach());
                message.setFrom(representation.getFrom());
                message.setTo(representation.getTo());
                // The synthetic message takes the thread's last message id in this folder and
                // links back to the thread through its id.
                message.setId(representation.getLastMessageId());
                message.setMailThreadId(thread.getId());
                message.setNewsletter(representation.isNewsletter());
                message.setPriority(representation.getPriority());
                message.setReplied(representation.isReplied());
                message.setSnippet(representation.getSnippet());
                message.setSubject(representation.getSubject());
                message.setTransactionCategory(representation.getTransactionCategory());
                message.setUnread(representation.isUnread());
                messages.add(message);
            }
            return messages;
        }

        private void addMergeMetaThreads(List<MetaThread> threads, String lastMessageId, String firstMessageId, int offset) {
            MergeMetaThreads.Params param = new MergeMetaThreads.Params(threads, params.getAccount(), lastMessageId, firstMessageId, offset);
            addCommand(new MergeMetaThreads(context, param));
        }

        private String findLastMessageId(List<MailMessage> messages, List<MailThread> threads, List<MetaThread> metaThreads, long folderId, boolean highest) {
            List<String> ids = new ArrayList<>();
            if (ListUtils.isNotEmpty(messages)) {
                // highest picks each list's first element, otherwise its last; empty or missing
                // ids are skipped.
                final String messageId = messages.get(highest? 0 : messages.size() - 1).getMailMessageId();
                if (!TextUtils.isEmpty(messageId)) {
                    ids.add(messageId);
                }
            }
            if (ListUtils.isNotEmpty(threads)) {
                final String messageId = threads.get(highest? 0 : threads.size() - 1).getLastMessageId(folderId);
                if (!TextUtils.isEmpty(messageId)) {
                    ids.add(messageId);
                }
            }
            if (ListUtils.isNotEmpty(metaThreads)) {
                final String messageId = metaThreads.get(highest? 0 : metaThreads.size() - 1).getLastMessageId();
                if (!TextUtils.isEmpty(messageId)) {
                    ids.add(messageId);
                }
            }
            // Ids compare as strings; for example, a first message id "m5" and a first thread id
            // "m7" give "m7" as the highest.
            return ids.isEmpty()? null : highest? Collections.max(ids) : Collections.min(ids);
        }
    }

    private static class DeleteObsoleteCommand extends CommandGroup {

        DeleteObsoleteCommand(MailMessage message, MailThread thread, LoadMailsParams<Long> params, Context context) {
            // Each delete is queued only for a non-null item, so a type with nothing loaded adds
            // no command.
            if (message != null) {
                addDeleteMessages(context, message, params);
            }
            if (thread != null) {
                addDeleteThreads(context, thread, params);
            }
        }

        private void addDeleteMessages(Context context, MailMessage message, LoadMailsParams<Long> params) {
            // Messages are deleted relative to the last loaded message's id.
            addCommand(new DeleteObsoleteMessages(context,
                    new DeleteObsoleteMessages.Params<>(params, message.getId(), "mFolder")));
        }

        private void addDeleteThreads(Context context, MailThread thread, LoadMailsParams<Long> params) {
            // Threads are deleted relative to the last thread's last message id in the container
            // folder.
            addCommand(new DeleteObsoleteThreads(context,
                    new DeleteObsoleteThreads.Params(params, thread.getLastMessageId(params.getContainerId()))));
        }
    }
}
