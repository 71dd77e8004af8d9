/*
 * Loads search results keyed by the search: syncs run a SearchMailsCommand, pages come from a
 * local search over the stored mails, and the count is the server's found number, kept in memory
 * per search. After each refresh or getMore sync, remember reads that number from the command's
 * result and notifies the account's messages uri, so lists reload with the new count.
 */
package ru.pelraro.mailbox.content.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.LoadMailsCommand;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.SearchMailsCommand;
import ru.pelraro.mailbox.cmd.SyncMailsCommand;
import ru.pelraro.mailbox.cmd.database.SearchLocalCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.server.SyncCommandWrapper;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Loads the mails a search finds: the server's pages are stored, and the list is the search among the stored
 * mails. Its count is the number the server found.
 */
public class SearchLoader extends PagedEntityManager<MailMessage, MailboxSearch> {

    /**
     * Found counts per search, filled only by remember; a ConcurrentHashMap, so remember and
     * countOf can run on different threads.
     */
    private final Map<MailboxSearch, Long> mFoundOnServer = new ConcurrentHashMap<>();

    public SearchLoader(CommonDataManager dataManager) {
        super(dataManager);
    }

    @Override
    int countOf(RefreshLoader<MailboxSearch, MailMessage> loader, MailboxSearch search) {
        // Before any sync of this search has stored an OK result the count is 0; after one, it is
        // the server's found number narrowed to int.
        Long found = mFoundOnServer.get(search);
        return found == null ? 0 : found.intValue();
    }

    @Override
    SyncMailsCommand<?, ?, ?> createSyncCmd(LoadMailsParams<MailboxSearch> params, RequestInitiator initiator) {
        // Each sync builds a new SearchMailsCommand from the params.
        return new SearchMailsCommand(mContext, params);
    }

    @Override
    void onRefreshed(LoadMailsParams<MailboxSearch> params, Command<?, ?> command) {
        remember(params, command);
    }

    @Override
    void onGotMore(LoadMailsParams<MailboxSearch> params, Command<?, ?> command) {
        remember(params, command);
    }

    @Override
    SearchLocalCommand page(String account, MailboxSearch search, int offset, int limit) {
        // The stored mails that match the search, starting at offset and at most limit of them.
        return new SearchLocalCommand(mContext, new SearchLocalCommand.Params(account, search, offset, limit));
    }

    @Override
    public String[] getContentTypes() {
        return new String[]{"vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message"};
    }

    /**
     * Keeps the number the server found; the list, read when the found mails were stored, is read again with it.
     */
    private void remember(LoadMailsParams<MailboxSearch> params, Command<?, ?> command) {
        // A wrapped command is unwrapped, so the inner command's result is the one read.
        Object result = (command instanceof SyncCommandWrapper ? ((SyncCommandWrapper<?>) command).getCommand() : command).getResult();
        // Only an OK status whose data is a load result is used; any other result keeps the old
        // count and sends no notice.
        if (result instanceof CommandStatus.OK && ((CommandStatus.OK<?>) result).getData() instanceof LoadMailsCommand.Result) {
            // Keyed by the params' container id, which is the search; e.g. a result whose
            // getNewCount is 42 makes countOf return 42.
            mFoundOnServer.put(params.getContainerId(), ((LoadMailsCommand.Result) ((CommandStatus.OK<?>) result).getData()).getNewCount());
            // Notifies observers only after the count is stored, so a list that reloads on this
            // notice reads the new count.
            getDataManager().notifyResourceChanged(MailMessage.getContentUri(params.getAccount()));
        }
    }
}
